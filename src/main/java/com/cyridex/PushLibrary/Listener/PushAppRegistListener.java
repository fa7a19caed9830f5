package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

/***** 
 * USE    : Result of registering the app with the push agent (RT, RT_MSG, RegistrationId)
 *****/
public interface PushAppRegistListener {
	/** Result of registering the app with the push agent (RT, RT_MSG, RegistrationId) */
	public void didRegistResult(Bundle bundle);
}
