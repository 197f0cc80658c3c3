/*
 * Version info with name, description, url, title and three nullable Integer codes.
 */
package com.telveno.pdmm.model;

public class VersionPo  extends BaseVo{

	private static final long serialVersionUID = 7265088297904496735L;
	public String name;
	public String description;
	public String url;
	public String title;
	public Integer version;
	public Integer lastedSustainVersionCode;
	public Integer type;
	
}
