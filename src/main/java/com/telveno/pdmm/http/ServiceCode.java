/*
 * Service code strings passed to AppRestClient.post, which places the value in the request
 * envelope and also derives the encryption key for the data from it. Changing a value therefore
 * changes both the operation requested and the key used. Most values take the form
 * "server!method"; USER_LOGIN does not.
 */
package com.telveno.pdmm.http;

/**
 * Holds only string constants and is never instantiated by the shown code.
 */
public class ServiceCode {
	//user
	public static final String USER_LOGIN = "TTP_PHONE2_LOGIN";//登陆
	
	//merchantUserServer
	public static final String MERCHANTUSERSERVER_FINDCATEGORY = "merchantUserServer!findCategory";//商品分类
	/**
	 * Values are sent byte for byte, so case and spacing inside each string must stay as written.
	 */
	public static final String MERCHANTUSERSERVER_REGISTERUSER  = "merchantUserServer!registerUser";
	public static final String MERCHANTUSERSERVER_LOGIN  = "merchantUserServer!login";
	public static final String MERCHANTUSERSERVER_FORGETPASSWORD = "merchantUserServer!forgetPassword";
	public static final String MERCHANTUSERSERVER_SENDSMS = "merchantUserServer!sendSms";
	public static final String MERCHANTUSERSERVER_CREATECOMPANY = "merchantUserServer!createCompany";
	public static final String MERCHANTUSERSERVER_CREATESTORE  = "merchantUserServer!createStore";
	public static final String MERCHANTUSERSERVER_EDITUSER = "merchantUserServer!editUser";
	public static final String MERCHANTUSERSERVER_EDITSTORE  = "merchantUserServer!editStore";
	public static final String MERCHANTUSERSERVER_UPDATEPASSWORD = "merchantUserServer!updatePassword";
	public static final String MERCHANTUSERSERVER_FINDLANT  = "merchantUserServer!findLant";
	public static final String MERCHANTUSERSERVER_FINDSTORE = "merchantUserServer!findStore";
	/**
	 * The underscore in store_switch is part of the sent value and of the key derived from it.
	 */
	public static final String MERCHANTUSERSERVER_STORE_SWITCH  = "merchantUserServer!store_switch";
	public static final String MERCHANTUSERSERVER_FINDSTORESWITCH  = "merchantUserServer!findStoreSwitch";
	//productServer
	public static final String PRODUCTSERVER_FINDGROUPS  = "productServer!findGroups";
	/**
	 * Product calls share the productServer prefix before the "!".
	 */
	public static final String PRODUCTSERVER_PRODUCTLIST = "productServer!productList";
	public static final String PRODUCTSERVER_ADDGOODSGROUP = "productServer!addGoodsGroup";
	public static final String PRODUCTSERVER_EDITGOODSGROUP  = "productServer!editGoodsGroup";
	/**
	 * The value delGoodsGoup is sent as spelled; editing it changes the requested operation and
	 * its key.
	 */
	public static final String PRODUCTSERVER_DELGOODSGOUP  = "productServer!delGoodsGoup";
	public static final String PRODUCTSERVER_FINDPRODUCT  = "productServer!findProduct";
	public static final String PRODUCTSERVER_FINDPRODUCTSPEC  = "productServer!findProductSpec";
	public static final String PRODUCTSERVER_EDITPRODUCT  = "productServer!editProduct";
	public static final String PRODUCTSERVER_CHANGEPRODUCTSTATE = "productServer!changeProductState";
	public static final String PRODUCTSERVER_BATCHCHANGEPRODUCTSTATE = "productServer!batchChangeProductState";
	/**
	 * Leaving the constant name as is while changing only the string is what alters the request.
	 */
	public static final String PRODUCTSERVER_RELEASEPRODUCT  = "productServer!releaseProduct";

	//orderServer
	public static final String ORDERSERVER_FINDORDERLIST = "orderServer!findOrderList";//订单列表
	public static final String ORDERSERVER_CONFIRMREFUND  = "orderServer!confirmRefund";//确认退款
	/**
	 * Order calls share the orderServer prefix.
	 */
	public static final String ORDERSERVER_CANCELORDER = "orderServer!cancelOrder";
	public static final String ORDERSERVER_DELIVERGOODS  = "orderServer!deliverGoods";
	public static final String ORDERSERVER_EDITPRICE  = "orderServer!editPrice";
	public static final String ORDERSERVER_FINDALLCORP  = "orderServer!findAllCorp";
	
	//intentionOrderServer
	public static final String INTENTIONORDERSERVER_FINDROBORDERS = "intentionOrderServer!findRobOrders";
	public static final String INTENTIONORDERSERVER_FINDSTOREORDER = "intentionOrderServer!findStoreOrder";
	public static final String INTENTIONORDERSERVER_ROBORDER  = "intentionOrderServer!robOrder";
	/**
	 * Intention order calls use their own intentionOrderServer prefix, separate from orderServer.
	 */
	public static final String INTENTIONORDERSERVER_FINDINTENTIONORDERBYID  = "intentionOrderServer!findIntentionOrderById";
	//voucherServer
	public static final String VOUCHERSERVER_INVALIDVOUCHER = "voucherServer!invalidVoucher";
	public static final String VOUCHERSERVER_FINDVOUCHER = "voucherServer!findVoucher";
	public static final String VOUCHERSERVER_GRANTVOUCHER  = "voucherServer!grantVoucher";
	/**
	 * Voucher calls share the voucherServer prefix.
	 */
	public static final String VOUCHERSERVER_VOUCHERLIST  = "voucherServer!voucherList";
	
	//withdrawServer
	public static final String WITHDRAWSERVER_EDITBANKCARD = "withdrawServer!editBankCard";
	public static final String WITHDRAWSERVER_FINDACCOUNT = "withdrawServer!findAccount";
	public static final String WITHDRAWSERVER_FINDBANKCARD = "withdrawServer!findBankCard";
	public static final String WITHDRAWSERVER_BINDBANKCARD = "withdrawServer!bindBankCard";
	public static final String WITHDRAWSERVER_FINDWITHDRAWRECORD = "withdrawServer!findWithdrawRecord";
	/**
	 * Withdraw calls share the withdrawServer prefix.
	 */
	public static final String WITHDRAWSERVER_EXECUTEWITHDRAW = "withdrawServer!executeWithdraw";
	public static final String WITHDRAWSERVER_FINDCOMMISSIONLIST = "withdrawServer!findCommissionList";
	public static final String WITHDRAWSERVER_FINDBANKS = "withdrawServer!findBanks";
	
	//mallIndexServer
	public static final String MALLINDEXSERVER_MALLINDEX = "mallIndexServer!mallIndex";
	
	//dataStatisticsServer
	public static final String DATASTATISTICSSERVER_ORDERDATA = "dataStatisticsServer!orderData";
	public static final String DATASTATISTICSSERVER_REPORTDATA = "dataStatisticsServer!reportData";
	public static final String DATASTATISTICSSERVER_VISITDATA = "dataStatisticsServer!visitData";
	public static final String DATASTATISTICSSERVER_INCOMEDATA = "dataStatisticsServer!incomeData";
	/**
	 * Statistics calls share the dataStatisticsServer prefix.
	 */
	public static final String DATASTATISTICSSERVER_STOREINDEX = "dataStatisticsServer!storeIndex";
}
