package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

/***** 
 * USE    : Push settings read from the push agent (RT, RT_MSG, PUSH_YN, PUSH_STIME, PUSH_ETIME, POPUP_YN)
 *****/
public interface PushGetConfigListener {
	/** Push settings read from the push agent (RT, RT_MSG, PUSH_YN, PUSH_STIME, PUSH_ETIME, POPUP_YN) */
	public void didGetConfigResult(Bundle bundle);
}
