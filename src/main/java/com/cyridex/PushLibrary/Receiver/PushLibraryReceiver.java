/*
 * Base broadcast receiver that an app subclasses to handle intents from the push agent and from
 * the system. onReceive dispatches by action. Received pushes are de-duplicated, URL-decoded,
 * optionally decrypted, handed to onMsgReceive, stored and reported. Registration results are
 * saved to the PushLibrarySetting preferences and passed to onRegistration and PushLibraryRegist,
 * and config results go to PushLibrary's listeners. The same preferences carry an AGENT_REMOVED
 * flag across agent removal and reinstall, so onRegAppCheck can re-register the app once.
 * Subclasses must implement onRegistration and onMsgReceive and may override onReboot,
 * onRegAppCheck and setAlertMsg.
 */
package com.cyridex.PushLibrary.Receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyridex.PushLibrary.ByteUtils;
import com.cyridex.PushLibrary.Data.DataManager;
import com.cyridex.PushLibrary.Listener.PushAppReportListener;
import com.cyridex.PushLibrary.LogUtil;
import com.cyridex.PushLibrary.PushLibrary;
import com.cyridex.PushLibrary.PushLibraryListener;
import com.cyridex.PushLibrary.PushLibrarySecurity;
import com.cyridex.PushLibrary.PushLibraryUtil;

import java.net.URLDecoder;

/************* 
 *  PushLibraryReceiver는 PushAgent에서 Broadcast하는 Intent를 수신하는 Class이다.
 *  PushLibraryReceiver를 상속받은 ReceiverClass를 AndroidManifest.xml에 Receiver로 등록하여 사용한다.
 ***********************/

public abstract class PushLibraryReceiver extends BroadcastReceiver implements PushLibraryListener, PushAppReportListener {
	private static final String BOOT = "com.cyridex.pns.BOOT";
	private static final String UPGRADE = "com.cyridex.pns.UPGRADE";
	private static final String REREGAPP = "com.cyridex.pns.REREGAPP";
	
	/**
	 * Codes passed to checkInst when the agent package is installed or removed.
	 */
	private static final int Inst = 1;
	private static final int unInst = 2;
	
