/*
 * Record of a key, a value and a code, whose text form is its datacode rather than its key or
 * value.
 */
package com.telveno.pdmm.model;

public class DataCode extends BaseVo{
	private static final long serialVersionUID = -2816869442325962278L;
	public String datakey;
	public String datavalue;
	public String datacode;
	
	@Override
	public String toString() {
		return datacode;
	}
}
