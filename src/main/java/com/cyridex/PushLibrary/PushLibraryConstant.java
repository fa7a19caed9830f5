/*
 * Holds the string constants the push library shares: the service and bean names that
 * PushLibraryService writes into each request, the cloud-messaging Intent actions and extras, and
 * the local action and extra names. It also holds a few non-final static fields. Most members are
 * final literals. APP_ID, UserCN and SERVER_ADDRESS have no initializer, so they stay null until
 * something assigns them, and they are shared by everything in the process.
 */
package com.cyridex.PushLibrary;

public class PushLibraryConstant {

	/**
	 * Not final and not initialized here, so this reads null until assigned, and one assignment is
	 * seen by every class in the process.
	 */
	public static String APP_ID;
	public static String UserCN;
	public static String SERVER_ADDRESS;
	/**
	 * Key names that are still reassignable. "AppID" and "UserCN" are the same literals
	 * PushLibraryUtil uses as preference keys, but "ServerAddr" differs from its "ServerAddress"
	 * key.
	 */
	public static String ConstAppId="AppID";
	public static String ConstUserCN="UserCN";
	public static String ConstServer_Address="ServerAddr";

	/**
	 * Written as SERVICE_ID by every PushLibraryService builder except sendPushMessage, which
	 * takes SERVICE_ID as an argument.
	 */
	public static final String SERVICE_ID="lib";
	/**
	 * Each SERVICE_ constant below is a SERVICE_BEAN value that names the server operation, so
	 * changing one changes which operation the server is asked for.
	 */
	public static final String SERVICE_APPREGISTRATION="AppRegist";
	public static final String SERVICE_GETPUSHCONFIG="GetPushConfig";
	public static final String SERVICE_SETPUSHCONFIG="SetPushConfig";
	public static final String SERVICE_APPPUSHREPORT="SetPushResult";
	public static final String SERVICE_GETPUSHHISTORYLIST="GetPushHistoryList";
	public static final String SERVICE_GETPUSHHISTORYDETAIL="GetPushHistoryDetail";
	public static final String SERVICE_APPPUSHPOLLING="GetPollingMessage";
	public static final String SERVICE_SENDMSG="SendMessage";
	/**	 PNS Intent  */	
	public static final String GCM_APP="app";
	/**
	 * Extra keys that go alongside the registration actions below.
	 */
	public static final String GCM_SENDER="sender";
	//registrationId
	public static final String GCM_APP_REGISTER="com.google.android.c2dm.intent.REGISTER";
	/**
	 * The action string literals follow the com.google.android.c2dm namespace, so they have to
	 * match it exactly to be recognized.
	 */
	public static final String GCM_APP_UNREGISTER="com.google.android.c2dm.intent.UNREGISTER";
	public static final String GCM_APP_REGISTRATION="com.google.android.c2dm.intent.REGISTRATION";
	public static final String GCM_APP_REGISTRATION_ID="registration_id";
	/**
	 * Value of the registration result that reports an unregistration, as opposed to a key name.
	 */
	public static final String GCM_APP_UNREGISTERED="unregistered";
	//push receive 
	public static final String GCM_PUSH_RECEIVE="com.google.android.c2dm.intent.RECEIVE";
	/**
	 * Same literal as LOCAL_PUSH_EXTRA_REGISTRATION_ERROR, so both constants read the same extra.
	 */
	public static final String GCM_PUSH_RECEIVE_ERROR="error";
	
	/**
	 * A permission name, not an action, even though it sits among the action strings.
	 */
	public static final String GCM_PUSH_SEND = "com.google.android.c2dm.permission.SEND";
	
	/**
	 * Action names in the com.cyridex.pns.ACTION_ namespace, kept separate from the
	 * com.cyridex.pns.intent actions further down.
	 */
	public static final String LOCAL_PUSH_RECEIVED   = "com.cyridex.pns.ACTION_PUSH_RECEIVED";	
	public static final String LOCAL_PUSH_REGISTERED = "com.cyridex.pns.ACTION_PUSH_REGISTERED";
	public static final String LOCAL_PUSH_AGENTALIVED_INTENT = "com.cyridex.pns.ACTION_AGENTALIVED";

