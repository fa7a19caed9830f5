/*
 * Each test gets a fresh PushServer and runs the library's server jobs end to end: send, poll,
 * report, history and the receiving of a push. The requests run off the main thread, and their
 * listeners are called on the main looper. Every result is therefore read through await, which
 * waits and idles the looper until the reference is filled. Sending a message and then polling for
 * it is how a test gets real request ids from the server.
 */
package com.cyridex.PushLibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import com.cyridex.PushLibrary.Data.Polling_PushList;
import com.cyridex.PushLibrary.Data.Push_List;
import com.cyridex.PushLibrary.Receiver.MsgDialog;
import com.cyridex.PushLibrary.aria.ARIAManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PushAgent;
import standin.PushServer;

/** The jobs that run through the push server, answered by its stand-in */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * The address Robolectric's wifi reports by default; it is passed to every send and is part of
	 * the key built below.
	 */
	private static final String DEVICE = "02:00:00:00:00:00";
	private final Application app = RuntimeEnvironment.getApplication();
	private final PushLibrary lib = PushLibrary.getInstance();
	/**
	 * New per test and stopped in tearDown, so no message carries over between tests.
	 */
	private PushServer server;

	@Before
	public void setUp() throws Exception {
		server = new PushServer();
		PushAgent.install(app);
		assertEquals(1400, lib.setStart(app, server.address(), "APP1"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** AsyncHttpClient answers on the main looper once its thread is done */
	static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		// At most 750 rounds of 20 ms, about 15 seconds. On timeout it returns null, and the
		// caller's assertion fails.
		for (int i = 0; i < 750 && ref.get() == null; i++) {
			Thread.sleep(20);
			// Runs the listener calls posted to the main looper since the last round.
			shadowOf(getMainLooper()).idle();
		}
		return ref.get();
	}

	private Bundle send(String alert, String message) throws InterruptedException {
		AtomicReference<Bundle> result = new AtomicReference<>();
		assertEquals(1400, lib.sendMessage(result::set, "lib", "SendMessage", "CP1", "key", "1", "1", "APP1", "MAC",
				alert, message, DEVICE));
		return await(result);
	}

	private ArrayList<Polling_PushList> poll() throws InterruptedException {
		AtomicReference<ArrayList<Polling_PushList>> list = new AtomicReference<>();
		// The callback keeps only the list and ignores the bundle.
		assertEquals(1400, lib.GetPollingMessage((b, l) -> list.set(l), "1", "10"));
		return await(list);
	}

	private Bundle report(String requestId) throws InterruptedException {
		AtomicReference<Bundle> result = new AtomicReference<>();
		assertEquals(1400, lib.AppPushReport(result::set, requestId, "0000"));
		return await(result);
	}

	@Test
	public void sentMessagesComeBackFromPolling() throws Exception {
		assertEquals("0000", send("first", "one").getString("RT"));
		assertEquals("0000", send("second", "two").getString("RT"));

		ArrayList<Polling_PushList> missed = poll();
		assertEquals(2, missed.size());
		assertEquals("first", missed.get(0).getAlert());
		assertEquals("one", missed.get(0).getMessage());
		assertEquals("second", missed.get(1).getAlert());
		assertEquals("two", missed.get(1).getMessage());
		// The server gives each sent message its own request id.
		assertFalse(missed.get(0).getRequest_Id().equals(missed.get(1).getRequest_Id()));

		// an answer without a Content-Length (chunked) is read all the same
		server.chunked = true;
		assertEquals(2, poll().size());
	}

	@Test
	public void aReportedMessageIsNoLongerMissed() throws Exception {
		send("first", "one");
		send("second", "two");
		// Reporting the first missed message with result "0000" takes it off the server's missed
		// list.
		assertEquals("0000", report(poll().get(0).getRequest_Id()).getString("RT"));

		ArrayList<Polling_PushList> missed = poll();
		assertEquals(1, missed.size());
		assertEquals("second", missed.get(0).getAlert());
	}

	@Test
	public void historyListsAndDetailsTheMessages() throws Exception {
		send("first", "one");
		send("second", "two");
		String reported = poll().get(0).getRequest_Id();
		report(reported);

		AtomicReference<ArrayList<Push_List>> list = new AtomicReference<>();
		// Both sent messages are listed, and only the reported one has an end date.
		assertEquals(1400, lib.GetPushHistoryList((b, l) -> list.set(l), "0", "1", "10"));
		ArrayList<Push_List> history = await(list);
		assertEquals(2, history.size());
		assertEquals(reported, history.get(0).getRequestId());
		assertEquals("0000", history.get(0).getRequestRT());
		assertFalse(history.get(0).getReqDate().isEmpty());
		assertFalse(history.get(0).getEndDate().isEmpty());
		assertTrue(history.get(1).getEndDate().isEmpty());

		AtomicReference<Bundle> detail = new AtomicReference<>();
		assertEquals(1400, lib.GetPushHistoryDetail(detail::set, reported));
		Bundle d = await(detail);
		assertEquals("0000", d.getString("RT"));
		// The detail repeats the list's dates for the same id and adds the alert and message.
		assertEquals(history.get(0).getReqDate(), d.getString("REQUEST_DATE"));
		assertEquals(history.get(0).getEndDate(), d.getString("END_DATE"));
		assertEquals("0000", d.getString("REQUEST_RT"));
		assertEquals("first", d.getString("ALERT"));
		assertEquals("one", d.getString("MESSAGE"));

		detail.set(null);
		// An unknown id still calls the listener, with RT 9001 and no alert.
		lib.GetPushHistoryDetail(detail::set, "no-such-id");
		d = await(detail);
		assertEquals("9001", d.getString("RT"));
		assertNull(d.getString("ALERT"));
	}

	@Test
	public void theServerAnswerToARegistrationReachesTheCallersListener() throws Exception {
		AtomicReference<Bundle> result = new AtomicReference<>();
		assertTrue(lib.AppRegist(result::set, "user1", null));
		// Plays the agent's answer by calling didRegistResult directly. The caller's listener is
		// then answered from the server's side, so only that an RT arrived is checked.
		Bundle agentAnswer = new Bundle();
		agentAnswer.putString("RT", "0000");
		agentAnswer.putString("RegistrationId", "TOKEN");
		lib.didRegistResult(agentAnswer);
		assertNotNull(await(result).getString("RT"));
	}

	@Test
	public void aServerThatIsDownStillAnswersTheListener() throws Exception {
		// With the server gone, the listener is still called, with a bundle that has no RT.
		server.stop();
		Bundle result = send("first", "one");
		assertNotNull(result);
		assertNull(result.getString("RT"));
	}

	@Test
	public void anArrivingPushIsHandedOnReportedAndShown() throws Exception {
		AppReceiver receiver = new AppReceiver();
		app.registerReceiver(receiver, new IntentFilter("com.cyridex.pns.ACTION_PUSH_RECEIVED"));
		send("first", "one");
		String requestId = poll().get(0).getRequest_Id();
		// The activity that MsgDialog opens when its positive button is pressed.
		lib.setDialogClass(Activity.class);

		// The alert arrives URL-encoded and is handed on decoded, while the payload "100%" comes
		// through unchanged. POPUP_YN asks for the dialog.
		app.sendBroadcast(new Intent("com.cyridex.pns.ACTION_PUSH_RECEIVED").putExtra("ALERT", "new+message%21")
				.putExtra("PAYLOAD", "100%").putExtra("requestid", requestId).putExtra("POPUP_YN", true));
		// Delivers the broadcast to AppReceiver.
		shadowOf(getMainLooper()).idle();
		Bundle got = receiver.messages.get(0);
		assertEquals("new message!", got.getString("alert"));
		assertEquals("100%", got.getString("message"));
		assertEquals(requestId, got.getString("requestid"));
		// The receiver reports the push by itself, and after that polling finds nothing missed.
		assertEquals("0000", await(receiver.report).getString("RT"));
		assertTrue(poll().isEmpty());

		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(MsgDialog.class.getName(), popup.getComponent().getClassName());
		// Built from the intent the receiver started, so it shows the alert that intent carries.
		MsgDialog dialog = Robolectric.buildActivity(MsgDialog.class, popup).setup().get();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("new message!", shadowOf(shown).getMessage().toString());
		// The positive button opens the set activity with the extra Activity "Dialog", and closes
		// the dialog.
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent opened = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Dialog", opened.getStringExtra("Activity"));
		assertTrue(dialog.isFinishing());

		// A second dialog from the same intent; its negative button only closes it.
		MsgDialog closed = Robolectric.buildActivity(MsgDialog.class, popup).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(closed.isFinishing());
		assertNull(shadowOf(closed).getNextStartedActivity());
	}

	@Test
	public void anEncryptedPushIsDecryptedAndARepeatDropped() throws Exception {
		AppReceiver receiver = new AppReceiver();
		IntentFilter filter = new IntentFilter("com.cyridex.pns.ACTION_PUSH_RECEIVED");
		filter.addAction("com.cyridex.pns.ACTION_PUSH_REGISTERED");
		app.registerReceiver(receiver, filter);
		// Registers through a fresh PushAgent, whose answer reaches this receiver too.
		lib.AppRegist(b -> { }, "user1", null);
		new PushAgent().answer(app);

		// the key: the first 32 hex digits of hex(app id + "_" + device id)
		byte[] key = ARIAManager.makeKey(ByteUtils.toHexString(("APP1_" + DEVICE).getBytes("UTF-8")).substring(0, 32));
		Intent push = new Intent("com.cyridex.pns.ACTION_PUSH_RECEIVED").putExtra("ENCRYPT_YN", "Y")
				.putExtra("ALERT", encrypt("비밀 alert", key)).putExtra("PAYLOAD", encrypt("secret body", key))
				.putExtra("requestid", "encrypted-1");
		app.sendBroadcast(push);
		shadowOf(getMainLooper()).idle();
		assertEquals("비밀 alert", receiver.messages.get(0).getString("alert"));
		assertEquals("secret body", receiver.messages.get(0).getString("message"));

		// The same request id again: DataManager has kept it, so the receiver gets nothing new.
		app.sendBroadcast(push);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, receiver.messages.size());

		// no alert: the payload is still decoded and decrypted
		app.sendBroadcast(new Intent("com.cyridex.pns.ACTION_PUSH_RECEIVED").putExtra("ENCRYPT_YN", "Y")
				.putExtra("PAYLOAD", encrypt("body only", key)).putExtra("requestid", "encrypted-2"));
		shadowOf(getMainLooper()).idle();
		assertNull(receiver.messages.get(1).getString("alert"));
		assertEquals("body only", receiver.messages.get(1).getString("message"));
		// The encrypted push is reported as well.
		assertNotNull(await(receiver.report));
	}

	private static String encrypt(String text, byte[] key) throws Exception {
		// Base64 without line breaks, then URL-encoded like the plain alert above, since Base64
		// can hold +, / and =.
		return URLEncoder.encode(Base64.encodeToString(ARIAManager.encrypt(text, key), Base64.NO_WRAP), "UTF-8");
	}
}
