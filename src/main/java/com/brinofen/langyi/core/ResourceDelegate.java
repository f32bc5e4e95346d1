/*
 * Integer codes for the kind of work a request stands for, plus the method and protocol a delegate
 * reports. Resource returns one of these codes from getResourceType, and its notifyHandlerFinish
 * treats every code other than RESOURCE_NETWORK alike.
 */
package com.brinofen.langyi.core;

/**
 * name:ResourceDelegate
 * fuction:资源代理类
 */
public interface ResourceDelegate {

	//WebService操作类型
	int RESOURCE_NETWORK = 0x000000;
	/**
	 * The codes run without gaps from 0 to 0x16 (22) and each is distinct; a new type needs an
	 * unused value.
	 */
	int RESOURCE_LOCAL = 0x000001;
	int RESOURCE_DB = 0x000002;
	int RESOURCE_AUTH_CODE = 0x000003;
	int RESOURCE_ACCOUNT_LOGOUT = 0x000004;
    //认证码，解绑码
	int RESOURCE_AUTH_REGISTER = 0x000005;
	int RESOURCE_GET_VOIP_ACCOUNT = 0x000006;
	int RESOURCE_REST = 0x000007;
	int RESOURCE_UPLOAD_MOBILE = 0x000008;
	int RESOURCE_UPLOAD_ACCOUNTS = 0x000009;
	int RESOURCE_UPLOAD_CONTACTS_ALL = 0x00000a;
	int RESOURCE_UPLOAD_CONTACTS_PREPARE = 0x00000b;
	int RESOURCE_DOWNLOAD_CONTACTS_ALL = 0x00000c;
	int RESOURCE_DOWNLOAD_CONTACTS_INCREMENT = 0x00000d;
	int RESOURCE_VerifyOldNumber = 0x00000e;//验证原号码
	int RESOURCE_BindNewNumber = 0x00000f;//绑定新号码
	int RESOURCE_ChargeUpompGetOrder = 0x000010;//银联获取充值预订单信息
	int RESOURCE_ChargeAliGetOrder = 0x000011;//支付宝获取充值预订单信息
	int RESOURCE_CHARGEYEEBAO = 0x000012;//易宝获取充值预订单信息
	int RESOURCE_GETRECHARGEABLE = 0x000013;
    int RESOURCE_GetAdvert =0x000014;
	int RESOURCE_GetNewIP =0x000015;
	int RESOURCE_CallBack = 0x000016 ;

	/**
	 * Resource always returns "POST".
	 */
	String getRequestMethod();

	/**
	 * Resource returns 1 for a url starting with "https" and 0 otherwise.
	 */
	int getRequestProtocol();
}
