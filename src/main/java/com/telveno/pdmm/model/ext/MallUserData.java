/*
 * Groups a merchant's user record, company, list of stores and default store, plus a noStore flag
 * that is held as an int rather than a boolean.
 */
package com.telveno.pdmm.model.ext;

import com.telveno.pdmm.model.BaseVo;
import com.telveno.pdmm.model.MallCompany;
import com.telveno.pdmm.model.MallStore;
import com.telveno.pdmm.model.UsersPo;

import java.util.List;

public class MallUserData extends BaseVo {
	private static final long serialVersionUID = -8052100325934014231L;
	public UsersPo user;
	public List<MallStore> stores;	
	public MallCompany company;
	public MallStore defaultMallStore;
	public int noStore;//商家是否没有正常营业的店铺,正常营业的店铺才能接单
}