	/**
	 * Extra keys carried with the local actions above.
	 */
	public static final String LOCAL_PUSH_EXTRA_REGISTRATION_ID = "REGISTRATION_ID";
	public static final String LOCAL_PUSH_EXTRA_REGISTRATION_ERROR = "error";
	public static final String LOCAL_PUSH_EXTRA_PAYLOAD = "PAYLOAD";

	/**
	 * Extra keys for app and configuration data. The PUSH_YN, PUSH_STIME and PUSH_ETIME literals
	 * match the JSON keys that AppSetPushConfig writes.
	 */
	public static final String LOCAL_PUSH_EXTRA_APP_DATA = "APP_DATA";
	public static final String LOCAL_PUSH_EXTRA_APP_ID = "APP_ID";
	public static final String LOCAL_PUSH_EXTRA_SVR_ADD = "SVR_ADD";
	public static final String LOCAL_PUSH_EXTRA_CP_USER_ID = "CP_USER_ID";
	public static final String LOCAL_EXTRA_PUSH_YN = "PUSH_YN";
	public static final String LOCAL_EXTRA_PUSH_STIME = "PUSH_STIME";
	public static final String LOCAL_EXTRA_PUSH_ETIME = "PUSH_ETIME";
	public static final String LOCAL_EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String LOCAL_EXTRA_INDICATOR_YN = "INDICATOR_YN";
	public static final String LOCAL_EXTRA_POPUP_YN = "POPUP_YN";
	public static final String LOCAL_EXTRA_ENCRYPTYN ="ENCRYPT_YN";
	
	/**
	 * A second group of action names, in the com.cyridex.pns.intent namespace.
	 */
	public static final String LOCAL_PUSH_REGISTRATION_INTENT = "com.cyridex.pns.intent.REGISTER";
	public static final String LOCAL_PUSH_UNREGISTRATION_INTENT = "com.cyridex.pns.intent.UNREGISTER";
	public static final String LOCAL_PUSH_AGENTALIVE_INTENT = "com.cyridex.pns.intent.AGENTALIVE";
	public static final String LOCAL_PUSH_CONFIGSET_INTENT = "com.cyridex.pns.intent.CONFIGSET";
	public static final String LOCAL_PUSH_CONFIGGET_INTENT = "com.cyridex.pns.intent.CONFIGGET";
	
	/*	Agent 정보요청	=>PNSLIB */
	public static final String POLLING_PUSHLIST_REQUEST_ID = "REQUEST_ID";
	/**
	 * Date range and result keys for the polling push-list data.
	 */
	public static final String POLLING_PUSHLIST_REQ_DATE ="REQUEST_DATE";
	public static final String POLLING_PUSHLIST_END_DATE ="END_DATE";	
	public static final String POLLING_PUSHLIST_REQUEST_RT = "REQUEST_RT";
	public static final String POLLING_PUSHLIST_ALERT = "ALERT";
	public static final String POLLING_PUSHLIST_MESSAGE = "MESSAGE";
	
	/**
	 * Extra key names used by themselves, with no action or category tied to them.
	 */
	public static final String RES_PARAM = "RES_PARAM";	
	public static final String AGENT_REMOVED = "AGENT_REMOVED";	
	
	
	public static final String AGENT_REGID = "AGENT_REGID";
	/**
	 * "AppID" is the same literal as ConstAppId and as the "AppID" preference key, and
	 * "ServerAddress" matches the preference key in PushLibraryUtil.
	 */
	public static final String AGENT_APPID = "AppID";
	public static final String AGENT_SVRADDRESS = "ServerAddress";
	
	public static final String SECKEY = "";
}
