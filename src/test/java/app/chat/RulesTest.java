/*
 * Checks two rules without a server. Text from Utils.buildRequest, read back by XmlMapParser,
 * gives the header fields and parameters unchanged. MessageDbHelper's friend and pub stores filter
 * and order what the list screens read.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pub.MessageDbHelper;
import app.pub.Utils;
import app.pub.XmlMapParser;

/** The request text and the local store that the list screens read. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void aRequestIsParsedBackWithItsValues() {
		// p1 holds <, & and quotes and p2 holds Chinese, so the round trip only passes if both
		// survive as plain text.
		String xml = Utils.buildRequest("18", "0", "10001", "0", "0", "10001", "0", "77", "1", "6",
				new ArrayList<String>(Arrays.asList("a<b & \"c\"", "你好")), "tok", null);
		HashMap<String, String> head = new XmlMapParser(xml).getResultMaps().get(0);
		assertEquals("18", head.get("f"));
		assertEquals("6", head.get("ss"));
		assertEquals("a<b & \"c\"", head.get("p1"));
		assertEquals("你好", head.get("p2"));
		// Text that is no XML document gives null, not an empty list.
		assertNull(new XmlMapParser("0").getResultMaps());
	}

	@Test
	public void theFriendListLeavesOutMeAndOddIdsAndSortsByInitial() {
		MessageDbHelper store = MessageDbHelper.getInstance(RuntimeEnvironment.getApplication());
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (String[] row : new String[][] { { "10001", "我" }, { "10002", "张三" }, { "10003", "Bob" }, { "x9", "阿" } }) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("p1", row[0]);
			map.put("p2", row[1]);
			rows.add(map);
		}
		// Saved for account 10001 with 10001 among the rows; the two rows left afterwards show
		// that the own id and the non-numeric x9 are dropped.
		store.saveLyList(rows, "10001");
		ArrayList<?> friends = store.getLyList("10001");
		assertEquals(2, friends.size());
		// Bob comes before 张三, whose initial is Z.
		assertEquals("Bob", ((HashMap<?, ?>) friends.get(0)).get("p2"));
		assertEquals("张三", ((HashMap<?, ?>) friends.get(1)).get("p2"));
	}

	@Test
	public void aPubRecordWithAZeroInItsNameIsKept() {
		MessageDbHelper store = MessageDbHelper.getInstance(RuntimeEnvironment.getApplication());
		// A name that starts with digits, 1990, must come back whole as p2.
		store.saveIspbRecord("110101", "1990酒吧", "10001");
		ArrayList<?> pubs = store.getIspbRecords("10001");
		assertEquals(1, pubs.size());
		assertEquals("1990酒吧", ((HashMap<?, ?>) pubs.get(0)).get("p2"));
	}
}
