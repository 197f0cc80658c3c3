package com.telveno.pdmm.model;

/**
 * A store's withdrawal account, either a bank card or Alipay as set by account_type. The column
 * rules are listed below.
 */
public class PayWithdraw extends BaseVo{
	private static final long serialVersionUID = -8261765388755501130L;
	/**
	withdraw_id VARCHAR(32) 
	store_id VARCHAR(32) 
	account_type NUMERIC(12)   账号类型（0 银行卡 1支付宝）
	bank_id VARCHAR(32)        银行id
	bank_name VARCHAR(256)     银行名称 账号类型为0是必填
	province_id VARCHAR(32)     省id
	province_name VARCHAR(32)   省 银行卡类型时必填
	city_id VARCHAR(32)         市id
	city_name VARCHAR(32)       市名称 银行卡类型时必填
	area_id VARCHAR(32)         区id
	area_name VARCHAR(32)       区名称 银行卡类型时必填
	subbranch_name VARCHAR(256) 支行名称
	bank_card VARCHAR(32)       银行卡号或支付宝 绑定号必填
	username VARCHAR(32)        用户名必填
	user_id VARCHAR(36)         业务员id
	create_time NUMERIC(20)     创建时间
	update_time NUMERIC(20)     修改时间
	 * 
	 */
	public String withdraw_id;
	public String store_id;
	public Long account_type;
	public String bank_id;
	public String bank_name;
	public String province_id;
	public String province_name;
	public String city_id;
	public String city_name;
	public String area_id;
	public String area_name;
	public String subbranch_name;
	public String bank_card;
	public String username;
	public String user_id;
	public Long create_time;
	public Long update_time;
	
	/**
	 * Only bank_name is used as the text form, so a null bank_name makes this return null.
	 */
	@Override
	public String toString(){
		return bank_name;
	}
}
