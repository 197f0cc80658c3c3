/*
 * Product group record whose equality depends on product_group_id alone, so list lookups such as
 * contains and remove match groups by their id.
 */
package com.telveno.pdmm.model;

import java.util.List;

public class PtProductGroup  extends BaseVo{
	private static final long serialVersionUID = -411720263147757449L;
	public String product_group_id;
	public String store_id; 
	public String name; 
	public Long update_time; 
	public Long create_time; 
	public Long status;
	public Long sn;
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof PtProductGroup){
			PtProductGroup obj =(PtProductGroup)o;
			// A null id never matches, not even another group that also has a null id.
			if(product_group_id!=null && product_group_id.equals(obj.product_group_id)){
				return true;
			}
		}
		return false;
	}
	
	public List<PtProductGroup> selectPtProductGroupList;
	
}
