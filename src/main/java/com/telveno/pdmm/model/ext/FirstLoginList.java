/*
 * Carries the data returned on first login: version information, a session id, the resource,
 * interface and upload base addresses, and a list of DataCode image entries.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;
import com.telveno.pdmm.model.DataCode;
import com.telveno.pdmm.model.VersionPo;

import java.util.List;

public class FirstLoginList extends BaseVo {

	private static final long serialVersionUID = 4310040023167032L;
	
	public VersionPo version;
	public  String JSESSIONID;
	public String resource_url;
	public String root_url;//接口地址
	public String upload_url;//上传地址
	
	public List<DataCode> imgs;
	
	
}
