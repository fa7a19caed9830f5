package com.cyridex.PushLibrary.Listener;

import android.os.Bundle;

/***** 
 * USE    : Result of changing the push settings through the push agent
 *****/
public interface PushSetConfigListener {
	/** Result of changing the push settings through the push agent */
	public void didSetConfigResult(Bundle bundle);
}
