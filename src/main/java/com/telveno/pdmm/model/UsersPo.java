package com.telveno.pdmm.model;

/**
 * Login account with its profile in userDetail. login_errornum is an int, so an unset count reads
 * as 0.
 */
public class UsersPo extends BaseVo{
	public static final long serialVersionUID = -4071226859799166813L;
	/**
	USERS_ID VARCHAR(32) 
	USERNAME VARCHAR(32) 
	ACCOUNT VARCHAR(32) 
	PASSWORD VARCHAR(32) 
	STATE VARCHAR(2) 
	STORE_ID VARCHAR(32) 
	ROLE_ID VARCHAR(32) 
	CREATE_USERID VARCHAR(32) 
	LOGIN_ERRORNUM NUMERIC(12)  
	 */
	public String usersId;
	public String username;
	public String account;
	public String password;
	public String state;
	public String create_userid;
	//客户端的推送id
	public String channelId;
	
	public int login_errornum;
	public UserDetail userDetail;
	
}
