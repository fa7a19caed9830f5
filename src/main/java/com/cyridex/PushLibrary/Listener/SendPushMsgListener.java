package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

/***** 
 * USE    : PNS Server에 Push Msg 전송을 요청한 결과를 받는 Listener
 *****/
public interface SendPushMsgListener {
	/** PNS Server에 Push Msg 전송을 요청한 결과 반환 */
	public void didSendPushMsgResult(Bundle bundle);
}
