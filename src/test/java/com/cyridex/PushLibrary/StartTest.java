/*
 * Checks the return codes of setStart and LocalAppRegist, and what a successful start sends and
 * keeps. The codes are 1400 on success, 1405 without the agent installed, 1402 without a server
 * address, 1403 without an app id and 1404 without a MAC address. PushLibrary is a singleton, so
 * values from earlier calls carry over between tests.
 */
package com.cyridex.PushLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.PushAgent;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PushLibrary lib = PushLibrary.getInstance();

	@Test
	public void setStartWakesTheAgentAndKeepsTheSettings() {
		// Nothing is started while the agent package is missing.
		assertEquals(1405, lib.setStart(app, "http://push.test/", "APP1"));
		assertNull(shadowOf(app).getNextStartedService());

		PushAgent.install(app);
		assertEquals(1400, lib.setStart(app, "http://push.test/", "APP1"));
		// A successful start wakes the agent with AGENTALIVE aimed at the agent's package.
		Intent alive = shadowOf(app).getNextStartedService();
		assertEquals("com.cyridex.pns.intent.AGENTALIVE", alive.getAction());
		assertEquals("com.dki.pushagent", alive.getPackage());
		assertEquals(app.getPackageName(), alive.getStringExtra("PKG"));
		// the agent can neither fill in nor redirect the app's pending intent
		PendingIntent appData = alive.getParcelableExtra("APP_DATA");
		assertTrue(shadowOf(appData).isImmutable());
		// The wrapped intent names the app's own package.
		assertEquals(app.getPackageName(), shadowOf(appData).getSavedIntent().getPackage());
		assertEquals("APP1", lib.getAppId());
		assertEquals("http://push.test/", lib.getSvrAddress());
		// The default address Robolectric's wifi reports.
		assertEquals("02:00:00:00:00:00", lib.getMacAddress());

		// The four-argument form also returns 1400, and replaces both stored values.
		assertEquals(1400, lib.setStart(app, "http://other.test/", "APP2", "unused"));
		assertEquals("APP2", lib.getAppId());
		assertEquals("http://other.test/", lib.getSvrAddress());
	}

	@Test
	public void missingValuesAreRefused() throws Exception {
		PushAgent.install(app);
		// a new process, where setStart has not run yet: no app id
		Field appid = PushLibrary.class.getDeclaredField("appid");
		appid.setAccessible(true);
		appid.set(lib, null);
		assertEquals(1403, lib.LocalAppRegist(app, "user1"));
		assertNull(shadowOf(app).getNextStartedService());

		// A null server address gives 1402, and a null app id gives 1403.
		assertEquals(1402, lib.setStart(app, null, "APP1"));
		assertEquals(1403, lib.setStart(app, "http://push.test/", null));

		// wifi gives no address, even after the retries
		WifiInfo noAddress = ShadowWifiInfo.newInstance();
		shadowOf(noAddress).setMacAddress(null);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noAddress);
		assertEquals(1404, lib.setStart(app, "http://push.test/", "APP1"));
	}
}
