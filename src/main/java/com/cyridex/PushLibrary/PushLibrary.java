/*
 * Client-side facade for a push service. One shared instance holds the context, server address,
 * app id, user id and device MAC, and turns app calls into either explicit Intents sent to an
 * external agent app or JSON requests run through AsyncHttpClient. setStart must run first: the
 * agent-bound calls refuse to send until appid and svrAddress are set, and the HTTP calls need
 * appid and the cached MAC. Each request stores its listener in a per-type field and tags the HTTP
 * task with a service name, which didResult and didFail use to route the reply to the listener
 * stored last. The numeric return codes report only local validation, never the server outcome.
 */
package com.cyridex.PushLibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cyridex.PushLibrary.Data.DataManager;
import com.cyridex.PushLibrary.Data.Polling_PushList;
import com.cyridex.PushLibrary.Data.Push_List;
import com.cyridex.PushLibrary.Listener.PushAppRegistListener;
import com.cyridex.PushLibrary.Listener.PushAppReportListener;
import com.cyridex.PushLibrary.Listener.PushGetConfigListener;
import com.cyridex.PushLibrary.Listener.PushHistoryDetailListener;
import com.cyridex.PushLibrary.Listener.PushHistorylistListener;
import com.cyridex.PushLibrary.Listener.PushPollingMsgListener;
import com.cyridex.PushLibrary.Listener.PushSetConfigListener;
import com.cyridex.PushLibrary.Listener.SendPushMsgListener;
import com.cyridex.PushLibrary.Receiver.PushLibraryRegist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PushLibraryListener to receive the HTTP replies tagged by service name. It also
 * implements PushAppRegistListener, so a registration bundle can be handled here before the app's
 * own listener sees the server result.
 */
public class PushLibrary implements PushLibraryListener, PushAppRegistListener{
	/**
	 * Eagerly created singleton, so every caller shares these fields and a later setStart or
	 * listener assignment replaces the earlier one for everyone.
	 */
	private static PushLibrary pushLibrary = new PushLibrary();
	private Context context;
	private String svrAddress;
	private String appid;
	private String usercn;
	private String	macAddress;
	/**
	 * There is one listener per request type and each request method overwrites it, so if two
	 * requests of the same type overlap, both replies go to the listener from the later call.
	 */
	private PushAppRegistListener registlistener;
	private PushAppReportListener reportlistener;
	private PushGetConfigListener getcfglistener;
	private PushSetConfigListener setcfglistener;
	private PushHistoryDetailListener hisdetaillistener;
	private PushHistorylistListener hislistlistener;
	private PushPollingMsgListener pollingmsglistener;
	private SendPushMsgListener sendmsglistener;
	Class<?> dialogClass;
	private String dialogClassName;
	
	public static PushLibrary getInstance(){
		return pushLibrary;
	}

