/*
 * Starts MainActivity through AppHost with no login and checks that its main layout is in place,
 * with the jfm1 view shown.
 */
package app.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAndShowsTheMainLayout() {
		// get returns the activity that the controller has already started.
		MainActivity activity = AppHost.start().get();
		// lay_main is set; its menu stays hidden behind the start text until a login succeeds
		assertNotNull(activity.findViewById(R.id.main_ico_zj));
		assertTrue(activity.findViewById(R.id.jfm1).isShown());
	}
}
