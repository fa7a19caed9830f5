/*
 * Holds the one listener that receives registration results. The app sets it with setListener, and
 * PushLibraryReceiver later calls rcvRegistrationId, which packs RT, RT_MSG and RegistrationId
 * into a Bundle and passes it on. A result that arrives while no listener is set is logged and
 * dropped.
 */
package com.cyridex.PushLibrary.Receiver;

import android.os.Bundle;

import com.cyridex.PushLibrary.Listener.PushAppRegistListener;
import com.cyridex.PushLibrary.LogUtil;

/***** 
 * USE    : PNS Server에 등록ID를 요청하여 처리한 결과를 Push Msg 수신 Receiver로 부터 받게 되는데, 
 * 그 처리 과정상에서 결과를 수신하는 Listener
 */
public class PushLibraryRegist {
	public static PushLibraryRegist pushLibraryRegist;
	private PushAppRegistListener listener;
	
	/**
	 * Created on the first call; the public field holds the shared instance.
	 */
	public static PushLibraryRegist getInstance() {
		if(pushLibraryRegist == null) {
			pushLibraryRegist = new PushLibraryRegist();
		}
		return pushLibraryRegist;
	}
	
	/** 등록 ID요청 결과 Listener를 설정 하는 함수 */
	public void setListener(PushAppRegistListener listener){ 
		this.listener = listener; 
	}
	
	/** PNS Agent로 부터 수신 된 본 어플리케이션의 등록ID를 Listener를 통해 반환하는 함수 */
	public void rcvRegistrationId(String rt, String rtmsg, String regId) {
		Bundle bundle = new Bundle();
		bundle.putString( "RT", rt);
		bundle.putString( "RT_MSG", rtmsg );
		bundle.putString( "RegistrationId", regId);

		LogUtil.log_d("rt : " + rt);
		LogUtil.log_d("rt_msg : " + rtmsg);
		LogUtil.log_d("regId : " + regId);
		// The listener is kept after the call, so it also receives every later result.
		if(listener != null) {
			this.listener.didRegistResult(bundle);
		} else {
			LogUtil.log_d("listener = null");
		}
	}	
}
