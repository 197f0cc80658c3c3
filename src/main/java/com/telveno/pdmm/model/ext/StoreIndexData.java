/*
 * Carries a store's dashboard figures; the total visit count is a double, while the other figures
 * come in as strings.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;

public class StoreIndexData extends BaseVo {

	private static final long serialVersionUID = -6545657254729226817L;
	
	public double total;//总访问量
	public String v1;//今日访问量
	public String cash;//可提现金额
	public String store_uv;//店铺被浏览次数
}
