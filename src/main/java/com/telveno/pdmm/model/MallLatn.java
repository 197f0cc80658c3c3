/*
 * Serializable hierarchy node with an id, name, parent id, level, sn and create/update times.
 */
package com.telveno.pdmm.model;

public class MallLatn  extends BaseVo{
	private static final long serialVersionUID = -1400404550445031342L;

	public Long latn_id; 

	public String name; 

	public Long parent_id; 

	public Long sn; 

	public Long create_time; 

	public Long update_time; 

	public Long latn_level; 

}