	/** BroadcastReceiver 함수
	 * PNS에서 Device에서 발생한 특정 Intent를 수신시 처리하는 부분을 구현하는 함수이다.
	 * 일반적으로 PNS에서 정의 한 intent를 수신 등록, AppReport만 처리하며, 상속받은 ReceiverClass에서 
	 * Application에 특화 된 추가 기능 구현이 가능하다.
	 * @see - onRegistration, onMsgReceive, didResult, didFail, onRegAppCheck, onReboot   
	 */
	public void onReceive(Context context, Intent intent) {
		// The context is handed to the PushLibrary singleton first, so every handler below can use
		// it.
		PushLibrary.getInstance().setContext(context);
		String action = intent.getAction();
		        		
    	if(action.equals("com.cyridex.pns.ACTION_PUSH_RECEIVED")) {
        	/** ACTION_PUSH_RECEIVED는 PNS Server로 부터 수신 된  Push Message를
        	 * PNS Agent에서 해당 Intent로 변경 &  BroadCast한다. */

        	receiveMsg(context, intent);
    	} else if(action.equals("com.cyridex.pns.ACTION_PUSH_REGISTERED")) {        	      		
        	handleRegistration(context, intent);
    	} else if(action.equals("com.cyridex.pns.ACTION_AGENTALIVED")) {        	      		
			// 별도 처리 없음
		} else if( intent.getAction().equalsIgnoreCase( "android.intent.action.BOOT_COMPLETED" ) ) { //Boot
			// On boot, the agent service is started with the BOOT action, limited to the agent
			// package by setPackage, before the subclass hook runs.
			Intent onboot = new Intent( BOOT );
			onboot.setPackage( "com.dki.pushagent" );
			context.startService( onboot );
			
			onReboot(context);
			
		} else if( intent.getAction().equalsIgnoreCase( "android.intent.action.PACKAGE_ADDED" ) //Install
				|| intent.getAction().equalsIgnoreCase( "android.intent.action.PACKAGE_CHANGED" ) ) {	//Upgrade
			String packageName = "";
			try 
			{
			    // getData() is null when the intent carries no package URI; the resulting
			    // NullPointerException is caught below and ignored.
			    packageName = intent.getData().getSchemeSpecificPart();
			    if(packageName.equalsIgnoreCase( "com.dki.pushagent" ) ){
			    	
			    	checkInst(context, Inst);
			    	// Only the agent's own install or upgrade triggers the re-registration check;
			    	// other packages are ignored.
			    	onRegAppCheck(context);
			    }
			}
			catch (NullPointerException e)
			{
				//Do nothing
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		} else if(intent.getAction().equalsIgnoreCase( "android.intent.action.PACKAGE_REMOVED")) {	//PACKAGE_REMOVED 
			String packageName = "";
			try 
			{
			    packageName = intent.getData().getSchemeSpecificPart();
			    if(packageName.equalsIgnoreCase( "com.dki.pushagent" ) ){
			    	// Marks the agent as removed so that its next install lets onRegAppCheck
			    	// re-register this app; commit writes synchronously before the receiver
			    	// returns.
			    	SharedPreferences pref = context.getSharedPreferences("PushLibrarySetting", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("AGENT_REMOVED", "Y");
					editor.commit();
					
			    	checkInst(context, unInst );
			    }
			}
			catch (NullPointerException e)
			{
				checkInst(context, Inst);
			}
			catch (Exception e) 
			{
				checkInst(context, Inst);
				e.printStackTrace();
			}
			
		} else if(intent.getAction().equals("com.cyridex.pns.intent.CONFIGSET")) { //configset
			configset(context, intent);
			
		} else if(intent.getAction().equals("com.cyridex.pns.intent.CONFIGGET")) { //configget
			configget(context, intent);
			
		} else { 
			LogUtil.log_d("PushLibrary Receive Unknown");
        }
    }
	
	/** Registraion Intent 처리 및 RegsitrationId Broadcast
	 *  Async하게 PNS Server에 REgistration요청에 대한 결과 처리 후 Intent로 전송된데이터를 정리하여
	 *  각각의 변수들에 넣어 처리한다.
	 *  처리 된 데이터는 rcvRegId()를 호출하여 상속받아 구현한 ReceverClass의  onRegistration()함수를 통해 사용자가 정의 한 작업을 수행한다.
	 * @param Context - 상속받은 BroadReceiver에서 받아오는 Context.
	 * @param Intent - ACTION_PUSH_REGISTERED Intent.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registrationid = intent.getStringExtra( "REGISTRATION_ID" );
		String appid = intent.getStringExtra( "APP_ID" );
		String error = intent.getStringExtra( "error" );
		String rt = intent.getStringExtra("RT");
		String rtmsg = intent.getStringExtra( "RT_MSG" );
		
		// Only a non-empty ID is persisted. Every outcome, including an error or a missing ID,
		// still reaches rcvRegId so the subclass and the listener learn of it, with regId possibly
		// null.
		if (registrationid != null && registrationid.length() > 0) {
			saveRegData(context, appid, registrationid);
			rcvRegId(context, rt, rtmsg, registrationid);
			
		} else if (error != null) {
			rcvRegId(context, rt, rtmsg, registrationid);
			
		} else {
			rcvRegId(context, rt, rtmsg, registrationid);
		}
	}
	
	
	/**
	 * Stores the values that onRegAppCheck later sends back to the agent, together with the
	 * current server address from PushLibrary.
	 */
	private void saveRegData(Context context, String appid, String RegistrationId) {
		SharedPreferences pref = context.getSharedPreferences("PushLibrarySetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("AGENT_REGID", RegistrationId);
		editor.putString("AppID", appid);
		editor.putString("ServerAddress", PushLibrary.getInstance().getSvrAddress());
		editor.commit();
	}
	
	/** Push Message 수신 처리
	 * @param Context - 상속받은 BroadReceiver에서 받아오는 Context.
	 * @param Intent - ACTION_PUSH_RECEIVED Intent.
	 */
	private void receiveMsg( Context context, Intent intent ) {
		String alert = intent.getStringExtra( "ALERT" );
		// Popup display is off when the extra is absent.
		boolean isAlert = intent.getBooleanExtra( "POPUP_YN" , false);	
    	String isEncrypt = intent.getStringExtra( "ENCRYPT_YN" );
    	String requestId = intent.getStringExtra( "requestid");

		String message = intent.getStringExtra( "PAYLOAD" );
		LogUtil.log_d("#####alert = " + alert + "#####PayLoad = " + message);
			
    	// A true result from DataManager for this request ID means the message was already
    	// handled, so it is dropped before any callback or report.
    	if(DataManager.getInstance().getOverlapMessage(requestId)){ //중복된 메세지가 오면 처리하지 않음.
			return;
		}
			
		LogUtil.log_d("encrypt : "+isEncrypt);
							
		// Decoding runs before decryption, so decrypt receives URL-decoded text; any exception
		// leaves alert and message at whatever stage they had reached.
		try {
			alert = decode(alert);
			message = decode(message);
			LogUtil.log_d("#####alert = " + alert + "#####PayLoad = " + message);
			
			if(isEncrypt != null && isEncrypt.equals("Y")){
				alert = PushLibrarySecurity.decrypt(context, alert);
				message = PushLibrarySecurity.decrypt(context, message);
			}			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Bundle bundle = new Bundle();
		bundle.putString( "alert", alert );
		bundle.putString( "message", message );
		if(requestId != null){
			bundle.putString( "requestid", requestId );
		}
		
		// The subclass sees the message before it is stored in DataManager and reported through
		// AppPushReport with code 0000, with this receiver as the result listener.
		onMsgReceive(context, bundle);
		
		DataManager.getInstance().setMessageList(alert, message, requestId);
		PushLibrary.getInstance().AppPushReport(this, requestId, "0000");
		
		LogUtil.log_d("isAlert = " + isAlert);
		// The popup is independent of onMsgReceive, so with POPUP_YN true both run.
		if(isAlert){	
			setAlertMsg(context, alert, message);
		}	
	}
	
	
	
	/** CryptKey생성
	 * @param Context - 상속받은 BroadReceiver에서 받아오는 Context.
	 */
	public static String makeEncrptKey(Context context) {
		String app_id = DataManager.getInstance().getAppid(context);
		String device_id = PushLibraryUtil.getMacAddress(context);
		
		LogUtil.log_d("app_id = " + app_id + ", device_id = " + device_id);
		// If either value is missing, the method returns null instead of a key.
		if(app_id == null || device_id == null){
			LogUtil.log_d("app_id = " + app_id + ", device_id = " + device_id);
			return null;
		}
		
		String r = app_id + "_" + device_id;
		
		// The key is the first 32 characters of the hex form of app id, underscore and device id
		// joined; for example, app id APP and device id 00:11 are joined as APP_00:11 before
		// conversion.
		String decrypt_key = ByteUtils.toHexString(r.getBytes());
		r = decrypt_key.substring(0,32);
		
		return r;
	}
	
	/** 수신 된 String decode 처리
	 * @param String - 수신 된 str 데이터.
	 */
	private String decode(String in) {
		// Falls back to the raw input when decoding throws (for example on a malformed escape such
		// as %zz) or yields an empty string. A null input comes back as null, because the decode
		// exception restores in.
		String out = "";
		try {
			out = URLDecoder.decode(in, "UTF-8");
		} catch (Exception e) {
			out = in;
		}
		
		if(out == null || out.length() == 0){
			out = in;
		}
		
		return out;
	}
	
	private void checkInst(Context context, int i) {
		switch(i){
		case Inst:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Forwards the agent's config-set result to the listener held by PushLibrary, as a Bundle with
	 * RT and RT_MSG.
	 */
	private void configset(Context context, Intent intent) {
		Bundle bundle = new Bundle();
		bundle.putString( "RT", intent.getStringExtra("RT") );
		bundle.putString( "RT_MSG", intent.getStringExtra("RT_MSG") );
		PushLibrary.getInstance().getConfigSetListener().didSetConfigResult(bundle);
	}
	
	private void configget(Context context, Intent intent) {
		Bundle bundle = new Bundle();
		
		String SUCCESS = intent.getStringExtra( "SUCCESS" );
		
		bundle.putString( "RT", intent.getStringExtra("RT") );
		bundle.putString( "RT_MSG", intent.getStringExtra("RT_MSG") );
		
		// Setting values are copied only when SUCCESS is Y; a null or any other value gives a
		// Bundle with just RT and RT_MSG.
		if("Y".equals(SUCCESS)){
			bundle.putString( "PUSH_YN", intent.getStringExtra("PUSH_YN") );
			bundle.putString( "PUSH_STIME", intent.getStringExtra("PUSH_STIME") );
			bundle.putString( "PUSH_ETIME", intent.getStringExtra("PUSH_ETIME") );
			bundle.putString( "PUSH_ETIME", intent.getStringExtra("PUSH_ETIME") );
			bundle.putString( "POPUP_YN", intent.getStringExtra("POPUP_YN") );
		}
		PushLibrary.getInstance().getConfigGetListener().didGetConfigResult(bundle);
		
	}
	
	
	
	
    /** 등록 ID 발생시 처리.
     *  @param Context - 상속받은 BroadReceiver에서 받아오는 Context.
     *  @param RegistrationId - Agent가 PNS서버에 자신의 Registration를 전송하여 받은 ID값.
     */
    abstract public void onRegistration(Context context, String Registration);
    
    /**
     * Empty hook, called after the agent service is started on boot.
     */
    protected void onReboot(Context context) {}
    
    /** Push Message 수신시 처리.
     *  사용자가 정의한 작업을 수행한다.
     *  (ex. Notification 생성 및 호출 등.)
     *  @param Context - 상속받은 BroadReceiver에서 받아오는 Context.
     *  @param bundle - Push Message로 부터 수신된 데이터.
     */
    abstract public void onMsgReceive(Context context, Bundle bundle);

	/**
	 * Left empty; a subclass may override these to react to results delivered to this listener.
	 */
	@Override
	public void didResult(String result, String servicename) {
		
	}
	
	@Override
	public void didFail(String error, String servicename) {
		
	}
	
	/** Agent 재설치 시 Agent에 App 재등록 요청 처리.
     *  @param Context - 상속받은 BroadReceiver에서 받아오는 Context.
     */
    protected void onRegAppCheck(Context context) {
		// Reads the flag set when the agent was removed; the default N means there is nothing to
		// do.
		SharedPreferences pref = context.getSharedPreferences("PushLibrarySetting", Context.MODE_PRIVATE);
		String removed = pref.getString("AGENT_REMOVED", "N");
		LogUtil.log_d("AGENT_REMOVED : " + removed);
		if("Y".equals(removed)){
			String regid = pref.getString( "AGENT_REGID", "" );
			String appid = pref.getString( "AppID", "");
			// Asks the agent service to re-register this package with the stored registration and
			// app IDs; missing values are sent as empty strings.
			Intent intent = new Intent( REREGAPP );
			intent.setPackage( "com.dki.pushagent" );
			intent.putExtra( "REGISTRATION_ID", regid );
			intent.putExtra( "APP_ID", appid );
			intent.putExtra( "PKG", context.getPackageName() );
			context.startService(intent);
			
			// Clearing the flag makes re-registration happen only once per removal.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("AGENT_REMOVED", "N");
			editor.commit();
		}
	}
    
    /** Agent에서 전달 받은 RT, RT_MSG, RegistrationId값을 Listener를 통해 리턴해주는 함수
     * @param String rt - RT 결과값.
     * @param String rtmsg - RT_MSG 결과값.
     * @param String regId - onRegistration Intent 수신 후 PNS Agent에서 Broadcast한 Intent로 부터 가져온 RegistrationId값
     */
    private void rcvRegId(Context context, String rt, String rtmsg, String regId){
    	// The subclass hook runs before the PushLibraryRegist listener; both receive the same,
    	// possibly null, ID.
    	onRegistration(context, regId);
    	PushLibraryRegist.getInstance().rcvRegistrationId(rt, rtmsg, regId);
    }    
    
    /** 수신된 Message를 Dialog 형태로 보여주기 위한 함수.
     * Application 특성에 맞게 Diaog 및 Noti 호출 구현이 가능하다.
     * @param alert - onMsgReceive Intent 수신 후 PNS Agent에서 Broadcast한 Intent로 부터 가져온 Push Message의 alert 값
     * @param message - onMsgReceive Intent 수신 후 PNS Agent에서 Broadcast한 Intent로 부터 가져온 Push Message의 message 값
     */
	public void setAlertMsg(Context context, String alertmsg, String message) {
		// The alert is added as an extra only when non-empty, but both values also go into
		// MessageData, which is what MsgDialog actually reads.
		Intent intent = new Intent(context, MsgDialog.class);
		if(alertmsg != null && !alertmsg.equals(""))
		intent.putExtra("alert", alertmsg);
		
		MessageData.getInstance().setAlert(alertmsg);
		MessageData.getInstance().setMessage(message);
		
		intent.putExtra("message", message);
		LogUtil.log_d("setAlertMsg      " + alertmsg + message);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		// The dialog activity is launched through an immutable PendingIntent with request code 0;
		// a failed send is only logged.
		PendingIntent sender = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		try{
			sender.send();
		} catch(Exception e) {
			LogUtil.errorLog(e);
		}
	}
	
	

}
