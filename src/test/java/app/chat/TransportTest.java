/*
 * Sends a hand-built request through ServiceProxy and waits for the broadcast reply on a test-only
 * action. It does this once with the server running, expecting OK in actionResult, and once after
 * AppHost.stopServer, expecting NO.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pub.AppConstants;
import app.pub.ServiceProxy;
import app.pub.Utils;

/** A screen's request goes through the service to the server, and the outcome comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	private static final String ACTION = "app.chat.test";

	private static Intent send(int code) {
		// A one-element array holds the reply; the receiver is registered before anything is
		// submitted, so the reply can't arrive unseen, and only intents whose actionType equals
		// code count.
		Intent[] reply = new Intent[1];
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra(AppConstants.actionType, 0) == code) {
					reply[0] = intent;
				}
			}
		}, new IntentFilter(ACTION));
		ServiceProxy.submit(ACTION);
		// A fresh request id goes both into the request text and into the record.
		String id = Utils.newRequestId();
		String xml = Utils.buildRequest("18", "0", "0", "0", "0", "0", "0", id, "1", "6",
				new ArrayList<String>(Arrays.asList("1", "10001")), ServiceProxy.levelCode, null);
		// The record carries the id, the code the reply is matched on, the action to broadcast to
		// and the request text.
		ServiceProxy.submitRecord(id, code, ACTION, xml);
		assertTrue(AppHost.waitFor(() -> reply[0] != null));
		return reply[0];
	}

	@Test
	public void aReplyReachesTheScreensReceiver() throws Exception {
		AppHost.login();
		assertEquals("OK", send(AppConstants.requestCode1050).getStringExtra(AppConstants.actionResult));
	}

	@Test
	public void aRequestWithNoServerReportsFailure() throws Exception {
		// The server is stopped before the app starts, so the request must fail and the reply
		// reports NO.
		AppHost.stopServer();
		AppHost.start();
		assertEquals("NO", send(AppConstants.requestCode1050).getStringExtra(AppConstants.actionResult));
	}
}
