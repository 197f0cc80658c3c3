/*
 * Envelope for a service response; the Key constants name the JSON fields AppResponseHandler reads
 * into it.
 */
package com.telveno.pdmm.http;

import com.telveno.pdmm.model.BaseVo;

public class ServiceResult<T> extends BaseVo {

	private static final long serialVersionUID = 4001359722198658981L;
	
	public static final String Key_Code = "error_code";
	public static final String Key_Message = "error_msg";
	public static final String Key_Result = "result";
	
	/**
	 * Defaults to -1, which stays when a response carries no error_code.
	 */
	public int error_code = -1;
	public String error_msg;
	
	public T result;

}
