/*
 * Delivery company record whose toString returns the name alone, so any text display of the object
 * shows that name.
 */
package com.telveno.pdmm.model;

public class OdDeliveryCorp extends BaseVo{
	private static final long serialVersionUID = 5042519128921986383L;
	public String corp_id;
	public String name; 
	public String bm; 
	public Long sn; 
	public String url; 
	public Long update_time; 
	public Long create_time; 
	
	@Override
	public String toString() {
		return name;
	}
}
