/*
 * Serializable area record that pairs numeric codes with names for the province, city and county
 * levels.
 */
package com.telveno.pdmm.model;

public class AreaVo extends BaseVo{
	private static final long serialVersionUID = 7418439368185987870L;
	public Long city_code;
	public String city;
	public Long county_code;
	public String county;
	public Long province_code;
	public String province;
	
}
