/*
 * Each test starts the library against PushAgent, then makes a request. It checks what was sent to
 * the agent and what came back through AppReceiver, the preferences and the caller's listener.
 * PushAgent.answer drains the started services and delivers its broadcasts on the main looper, so
 * every request is followed by an answer call before the result is read. JUnit makes a new
 * instance per test, so the agent's memory starts empty, but PushLibrary is a singleton whose
 * values carry over.
 */
package com.cyridex.PushLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.cyridex.PushLibrary.Data.DataManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushAgent;

/** The jobs that run through the push agent, answered by its stand-in */
@RunWith(RobolectricTestRunner.class)
public class AgentJobsTest {
	private static final String SERVER = "http://push.test/";
	private final Application app = RuntimeEnvironment.getApplication();
	private final PushLibrary lib = PushLibrary.getInstance();
	private final PushAgent agent = new PushAgent();
	private final AppReceiver receiver = new AppReceiver();

	@Before
	public void setUp() {
		// AppReceiver must hear the actions PushAgent broadcasts back, or the registration and
		// settings answers would reach no one.
		IntentFilter filter = new IntentFilter("com.cyridex.pns.ACTION_PUSH_REGISTERED");
		filter.addAction("com.cyridex.pns.intent.CONFIGGET");
		filter.addAction("com.cyridex.pns.intent.CONFIGSET");
		app.registerReceiver(receiver, filter);
		// Installed before setStart, which otherwise returns 1405, as StartTest shows.
		PushAgent.install(app);
		assertEquals(1400, lib.setStart(app, SERVER, "APP1"));
		// Drains the AGENTALIVE intent that setStart started and PushAgent leaves unanswered, so
		// the next answer list begins with the test's own request.
		agent.answer(app);
	}

	@Test
	public void registerSavesTheRegistrationAndAnswersTheListener() {
		AtomicReference<Bundle> result = new AtomicReference<>();
		// True once the REGISTER intent is started; the listener is filled only after the agent's
		// answer below.
		assertTrue(lib.AppRegist(result::set, "user1", null));

		Intent register = agent.answer(app).get(0);
		assertEquals("com.cyridex.pns.intent.REGISTER", register.getAction());
		assertEquals("APP1", register.getStringExtra("APP_ID"));
		assertEquals(SERVER, register.getStringExtra("SVR_ADD"));
		assertEquals("user1", register.getStringExtra("CP_USER_ID"));
		assertEquals(app.getPackageName(), register.getStringExtra("PACKAGE_NAME"));
		assertTrue(shadowOf((PendingIntent) register.getParcelableExtra("APP_DATA")).isImmutable());

		Bundle b = result.get();
		String regId = b.getString("RegistrationId");
		assertNotNull(regId);
		assertEquals("0000", b.getString("RT"));
		assertEquals("registered", b.getString("RT_MSG"));
		// The registration id travels through the broadcast to onRegistration, and into the
		// preferences under AGENT_REGID.
		assertEquals(regId, receiver.registration);
		SharedPreferences pref = app.getSharedPreferences("PushLibrarySetting", 0);
		assertEquals(regId, pref.getString("AGENT_REGID", null));
		// DataManager reads the app id and the server address from those same preferences.
		assertEquals("APP1", DataManager.getInstance().getAppid(app));
		assertEquals(SERVER, DataManager.getInstance().getServerAddress(app));
	}

	@Test
	public void settingsAreChangedAndReadBack() {
		AtomicReference<Bundle> set = new AtomicReference<>();
		AtomicReference<Bundle> got = new AtomicReference<>();
		// Before any SetPushConfig, PushAgent answers 2001 with no settings, so the bundle has no
		// PUSH_YN.
		assertEquals(1400, lib.GetPushConfig(got::set));
		agent.answer(app);
		assertFalse(got.get().containsKey("PUSH_YN"));

		assertEquals(1400, lib.SetPushConfig(set::set, "Y", "Y", "Y", "user1", "2200", "0700"));
		agent.answer(app);
		assertEquals("0000", set.get().getString("RT"));
		lib.GetPushConfig(got::set);
		agent.answer(app);
		assertEquals("0000", got.get().getString("RT"));
		assertEquals("Y", got.get().getString("PUSH_YN"));
		assertEquals("Y", got.get().getString("POPUP_YN"));
		assertEquals("2200", got.get().getString("PUSH_STIME"));
		assertEquals("0700", got.get().getString("PUSH_ETIME"));

		// anything but "Y" goes out as "N"; the short form always sends POPUP_YN "N"
		set.set(null);
		assertEquals(1400, lib.SetPushConfig(set::set, "y", "0000", "0600"));
		agent.answer(app);
		assertEquals("0000", set.get().getString("RT"));
		lib.GetPushConfig(got::set);
		agent.answer(app);
		assertEquals("N", got.get().getString("PUSH_YN"));
		assertEquals("N", got.get().getString("POPUP_YN"));
		assertEquals("0000", got.get().getString("PUSH_STIME"));
	}

	@Test
	public void deviceEventsReachTheAgent() {
		// Called directly, as the system would on boot: the BOOT intent goes to the agent's
		// package, and the app's onReboot hook runs.
		receiver.onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals("com.cyridex.pns.BOOT", boot.getAction());
		assertEquals("com.dki.pushagent", boot.getPackage());
		assertTrue(receiver.rebooted);

		// Registering first gives the REREGAPP intent a registration id to carry.
		lib.AppRegist(b -> { }, "user1", null);
		agent.answer(app);
		SharedPreferences pref = app.getSharedPreferences("PushLibrarySetting", 0);
		Uri agentPackage = Uri.parse("package:com.dki.pushagent");
		// The URI names the agent's own package, and its removal is recorded as AGENT_REMOVED "Y".
		receiver.onReceive(app, new Intent("android.intent.action.PACKAGE_REMOVED", agentPackage));
		assertEquals("Y", pref.getString("AGENT_REMOVED", null));

		// Reinstalling after a removal re-registers through the agent with the saved id, and sets
		// the flag back to "N".
		receiver.onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED", agentPackage));
		Intent rereg = shadowOf(app).getNextStartedService();
		assertEquals("com.cyridex.pns.REREGAPP", rereg.getAction());
		assertEquals("com.dki.pushagent", rereg.getPackage());
		assertEquals(receiver.registration, rereg.getStringExtra("REGISTRATION_ID"));
		assertEquals("APP1", rereg.getStringExtra("APP_ID"));
		assertEquals(app.getPackageName(), rereg.getStringExtra("PKG"));
		assertEquals("N", pref.getString("AGENT_REMOVED", null));

		// With the flag already "N", a second PACKAGE_ADDED starts nothing.
		receiver.onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED", agentPackage));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void gcmRegistSendsTheC2dmIntent() {
		// A null sender and this non-numeric one are refused before any intent is started.
		assertFalse(lib.GCMAppRegist(app, null));
		assertFalse(lib.GCMAppRegist(app, "someone@example.com"));
		assertNull(shadowOf(app).getNextStartedService());

		assertTrue(lib.GCMAppRegist(app, "12345"));
		Intent c2dm = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", c2dm.getAction());
		assertEquals("com.google.android.gsf", c2dm.getPackage());
		assertEquals("12345", c2dm.getStringExtra("sender"));
		assertTrue(shadowOf((PendingIntent) c2dm.getParcelableExtra("app")).isImmutable());
	}
}
