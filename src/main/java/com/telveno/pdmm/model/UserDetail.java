/*
 * User profile record with points, avatar, nickname, sex, signature and sign-up data. Its times
 * are primitive longs, so they default to 0.
 */
package com.telveno.pdmm.model;

public class UserDetail extends BaseVo{
	private static final long serialVersionUID = -8582024703549434751L;
	public String user_id; 
	public String open_id; 
	public Long user_point; 
	public String head_portrait;  
	public String nick_name;  
	public String sex;   
	public String signature;   
	public String qq;   
	public String register_ip;   
	public String recommend_code;   
	public long update_time;   
	public long create_time;
}