	/**
	 * Shows a short Toast and returns false when the agent package is not installed. Every entry
	 * point that depends on the agent goes through this check, so the caller gets a visible
	 * message as well as code 1405.
	 */
	private boolean checkAgent(Context context){
		if(!PushLibraryUtil.isInstalledAgent(context)){
			Toast.makeText(context, "Agent가 설치되지 않았습니다.", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
			return true;
	}
  /**
   * PushAgent를 실행 시키는 함수
   * \param	context
   *      	Context 
   * \retval false
   *        PushAgent실행 실패
   * \retval true
   *        PushAgent실행 성공
   */
  public boolean wakeUpAgent(Context context)
  {
	  try {
		  if(!checkAgent(context))
			  return false;
	      // Setting both the action and an explicit package means only the agent app receives the
	      // start request.
	      Intent intent = new Intent("com.cyridex.pns.intent.AGENTALIVE");
	      intent.setPackage("com.dki.pushagent");
	      // The immutable PendingIntent aimed at this app's own package lets the agent identify
	      // the caller. The package name is also sent separately as PKG.
	      intent.putExtra("APP_DATA", PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
	      intent.putExtra("PKG", context.getPackageName());
	      // startService can throw, for example when a background service start is not allowed;
	      // the catch logs it and the method returns false.
	      context.startService(intent);
	    return true;
	  } catch (Exception e) {
	      LogUtil.errorLog(e);
	  }
	  return false;
  }
	/**
	 * 컨텍스트 설정을 위한 함수
   * \param	context
   *      	알림을 받을 Activity의 Context
	 */
	public void setContext(Context context){
		this.context = context;
	}
/**
 * \brief SDK에서 수행되는 모든 작업을 수행하기전에 반드시 실행시켜주어야 하는 함수
 * \param	context
 *     	 	  Context 
 * \param	svrAddress
 *     	 	  푸시서버주소(http://도메인)
 * \param	appid
 *     	 	  App ID
 * 
 * \return 결과 코드 (1400 : 성공)
 */
	public int setStart(Context context, String svrAddress, String appid){
		// Order matters here: the agent wake-up is checked first, so a missing agent gives 1405
		// even when other arguments are also invalid. After that, a null argument gives 1401, 1402
		// or 1403 in turn, and fields assigned before the failing check stay assigned.
		if(!wakeUpAgent(context))
			return 1405;
		else
		if(context != null){
			this.context = context;
		}
		else
			return 1401;
		if(svrAddress != null ){
			this.svrAddress = svrAddress;
		}
		else
			return 1402;
		if(appid != null){
			this.appid = appid;
		}
		else
			return 1403;
		// The MAC is read from the device through the context. A null result stops setup with
		// 1404, but only after context, server address and app id are already stored.
		macAddress = PushLibraryUtil.getMacAddress(context);
		if(macAddress == null)
			return 1404;
		
		 return 1400;
	}
	/**
	 * \brief SDK에서 수행되는 모든 작업을 수행하기전에 반드시 실행시켜주어야 하는 함수
	 * \param context
	 *     	 	  Context 
	 * \param svrAddress
	 *     	 	  푸시서버주소(http://도메인)
	 * \param appid
	 *     	 	  App ID 
	 * \param macAddress
	 *     	 	  사용하지 않음
	 * 
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int setStart(Context context, String svrAddress, String appid, String macAddress){
		if(!wakeUpAgent(context))
			return 1405;
		if(context != null){
			this.context = context;
		}
		else
			return 1401;
		if(svrAddress != null){
			this.svrAddress = svrAddress;
		}
		else
			return 1402;
		if(appid != null){
			this.appid = appid;
		}
		else
			return 1403;
		this.macAddress = PushLibraryUtil.getMacAddress(context);
		if(this.macAddress == null)
			return 1404;
		
		 return 1400;
	}
	public Context getContext(){
		return context;
	}
	public void setDialogClass(Class<?> cls){
		this.dialogClass = cls;
	}
	public Class<?> getDialogClass(){
		return this.dialogClass;
	}
	public void setDialogClassName(String className){
		dialogClassName = className;
	}
	public String getDialogClassName()
	{
		return dialogClassName;
	}
	public String getSvrAddress(){
		return svrAddress;
	}
	public String getUsercn() {
		return usercn;
	}
	/**
	 * Unlike the cached macAddress field used by the history and polling calls, this reads the
	 * address from the stored context on every call, so it depends on setStart or setContext
	 * having run.
	 */
	public String getMacAddress(){
		return PushLibraryUtil.getMacAddress(this.context);
	}
	public String getAppId(){
		return appid;
	}
	public PushSetConfigListener getConfigSetListener(){
		return setcfglistener;
	}
	/**
	 * 
	 * @return PushGetConfigListener 
	 */
	public PushGetConfigListener getConfigGetListener(){
		return getcfglistener;
	}
	
  /**
   * \brief Deprecated
   * \param	context
   *     	 	  Context
   *     	 	  
   * \retval false
   * \retval true
   */
	@Deprecated
	public boolean GCMAppRegist(Context context, String sender_id)
	{
	    PendingIntent app = null;
	    Intent regIntent = null;

	    try {

	      // Returns false without sending for a null sender id or one containing '@'. Otherwise it
	      // sends the legacy cloud-messaging REGISTER intent with this app's PendingIntent and the
	      // sender id.
	      if (sender_id == null) {
	        return false;
	      }
	      if (sender_id.contains("@")) {
	        return false;
	      }

	      regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	      regIntent.setPackage("com.google.android.gsf");

	      app = PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);

	      regIntent.putExtra("app", app);
	      regIntent.putExtra("sender", sender_id);

	      context.startService(regIntent);
	      return true;
	    } catch (Exception ex) {
	    	LogUtil.errorLog(ex);
	    }
	    return false;
	}
	/**
	 * \param context
	 *        Context
	 * \param cpuserid
	 *        App별 사용자 id
	 *        
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int LocalAppRegist(Context context, String cpuserid)
	{

	    PendingIntent app = null;
	    Intent regIntent = null;
	    
	    try {
	    	// The validation order decides which code wins: 1405 for no agent, then 1403 for a
	    	// missing appid, then 1402 for a missing server address. Any exception while building
	    	// or sending the intent ends in 1499.
	    	if(!checkAgent(context))
				return 1405;
	        else if(appid== null)
	        	return 1403;
	        else if(svrAddress == null)	
	        	return 1402;
	        else
	        {
	        	regIntent = new Intent ("com.cyridex.pns.intent.REGISTER");
	        	regIntent.setPackage("com.dki.pushagent");
	        	app = PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
	        	regIntent.putExtra("APP_DATA", app);
	        	regIntent.putExtra("APP_ID", appid);
	        	regIntent.putExtra("SVR_ADD", svrAddress);
	        	regIntent.putExtra("CP_USER_ID", cpuserid);
	        	regIntent.putExtra("PACKAGE_NAME", context.getPackageName());
	        	// 1400 means only that the intent was handed to the agent; the registration
	        	// outcome is not part of this return value.
	        	context.startService(regIntent);
	        	return 1400;
	        }
	        
	    } catch (Exception e) {
	    	LogUtil.errorLog(e);
	    }
	    return 1499;
	}
	/**
	 * 
	 * @param registListener
	 *        PushLibrary 등록을 위한 Interface 함수의 Listener
	 * @param cpuserid
	 *        App별 사용자 id
	 * @param senderid
	 *        사용하지 않음
	 * @return 예외 발생 시 false, 그 외 true
	 */

	public boolean AppRegist(PushAppRegistListener registListener, String cpuserid, String senderid){
		 try{
				// The listener and user id are stored before sending, so that didRegistResult can
				// later send usercn and didResult can find registlistener when the AppRegist reply
				// arrives.
				registlistener = registListener;
				usercn = cpuserid;
				PushLibraryRegist.getInstance().setListener(registListener);
				// The code returned by LocalAppRegist is not checked. True here means only that no
				// exception escaped, not that the request reached the agent.
				LocalAppRegist(this.context,cpuserid);
			 }catch (Exception e) {
				return false;
			}
				return true;
	}
	/**
	 * \param getcfglistener
	 *                 App Push 동의 정보 요청 Listener
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int GetPushConfig(PushGetConfigListener getcfglistener){
		Intent intent = null;
		PendingIntent app = null;
		try
    	{
          if(!checkAgent(context))
            return 1405;
			else if(appid== null)
	        	return 1403;
	        else if(svrAddress == null)	
	        	return 1402;
	        else
	        {
	        	// The listener is saved only after validation passes, so a rejected call leaves
	        	// the previous config-get listener in place.
	        	this.getcfglistener = getcfglistener;
	        	intent = new Intent ("com.cyridex.pns.intent.CONFIGGET");
	        	intent.setPackage("com.dki.pushagent");
	        	app = PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
	        	intent.putExtra("APP_DATA", app);
	        	intent.putExtra("APP_ID", appid);
	        	intent.putExtra("SVR_ADD", svrAddress);
	        	intent.putExtra("PACKAGE_NAME", context.getPackageName());
	        	context.startService(intent);
	        	return 1400;
	        }
    	}
    	catch (Exception e)
    	{
    		LogUtil.errorLog(e);
    	}
		return 1499;
	}
	/**
	 * \brief 푸시 수신 설정 함수
	 * \param setcfglistener 
	 * \param push_yn
	 *        푸시 수신 사용 유무 N , Y
	 * \param push_popup_yn
	 *        push message popup 사용 유무 N , Y
	 * \param push_indicator_yn
	 *        사용하지 않음 (항상 N 전송)
	 * \param cpuserid
	 * \param push_stime
	 *        수신 제한 시작시간
	 * \param push_etime
	 *        수신제한 종료 시간
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int SetPushConfig(PushSetConfigListener setcfglistener, 
			String push_yn ,
			String push_popup_yn,
			String push_indicator_yn,
			String cpuserid, 
			String push_stime, String push_etime ){
		Intent intent = null;
		PendingIntent app = null;
		try
    	{
          if(!checkAgent(context))
            return 1405;
			else if(appid== null)
	        	return 1403;
	        else if(svrAddress == null)	
	        	return 1402;
	        else
	        {
	        	this.setcfglistener = setcfglistener;
	        	intent = new Intent ("com.cyridex.pns.intent.CONFIGSET");
	        	intent.setPackage("com.dki.pushagent");
	        	app = PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
	        	intent.putExtra("APP_DATA", app);
	        	intent.putExtra("APP_ID", appid);
	        	intent.putExtra("SVR_ADD", svrAddress);
	        	// Any value other than exactly "Y", including null or lowercase "y", is sent as
	        	// "N".
	        	intent.putExtra("PUSH_YN", "Y".equals(push_yn) ? "Y":"N");
	        	intent.putExtra("INDICATOR_YN", "N");
	        	intent.putExtra("POPUP_YN", "Y".equals(push_popup_yn) ? "Y":"N");
	        	// The start and end times are passed through as given, without validation or
	        	// formatting.
	        	intent.putExtra("PUSH_STIME", push_stime);
	        	intent.putExtra("PUSH_ETIME", push_etime);
	        	intent.putExtra("PACKAGE_NAME", context.getPackageName());
	        	intent.putExtra("CP_USER_ID", cpuserid);	
	        	context.startService(intent);
	        	return 1400;
	        }
    	}
    	catch (Exception e)
    	{
    		LogUtil.errorLog(e);
    	}
		return 1499;
	}
	/**
	 * \brief 푸시 수신 설정 함수
	 * \param setcfglistener 
	 * \param push_yn
	 *        푸시 수신 사용 유무 N , Y
	 * \param push_stime
	 *        수신 제한 시작시간
	 * \param push_etime
	 *        수신제한 종료 시간
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int SetPushConfig(PushSetConfigListener setcfglistener,
			String push_yn , 
			String push_stime, String push_etime ){
		Intent intent = null;
		PendingIntent app = null;
		try
    	{
          if(!checkAgent(context))
            return 1405;
			else if(appid== null)
	        	return 1403;
	        else if(svrAddress == null)	
	        	return 1402;
	        else
	        {
	        	this.setcfglistener = setcfglistener;
	        	intent = new Intent ("com.cyridex.pns.intent.CONFIGSET");
	        	intent.setPackage("com.dki.pushagent");
	        	app = PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
	        	intent.putExtra("APP_DATA", app);
	        	intent.putExtra("APP_ID", appid);
	        	intent.putExtra("SVR_ADD", svrAddress);
	        	intent.putExtra("PUSH_YN", "Y".equals(push_yn) ? "Y":"N");
	        	intent.putExtra("INDICATOR_YN", "N");
	        	// The short form always sends the popup flag as "N" and an empty user id, where
	        	// the full form forwards both.
	        	intent.putExtra("POPUP_YN", "N");
	        	intent.putExtra("PUSH_STIME", push_stime);
	        	intent.putExtra("PUSH_ETIME", push_etime);
	        	intent.putExtra("PACKAGE_NAME", context.getPackageName());
	        	intent.putExtra("CP_USER_ID", "");	
	        	context.startService(intent);
	        	return 1400;
	        }
    	}
    	catch (Exception e)
    	{
    		LogUtil.errorLog(e);
    	}
		return 1499;
	}
	/**
	 * 푸시 수신 결과 보고
	 * @param reportlistener
	 * @param reqid		Push 요청 ID
	 * @param rtpush		Push 수신 결과
	 * @return 결과 코드 (1400 : 성공)
	 */
	public int AppPushReport(PushAppReportListener reportlistener,
			String reqid, 
			String rtpush){
	    // Only the agent check and appid are validated here; svrAddress is not required for this
	    // HTTP-based call.
	    if(!checkAgent(context))
	    	return 1405;
	    // When setStart has not run, appid falls back to the value DataManager holds for this
	    // context, and that value is kept in the field for later calls.
	    if(appid == null)
	    	appid = DataManager.getInstance().getAppid(this.context);
	    this.reportlistener = reportlistener;
	    
	    // The MAC is read fresh from the device here rather than taken from the field cached by
	    // setStart.
	    String _jsonNoti = PushLibraryService.AppPushReport(appid, PushLibraryUtil.getMacAddress(context), reqid, rtpush);
	    // The last argument is the service name that didResult and didFail compare against to
	    // choose reportlistener, so it must match the strings tested there exactly.
	    AsyncHttpClient loadtask = new AsyncHttpClient(context, this, _jsonNoti, "SetPushResult");
	    loadtask.execute();
		// The server's answer is not reflected in this 1400. It is routed by service name through
		// didResult or didFail.
		return 1400;
	}
	/*
	 * \brief 메시지 발송 이력 목록 요청
	 * \param historylistlistener : history list listener
	 * \param reqindex : start index
	 * \param reqtype : request type
	 * \param count : count
	 * 
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int GetPushHistoryList(PushHistorylistListener historylistlistener, String reqindex, String reqtype, String count){
		if(!checkAgent(context))
			return 1405;
		// The listener is stored before the appid check, so even a call that returns 1403 replaces
		// the previous history-list listener.
		hislistlistener = historylistlistener;
		if(appid == null)
			return 1403;
		// Uses the MAC cached by setStart, not a fresh read, so it carries whatever value setup
		// stored.
		String _jsonNoti = PushLibraryService.GetPushHistoryList(appid, macAddress, reqindex, reqtype, count);
		AsyncHttpClient loadtask = new AsyncHttpClient(context, this, _jsonNoti, "GetPushHistoryList");
		loadtask.execute();
		return 1400;
	}
	/*
	 * \brief 메시지 발송 이력 상세내용 요청
	 * \param historydetaillistener : Push message detail info
	 * \param requestid : Message 수신 요청 ID
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int GetPushHistoryDetail(PushHistoryDetailListener historydetaillistener, String requestid)
	{
		if(!checkAgent(context))
			return 1405;
		if(appid == null)
			return 1403;
		hisdetaillistener = historydetaillistener;
		String _jsonNoti = PushLibraryService.GetPushHistoryDetail(appid, macAddress, requestid);
		AsyncHttpClient loadtask = new AsyncHttpClient(context, this, _jsonNoti, "GetPushHistoryDetail");
		loadtask.execute();
		return 1400;
	}	
	/*
	 * \brief 미수신 메시지 요청
	 * \param pollingmsglistener : polling message request listener
	 * \param reqtype : 요청 유형
	 * \param count : 요청 메시지 갯수
	 * 
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int GetPollingMessage(PushPollingMsgListener pollingmsglistener, String reqtype, String count){
		if(!checkAgent(context))
			return 1405;
		if(appid == null)
			return 1403;
		this.pollingmsglistener = pollingmsglistener;
		// The service name "GetPollingMessage" makes didResult parse the reply with
		// parseJSONPollingList.
		String _jsonNoti = PushLibraryService.AppPushPoling(appid, macAddress, reqtype, count);
		AsyncHttpClient loadtask = new AsyncHttpClient(context, this, _jsonNoti, "GetPollingMessage");
		loadtask.execute();	
		return 1400;
	}
	/*
	 * \brief 푸시 메시지 전송 요청
	 * \param sendmsglistener : push message request listener
	 * \param service_ID : service ID
	 * \param service_Bean : push server ID
	 * \param CPID : CPID
	 * \param auth_key : 인증 key
	 * \param push_Type : 푸시 메시지 분류
	 * \param request_Type : 요청 유형
	 * \param App_ID : App_ID
	 * \param push_ID_Type : 푸시 UID타입
	 * \param alert : 푸시 알림에 표시될 메시지
	 * \param msg : 발송 메시지
	 * \param push_ID : 단말기별 요청 ID
	 * \return 결과 코드 (1400 : 성공)
	 */
	public int sendMessage( SendPushMsgListener sendmsglistener,
			String service_ID,
			String service_Bean,
			String CPID,
			String auth_key,
			String push_Type,
			String request_Type,
			String App_ID,
			String push_ID_Type,
			String alert, String msg, String push_ID)
	{
		
		// Only a null msg is rejected, with code 1403. No agent check or setStart values are
		// needed, since every routing field comes in as an argument, though the stored context is
		// still handed to the HTTP task.
		if(msg == null)
			return 1403;
		
		this.sendmsglistener = sendmsglistener;
		String _jsonNoti = PushLibraryService.sendPushMessage(service_ID,  service_Bean,  CPID,
				auth_key,  push_Type, 
						request_Type , App_ID, push_ID_Type, alert, msg, push_ID);
		AsyncHttpClient loadtask = new AsyncHttpClient(context, this, _jsonNoti, "SendMessage");
		loadtask.execute();
		
		return 1400;
	}
	@Override
	public void didResult(String didResult, String servicename) {
		
		// Every reply must carry RT and RT_MSG. If either is missing, the JSONException skips all
		// routing except for the config-get and history-detail listeners, which are still called
		// from the catch with whatever the bundle already holds.
		LogUtil.log_d("didResult = "+didResult);
		LogUtil.log_d("servicename = "+servicename);
		String rt = null;
		String rt_msg = null;
		String reqDate = null;
		String endDate = null;
		String reqRT = null;
		String alert = null;
		String message = null;
		JSONObject json = null;
		Bundle b = new Bundle();
		try {
			json = new JSONObject(didResult);
			rt = json.getString("RT");
			rt_msg = json.getString("RT_MSG");
			
			b.putString("RT", rt);
			b.putString("RT_MSG", rt_msg);
			
			// Routing needs both a stored listener and a matching service name. A reply whose
			// listener is null, or whose name is not listed, is dropped without a callback.
			if(registlistener != null && servicename.equals("AppRegist")){
				registlistener.didRegistResult(b);
			}else if(reportlistener != null && servicename.equals("SetPushResult")){
				reportlistener.didPushReportResult(b);
			}else if(getcfglistener != null && servicename.equals("GetPushConfig")){
					// The extra fields are added only when RT is "0000"; otherwise the listener
					// receives only RT and RT_MSG. If PUSH_STIME is missing, getString throws
					// after PUSH_YN is already in the bundle, so the catch-path callback receives
					// RT, RT_MSG and PUSH_YN.
					if(rt != null && rt.equals("0000") && json.getString("PUSH_YN") != null){
					b.putString("PUSH_YN", json.getString("PUSH_YN"));
					b.putString("PUSH_STIME", json.getString("PUSH_STIME"));
					b.putString("PUSH_ETIME", json.getString("PUSH_ETIME"));
				}
				getcfglistener.didGetConfigResult(b);
			}else if(setcfglistener != null && servicename.equals("SetPushConfig")){
				setcfglistener.didSetConfigResult(b);
			}else if(hisdetaillistener != null && servicename.equals("GetPushHistoryDetail")){
				// As with the config reply, the detail fields are added only when RT is "0000". A
				// missing key partway through throws before any detail is put in the bundle,
				// because every value is read before the first putString.
				if(rt != null && rt.equals("0000") && json.getString("REQUEST_DATE") != null)
				{
					reqDate = json.getString("REQUEST_DATE");
					endDate = json.getString("END_DATE");
					reqRT = json.getString("REQUEST_RT");
					alert = json.getString("ALERT");
					message = json.getString("MESSAGE");
					
					b.putString("REQUEST_DATE", reqDate);
					b.putString("END_DATE", endDate);
					b.putString("REQUEST_RT", reqRT);
					b.putString("ALERT", alert);
					b.putString("MESSAGE", message);
				}
				hisdetaillistener.didHistoryDetailResult(b);
			}else if(hislistlistener != null && servicename.equals("GetPushHistoryList")){
				// The raw reply is parsed a second time by the list parser, which returns an empty
				// or partial list instead of throwing when PUSH_LIST or an item key is missing.
				hislistlistener.didHistorylistResult(b, parseJSONPushList(didResult));
			}else if(pollingmsglistener != null && servicename.equals("GetPollingMessage")){
				pollingmsglistener.didPollingMsgResult(b, parseJSONPollingList(didResult));
			}else if(sendmsglistener != null && servicename.equals("SendMessage")){
				sendmsglistener.didSendPushMsgResult(b);
			}
			
		}catch (JSONException e) {
			LogUtil.errorLog(e);
			if(getcfglistener != null && servicename.equals("GetPushConfig")){
				getcfglistener.didGetConfigResult(b);
			}else if(hisdetaillistener != null && servicename.equals("GetPushHistoryDetail")){
				hisdetaillistener.didHistoryDetailResult(b);
			}
		}
	}
	@Override
	public void didFail(String didFail, String servicename) {
		String rt = null;
		String rt_msg = null;
		
		// A null failure body becomes the text "null", which is not a JSON object. Parsing then
		// fails into the catch and listeners get an empty bundle instead of a
		// NullPointerException.
		if(didFail == null)
			didFail = "null";
		
		JSONObject json = null;
		Bundle b = new Bundle();
		try{
			json = new JSONObject(didFail);
			rt = json.getString("RT");
			rt_msg = json.getString("RT_MSG");
			
			b.putString("RT", rt);
			b.putString("RT_MSG", rt_msg);
		}catch(JSONException e){
			LogUtil.errorLog(e);
		}
		// Unlike didResult, routing here runs after the parse whether or not it succeeded, so
		// every matching listener always gets called, and an unmatched reply is logged.
		if(registlistener != null && servicename.equals("AppRegist")){
			// Registration failures explicitly carry a null RegistrationId so the caller can tell
			// that no token was issued.
			b.putString("RegistrationId", null);
			registlistener.didRegistResult(b);
		}else if(reportlistener != null && servicename.equals("SetPushResult")){
			LogUtil.log_e("PushLibrary REPORT = "+didFail);
			reportlistener.didPushReportResult(b);
		}else if(getcfglistener != null && servicename.equals("GetPushConfig")){
			getcfglistener.didGetConfigResult(b);
		}else if(setcfglistener != null && servicename.equals("SetPushConfig")){
			setcfglistener.didSetConfigResult(b);
		}else if(hisdetaillistener != null && servicename.equals("GetPushHistoryDetail")){
			hisdetaillistener.didHistoryDetailResult(b);
		}else if(hislistlistener != null && servicename.equals("GetPushHistoryList")){
			// On failure the list listeners receive null instead of a list, whereas in didResult a
			// parse problem yields an empty list.
			hislistlistener.didHistorylistResult(b, null);
		}else if(pollingmsglistener != null && servicename.equals("GetPollingMessage")){
			pollingmsglistener.didPollingMsgResult(b, null);
		}else if(sendmsglistener != null && servicename.equals("SendMessage")){
			sendmsglistener.didSendPushMsgResult(b);
		}else
			LogUtil.log_e("Listener is NULL");
	}
	
	/**
	 * PUSH_LIST may arrive as a JSON array: getString returns its text, which is parsed again as a
	 * JSONArray. Each item needs all four keys, and a missing key aborts the loop, returning the
	 * items parsed so far. For example, with three items where the second lacks END_DATE, the
	 * result holds only the first; if PUSH_LIST itself is absent, the result is empty.
	 */
	ArrayList<Push_List> parseJSONPushList(String result)
	{
		String historylist = null;
		ArrayList<Push_List> list = new ArrayList<Push_List>();
		JSONObject jsonObj = null;
		try{
			jsonObj = new JSONObject(result);
			if(jsonObj.getString("PUSH_LIST") != null)
			{
				historylist = jsonObj.getString("PUSH_LIST");
				JSONArray jsonArr = new JSONArray(historylist);
				for(int i = 0; i < jsonArr.length(); i++)
				{
					JSONObject obj = jsonArr.getJSONObject(i);
					Push_List m = new Push_List();
					m.setRequestId( obj.getString("REQUEST_ID"));
					m.setReqDate( obj.getString("REQUEST_DATE"));
					m.setEndDate( obj.getString("END_DATE"));
					m.setRequestRT( obj.getString("REQUEST_RT"));
					list.add(m);
				}
				return list;
			}
			return null;

		}catch(JSONException e){
			LogUtil.errorLog(e);
		}
		return list;
	}
	/**
	 * Follows the same scheme as parseJSONPushList, but each item must also carry ALERT and
	 * MESSAGE. A missing key returns the items parsed before it, and an absent PUSH_LIST returns
	 * an empty list.
	 */
	ArrayList<Polling_PushList> parseJSONPollingList(String result)
	{
		String historylist = null;
		ArrayList<Polling_PushList> list = new ArrayList<Polling_PushList>();
		JSONObject jsonObj = null;
		try{
			jsonObj = new JSONObject(result);
			if(jsonObj.getString("PUSH_LIST") != null)
			{
				historylist = jsonObj.getString("PUSH_LIST");
				JSONArray jsonArr = new JSONArray(historylist);
				for(int i = 0; i < jsonArr.length(); i++)
				{
					JSONObject obj = jsonArr.getJSONObject(i);
					Polling_PushList m = new Polling_PushList();
					m.setRequest_Id(obj.getString("REQUEST_ID"));
					m.setReq_Date(obj.getString("REQUEST_DATE"));
					m.setEnd_Date(obj.getString("END_DATE"));
					m.setRequest_RT(obj.getString("REQUEST_RT"));
					m.setAlert(obj.getString("ALERT"));
					m.setMessage(obj.getString("MESSAGE"));
					list.add(m);
				}
				return list;
			}
			return null;

		}catch(JSONException e){
			LogUtil.errorLog(e);
		}
		return list;
	}
	@Override
	public void didRegistResult(Bundle b) {
		String _jsonNoti = null;
		// This is the second step of registration. When the bundle has RT "0000" and a non-null
		// RegistrationId, the token is sent to the server with appid, the cached MAC and the user
		// id saved by AppRegist. A bundle without a token, or with another RT, sends nothing.
		String rt = b.getString("RT");
		String pushtoken = b.getString("RegistrationId");
		if(pushtoken != null && rt.equals("0000")){
			 _jsonNoti = PushLibraryService.AppRegistration( appid,
					 macAddress, 
					 this.usercn,
					 pushtoken);
			// The service name "AppRegist" makes the server's reply reach registlistener through
			// didResult, or through didFail with a null RegistrationId.
			AsyncHttpClient loadtask = new AsyncHttpClient(context, this, _jsonNoti, "AppRegist");
			loadtask.execute();
		}
	}
}
