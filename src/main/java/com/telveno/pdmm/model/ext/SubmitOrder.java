/*
 * Pairs a config_id string with a name in a serializable BaseVo object.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;

public class SubmitOrder extends BaseVo {
	private static final long serialVersionUID = 8327374298319722074L;
	
	public String config_id;
	public String name;
}
