package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pub.ServiceProxy;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void firstRunRegistersLogsInAndShowsTheMainScreen() throws Exception {
		MainActivity activity = AppHost.login();
		assertNotNull(ServiceProxy.paramMap.get("p1"));
		assertEquals(ServiceProxy.paramMap.get("p1"), activity.store.getSetting(app.pub.AppConstants.loginKey));
	}

	@Test
	public void peerRegistersAndLogsIn() throws Exception {
		AppHost.startServer();
		Peer peer = new Peer();
		assertNotNull(peer.token);
	}
}
