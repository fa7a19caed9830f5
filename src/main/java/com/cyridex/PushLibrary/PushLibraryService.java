/*
 * Stateless static builders that each produce one JSON request string for the push server and do
 * no network work themselves. Each method fills a new JSONObject, most with SERVICE_ID "lib", a
 * SERVICE_BEAN naming the operation and the APP_ID and DEVICE_ID pair, and then returns
 * toString(). Sending that string is the caller's job. If a JSONException is thrown, it is logged
 * and whatever was put before the failure is still serialized and returned.
 */
package com.cyridex.PushLibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLibraryService {
	/**
	 * Builds the registration request. PUSH_TYPE is always the literal "2", and the caller cannot
	 * change it.
	 */
	public static String AppRegistration(String appid, String deviceid ,String usercn,
			//   APP_ID		      DEVICE_ID
			// CP_USER_ID         PUSH_TOKEN
			String pushtoken) {
	         //PUSH_TYPE(2)
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_APPREGISTRATION);
			// With org.json, putting a null value leaves the key out, so a null argument makes
			// that field missing instead of null in the JSON.
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID", deviceid);
			jsonObject.put("CP_USER_ID", usercn);
			jsonObject.put("PUSH_TOKEN", pushtoken);
			jsonObject.put("PUSH_TYPE","2");
			// The user value is logged at info level before serialization.
			LogUtil.log_i("UserCN = "+usercn);
			
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e);
		}
		// The finished JSON, push token included, is logged at info level before it is returned.
		String jsonString = jsonObject.toString();
		LogUtil.log_i("PushLibraryService = " +jsonString);
		return jsonString;

	}	
	
	
	/**
	 * Needs only the app and device identifiers. The reply's format is handled elsewhere.
	 */
	public static String GetPushConfig(String appid,String deviceid){
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_GETPUSHCONFIG);
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID",deviceid);			
			
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e);
		}
		return jsonObject.toString();
	}
	
	
	/**
	 * The three push settings are sent exactly as given, with no check of their format or of the
	 * order of start and end times.
	 */
	public static String AppSetPushConfig(String appid, String deviceid, String push_yn, String push_stime,String push_etime) {
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_SETPUSHCONFIG);
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID",deviceid);		
			jsonObject.put("PUSH_YN", push_yn);
			jsonObject.put("PUSH_STIME", push_stime);
			jsonObject.put("PUSH_ETIME", push_etime);
			
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e) ;
		}
		return jsonObject.toString();

	}	
	
	/**
	 * The key names differ from the parameter names: requestid goes under MESSAGE_ID and rt_push
	 * under PUSH_RESULT.
	 */
	public static String AppPushReport(String appid, String deviceid,String requestid, String rt_push) {
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_APPPUSHREPORT);
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID",deviceid);	
			jsonObject.put("MESSAGE_ID",requestid);	
			jsonObject.put("PUSH_RESULT",rt_push);	

			
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e);
		}
		return jsonObject.toString();

	}		
	
	
	/**
	 * All three paging values are strings passed through unchanged. The keys REQUEST_INDEX,
	 * REQUEST_TYPE and COUNT must match what the server parses.
	 */
	public static String GetPushHistoryList(String appid, String deviceid, String reqindex, String reqtype,String count) {
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_GETPUSHHISTORYLIST);
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID",deviceid);			
			jsonObject.put("REQUEST_INDEX", reqindex);
			jsonObject.put("REQUEST_TYPE", reqtype);
			jsonObject.put("COUNT", count);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e);
		}
		return jsonObject.toString();

	}
	
	/**
	 * Here the message identifier is sent under REQUEST_ID, whereas AppPushReport sends it under
	 * MESSAGE_ID.
	 */
	public static String GetPushHistoryDetail(String appid, String deviceid,String requestid) {
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_GETPUSHHISTORYDETAIL);
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID",deviceid);	
			jsonObject.put("REQUEST_ID",requestid);	

			
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e);
		}
		return jsonObject.toString();

	}
	
	/**
	 * The type key is REQ_TYPE, not the REQUEST_TYPE used by GetPushHistoryList. Each name belongs
	 * to its own operation, so the two are not interchangeable.
	 */
	public static String AppPushPoling(String appid, String deviceid, String reqtype,String count) {
		JSONObject jsonObject = new JSONObject();
		try {
			// config data 
			jsonObject.put("SERVICE_ID",
					PushLibraryConstant.SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",
					PushLibraryConstant.SERVICE_APPPUSHPOLLING);
			jsonObject.put("APP_ID", appid);
			jsonObject.put("DEVICE_ID",deviceid);								
			jsonObject.put("REQ_TYPE", reqtype);
			jsonObject.put("COUNT", count);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.errorLog(e);
		}
		return jsonObject.toString();

	}
	
	/**
	 * Unlike the other builders, SERVICE_ID and SERVICE_BEAN come from the caller, and two fields
	 * are fixed: PRIORITY "3" and TEST_YN "N".
	 */
	public static String sendPushMessage(String SERVICE_ID, String SERVICE_BEAN, String CP_ID,String AUTH_KEY,String PUSH_TYPE,
										 String REQUEST_TYPE,String APP_ID,String PUSH_ID_TYPE,String ALERT,String MESSAGE,
										 String PUSH_ID){
		
		JSONObject jsonObject = new JSONObject();
		try {	
		
			jsonObject.put("SERVICE_ID",SERVICE_ID);
			jsonObject.put("SERVICE_BEAN",SERVICE_BEAN);
			jsonObject.put("CP_ID", CP_ID);
			jsonObject.put("AUTH_KEY",AUTH_KEY);
			jsonObject.put("PUSH_TYPE", PUSH_TYPE);
			jsonObject.put("REQUEST_TYPE",REQUEST_TYPE);
			jsonObject.put("PRIORITY","3");
			jsonObject.put("APP_ID",APP_ID);
			jsonObject.put("TEST_YN","N");
			jsonObject.put("PUSH_ID_TYPE",PUSH_ID_TYPE);
			jsonObject.put("ALERT",ALERT);
			jsonObject.put("MESSAGE",MESSAGE);
			jsonObject.put("PUSH_ID",PUSH_ID);

			
		} catch (JSONException e) {
			// This is the only builder whose exception path skips LogUtil.errorLog, so a failure
			// shows only as a stack trace.
			e.printStackTrace();			
		}
		String jsonString = jsonObject.toString();

		// The whole payload, including every argument, is logged at debug level.
		LogUtil.log_d("sendPushMessage() jsonString : " + jsonString);
		return jsonString;
	}

	

		
}
