/*
 * Overrides only the hooks, and records each call in fields the tests read.
 */
package com.cyridex.PushLibrary;

import android.content.Context;
import android.os.Bundle;

import com.cyridex.PushLibrary.Receiver.PushLibraryReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** An app's own receiver, as it subclasses PushLibraryReceiver: records what the library hands it */
public class AppReceiver extends PushLibraryReceiver {
	/**
	 * The last id from onRegistration; null before any registration.
	 */
	String registration;
	boolean rebooted;
	final List<Bundle> messages = new ArrayList<>();
	/**
	 * Atomic so that ServerJobsTest.await can poll it while the report answer arrives on the main
	 * looper.
	 */
	final AtomicReference<Bundle> report = new AtomicReference<>();

	@Override
	public void onRegistration(Context context, String registration) {
		this.registration = registration;
	}

	@Override
	public void onMsgReceive(Context context, Bundle bundle) {
		messages.add(bundle);
	}

	@Override
	protected void onReboot(Context context) {
		rebooted = true;
	}

	@Override
	public void didPushReportResult(Bundle bundle) {
		report.set(bundle);
	}
}
