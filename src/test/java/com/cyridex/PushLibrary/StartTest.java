package com.cyridex.PushLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushAgent;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final PushLibrary lib = PushLibrary.getInstance();

	@Test
	public void setStartWakesTheAgentAndKeepsTheSettings() {
		assertEquals(1405, lib.setStart(app, "http://push.test/", "APP1"));
		assertNull(shadowOf(app).getNextStartedService());

		PushAgent.install(app);
		assertEquals(1400, lib.setStart(app, "http://push.test/", "APP1"));
		Intent alive = shadowOf(app).getNextStartedService();
		assertEquals("com.cyridex.pns.intent.AGENTALIVE", alive.getAction());
		assertEquals("com.dki.pushagent", alive.getPackage());
		assertEquals(app.getPackageName(), alive.getStringExtra("PKG"));
		assertEquals("APP1", lib.getAppId());
		assertEquals("http://push.test/", lib.getSvrAddress());
		assertEquals("02:00:00:00:00:00", lib.getMacAddress());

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

		assertEquals(1402, lib.setStart(app, null, "APP1"));
		assertEquals(1403, lib.setStart(app, "http://push.test/", null));
	}
}
