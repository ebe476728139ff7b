/*
 * Keeps the app's local SQLite data: user profiles, follow, fan and ly lists with each user's
 * latest post, chat messages and per-conversation caches, settings, serialized task results, book
 * text and block lists. One instance, made by getInstance, holds the open database in db, and
 * every public method is synchronized on it, so calls run one at a time. Rows travel as HashMaps
 * whose p1..pN keys mirror the columns of the same names. Writes usually delete the matching row
 * and insert a new one, and pruneTable trims the oldest rows of growing tables by dtsn.
 */
package app.pub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class MessageDbHelper extends SQLiteOpenHelper {

	/**
	 * Created on the first getInstance call and kept from then on; later calls return it whatever
	 * Context they pass.
	 */
	private static MessageDbHelper instance = null;

	/**
	 * Null until initTables runs; getInstance always runs it once, so every method reached through
	 * getInstance has an open database.
	 */
	SQLiteDatabase db = null;

	/**
	 * Maps a table name to the number of prune calls since its last size check; pruneTable and
	 * pruneTableFiles share it.
	 */
	private HashMap rowCounts = new HashMap();

	/**
	 * Names of every table this class knows. Only initTables(true) reads this list, dropping each
	 * table that is not in its keep list.
	 */
	private ArrayList tableNames = new ArrayList();

	/**
	 * Owner filter for the unread counts and the cache queries, which match zrddh or myddh against
	 * it. Until it is assigned, those queries match only rows stored under NOMEM.
	 */
	public String userId = "NOMEM";

	private MessageDbHelper(Context context) {

		// Schema version 1 with empty onCreate and onUpgrade: the framework makes no tables,
		// initTables does.
		super(context, PrefKeys.dbName, null, 1);

		tableNames.add("bjyhb");
		tableNames.add("bjyhkzb");
		tableNames.add("yhzlb");
		tableNames.add("yhkzb");
		tableNames.add("lyb");
		tableNames.add("gzb");
		tableNames.add("fsb");
		tableNames.add("wbb");
		tableNames.add("txsyb");
		tableNames.add("tpb");
		tableNames.add("tpb_bb");
		tableNames.add("bjtxb");
		tableNames.add("bjtpb");
		tableNames.add("rwcdb");
		tableNames.add("szxxb");
		tableNames.add("fwydb");
		tableNames.add("wdstb");
		tableNames.add("wdtzb");
		tableNames.add("hmd");
		tableNames.add("bmd");

		tableNames.add("lastword");
		tableNames.add("msg_lyql");
		tableNames.add("msg_lydl");
		tableNames.add("msg_hyql");
		tableNames.add("msg_hydl");
		tableNames.add("cache_lyql");
		tableNames.add("cache_lydl");
		tableNames.add("cache_hyql");
		tableNames.add("cache_hydl");
		tableNames.add("book_qs");
		tableNames.add("book_nr");
	}

	// Every 100 calls per table, drops the oldest rows once the table holds more than 1000.
	private synchronized void pruneTable(String tableName) {

		// "0" is the name cacheTable gives an unknown pair, so it is never counted or queried.
		if (tableName.equals("0"))
			return;

		// Trace: a table's count starts at 0 and rises by one per call until it passes 100. The
		// 102nd call resets it to 0 and goes on to the size check, so each table is measured once
		// every 102 calls.
		int updateCount = 0;
		if (rowCounts.containsKey(tableName))
			updateCount = (Integer) rowCounts.get(tableName);

		if (updateCount > 100) {
			rowCounts.put(tableName, 0);
		} else {
			updateCount++;
			rowCounts.put(tableName, updateCount);
			return;
		}

		Cursor cursor = db.rawQuery("select count(*) from "
				+ tableName, null);

		int records = 0;
		try {
			if (cursor.moveToFirst())
				records = cursor.getInt(0);

			// Above 1000 rows it deletes the rows whose dtsn is below min(dtsn)+100. With an
			// oldest dtsn of 500, rows 500..599 go: at most 100 rows, fewer where the ids have
			// gaps.
			if (records > 1000) {
				cursor.close();
				cursor = db.rawQuery("select min(dtsn) from "
						+ tableName, null);

				int firstDtsn = 0;
				if (cursor.moveToFirst())
					firstDtsn = cursor.getInt(0) + 100;

				db.execSQL("delete from " + tableName
						+ " where dtsn<" + String.valueOf(firstDtsn));
			}
			cursor.close();
		} catch (Exception e) {
			// Reached on any SQL error: the cursor is closed and pruning is skipped. The counter
			// was already reset, so the next check comes 102 calls later.
			cursor.close();
		}
	}

	/**
	 * True when Float.valueOf parses the text: "12345" and "1.5" pass, while "abc" and null fail,
	 * because any exception, including the one for null, lands in the catch.
	 */
	private static boolean isNumeric(String s) {
		try {
			Float.valueOf(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds the single helper on first use and opens its tables with initTables(false), which
	 * creates missing tables and drops none.
	 */
	public static MessageDbHelper getInstance(Context context) {

		if (instance == null) {
			instance = new MessageDbHelper(context);
			instance.initTables(false);
		}

		return instance;
	}

	/**
	 * Type "9" selects the hy tables and any other type the ly tables; isInput true gives the dl
	 * table, false the ql table. Example: ("19", true) gives msg_lydl and ("9", false) gives
	 * msg_hyql.
	 */
	private synchronized String msgTable(String type, boolean isInput) {
		String tableName = "";

		if (isInput) {

			tableName = type.equals("9") ? "msg_hydl" : "msg_lydl";

		} else {

			tableName = type.equals("9") ? "msg_hyql" : "msg_lyql";
		}

		return tableName;
	}

	private synchronized ArrayList deserializeList(byte[] bytes) {
		ArrayList obj = null;

		// Two bytes or fewer, or any read or cast failure, yields null rather than an exception;
		// callers treat null as no data.
		if (bytes != null && bytes.length > 2) {
			try {
				ByteArrayInputStream bArray = new ByteArrayInputStream(
						bytes);
				ObjectInputStream oInput = new ObjectInputStream(
						bArray);
				obj = (ArrayList) oInput.readObject();
				oInput.close();
				bArray.close();
			} catch (Exception e) {
			}
		}

		if (obj != null)
			obj.trimToSize();

		return obj;
	}

	// Like pruneTable, but also deletes the files listed in the dropped rows.
	private synchronized void pruneTableFiles(int remains,
			int skipRecords, String tableName) {

		// Same call counter as pruneTable, kept in the same map, so this size check also runs only
		// on every 102nd call per table.
		int updateCount = 0;
		if (rowCounts.containsKey(tableName))
			updateCount = (Integer) rowCounts.get(tableName);

		if (updateCount > 100) {
			rowCounts.put(tableName, 0);
		} else {
			updateCount++;
			rowCounts.put(tableName, updateCount);
			return;
		}

		Cursor cursor = db.rawQuery("select count(*) from "
				+ tableName, null);

		int records = 0;
		try {
			if (cursor.moveToFirst())
				records = cursor.getInt(0);

			// remains and skipRecords replace the fixed 1000 and 100. addImage passes 4000 and
			// 400, so a tpb with more than 4000 rows loses the rows with dtsn below min+400.
			if (records > remains) {
				cursor.close();
				cursor = db.rawQuery("select min(dtsn) from "
						+ tableName, null);

				int firstDtsn = 0;
				if (cursor.moveToFirst())
					firstDtsn = cursor.getInt(0) + skipRecords;

				cursor.close();
				// The lj paths are read, and each one is handed to Utils.deleteFile, before the
				// rows are deleted, because after the delete the paths could no longer be read.
				cursor = db.rawQuery("select lj from " + tableName
						+ " where dtsn<" + String.valueOf(firstDtsn), null);
				if (cursor.moveToFirst())
					do {
						Utils.deleteFile(cursor.getString(0));
					} while (cursor.moveToNext());

				db.execSQL("delete from " + tableName
						+ " where dtsn<" + String.valueOf(firstDtsn));
			}
			cursor.close();
		} catch (Exception e) {
			cursor.close();
		}
	}

	/**
	 * Clears values, then writes p1..pN for N = PrefKeys.buildNumber; a key that is missing or
	 * maps to null is stored as the placeholder 未知, so every column gets text. Example with N 3
	 * and {p1:"7", p2:null}: p1 is "7", and p2 and p3 get the placeholder.
	 */
	private static void fillValues(HashMap hashMap,
			ContentValues values) {

		if (hashMap == null || values == null)
			return;

		values.clear();

		for (int i = 1; i < PrefKeys.buildNumber + 1; i++) {
			String bh = "p" + String.valueOf(i);
			String value = "未知";

			if (hashMap.containsKey(bh)
					&& hashMap.get(bh) != null)
				value = (String) hashMap.get(bh);

			values.put(bh, value);
		}
	}

	/**
	 * Reads cursor column i into key p(i+1), so it relies on the select listing p1..pN in order,
	 * as columnNames builds it.
	 */
	private static void fillMapFromCursor(HashMap map, Cursor cursor) {

		if (map == null || cursor == null)
			return;

		for (int i = 0; i < PrefKeys.buildNumber; i++) {

			String bh = "p" + String.valueOf(i + 1);

			map.put(bh, cursor.getString(i));
		}
	}

	/**
	 * Like deserializeList, except that a stored object which is not a HashMap also yields null.
	 */
	private synchronized HashMap deserializeMap(byte[] bytes) {
		HashMap obj = null;

		if (bytes != null && bytes.length > 2) {
			try {
				ByteArrayInputStream bArray = new ByteArrayInputStream(
						bytes);
				ObjectInputStream oInput = new ObjectInputStream(
						bArray);
				Object tmp = oInput.readObject();

				obj = tmp instanceof HashMap ? (HashMap) tmp : null;

				oInput.close();
				bArray.close();
			} catch (Exception e) {
			}
		}

		return obj;
	}

	/**
	 * Same as fillValues, for the fixed range p1..p11 that fwydb has.
	 */
	private static void fillFixedValues(HashMap hashMap,
			ContentValues values) {

		if (hashMap == null || values == null)
			return;

		values.clear();

		int max = 12;
		for (int i = 1; i < max; i++) {
			String bh = "p" + String.valueOf(i);
			String value = "未知";

			if (hashMap.containsKey(bh)
					&& hashMap.get(bh) != null)
				value = (String) hashMap.get(bh);

			values.put(bh, value);
		}
	}

	/**
	 * Null for a null or empty list, or when writing fails; saveTask then stores nothing.
	 */
	private synchronized byte[] serializeList(ArrayList list) {
		byte[] buffer = null;

		if (list != null && list.size() > 0)
			try {
				ByteArrayOutputStream bArray = new ByteArrayOutputStream();
				ObjectOutputStream oOutput = new ObjectOutputStream(
						bArray);
				oOutput.writeObject(list);
				oOutput.close();
				bArray.close();
				buffer = bArray.toByteArray();
			} catch (IOException e) {
			}

		return buffer;
	}

	/**
	 * Null for a null or empty map; saveCacheMessage then stores a null body.
	 */
	private synchronized byte[] serializeMap(HashMap tmp) {
		byte[] buffer = null;

		if (tmp != null && tmp.size() > 0)
			try {
				ByteArrayOutputStream bArray = new ByteArrayOutputStream();
				ObjectOutputStream oOutput = new ObjectOutputStream(
						bArray);
				oOutput.writeObject(tmp);
				oOutput.close();
				bArray.close();
				buffer = bArray.toByteArray();
			} catch (IOException e) {
			}

		return buffer;
	}

	/**
	 * Lists the owner's ispb rows of fwydb, newest vistime first, each with only p6 and p2, the
	 * digest and name that saveIspbRecord wrote.
	 */
	public synchronized ArrayList getIspbRecords(String users) {
		ArrayList list = new ArrayList();

		String sql = "select p6,p2 from fwydb where myddh='" + users
				+ "' and p1='ispb' order by vistime desc";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst())
			do {
				HashMap map = new HashMap();

				map.put("p6", cursor.getString(0));
				map.put("p2", cursor.getString(1));

				list.add(map);
			} while (cursor.moveToNext());

		cursor.close();

		return list;
	}

	/**
	 * Keeps one tpb row per path: any row with the same lj is deleted first, so the path gets a
	 * new, highest dtsn and is pruned last. bh and sj are fixed texts, and "0" and null paths are
	 * not stored.
	 */
	public synchronized void addImage(String value) {
		if (value != null && !value.equals("0")) {
			pruneTableFiles(4000, 400, "tpb");
			db.delete("tpb", "lj='" + value + "'", null);
			String sql = String.format(
					"insert into tpb(bh,lj,sj) values('%s','%s','%s')",
					"11", value, "22");
			db.execSQL(sql);
		}
	}

	/**
	 * Same as addImage for tpb_bb, pruned once it passes 1000 rows, by 200 ids at a time.
	 */
	public synchronized void addThumbnail(String value) {
		if (value != null && !value.equals("0")) {
			pruneTableFiles(1000, 200, "tpb_bb");
			db.delete("tpb_bb", "lj='" + value + "'", null);
			String sql = String
					.format("insert into tpb_bb(bh,lj,sj) values('%s','%s','%s')",
							"11", value, "22");
			db.execSQL(sql);
		}
	}

	/**
	 * Builds the me1 block list of myddh. Users with a yhzlb profile come first with p1..p4 and
	 * p33; entries with no profile follow, filled with placeholders and p33 "0". Each hmd entry
	 * therefore appears once.
	 */
	public synchronized ArrayList getMyContacts(String myddh) {
		String sql = String
				.format("select p1,p2,p3,p4,p33 from yhzlb where p1 in (select sheddh from hmd where myddh='%s' and hmdsm='me1')",
						myddh);

		String sql2 = String
				.format("select sheddh from hmd where myddh='%s' and hmdsm='me1' and sheddh not in (select p1 from yhzlb)",
						myddh);
		ArrayList list = new ArrayList();

		if (!sql.equals("0")) {
			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p33", cursor.getString(4));

					list.add(map);
				} while (cursor.moveToNext());

			cursor.close();

			list.trimToSize();
		}
		if (!sql2.equals("0")) {
			Cursor cursor = db.rawQuery(sql2, null);

			if (cursor.moveToFirst())
				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", "未知");
					map.put("p3", "未知");
					map.put("p4", "未知");
					map.put("p33", "0");

					list.add(map);
				} while (cursor.moveToNext());

			cursor.close();

			list.trimToSize();
		}

		return list;
	}

	/**
	 * Every stored section of the type, as sn, qkh and bt, in table order; an empty list when
	 * there are none.
	 */
	public synchronized ArrayList getBookSections(String type) {

		ArrayList list = new ArrayList();

		String sql = "select book_sn,book_qkh,book_bt from book_qs where book_type='"
				+ type + "'";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst())
			do {
				HashMap map = new HashMap();

				map.put("sn", cursor.getString(0));
				map.put("qkh", cursor.getString(1));
				map.put("bt", cursor.getString(2));

				list.add(map);
			} while (cursor.moveToNext());

		cursor.close();

		return list;
	}

	/**
	 * All content rows of section sn, as bt, nr and img, in the order saveBookContents inserted
	 * them.
	 */
	public synchronized ArrayList getBookContents(String sn) {
		ArrayList list = new ArrayList();

		String sql = "select book_bt,book_nr,book_img from book_nr where book_sn='"
				+ sn + "'";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst())
			do {
				HashMap map = new HashMap();

				map.put("bt", cursor.getString(0));
				map.put("nr", cursor.getString(1));
				map.put("img", cursor.getString(2));

				list.add(map);
			} while (cursor.moveToNext());

		return list;
	}

	/**
	 * Counts rows for user in one of four lists: 1 gzb, 2 wdstb, 3 lyb and 4 fsb. lyb and fsb only
	 * count rows with status '1', as their save methods write them. Any other table number gives 0
	 * without a query.
	 */
	public synchronized int countRecord(int table, String myddh, String user) {
		String sql = "0";

		if (table == 1)
			sql = String
					.format("select count(p1) from gzb where p1='%s' and myddh='%s'",
							user, myddh);
		if (table == 2)
			sql = String
					.format("select count(p1) from wdstb where p1='%s' and myddh='%s'",
							user, myddh);
		if (table == 3)
			sql = String
					.format("select count(p1) from lyb where p1='%s' and myddh='%s' and status='1'",
							user, myddh);
		if (table == 4)
			sql = String
					.format("select count(p1) from fsb where p1='%s' and myddh='%s' and status='1'",
							user, myddh);

		int records = 0;

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				records = cursor.getInt(0);
		}

		return records;
	}

	/**
	 * Stores posts keyed by (bzddh, bh) and returns 1 when at least one post replaced a stored
	 * row. With all false the loop stops right after the first replacement: for five posts whose
	 * third is already stored, it inserts the first three and returns 1. With all true it stores
	 * all five.
	 */
	public synchronized int saveWbbList(ArrayList list, String myddh, boolean all) {

		if (list == null)
			return 0;

		int updateFlag = 0;

		pruneTable("wbb");

		for (int i = 0; i < list.size(); i++) {
			HashMap map = (HashMap) list.get(i);

			String sheddh = null;
			if (map.containsKey("p1"))
				sheddh = (String) map.get("p1");
			// A missing p3 defaults to " ", and missing p4, p7 and p8 to "0"; p3 and p4 that are
			// present but null are normalised the same way below.
			String nr = " ";
			if (map.containsKey("p3"))
				nr = (String) map.get("p3");
			String tp = "0";
			if (map.containsKey("p4"))
				tp = (String) map.get("p4");
			String sj = null;
			if (map.containsKey("p5"))
				sj = (String) map.get("p5");
			String bh = null;
			if (map.containsKey("p6"))
				bh = (String) map.get("p6");
			String qx = "0";
			if (map.containsKey("p7"))
				qx = (String) map.get("p7");
			String sx = "0";
			if (map.containsKey("p8"))
				sx = (String) map.get("p8");

			if (tp == null)
				tp = "0";
			if (nr == null)
				nr = " ";

			// A post without bh, sj or p1, or a null myddh, is skipped rather than stored.
			if (bh == null || nr == null || tp == null || sj == null
					|| qx == null || sx == null || sheddh == null
					|| myddh == null)
				continue;

			String condition = String.format(
					"bzddh='%s' and bh='%s'", sheddh, bh);

			if (db.delete("wbb", condition, null) > 0)
				updateFlag = 1;

			ContentValues values = new ContentValues();

			values.put("bh", bh);
			values.put("nr", nr);
			values.put("tp", tp);
			values.put("sj", sj);
			values.put("qx", qx);
			values.put("sx", sx);
			values.put("bzddh", sheddh);
			values.put("myddh", myddh);
			db.insert("wbb", null, values);
			values.clear();

			if (updateFlag == 1 && !all)
				break;
		}

		return updateFlag;
	}

	/**
	 * Reads wdstb (table 1) or wdtzb (table 2) for one owner. byHand true sorts by pypx, the
	 * initial code that saveWdList writes; false sorts by vistime, newest first. Any other table
	 * number gives an empty list.
	 */
	public synchronized ArrayList getWdList(int table, String myddh, boolean byHand) {

		String tmp = "0";
		if (table == 1)
			tmp = "wdstb";
		if (table == 2)
			tmp = "wdtzb";

		ArrayList list = null;

		if (!tmp.equals("0")) {

			String sql = "";

			if (!byHand)
				sql = String
						.format("select p1 ,p33 ,p26 ,p2 ,p4 ,p3 ,p5 ,p12 ,p15 ,p7 ,p8 ,p18 ,p19 ,p23 ,p24,wbsj ,wbnr ,wbtp ,wbsn,newwb,havenew from %s where myddh='%s' order by vistime desc",
								tmp, myddh);
			else
				sql = String
						.format("select p1 ,p33 ,p26 ,p2 ,p4 ,p3 ,p5 ,p12 ,p15 ,p7 ,p8 ,p18 ,p19 ,p23 ,p24,wbsj ,wbnr ,wbtp ,wbsn,newwb,havenew from %s where myddh='%s' order by pypx",
								tmp, myddh);

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				// At most 5000 rows are read, and the loop also stops early when the cursor runs
				// out.
				int records = cursor.getCount();
				if (records > 5000)
					records = 5000;
				list = new ArrayList(records);
				for (int i = 0; i < records; i++) {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p33", cursor.getString(1));
					map.put("p26", cursor.getString(2));
					map.put("p2", cursor.getString(3));
					map.put("p4", cursor.getString(4));
					map.put("p3", cursor.getString(5));
					map.put("p5", cursor.getString(6));
					map.put("p12", cursor.getString(7));
					map.put("p15", cursor.getString(8));
					map.put("p7", cursor.getString(9));
					map.put("p8", cursor.getString(10));
					map.put("p18", cursor.getString(11));
					map.put("p19", cursor.getString(12));
					map.put("p23", cursor.getString(13));
					map.put("p24", cursor.getString(14));

					map.put("wbsj", cursor.getString(15));
					map.put("wbnr", cursor.getString(16));
					map.put("wbtp", cursor.getString(17));
					map.put("wbsn", cursor.getString(18));
					map.put("newwb", cursor.getString(19));
					// The havenew column is returned under the key hasnew.
					map.put("hasnew", cursor.getString(20));

					list.add(map);

					if (!cursor.moveToNext())
						break;
				}
			}

			if (cursor != null)
				cursor.close();

			if (list != null)
				list.trimToSize();
		}

		// Never null, so a caller can hand the result to an adapter without a check.
		return list == null ? new ArrayList() : list;
	}

	/**
	 * Builds the partner list for one message type from msgTable(type, true). For type 9, users in
	 * j of ss '4' rows come first (py 1). For type 15, fwydb entries named in h of ss '7' rows
	 * come first (py 2), then ss '8' rows (py 3). Then, for every type, users in j of kk 3 rows
	 * and users in m of rows with j myddh follow (py 0). Type 9 reads profiles from lyb; other
	 * types read them from yhzlb, with h equal to kk.
	 */
	public synchronized ArrayList getRelatedContacts(String type, String kk,
			String myddh) {

		String tableName = msgTable(type, true);

		String sql;

		String sql2;

		if (type.equals("9")) {
			sql = String
					.format("select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from lyb where p1 in (select m from %s where f='9' and kk='3' and j='%s' and zrddh='%s') and p1<>'%s' and myddh='%s'",
							tableName, myddh, myddh, myddh, myddh);

			sql2 = String
					.format("select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from lyb where p1 in (select j from %s where f='9' and kk='3' and zrddh='%s') and p1<>'%s' and myddh='%s'",
							tableName, myddh, myddh, myddh);
		} else {
			sql = String
					.format("select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from yhzlb where p1 in (select m from %s where f='%s' and h='%s' and kk='3' and j='%s' and zrddh='%s') and p1<>'%s'",
							tableName, type, kk, myddh, myddh, myddh);

			sql2 = String
					.format("select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from yhzlb where p1 in (select j from %s where f='%s' and kk='3' and h='%s' and zrddh='%s') and p1<>'%s'",
							tableName, type, kk, myddh, myddh);
		}

		ArrayList list = new ArrayList();

		// Holds the p1 values already added. A user found by an earlier source is skipped by the
		// later ones, so the first source wins; the ss '8' rows are neither checked nor recorded
		// here.
		ArrayList checks = new ArrayList();

		Cursor cursor;
		
		if (type.equals("9")) {
			
			String sql5=String.format(
					"select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from yhzlb where p1 in (select j from %s where f='9' and ss='4' and zrddh='%s')",
					tableName, myddh);
			
			cursor =db.rawQuery(sql5, null);
			if (cursor.moveToFirst())
			do {
				
				String bh=cursor.getString(0);
				
				if(checks.contains(bh))
				continue;
				
				checks.add(bh);
				
				HashMap map = new HashMap();
				
				map.put("p1", bh);
				map.put("p2", cursor.getString(1));
				map.put("p3", cursor.getString(2));
				map.put("p4", cursor.getString(3));
				map.put("p5", cursor.getString(4));
				map.put("p7", cursor.getString(5));
				map.put("p8", cursor.getString(6));
				map.put("p12", cursor.getString(7));
				map.put("p15", cursor.getString(8));
				map.put("p18", cursor.getString(9));
				map.put("p19", cursor.getString(10));
				map.put("p23", cursor.getString(11));
				map.put("p24", cursor.getString(12));
				map.put("p33", cursor.getString(13));
				map.put("p26", cursor.getString(14));
				
				map.put("p6", cursor.getString(15));
				map.put("p21", cursor.getString(16));
				
				map.put("py", "1");
				
				list.add(map);
			} while (cursor.moveToNext());

			cursor.close();
		}
		
		if (type.equals("15")) {

			// An exception in the type 15 part is caught; the rows added before it stay in the
			// list.
			try {

				String sql6 = String
						.format("select p6,p2 from fwydb where p6 in (select h from %s where f='15' and ss='7' and zrddh='%s')",
								tableName
								, myddh);

				cursor = db.rawQuery(sql6, null);

				if (cursor.moveToFirst())
					do {
						String bh = cursor.getString(0);

						if (checks.contains(bh))
							continue;

						checks.add(bh);

						HashMap map = new HashMap();

						map.put("p1", bh);
						map.put("p2", cursor.getString(1));

						map.put("py", "2");

						list.add(map);
					} while (cursor.moveToNext());

				String sql7 = String
						.format("select j,nr from %s where f='15' and ss='8' and zrddh='%s'",
								tableName, myddh);

				cursor.close();
				cursor = db.rawQuery(sql7, null);

				if (cursor.moveToFirst())
					do {
						String bh = cursor.getString(0);

						HashMap map = new HashMap();

						map.put("p1", bh);
						map.put("p2", cursor.getString(1));

						map.put("py", "3");

						list.add(map);
					} while (cursor.moveToNext());

				cursor.close();

			} catch (Exception e) {

				e.toString();
			}
		}

		if (!sql2.equals("0")) {

			cursor = db.rawQuery(sql2, null);

			if (cursor.moveToFirst())
				do {

					String bh = cursor.getString(0);

					if (checks.contains(bh))
						continue;

					checks.add(bh);

					HashMap map = new HashMap();

					map.put("p1", bh);
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p5", cursor.getString(4));
					map.put("p7", cursor.getString(5));
					map.put("p8", cursor.getString(6));
					map.put("p12", cursor.getString(7));
					map.put("p15", cursor.getString(8));
					map.put("p18", cursor.getString(9));
					map.put("p19", cursor.getString(10));
					map.put("p23", cursor.getString(11));
					map.put("p24", cursor.getString(12));
					map.put("p33", cursor.getString(13));
					map.put("p26", cursor.getString(14));

					map.put("p6", cursor.getString(15));
					map.put("p21", cursor.getString(16));

					map.put("py", "0");

					list.add(map);
				} while (cursor.moveToNext());

			if (!sql.equals("0")) {

				cursor.close();
				cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst())
					do {

						String bh = cursor.getString(0);

						if (checks.contains(bh))
							continue;

						checks.add(bh);

						HashMap map = new HashMap();

						map.put("p1", bh);
						map.put("p2", cursor.getString(1));
						map.put("p3", cursor.getString(2));
						map.put("p4", cursor.getString(3));
						map.put("p5", cursor.getString(4));
						map.put("p7", cursor.getString(5));
						map.put("p8", cursor.getString(6));
						map.put("p12", cursor.getString(7));
						map.put("p15", cursor.getString(8));
						map.put("p18", cursor.getString(9));
						map.put("p19", cursor.getString(10));
						map.put("p23", cursor.getString(11));
						map.put("p24", cursor.getString(12));
						map.put("p33", cursor.getString(13));
						map.put("p26", cursor.getString(14));

						map.put("p6", cursor.getString(15));
						map.put("p21", cursor.getString(16));

						map.put("py", "0");

						list.add(map);
					} while (cursor.moveToNext());
			}

			checks.clear();

			cursor.close();

			list.trimToSize();
		}

		// Every row, whatever its source, gets f, h and zrddh set to the arguments, so that
		// readLastWord can find its last word, unread count and time.
		for (Object row : list) {
			((HashMap) row).put("f", type);
			((HashMap) row).put("h", kk);
			((HashMap) row).put("zrddh", myddh);
			readLastWord((HashMap) row);
		}

		return list;
	}

	/**
	 * Gives a row of getRelatedContacts (its p1, listed under f, h and zrddh) its conversation's
	 * last word (cmsg), unread count (nmsg) and time (vissj) as they are stored now. Rows of other
	 * lists are left as they are.
	 */
	public synchronized void readLastWord(HashMap row) {
		// Example: f "19", h "0", zrddh "100" and p1 "200" read lastword key "19-0-100-200", count
		// the unread kk 3 rows with h "0" and j "200", and read the vissj of the same key, 0 when
		// absent.
		String type = (String) row.get("f");
		if (type == null)
			return;
		String kk = (String) row.get("h");
		String myddh = (String) row.get("zrddh");
		String p1 = (String) row.get("p1");
		row.put("cmsg", getLastWord(type, kk, myddh, p1));
		row.put("nmsg", String.valueOf(countUnreadByHJ(type, kk, p1)));
		row.put("vissj", String.valueOf(getLastWordTime(type, kk, myddh, p1)));
	}

	/**
	 * Pages one conversation, xxfz, newest dtsn first, 30 rows at a time. sn "0" gives the newest
	 * page; any other sn gives the rows below that dtsn. Example: a first call returns dtsn
	 * 120..91, and a call with sn "91" returns 90..61. Returns null, not an empty list, when
	 * nothing matches. bh comes back as p2, nr as p1, sj as p3 and status as zt, the keys
	 * saveMessage read them from.
	 */
	public synchronized ArrayList getMessageHistory(String type, String xxfz,
			String sn, boolean isInput) {

		String tableName = msgTable(type, isInput);

		if (tableName.equals("0"))
			return null;

		ArrayList list = null;

		String sql = sn.equals("0") ? String
				.format("select j,m,h,bh,f,status,ss,nr,sj,fsjs,q1,q2,q3,q4,dtsn from %s where xxfz='%s' order by dtsn desc"
						, tableName, xxfz)
				: String
						.format("select j,m,h,bh,f,status,ss,nr,sj,fsjs,q1,q2,q3,q4,dtsn from %s where xxfz='%s' and dtsn<%s order by dtsn desc"
								, tableName, xxfz, sn);

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			int records = cursor.getCount();
			if (records > 30)
				records = 30;
			list = new ArrayList(records);
			for (int i = 0; i < records; i++) {
				HashMap map = new HashMap();

				map.put("j", cursor.getString(0));
				map.put("m", cursor.getString(1));
				map.put("h", cursor.getString(2));
				map.put("p2", cursor.getString(3));
				map.put("f", cursor.getString(4));
				map.put("zt", cursor.getString(5));
				map.put("ss", cursor.getString(6));
				map.put("p1", cursor.getString(7));
				map.put("p3", cursor.getString(8));
				map.put("fsjs", cursor.getString(9));
				map.put("q1", cursor.getString(10));
				map.put("q2", cursor.getString(11));
				map.put("q3", cursor.getString(12));
				map.put("q4", cursor.getString(13));
				map.put("dtsn", cursor.getString(14));

				list.add(map);

				if (!cursor.moveToNext())
					break;
			}
		}

		if (cursor != null)
			cursor.close();

		if (list != null)
			list.trimToSize();

		return list;
	}

	/**
	 * First fwydb row whose p6 matches, as p1..p11; null when there is none.
	 */
	public synchronized HashMap getFwyRecord(String user) {
		String sql = String.format("select %s from %s where p6='%s'",
				"p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11", "fwydb", user);

		Cursor cursor = db.rawQuery(sql, null);

		HashMap map = null;

		try {

			if (cursor.moveToFirst()) {

				map = new HashMap();

				map.put("p1", cursor.getString(0));
				map.put("p2", cursor.getString(1));
				map.put("p3", cursor.getString(2));
				map.put("p4", cursor.getString(3));
				map.put("p5", cursor.getString(4));
				map.put("p6", cursor.getString(5));
				map.put("p7", cursor.getString(6));
				map.put("p8", cursor.getString(7));
				map.put("p9", cursor.getString(8));
				map.put("p10", cursor.getString(9));
				map.put("p11", cursor.getString(10));
			}

			cursor.close();
		} catch (Exception e) {

		}

		return map;
	}

	/**
	 * Marks every stored message read (dqzk '2') and zeroes every cache unread count, for all
	 * owners.
	 */
	public synchronized void markAllRead() {
		ServiceProxy.setMode(true);

		db.execSQL("update msg_lyql set dqzk='2'");
		db.execSQL("update msg_hyql set dqzk='2'");
		db.execSQL("update msg_lydl set dqzk='2'");
		db.execSQL("update msg_hydl set dqzk='2'");

		db.execSQL("update cache_lyql set msgnum=0");
		db.execSQL("update cache_hyql set msgnum=0");
		db.execSQL("update cache_lydl set msgnum=0");
		db.execSQL("update cache_hydl set msgnum=0");
	}

	/**
	 * Deletes task results of type lx written before time: lx 3 with time 1000 deletes the rows
	 * with lx '3' and a wcsj below 1000. wcsj is the Utils.nowSeconds value that saveTask stored.
	 */
	public synchronized void deleteOldTasks(int lx, int time) {
		String sql = String.format("lx='%d' and wcsj<%d", lx, time);
		db.delete("rwcdb", sql, null);
	}

	/**
	 * Merges a wdstb (1) or wdtzb (2) list for myddh. Each user's yhzlb profile is replaced, but a
	 * list row is added only when none exists for (p1, myddh), so stored post fields and newwb
	 * survive a refresh. Rows for myddh itself or without p1 are skipped.
	 */
	public synchronized void saveWdList(int table, ArrayList list, String myddh) {

		String tmp = "0";
		if (table == 1)
			tmp = "wdstb";
		if (table == 2)
			tmp = "wdtzb";

		if (tmp.equals("0") || list == null)
			return;

		ContentValues values = new ContentValues();

		pruneTable("yhzlb");
		pruneTable(tmp);

		Cursor cursor = null;
		for (int i = 0; i < list.size(); i++) {
			String p1 = (String) ((HashMap) list.get(i)).get("p1");

			String spy = (String) ((HashMap) list.get(i)).get("p2");
			// pypx is Utils.initialCode of the first character of p2, the sort key for
			// getWdList(..., true); no p2 gives "0".
			String pypx = spy == null ? "0" : String
					.valueOf(Utils.initialCode(spy.charAt(0)));

			if (p1 != null && !myddh.equals(p1)) {
				fillValues((HashMap) list.get(i), values);
				values.put("vistime", Utils.nowSeconds());
				values.put("zlwzx", "1");
				String sql = String.format("p1='%s'", p1);
				db.delete("yhzlb", sql, null);
				db.insert("yhzlb", null, values);
				sql = String.format("select * from %s where p1='%s' and myddh='%s'",
						tmp, p1, myddh);
				// The previous row's cursor is closed before the variable is reused; the last one
				// is closed after the loop.
				if (cursor != null)
					cursor.close();
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst())
					continue;
				// values still holds the profile just written to yhzlb, and the list row adds the
				// owner, empty post fields and pypx to it. fillValues clears values at the start
				// of each row, so nothing carries over to the next.
				values.put("myddh", myddh);
				values.put("wbsj", "0");
				values.put("wbtp", "0");
				values.put("wbnr", "0");
				values.put("newwb", 0);
				values.put("havenew", 0);
				values.put("wbsn", "0");
				values.put("pypx", pypx);
				db.insert(tmp, null, values);
			}
		}

		if (cursor != null)
			cursor.close();

		values.clear();
	}

	/**
	 * Copies a post's keys onto the user's list rows, p5 to wbsj, p3 to wbnr, p4 to wbtp and p6 to
	 * wbsn, and clears havenew. This applies to every row of that user in the table, whatever its
	 * owner. Keys absent from map leave their columns as they are, and a map without p1 targets p1
	 * '0'.
	 */
	public synchronized void updateWdRecord(int table, HashMap map) {
		ServiceProxy.setMode(true);

		String tmp = "0";
		if (table == 1)
			tmp = "wdstb";
		if (table == 2)
			tmp = "wdtzb";

		if (tmp.equals("0") || map == null)
			return;

		String p1 = "0";
		if (map.containsKey("p1"))
			p1 = (String) map.get("p1");

		ContentValues values = new ContentValues();

		if (map.containsKey("p5"))
			values.put("wbsj", (String) map.get("p5"));

		if (map.containsKey("p3"))
			values.put("wbnr", (String) map.get("p3"));

		if (map.containsKey("p4"))
			values.put("wbtp", (String) map.get("p4"));

		if (map.containsKey("p6"))
			values.put("wbsn", (String) map.get("p6"));

		values.put("havenew", 0);

		String sql = String.format("p1='%s'", p1);
		db.update(tmp, values, sql, null);
		values.clear();
	}

	public synchronized void deleteLyRecord(String sheddh, String myddh) {
		String sql = "delete from lyb where p1='" + sheddh
				+ "' and myddh='" + myddh + "'";
		db.execSQL(sql);
	}

	/**
	 * The tag is built from level and scope: level 1 with scope "1" gives me1, which getMyContacts
	 * lists, and any other level gives she plus scope. An identical row is never added twice.
	 */
	public synchronized void addBlacklistEntry(String myddh, String sheddh,
			String scope, int level) {
		if (myddh == null || sheddh == null || scope == null)
			return;

		String hmdsm = "0";

		if (level == 1)
			hmdsm = "me" + scope;
		else
			hmdsm = "she" + scope;

		String sql = String
				.format("select count(sheddh) from hmd where myddh='%s' and sheddh='%s' and hmdsm='%s'",
						myddh, sheddh, hmdsm);
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
			sql = String
					.format("insert into hmd(myddh,sheddh,hmdsm) values('%s','%s','%s')",
							myddh, sheddh, hmdsm);
			db.execSQL(sql);
		}

		if (cursor != null)
			cursor.close();
	}

	/**
	 * Clears the kk 3 rows of msgTable(type, true) for one partner in both directions: rows whose
	 * j is sheddh, and rows whose j is myddh and m is sheddh. Type 12 also requires h to equal
	 * lastsj.
	 */
	public synchronized void deleteCacheEntries(String type, String lastsj,
			String sheddh, String myddh) {

		String tableName = msgTable(type, true);

		String sql = "0", sql2 = "0";

		if (type.equals("12")) {
			sql = String
					.format("delete from %s where f='%s' and kk='3' and h='%s' and j='%s'",
							tableName, type, lastsj, sheddh);

			sql2 = String
					.format("delete from %s where f='%s' and kk='3' and h='%s' and j='%s' and m='%s'"
							, tableName, type, lastsj, myddh, sheddh);
		} else {

			sql = String
					.format("delete from %s where f='%s' and kk='3' and j='%s'",
							tableName, type, sheddh);

			sql2 = String
					.format("delete from %s where f='%s' and kk='3' and j='%s' and m='%s'"
							, tableName, type, myddh, sheddh);
		}

		if (!sql.equals("0"))
			db.execSQL(sql);

		if (!sql2.equals("0"))
			db.execSQL(sql2);
	}

	public synchronized void saveLastWord(String myddh, String type,
			String xxfz, String tableName, String wbnr) {

		if (myddh == null || type == null || xxfz == null
				|| tableName == null || wbnr == null)
			return;

		// The key is the four arguments joined with '-': "100", "19", "0" and "200" give
		// "100-19-0-200". There is one row per key, and vissj gets Utils.nowSeconds.
		String key = myddh + "-" + type + "-" + xxfz + "-"
				+ tableName;

		String sql = String.format("xkey='%s'", key);
		db.delete("lastword", sql, null);

		db.execSQL("insert into lastword(xkey,wznr,vissj) values(?,?,?)",
				new Object[] { key, wbnr, Utils.nowSeconds() });
	}

	public synchronized String getLastWord(String myddh, String type,
			String xxfz, String tableName) {

		// " " is returned when an argument is null or no row has the key.
		String word = " ";

		if (myddh == null || type == null || xxfz == null || tableName == null)
			return word;

		String key = myddh + "-" + type + "-" + xxfz + "-"
				+ tableName;

		String sql = String.format("select wznr from lastword where xkey='%s'",
				key);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			word = cursor.getString(0);
		}

		if (cursor != null)
			cursor.close();

		return word;
	}

	/**
	 * Stores one post like saveWbbList, with the same defaults and required fields, but returns
	 * nothing.
	 */
	public synchronized void saveWbb(String bh, String nr, String tp,
			String sj, String qx, String sx, String sheddh, String myddh) {

		if (tp == null)
			tp = "0";
		if (nr == null)
			nr = " ";

		if (bh == null || nr == null || tp == null || sj == null || qx == null
				|| sx == null || sheddh == null || myddh == null)
			return;

		pruneTable("wbb");

		String condition = String.format("bzddh='%s' and bh='%s'", sheddh, bh);

		db.delete("wbb", condition, null);

		ContentValues values = new ContentValues();

		values.put("bh", bh);
		values.put("nr", nr);
		values.put("tp", tp);
		values.put("sj", sj);
		values.put("qx", qx);
		values.put("sx", sx);
		values.put("bzddh", sheddh);
		values.put("myddh", myddh);
		db.insert("wbb", null, values);
		values.clear();
	}

	/**
	 * Number of posts stored for sheddh under the owner myddh.
	 */
	public synchronized int countWbb(String sheddh, String myddh) {
		int count = 0;

		String sql = String.format(
				"select count(bh) from wbb where myddh='%s' and bzddh='%s'",
				myddh, sheddh);

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst())
			count = cursor.getInt(0);

		if (cursor != null)
			cursor.close();

		return count;
	}

	/**
	 * Returns the posts under the keys saveWbbList reads (bzddh as p1, nr p3, tp p4, sj p5, bh p6,
	 * qx p7, sx p8), so the list can be stored again unchanged. bh is a text column, so the order
	 * is by text and "9" sorts above "10".
	 */
	public synchronized ArrayList getWbbList(String sheddh, String myddh) {

		ArrayList list = null;

		String sql = String
				.format("select bh ,nr ,tp ,sj ,qx ,sx ,bzddh from wbb where myddh='%s' and bzddh='%s' order by bh desc",
						myddh, sheddh);

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			int records = cursor.getCount();
			list = new ArrayList(records);
			for (int i = 0; i < records; i++) {
				HashMap map = new HashMap();

				map.put("p1", cursor.getString(6));
				map.put("p3", cursor.getString(1));
				map.put("p4", cursor.getString(2));
				map.put("p5", cursor.getString(3));
				map.put("p6", cursor.getString(0));
				map.put("p7", cursor.getString(4));
				map.put("p8", cursor.getString(5));

				list.add(map);

				if (!cursor.moveToNext())
					break;
			}
		}

		if (cursor != null)
			cursor.close();

		if (list != null)
			list.trimToSize();

		return list == null ? new ArrayList() : list;
	}

	public synchronized void saveCacheMessage(String lastsj, String type,
			String myddh, String sheddh, HashMap map, int records) {

		// lastsj picks hy or ly like a message type, and type picks dl ("3") or ql ("4"): ("9",
		// "3") is cache_hydl. A type other than 3 or 4 stores nothing.
		String tableName = cacheTable(lastsj, type);

		if (tableName.equals("0") || !(map instanceof HashMap))
			return;

		pruneTable(tableName);

		byte[] bytes = serializeMap(map);

		ContentValues values = new ContentValues();

		values.put("myddh", myddh);
		values.put("sheddh", sheddh);
		values.put("body", bytes);
		values.put("msgnum", records);
		// lastsj is also stored as an integer, so it must parse with Integer.valueOf, or the call
		// throws after pruning.
		values.put("lastsj", Integer.valueOf(lastsj));

		String sql = String.format("myddh='%s' and sheddh='%s'", myddh, sheddh);

		// One cache row per (myddh, sheddh): the old row is deleted before the insert.
		db.delete(tableName, sql, null);

		db.insert(tableName, null, values);
	}

	public synchronized void saveTask(String bh, String lx, ArrayList list) {

		if (list == null)
			return;

		ContentValues values = new ContentValues();
		byte[] bytes = serializeList(list);
		// Lists that serialize to 10 bytes or fewer, or fail to serialize, are not stored. Rows
		// with the same bh are not replaced, so several can exist.
		if (bytes == null || bytes.length <= 10)
			return;

		values.put("bh", bh);
		values.put("lx", lx);
		values.put("jg", bytes);
		values.put("wcsj", Utils.nowSeconds());
		db.insert("rwcdb", null, values);
	}

	/**
	 * Reads the first row with bh, then deletes every row with that bh, so a result can be taken
	 * only once. Returns null when there is no row or its blob cannot be read.
	 */
	public synchronized ArrayList takeTask(String bh) {

		ArrayList list = null;

		Cursor cursor = db.rawQuery("select jg from rwcdb where bh='" + bh
				+ "'", null);

		if (cursor.moveToFirst()) {
			list = deserializeList(cursor.getBlob(0));
			String sql = String.format("bh='%s'", bh);
			db.delete("rwcdb", sql, null);
		}

		if (cursor != null)
			cursor.close();

		if (list != null)
			list.trimToSize();

		return list;
	}

	/**
	 * Takes the first stored result of type lx and deletes the rows that share its bh; other
	 * results of the same type stay for later calls.
	 */
	public synchronized ArrayList takeTaskByType(String lx) {

		ArrayList list = null;

		Cursor cursor = db.rawQuery("select jg,bh from rwcdb where lx='" + lx
				+ "'", null);

		if (cursor.moveToFirst()) {
			list = deserializeList(cursor.getBlob(0));
			String sql = String.format("bh='%s'", cursor.getString(1));
			db.delete("rwcdb", sql, null);
		}

		if (cursor != null)
			cursor.close();

		if (list != null)
			list.trimToSize();

		return list;
	}

	/**
	 * For each list row with p1, looks for a cache_lydl body stored for userId under p1, or else
	 * under "F|"+p1. When one is found, it copies cmsg, lastsj, f, h, kk, ss, frm1 and frm2 into
	 * the list row, then writes the whole row back as the body under both keys. Rows are changed
	 * in place, and rows without a stored body are left alone.
	 */
	public synchronized void updateCacheBodies(ArrayList zptxl) {

		if (zptxl == null)
			return;

		String tableName = cacheTable("2", "3");

		ContentValues values = new ContentValues();

		for (int i = 0; i < zptxl.size(); i++) {
			String sheddh = (String) ((HashMap) zptxl.get(i))
					.get("p1");

			if (sheddh == null)
				sheddh = "0";

			boolean exist = false;
			HashMap map = null;

			if (!sheddh.equals("0")) {

				String sql = String
						.format("select body from %s where myddh='%s' and sheddh='%s'"
								, tableName
	
								, userId
	
								, sheddh);

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {

					map = deserializeMap(cursor.getBlob(0));

					if (map != null) {
						exist = true;
					}
				} else {

					sql = String.format(
							"select body from %s where myddh='%s' and sheddh='%s'",
							tableName

							, userId

							, "F|" + sheddh);

					cursor = db.rawQuery(sql, null);

					if (cursor.moveToFirst()) {

						map = deserializeMap(cursor.getBlob(0));

						if (map != null) {
							exist = true;
						}
					}
				}

				cursor.close();
			}

			if (!exist)
				continue;

			((HashMap) zptxl.get(i)).put("cmsg", (String) map
					.get("cmsg"));
			((HashMap) zptxl.get(i)).put("lastsj", (String) map
					.get("lastsj"));
			((HashMap) zptxl.get(i)).put("f", (String) map
					.get("f"));
			((HashMap) zptxl.get(i)).put("h", (String) map
					.get("h"));
			((HashMap) zptxl.get(i)).put("kk", (String) map
					.get("kk"));
			((HashMap) zptxl.get(i)).put("ss", (String) map
					.get("ss"));
			((HashMap) zptxl.get(i)).put("frm1", (String) map
					.get("frm1"));
			((HashMap) zptxl.get(i)).put("frm2", (String) map
					.get("frm2"));

			byte[] bytes = serializeMap((HashMap) zptxl.get(i));

			values.clear();
			values.put("body", bytes);
			String sql = String.format("myddh='%s' and sheddh='%s'", userId,
					sheddh);
			db.update(tableName, values, sql, null);
			sql = String.format("myddh='%s' and sheddh='%s'", userId, "F|"
					+ sheddh);
			db.update(tableName, values, sql, null);
		}
	}

	/**
	 * Builds "p1,p2,...,pN" for N = PrefKeys.buildNumber; N 3 gives "p1,p2,p3".
	 */
	private static String columnNames() {

		String columns = "";

		for (int i = 1; i < PrefKeys.buildNumber; i++) {
			columns += "p" + String.valueOf(i) + ",";
		}

		columns += "p" + Integer.toString(PrefKeys.buildNumber);

		return columns;
	}

	/**
	 * Full p1..pN profile from yhzlb; null for a null p1 or an unknown user.
	 */
	public synchronized HashMap getContact(String p1) {
		HashMap map = null;

		if (p1 == null)
			return map;

		String sql = String.format("select %s from yhzlb where p1='%s'",
				columnNames(), p1);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			map = new HashMap();
			fillMapFromCursor(map, cursor);
		}
		cursor.close();

		return map;
	}

	/**
	 * Same as getContact, read from bjyhb, the table saveUser writes.
	 */
	public synchronized HashMap getUser(String p1) {
		HashMap map = null;

		if (p1 == null)
			return map;

		String sql = String.format("select %s from bjyhb where p1='%s'",
				columnNames(), p1);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			map = new HashMap();
			fillMapFromCursor(map, cursor);
		}
		cursor.close();

		return map;
	}

	/**
	 * Replaces each profile in yhzlb and copies the same values, plus pypx, onto any lyb rows of
	 * that user; it never creates lyb rows. Rows for myddh itself or without p1 are skipped.
	 */
	public synchronized void saveContactList(ArrayList list, String myddh) {

		if (list == null)
			return;

		ContentValues values = new ContentValues();
		pruneTable("yhzlb");
		for (int i = 0; i < list.size(); i++) {
			String p1 = (String) ((HashMap) list.get(i)).get("p1");

			String spy = (String) ((HashMap) list.get(i)).get("p2");
			String pypx = spy == null ? "0" : String
					.valueOf(Utils.initialCode(spy.charAt(0)));

			if (p1 != null && !myddh.equals(p1)) {
				fillValues((HashMap) list.get(i), values);
				values.put("vistime", Utils.nowSeconds());
				values.put("zlwzx", "1");
				String sql = String.format("p1='%s'", p1);
				db.delete("yhzlb", sql, null);
				db.insert("yhzlb", null, values);

				values.put("pypx", pypx);

				db.update("lyb", values, sql, null);

			}
		}
		values.clear();
	}

	/**
	 * Mode 1 writes gzb and any other mode fsb. Each user's yhzlb profile is replaced, and the
	 * list row is replaced with status '1', which countRecord requires for fsb.
	 */
	public synchronized void saveFollowList(ArrayList list, String myddh, int mode) {

		if (list == null)
			return;

		String tmp = null;
		if (mode == 1) {

			tmp = "gzb";
		} else {

			tmp = "fsb";
		}

		pruneTable("yhzlb");
		pruneTable(tmp);
		ContentValues values = new ContentValues();
		for (int i = 0; i < list.size(); i++) {
			String p1 = (String) ((HashMap) list.get(i)).get("p1");
			if (p1 != null && !myddh.equals(p1)) {
				fillValues((HashMap) list.get(i), values);
				values.put("vistime", Utils.nowSeconds());
				values.put("zlwzx", "1");
				String sql = String.format("p1='%s'", p1);
				db.delete("yhzlb", sql, null);
				db.insert("yhzlb", null, values);
				sql = String.format("p1='%s' and myddh='%s'", p1, myddh);
				values.put("myddh", myddh);
				values.put("status", "1");
				db.delete(tmp, sql, null);
				db.insert(tmp, null, values);
			}
		}
		values.clear();
	}

	/**
	 * Replaces the bjyhb row of p1 with zlwzx and status '1' and the map's password, or a built-in
	 * default when the map has no password key.
	 */
	public synchronized void saveUser(HashMap map) {
		if (map == null)
			return;

		String tmp = "123456";

		if (map.containsKey("password"))
			tmp = (String) map.get("password");

		ContentValues values = new ContentValues();
		String p1 = (String) map.get("p1");

		if (p1 != null) {
			fillValues(map, values);
			values.put("zlwzx", "1");
			values.put("status", "1");
			values.put("password", tmp);
			pruneTable("bjyhb");
			String sql2 = String.format("p1='%s'", p1);
			db.delete("bjyhb", sql2, null);
			db.insert("bjyhb", null, values);
		}
		values.clear();
	}

	/**
	 * Single-map form of saveContactList, with the same upsert of yhzlb and update of lyb.
	 */
	public synchronized void saveContact(HashMap map, String myddh) {
		if (map == null)
			return;
		ContentValues values = new ContentValues();
		pruneTable("yhzlb");
		String p1 = (String) map.get("p1");

		String spy = (String) map.get("p2");
		String pypx = spy == null ? "0" : String
				.valueOf(Utils.initialCode(spy.charAt(0)));

		if (p1 != null && !myddh.equals(p1)) {
			fillValues(map, values);
			values.put("vistime", Utils.nowSeconds());
			values.put("zlwzx", "1");
			String sql = String.format("p1='%s'", p1);
			db.delete("yhzlb", sql, null);
			db.insert("yhzlb", null, values);

			values.put("pypx", pypx);

			db.update("lyb", values, sql, null);

		}

		values.clear();
	}

	/**
	 * Stamps the current time on the user's yhzlb and lyb rows, which moves them to the front of
	 * lists ordered by vistime desc, such as getLyRecords.
	 */
	public synchronized void touchContact(String p1) {
		String sql = String.format("update yhzlb set vistime=%d where p1='%s'",
				Utils.nowSeconds(), p1);
		String sql2 = String.format("update lyb set vistime=%d where p1='%s'",
				Utils.nowSeconds(), p1);
		db.execSQL(sql);
		db.execSQL(sql2);
	}

	/**
	 * Type "9" gives a hy table and other types a ly table; letter "3" gives dl, "4" gives ql, and
	 * anything else gives "0", which callers check.
	 */
	private synchronized String cacheTable(String type, String letter) {
		String tableName = "0";
		if (type.equals("9")) {
			if (letter.equals("3"))
				tableName = "cache_hydl";

			if (letter.equals("4"))
				tableName = "cache_hyql";
		} else {
			if (letter.equals("3"))
				tableName = "cache_lydl";

			if (letter.equals("4"))
				tableName = "cache_lyql";
		}

		return tableName;
	}

	/**
	 * Stores one message; the map must hold j, m, p2 and f. A kk of "4" files it in the ql table
	 * for f, and any other or missing kk in the dl table. Every call inserts a new row; a repeated
	 * p2 is not checked.
	 */
	public synchronized void saveMessage(HashMap map, String fsjs,
			String fszk, String dqzk, String myddh) {

		String DV = "未知";

		if (map == null || !map.containsKey("j")
				|| !map.containsKey("m") || !map.containsKey("p2")
				|| !map.containsKey("f"))
			return;

		String tableName = "";

		String f = (String) map.get("f");
		// Missing keys are stored as the placeholder, except zt, whose default is " ".
		String kk = "未知";
		if (map.containsKey("kk"))
			kk = (String) map.get("kk");
		tableName = msgTable(f, kk.equals("4") ? false : true);

		if (tableName.equals("0"))
			return;

		pruneTable(tableName);

		String j = (String) map.get("j");
		String m = (String) map.get("m");
		String p2 = (String) map.get("p2");
		String p1 = "未知";
		if (map.containsKey("p1"))
			p1 = (String) map.get("p1");
		String h = DV;
		if (map.containsKey("h"))
			h = (String) map.get("h");
		String c = DV;
		if (map.containsKey("c"))
			c = (String) map.get("c");
		String t = DV;
		if (map.containsKey("t"))
			t = (String) map.get("t");
		String i = DV;
		if (map.containsKey("i"))
			i = (String) map.get("i");
		String ss = DV;
		if (map.containsKey("ss"))
			ss = (String) map.get("ss");
		String q1 = DV;
		if (map.containsKey("q1"))
			q1 = (String) map.get("q1");
		String q2 = DV;
		if (map.containsKey("q2"))
			q2 = (String) map.get("q2");
		String q3 = DV;
		if (map.containsKey("q3"))
			q3 = (String) map.get("q3");
		String q4 = DV;
		if (map.containsKey("q4"))
			q4 = (String) map.get("q4");
		String p3 = DV;
		if (map.containsKey("p3"))
			p3 = (String) map.get("p3");
		String zt = " ";
		if (map.containsKey("zt"))
			zt = (String) map.get("zt");

		ContentValues values = new ContentValues();
		// Column names differ from the keys: fszk goes to xxfz, p2 to bh, p1 to nr, p3 to sj and
		// zt to status, matching what getMessageHistory maps back.
		values.put("xxfz", fszk);
		values.put("bh", p2);
		values.put("nr", p1);
		values.put("f", f);
		values.put("h", h);
		values.put("j", j);

		values.put("c", c);
		values.put("t", t);
		values.put("m", m);
		values.put("i", i);
		values.put("kk", kk);
		values.put("ss", ss);
		values.put("q1", q1);
		values.put("q2", q2);
		values.put("q3", q3);
		values.put("q4", q4);
		values.put("sj", p3);
		values.put("fsjs", fsjs);
		values.put("dqzk", dqzk);
		values.put("zrddh", myddh);

		values.put("status", zt);

		db.insert(tableName, null, values);
	}

	/**
	 * Empty: no table is created here, because initTables makes them all with "create if not
	 * exists".
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Opens the database into db and makes sure every table exists. With upgrade true it first
	 * drops each table in tableNames except settings, the four message tables and the four cache
	 * tables, so profiles, lists, images and tasks are rebuilt empty while messages and settings
	 * stay.
	 */
	public synchronized void initTables(boolean upgrade) {

		db = this.getReadableDatabase();

		if (upgrade) {

			ArrayList exclude_tables = new ArrayList(9);

			exclude_tables.add("szxxb");

			exclude_tables.add("msg_lyql");
			exclude_tables.add("msg_lydl");
			exclude_tables.add("msg_hyql");
			exclude_tables.add("msg_hydl");

			exclude_tables.add("cache_lyql");
			exclude_tables.add("cache_lydl");
			exclude_tables.add("cache_hyql");
			exclude_tables.add("cache_hydl");

			// A failed drop, such as of a table that does not exist, is caught and the loop goes
			// on.
			for (int i = 0; i < tableNames.size(); i++)
				try {

					if (!exclude_tables.contains(tableNames.get(i)))
						db.execSQL("drop table " + tableNames.get(i));

				} catch (Exception e) {

				}
		}

		String columns = columnDefs();

		// With N 2 the profile part reads "dtsn INTEGER PRIMARY KEY,p1 text,p2 text,zlwzx text":
		// columnDefs brings a comma on each side.
		String sql = "CREATE TABLE if not exists bjyhb(dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text,status text,password text)";
		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "book_qs"
				+ "(dtsn INTEGER PRIMARY KEY,book_type text,book_sn text,book_qkh text,book_bt text,book_num text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "book_nr"
				+ "(dtsn INTEGER PRIMARY KEY,book_sn text,book_bt text,book_nr text,book_img text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "lastword"
				+ "(dtsn INTEGER PRIMARY KEY,xkey text,wznr text,vissj integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "bjyhkzb"
				+ "(dtsn INTEGER PRIMARY KEY,ddh text,xxlx text,xxnr text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "yhzlb"
				+ "(vistime integer,dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "yhkzb"
				+ "(dtsn INTEGER PRIMARY KEY,ddh text,xxlx text,xxnr text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "msg_lyql"
				+ "(dtsn INTEGER PRIMARY KEY,xxfz text,bh text,nr text,f text,h text,j text,c text,t text,m text,i text,kk text,ss text,q1 text,q2 text,q3 text,q4 text,sj text,fsjs text,dqzk text,zrddh text,status text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "msg_lydl"
				+ "(dtsn INTEGER PRIMARY KEY,xxfz text,bh text,nr text,f text,h text,j text,c text,t text,m text,i text,kk text,ss text,q1 text,q2 text,q3 text,q4 text,sj text,fsjs text,dqzk text,zrddh text,status text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "msg_hyql"
				+ "(dtsn INTEGER PRIMARY KEY,xxfz text,bh text,nr text,f text,h text,j text,c text,t text,m text,i text,kk text,ss text,q1 text,q2 text,q3 text,q4 text,sj text,fsjs text,dqzk text,zrddh text,status text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "msg_hydl"
				+ "(dtsn INTEGER PRIMARY KEY,xxfz text,bh text,nr text,f text,h text,j text,c text,t text,m text,i text,kk text,ss text,q1 text,q2 text,q3 text,q4 text,sj text,fsjs text,dqzk text,zrddh text,status text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "cache_hydl"
				+ "(dtsn INTEGER PRIMARY KEY,myddh text,sheddh text,body blob,msgnum integer,lastsj integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "cache_hyql"
				+ "(dtsn INTEGER PRIMARY KEY,myddh text,sheddh text,body blob,msgnum integer,lastsj integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "cache_lydl"
				+ "(dtsn INTEGER PRIMARY KEY,myddh text,sheddh text,body blob,msgnum integer,lastsj integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "cache_lyql"
				+ "(dtsn INTEGER PRIMARY KEY,myddh text,sheddh text,body blob,msgnum integer,lastsj integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "gzb"
				+ "(vistime integer,dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text,myddh text,status text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "fsb"
				+ "(vistime integer,dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text,myddh text,status text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "lyb"
				+ "(vistime integer,dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text,pypx integer,myddh text,status text,wbsj text,wbnr text,wbtp text,wbsn text,newwb integer,havenew integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "wdstb"
				+ "(vistime integer,dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text,myddh text,status text,wbsj text,wbnr text,wbtp text,wbsn text,newwb integer,havenew integer,pypx integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "wdtzb"
				+ "(vistime integer,dtsn INTEGER PRIMARY KEY"
				+ columns
				+ "zlwzx text,myddh text,status text,wbsj text,wbnr text,wbtp text,wbsn text,newwb integer,havenew integer,pypx integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "wbb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,nr text,tp text,sj text,qx text,sx text,bzddh text,myddh text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "txsyb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,lj text,sj text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "tpb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,lj text,sj text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "tpb_bb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,lj text,sj text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "bjtxb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,lj text,sj text,myddh text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "bjtpb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,lj text,sj text,myddh text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "rwcdb"
				+ "(dtsn INTEGER PRIMARY KEY,bh text,lx text,jg blob,wcsj integer)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "szxxb"
				+ "(dtsn INTEGER PRIMARY KEY,key text,zhi text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "fwydb"
				+ "(myddh text,vistime integer,dtsn INTEGER PRIMARY KEY,p1 text,p2 text,p3 text,p4 text,p5 text,p6 text,p7 text,p8 text,p9 text,p10 text,p11 text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "hmd"
				+ "(myddh text,sheddh text,hmdsm text)";

		db.execSQL(sql);

		sql = "CREATE TABLE if not exists "
				+ "bmd"
				+ "(myddh text,sheddh text,hmdsm text)";

		db.execSQL(sql);

		// The version setting is written only after an upgrade, not on a normal open.
		if (upgrade) {
			saveSetting(PrefKeys.dbvKey, PrefKeys.appVersion);
		}
	}

	/**
	 * isNew true adds one to newwb, sets havenew and stamps vistime now, so getWdList(..., false)
	 * lists that user first; false resets both counters. It touches the wdstb rows of sheddh for
	 * every owner, and SQL errors are caught.
	 */
	public synchronized void markWdNew(boolean isNew, String sheddh) {
		ServiceProxy.setMode(true);
		String tmp = String.valueOf(Utils.nowSeconds());
		String sql = isNew ? String.format(
				"update wdstb set newwb=newwb+1,havenew=1,vistime=%s where p1='%s'",
				tmp, sheddh) : String.format(
				"update wdstb set newwb=0,havenew=0 where p1='%s'", sheddh);
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns ",p1 text,...,pN text," with a comma at each end, so it can sit between dtsn and the
	 * next column in a CREATE TABLE.
	 */
	private synchronized String columnDefs() {

		String columns = ",";

		for (int i = 1; i < PrefKeys.buildNumber + 1; i++) {
			columns += "p" + String.valueOf(i) + " text,";
		}

		return columns;
	}

	/**
	 * Replaces the key's single row; a null value is ignored. getSetting returns "0" for a missing
	 * key, so a stored "0" cannot be told apart from no setting.
	 */
	public synchronized void saveSetting(String key, String value) {
		if (value == null)
			return;
		pruneTable("szxxb");
		db.delete("szxxb", "key='" + key + "'", null);
		db.execSQL("insert into szxxb(key,zhi) values(?,?)",
				new Object[] { key, value });
	}

	/**
	 * One section per sn: the old row is deleted before the insert, and all five values must be
	 * non-null.
	 */
	public synchronized void saveBookSection(String type, String sn, String qkh,
			String title, String num) {
		if (type == null || sn == null || qkh == null || title == null
				|| num == null)
			return;
		db.delete("book_qs", "book_sn='" + sn + "'", null);
		db.execSQL(
				"insert into book_qs(book_type,book_sn,book_qkh,book_bt,book_num) values(?,?,?,?,?)",
				new Object[] { type, sn, qkh, title, num });
	}

	public synchronized void clearBookSections() {
		db.delete("book_qs", null, null);
	}

	/**
	 * Replaces the contents of section sn. A list of one entry or fewer changes nothing, old
	 * contents included, and entries missing p1, p2 or p3 are skipped.
	 */
	public synchronized void saveBookContents(ArrayList list, String sn) {
		if (list == null || list.size() <= 1 || sn == null)
			return;

		db.delete("book_nr", "book_sn='" + sn + "'", null);

		// entries are read from index 1 on
		for (int i = 1; i < list.size(); i++) {
			String title = (String) ((HashMap) list.get(i)).get("p1");
			String content = (String) ((HashMap) list.get(i)).get("p2");
			String img = (String) ((HashMap) list.get(i)).get("p3");

			if (title != null && content != null && img != null)
				db.execSQL(
						"insert into book_nr(book_sn,book_bt,book_nr,book_img) values(?,?,?,?)",
						new Object[] { sn, title, content, img });
		}
	}

	/**
	 * Upserts fwydb rows by p6 with p1..p11, the owner and the current vistime; a row whose p6 is
	 * null is not stored. Any exception ends the loop and keeps the rows written so far.
	 */
	public synchronized void saveFwyList(ArrayList list, String myddh) {
		if (list == null)
			return;

		ContentValues values = new ContentValues();

		pruneTable("fwydb");

		String digest = "未知";

		try {

			for (int i = 0; i < list.size(); i++) {
				if (((HashMap) list.get(i)).containsKey("p6")) {
					digest = (String) ((HashMap) list.get(i)).get("p6");
				}

				if (digest != null && !digest.equals("未知")) {

					fillFixedValues((HashMap) list.get(i), values);
					String sql = String.format("p6='%s'", digest);
					db.delete("fwydb", sql, null);
					values.put("vistime", Utils.nowSeconds());
					values.put("myddh", myddh);
					db.insert("fwydb", null, values);

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Single-map form of saveFwyList: the row is stored only when the map has a p6 other than null
	 * and the placeholder.
	 */
	public synchronized void saveFwyRecord(HashMap map, String myddh) {
		if (map == null)
			return;

		ContentValues values = new ContentValues();

		pruneTable("fwydb");

		String digest = "未知";

		try {

			if (map.containsKey("p6")) {
				digest = (String) map.get("p6");
			}

			if (digest != null && !digest.equals("未知")) {

				fillFixedValues(map, values);
				String sql = String.format("p6='%s'", digest);
				db.delete("fwydb", sql, null);
				values.put("vistime", Utils.nowSeconds());
				values.put("myddh", myddh);
				db.insert("fwydb", null, values);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stores a digest and name as an fwydb row with p1 'ispb', which getIspbRecords lists and
	 * getFwyRecords leaves out. A null or "0" digest or name stores nothing.
	 */
	public synchronized void saveIspbRecord(String digest, String name,
			String myddh) {
		if (digest == null || name == null || digest.equals("0")
				|| name.equals("0"))
			return;

		pruneTable("fwydb");
		db.delete("fwydb", "p6='" + digest + "'", null);

		HashMap map = new HashMap();
		map.put("p1", "ispb");
		map.put("p2", name);
		map.put("p6", digest);

		ContentValues values = new ContentValues();
		fillFixedValues(map, values);
		values.put("myddh", myddh);
		db.insert("fwydb", null, values);
	}

	/**
	 * Same as saveIspbRecord, except that the name comes from ServiceProxy.lookupName(digest).
	 */
	public synchronized void refreshIspbRecord(String digest, String myddh) {
		String name = ServiceProxy.lookupName(digest);

		if (digest == null || name == null || digest.equals("0")
				|| name.equals("0"))
			return;

		pruneTable("fwydb");
		db.delete("fwydb", "p6='" + digest + "'", null);

		HashMap map = new HashMap();
		map.put("p1", "ispb");
		map.put("p2", name);
		map.put("p6", digest);

		ContentValues values = new ContentValues();
		fillFixedValues(map, values);
		values.put("myddh", myddh);
		db.insert("fwydb", null, values);
	}

	/**
	 * Stamps the current time on the fwydb row with this p6, moving it to the front of
	 * getFwyRecords and getAllFwyRecords.
	 */
	public synchronized void touchFwyRecord(String digest) {
		String sql = String.format("update fwydb set vistime=%d where p6='%s'",
				Utils.nowSeconds(), digest);
		db.execSQL(sql);
	}

	/**
	 * The owner's fwydb rows, newest vistime first, without the ispb rows; getAllFwyRecords below
	 * includes them.
	 */
	public synchronized ArrayList getFwyRecords(String myddh) {
		ArrayList list = new ArrayList();

		String sql = "select p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11 from fwydb where myddh='"
				+ myddh + "' and p1<>'ispb' order by vistime desc";

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p5", cursor.getString(4));
					map.put("p6", cursor.getString(5));
					map.put("p7", cursor.getString(6));
					map.put("p8", cursor.getString(7));
					map.put("p9", cursor.getString(8));
					map.put("p10", cursor.getString(9));
					map.put("p11", cursor.getString(10));

					list.add(map);
				} while (cursor.moveToNext());

			cursor.close();

			list.trimToSize();
		}

		return list;
	}

	public synchronized ArrayList getAllFwyRecords(String myddh) {
		ArrayList list = new ArrayList();

		String sql = "select p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,p11 from fwydb where myddh='"
				+ myddh + "' order by vistime desc";

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p5", cursor.getString(4));
					map.put("p6", cursor.getString(5));
					map.put("p7", cursor.getString(6));
					map.put("p8", cursor.getString(7));
					map.put("p9", cursor.getString(8));
					map.put("p10", cursor.getString(9));
					map.put("p11", cursor.getString(10));

					list.add(map);
				} while (cursor.moveToNext());

			cursor.close();

			list.trimToSize();
		}

		return list;
	}

	/**
	 * Sum of newwb over every wdstb row, for all owners.
	 */
	public synchronized int getWdNewCount() {

		int count = 0;

		String sql = "select sum(newwb) from wdstb";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst())
			count = cursor.getInt(0);

		if (cursor != null)
			cursor.close();

		return count;
	}

	/**
	 * Zeroes newwb only; havenew is left as it is.
	 */
	public synchronized void clearWdNew() {
		try {
			db.execSQL("update wdstb set newwb=0");
		} catch (Exception e) {
		}
	}

	/**
	 * Sum of newwb over every lyb row, for all owners.
	 */
	public synchronized int getLyNewCount() {

		int count = 0;

		String sql = "select sum(newwb) from lyb";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst())
			count = cursor.getInt(0);

		if (cursor != null)
			cursor.close();

		return count;
	}

	/**
	 * The owner's gzb rows under 17 profile keys, in table order; getFsRecords does the same for
	 * fsb.
	 */
	public synchronized ArrayList getGzRecords(String myddh) {

		String sql = "select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from gzb where myddh='"
				+ myddh + "'";

		ArrayList list = new ArrayList();

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p5", cursor.getString(4));
					map.put("p7", cursor.getString(5));
					map.put("p8", cursor.getString(6));
					map.put("p12", cursor.getString(7));
					map.put("p15", cursor.getString(8));
					map.put("p18", cursor.getString(9));
					map.put("p19", cursor.getString(10));
					map.put("p23", cursor.getString(11));
					map.put("p24", cursor.getString(12));
					map.put("p33", cursor.getString(13));
					map.put("p26", cursor.getString(14));

					map.put("p6", cursor.getString(15));
					map.put("p21", cursor.getString(16));

					list.add(map);
				} while (cursor.moveToNext());

			cursor.close();

			list.trimToSize();
		}

		return list;
	}

	public synchronized ArrayList getFsRecords(String myddh) {

		String sql = "select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from fsb where myddh='"
				+ myddh + "'";

		ArrayList list = new ArrayList();

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p5", cursor.getString(4));
					map.put("p7", cursor.getString(5));
					map.put("p8", cursor.getString(6));
					map.put("p12", cursor.getString(7));
					map.put("p15", cursor.getString(8));
					map.put("p18", cursor.getString(9));
					map.put("p19", cursor.getString(10));
					map.put("p23", cursor.getString(11));
					map.put("p24", cursor.getString(12));
					map.put("p33", cursor.getString(13));
					map.put("p26", cursor.getString(14));

					map.put("p6", cursor.getString(15));
					map.put("p21", cursor.getString(16));

					list.add(map);
				} while (cursor.moveToNext());

			cursor.close();

			list.trimToSize();
		}

		return list;
	}

	/**
	 * Counts the unread (dqzk '1') kk 4 rows in the ql table whose h is myddh. Type "9" counts f
	 * '9' rows in msg_hyql; any other type counts every non-9 row in msg_lyql.
	 */
	public synchronized int countUnreadKk4(String type, String myddh) {
		int count = 0;

		String tableName = msgTable(type, false);

		if (tableName.equals("0"))
			return 0;

		String sql = type.equals("9") ? String.format(
				"select count(*) from %s where dqzk='1' and f='9' and kk='4' and h='%s'"
				, tableName, myddh) : String.format(
						"select count(*) from %s where dqzk='1' and f<>'9' and kk='4' and h='%s'"
						, tableName, myddh);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Unread kk 4 rows of this type and h in the ql table, for the helper's userId.
	 */
	public synchronized int countUnreadKk4ByH(String type, String h) {
		int count = 0;

		String tableName = msgTable(type, false);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f='%s' and h='%s' and kk='4' and zrddh='%s'",
						tableName, type, h, userId);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Same count for kk 3 rows in the dl table.
	 */
	public synchronized int countUnreadKk3ByH(String type, String h) {
		int count = 0;

		String tableName = msgTable(type, true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f='%s' and h='%s' and kk='3' and zrddh='%s'",
						tableName, type, h, userId);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	public synchronized int countUnreadByJ(String type, String j) {
		int count = 0;

		String tableName = msgTable(type, true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and  f='%s' and j='%s' and kk='3' and zrddh='%s'",
						tableName, type, j, userId);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Unread kk 3 rows of one type, h and j for userId; readLastWord uses it for nmsg.
	 */
	public synchronized int countUnreadByHJ(String type, String h, String j) {
		int count = 0;

		String tableName = msgTable(type, true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f='%s' and h='%s' and j='%s' and kk='3' and zrddh='%s'",
						tableName, type, h, j, userId);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Adds up the unread rows of this type and h from both the dl and the ql table, whatever kk.
	 */
	public synchronized int countUnreadByH(String type, String h) {
		int count = 0;

		String tableName = msgTable(type, true);

		if (!tableName.equals("0")) {

			String sql = String
					.format("select count(*) from %s where dqzk='1' and f='%s' and h='%s' and zrddh='%s'",
							tableName, type, h, userId);

			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst())
					count = cursor.getInt(0);
				cursor.close();
			} catch (Exception e) {
			}
		}

		tableName = msgTable(type, false);

		if (!tableName.equals("0")) {

			String sql = String
					.format("select count(*) from %s where dqzk='1' and f='%s' and h='%s' and zrddh='%s'",
							tableName, type, h, userId);

			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor.moveToFirst())
					count += cursor.getInt(0);
				cursor.close();
			} catch (Exception e) {
			}
		}

		return count;
	}

	/**
	 * msgTable("15", true) is msg_lydl, so this and deleteFwyMessages delete from that table only.
	 */
	public synchronized void deleteFwyRequests(String h) {
		String sql = String.format(
				"delete from %s where f='15' and ss='7' and h='%s'",
				msgTable("15", true), h);
		if (!sql.equals("0"))
			db.execSQL(sql);
	}

	public synchronized void deleteFwyMessages(String j) {
		String sql = String.format(
				"delete from %s where f='15' and ss='8' and j='%s'",
				msgTable("15", true), j);
		if (!sql.equals("0"))
			db.execSQL(sql);
	}

	/**
	 * Deletes requests from j. A tag equal to PrefKeys.hyTag removes ss '4' rows of type 9 from
	 * msg_hydl, and one equal to PrefKeys.fwyTag removes ss '7' rows of type 15 from msg_lydl; any
	 * other tag deletes nothing.
	 */
	public synchronized void deleteRequests(String tag, String j) {
		ServiceProxy.setMode(true);

		if (tag.equals(PrefKeys.hyTag)) {
			String tableName = msgTable("9", true);
			String sql = String.format("f='9' and ss='4' and j='%s'", j);
			db.delete(tableName, sql, null);
		}

		if (tag.equals(PrefKeys.fwyTag)) {
			String tableName = msgTable("15", true);
			String sql = String.format("f='15' and ss='7' and j='%s'", j);
			db.delete(tableName, sql, null);
		}
	}

	public synchronized void markReadByH(String type, String myddh, String h) {
		ServiceProxy.setMode(true);
		String tableName = msgTable(type, true);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where f='%s' and h='%s' and ss='%s'",
					tableName, type, myddh, h);
			db.execSQL(sql);
		}
		tableName = msgTable(type, false);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where f='%s' and h='%s' and ss='%s'",
					tableName, type, myddh, h);
			db.execSQL(sql);
		}
	}

	/**
	 * Marks read, in both tables of this type, the rows from j with the given ss.
	 */
	public synchronized void markReadByJ(String type, String j, String ss) {
		ServiceProxy.setMode(true);
		String tableName = msgTable(type, true);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where f='%s' and j='%s' and ss='%s'",
					tableName, type, j, ss);
			db.execSQL(sql);
		}
		tableName = msgTable(type, false);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where f='%s' and j='%s' and ss='%s'",
					tableName, type, j, ss);
			db.execSQL(sql);
		}
	}

	/**
	 * Marks read every row of this type with this kk, in both tables.
	 */
	public synchronized void markReadByKk(String type, String kk) {
		ServiceProxy.setMode(true);
		String tableName = msgTable(type, true);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where f='%s' and kk='%s'",
					tableName, type, kk);
			db.execSQL(sql);
		}
		tableName = msgTable(type, false);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where f='%s' and kk='%s'",
					tableName, type, kk);
			db.execSQL(sql);
		}
	}

	/**
	 * Marks read a whole conversation, matched only by xxfz, in both tables of this type.
	 */
	public synchronized void markReadByXxfz(String type, String xxfz) {
		ServiceProxy.setMode(true);
		String tableName = msgTable(type, true);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where xxfz='%s'", tableName, xxfz);
			db.execSQL(sql);
		}
		tableName = msgTable(type, false);
		if (!tableName.equals("0")) {
			String sql = String.format(
					"update %s set dqzk='2' where xxfz='%s'", tableName, xxfz);
			db.execSQL(sql);
		}
	}

	/**
	 * Deletes a conversation from both tables of this type, with xxfz passed as a bound argument.
	 */
	public synchronized void deleteByXxfz(String type, String xxfz) {
		db.delete(msgTable(type, true), "xxfz=?", new String[] { xxfz });
		db.delete(msgTable(type, false), "xxfz=?", new String[] { xxfz });
	}

	/**
	 * The owner's lyb rows in pypx order; never null.
	 */
	public synchronized ArrayList getLyList(String users) {
		String sql = "select p1,p2,p3,p4,p5,p7,p8,p12,p15,p18,p19,p23,p24,p33,p26,p6,p21 from lyb where myddh='"
				+ users + "' order by pypx";

		ArrayList list = null;

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {

				int records = cursor.getCount();

				list = new ArrayList(records);

				do {
					HashMap map = new HashMap();

					map.put("p1", cursor.getString(0));
					map.put("p2", cursor.getString(1));
					map.put("p3", cursor.getString(2));
					map.put("p4", cursor.getString(3));
					map.put("p5", cursor.getString(4));
					map.put("p7", cursor.getString(5));
					map.put("p8", cursor.getString(6));
					map.put("p12", cursor.getString(7));
					map.put("p15", cursor.getString(8));
					map.put("p18", cursor.getString(9));
					map.put("p19", cursor.getString(10));
					map.put("p23", cursor.getString(11));
					map.put("p24", cursor.getString(12));
					map.put("p33", cursor.getString(13));
					map.put("p26", cursor.getString(14));

					map.put("p6", cursor.getString(15));
					map.put("p21", cursor.getString(16));

					list.add(map);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return list == null ? new ArrayList() : list;
	}

	/**
	 * Like markAllRead, but for the ly tables only; hy messages keep their read state.
	 */
	public synchronized void markMessagesRead() {

		ServiceProxy.setMode(true);

		db.execSQL("update msg_lyql set dqzk='2'");

		db.execSQL("update msg_lydl set dqzk='2'");

		db.execSQL("update cache_lyql set msgnum=0");

		db.execSQL("update cache_lydl set msgnum=0");
	}

	/**
	 * Deletes the kk 4 rows of this type with h equal to sheddh from the ql table; types 12 and 2
	 * also delete the fwydb row with p6 sheddh. Other types delete nothing.
	 */
	public synchronized void deleteByType(String type, String sheddh) {

		String tableName = msgTable(type, false);

		String sql = "0", sql2 = "0";

		if (type.equals("12")) {
			sql2 = String.format("delete from fwydb where p6='%s'", sheddh);

			sql = String.format("delete from %s where f='12' and kk='4' and h='%s'",
					tableName, sheddh);
		}

		if (type.equals("2")) {
			sql2 = String.format("delete from fwydb where p6='%s'", sheddh);

			sql = String.format("delete from %s where f='2' and kk='4' and h='%s'",
					tableName, sheddh);
		}

		if (type.equals("3")) {

			sql = String.format("delete from %s where f='3' and kk='4' and h='%s'",
					tableName, sheddh);
		}

		if (type.equals("9")) {

			sql = String.format("delete from %s where f='9' and kk='4' and h='%s'",
					tableName, sheddh);
		}

		if (!sql.equals("0"))
			db.execSQL(sql);

		if (!sql2.equals("0"))
			db.execSQL(sql2);
	}

	/**
	 * Sets status on the row with bh xxbs, in both tables of this type.
	 */
	public synchronized void updateStatus(String type, String xxbs, String status) {

		String tableName = msgTable(type, true);

		if (!tableName.equals("0")) {

			String sql = String.format(
					"update %s set status='%s' where bh='%s'", tableName,
					status, xxbs);

			db.execSQL(sql);
		}

		tableName = msgTable(type, false);

		if (!tableName.equals("0")) {

			String sql = String.format(
					"update %s set status='%s' where bh='%s'", tableName,
					status, xxbs);

			db.execSQL(sql);
		}
	}

	/**
	 * Moves a conversation's cache row from key "F|"+sheddh to sheddh. The body gets cmsg set to
	 * body and lastsj set to now, msgnum becomes 0, both old rows are deleted and one new row is
	 * inserted. With no readable F| row, nothing changes.
	 */
	public synchronized void updateCacheBody(String lastsj, String type,
			String myddh, String sheddh, String body) {
		String tableName = cacheTable(lastsj, type);

		if (!tableName.equals("0")) {
			String sql = String.format(
					"select body from %s where myddh='%s' and sheddh='%s'",
					tableName, myddh, "F|" + sheddh);

			Cursor cursor = db.rawQuery(sql, null);

			boolean exist = false;
			HashMap map = null;

			if (cursor.moveToFirst()) {

				map = deserializeMap(cursor.getBlob(0));

				if (map != null) {
					map.put("cmsg", body);
					map.put("lastsj", String.valueOf(Utils.nowSeconds()));
					exist = true;

				}
			}

			if (!exist)
				return;

			byte[] bytes = serializeMap(map);

			ContentValues values = new ContentValues();
			values.put("myddh", myddh);
			values.put("sheddh", sheddh);
			values.put("body", bytes);
			values.put("msgnum", 0);
			values.put("lastsj", Integer.valueOf(lastsj));

			String sql2 = String.format("myddh='%s' and sheddh='%s'", myddh,
					sheddh);
			db.delete(tableName, sql2, null);

			sql2 = String.format("myddh='%s' and sheddh='%s'", myddh, "F|"
					+ sheddh);
			db.delete(tableName, sql2, null);

			db.insert(tableName, null, values);
		}
	}

	/**
	 * For each row with p6, finds the cache_lyql body under "A|"+p6, copies the same eight keys
	 * into the row as updateCacheBodies does, and writes the row back as the body under that key
	 * only.
	 */
	public synchronized void updateCacheRecords(ArrayList gzs) {

		if (gzs == null)
			return;

		String tableName = cacheTable("2", "4");

		ContentValues values = new ContentValues();

		for (int i = 0; i < gzs.size(); i++) {
			String p6 = (String) ((HashMap) gzs.get(i)).get("p6");

			if (p6 == null)
				p6 = "0";

			boolean exist = false;
			HashMap map = null;

			if (!p6.equals("0")) {
				p6 = "A|" + p6;
				String sql = String.format(
						"select body from %s where myddh='%s' and sheddh='%s'",
						tableName

						, userId

						, p6);

				Cursor cursor = db.rawQuery(sql, null);

				if (cursor.moveToFirst()) {

					map = deserializeMap(cursor.getBlob(0));

					if (map != null) {
						exist = true;
					}
				}

				cursor.close();
			}

			if (!exist)
				continue;

			((HashMap) gzs.get(i)).put("cmsg", (String) map
					.get("cmsg"));
			((HashMap) gzs.get(i)).put("lastsj", (String) map
					.get("lastsj"));
			((HashMap) gzs.get(i)).put("f", (String) map.get("f"));
			((HashMap) gzs.get(i)).put("h", (String) map.get("h"));
			((HashMap) gzs.get(i)).put("kk", (String) map.get("kk"));
			((HashMap) gzs.get(i)).put("ss", (String) map.get("ss"));
			((HashMap) gzs.get(i)).put("frm1", (String) map
					.get("frm1"));
			((HashMap) gzs.get(i)).put("frm2", (String) map
					.get("frm2"));

			byte[] bytes = serializeMap((HashMap) gzs.get(i));

			values.clear();

			values.put("body", bytes);

			String sql2 = String.format(
					"myddh='%s' and sheddh='%s'", userId, p6);

			db.update(tableName, values, sql2, null);
		}
	}

	/**
	 * Like saveWdList for lyb, except that the lyb row is always replaced, with status '1' and
	 * pypx, and only numeric p1 values are kept: "12345" is stored and "abc" skipped.
	 */
	public synchronized void saveLyList(ArrayList list, String myddh) {

		if (list == null)
			return;

		ContentValues values = new ContentValues();
		pruneTable("yhzlb");
		pruneTable("lyb");

		for (int i = 0; i < list.size(); i++) {
			String p1 = (String) ((HashMap) list.get(i)).get("p1");

			String spy = (String) ((HashMap) list.get(i)).get("p2");
			String pypx = spy == null ? "0" : String
					.valueOf(Utils.initialCode(spy.charAt(0)));

			if (p1 != null && !myddh.equals(p1) && isNumeric(p1)) {
				fillValues((HashMap) list.get(i), values);
				values.put("vistime", Utils.nowSeconds());
				values.put("zlwzx", "1");
				String sql = String.format("p1='%s'",

						p1);
				db.delete("yhzlb", sql, null);
				db.insert("yhzlb", null, values);

				sql = String.format("p1='%s' and myddh='%s'",
						p1, myddh);
				values.put("myddh", myddh);
				values.put("status", "1");
				values.put("pypx", pypx);

				db.delete("lyb", sql, null);
				db.insert("lyb", null, values);
			}
		}

		values.clear();
	}

	/**
	 * Same as updateWdRecord, applied to lyb.
	 */
	public synchronized void updateLyRecord(HashMap map) {
		ServiceProxy.setMode(true);

		String tmp = "lyb";

		if (tmp.equals("0") || map == null)
			return;

		String p1 = "0";
		if (map.containsKey("p1"))
			p1 = (String) map.get("p1");

		ContentValues values = new ContentValues();

		if (map.containsKey("p5"))
			values.put("wbsj", (String) map.get("p5"));

		if (map.containsKey("p3"))
			values.put("wbnr", (String) map.get("p3"));

		if (map.containsKey("p4"))
			values.put("wbtp", (String) map.get("p4"));

		if (map.containsKey("p6"))
			values.put("wbsn", (String) map.get("p6"));

		values.put("havenew", 0);

		String sql = String.format("p1='%s'", p1);
		db.update(tmp, values, sql, null);
		values.clear();

	}

	/**
	 * Replaces only the lyb row of p1 for myddh, leaving yhzlb untouched; like saveLyList, it
	 * accepts numeric p1 only.
	 */
	public synchronized void saveLyRecord(HashMap map, String myddh) {

		if (map == null)
			return;

		ContentValues values = new ContentValues();

		String p1 = (String) map.get("p1");

		String spy = (String) map.get("p2");
		String pypx = spy == null ? "0" : String
				.valueOf(Utils.initialCode(spy.charAt(0)));

		if (p1 != null && !myddh.equals(p1) && isNumeric(p1)) {
			fillValues(map, values);
			values.put("zlwzx", "1");
			values.put("myddh", myddh);
			values.put("status", "1");

			pruneTable("lyb");
			String sql = String.format("p1='%s' and myddh='%s'",
					p1, myddh);
			values.put("pypx", pypx);

			db.delete("lyb", sql, null);
			db.insert("lyb", null, values);

		}

		values.clear();
	}

	/**
	 * With clear true, reads newwb of the lyb row whose p1 is the myddh argument and writes it
	 * plus one, with havenew 1 and vistime now. A stored "2" becomes 3; no row, null or unparsable
	 * text gives 1. With clear false both counters go to 0.
	 */
	public synchronized void markLyNew(boolean clear, String myddh) {
		ServiceProxy.setMode(true);
		String tmp = String.valueOf(Utils.nowSeconds());
		String sql = "0";
		if (clear) {
			int count = 1;
			sql = String.format("select newwb from lyb where p1='%s'",
					myddh);
			Cursor cursor = db.rawQuery(sql, null);
			String records = "0";
			if (cursor.moveToFirst()) {
				records = cursor.getString(0);

				if (records == null)
					records = "0";
			}

			try {
				count = Integer.valueOf(records) + 1;
			} catch (Exception e) {

			}

			cursor.close();

			sql = String.format(
					"update lyb set newwb=%s,havenew=1,vistime=%s where p1='%s'",
					String.valueOf(count), tmp, myddh);
		} else {
			sql = String.format("update lyb set newwb=0,havenew=0 where p1='%s'",
					myddh);
		}
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Unread kk 3 rows from j equal to bh, for zrddh myddh. Type "9" counts f '9' rows in
	 * msg_hydl; any other type counts every non-9 row in msg_lydl.
	 */
	public synchronized int countUnread(String xxlbh, String bh,

			String myddh) {
		int count = 0;

		String tableName = msgTable(xxlbh, true);

		if (tableName.equals("0"))
			return 0;

		String sql = xxlbh.equals("9") ? String.format(
				"select count(*) from %s where dqzk='1' and f='%s' and kk='3' and zrddh='%s' and j='%s'"
				, tableName

				, xxlbh, myddh, bh)

				: String
						.format("select count(*) from %s where dqzk='1' and f<>'%s' and kk='3' and zrddh='%s' and j='%s'"
								, tableName, "9"

								, myddh, bh);

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);

			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Reads vissj under the same four-part key as getLastWord; 0 when an argument is null or no
	 * row exists.
	 */
	public synchronized int getLastWordTime(String sheddh, String type,
			String xxfz, String tableName) {

		int count = 0;

		if (type == null || xxfz == null || tableName == null || sheddh == null)
			return count;

		String key = sheddh + "-" + type + "-" + xxfz + "-"
				+ tableName;

		String sql = String.format("select vissj from lastword where xkey='%s'",
				key);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}

		if (cursor != null)
			cursor.close();

		return count;
	}

	/**
	 * Same columns and 5000-row cap as getWdList, read from lyb, newest vistime first; never null.
	 */
	public synchronized ArrayList getLyRecords(String myddh) {

		String tmp = "lyb";

		if (tmp.equals("0"))
			return null;

		ArrayList list = null;

		String sql = String
				.format("select p1 ,p33 ,p26 ,p2 ,p4 ,p3 ,p5 ,p12 ,p15 ,p7 ,p8 ,p18 ,p19 ,p23 ,p24,wbsj ,wbnr ,wbtp ,wbsn,newwb,havenew from %s where myddh='%s' order by vistime desc"
						, tmp, myddh);

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			int records = cursor.getCount();
			if (records > 5000)
				records = 5000;
			list = new ArrayList(records);
			for (int i = 0; i < records; i++) {
				HashMap map = new HashMap();

				map.put("p1", cursor.getString(0));
				map.put("p33", cursor.getString(1));
				map.put("p26", cursor.getString(2));
				map.put("p2", cursor.getString(3));
				map.put("p4", cursor.getString(4));
				map.put("p3", cursor.getString(5));
				map.put("p5", cursor.getString(6));
				map.put("p12", cursor.getString(7));
				map.put("p15", cursor.getString(8));
				map.put("p7", cursor.getString(9));
				map.put("p8", cursor.getString(10));
				map.put("p18", cursor.getString(11));
				map.put("p19", cursor.getString(12));
				map.put("p23", cursor.getString(13));
				map.put("p24", cursor.getString(14));

				map.put("wbsj", cursor.getString(15));
				map.put("wbnr", cursor.getString(16));
				map.put("wbtp", cursor.getString(17));
				map.put("wbsn", cursor.getString(18));
				map.put("newwb", cursor.getString(19));

				map.put("hasnew", cursor.getString(20));

				list.add(map);

				if (!cursor.moveToNext())
					break;
			}
		}

		if (cursor != null)
			cursor.close();

		if (list != null)
			list.trimToSize();

		return list == null ? new ArrayList() : list;
	}

	/**
	 * Zeroes one conversation's cache unread count for the helper's userId. The table comes from
	 * cacheTable(ServiceProxy.configFlag, ServiceProxy.userId). When userId is "4", which picks a
	 * ql table, both the "A|" and "B|" keys of ServiceProxy.simCode are cleared; otherwise only
	 * the plain simCode key is. Exceptions are caught.
	 */
	public synchronized void clearMsgNum() {
		ServiceProxy.setMode(true);
		try {
			String va = ServiceProxy.configFlag;
			String vb = ServiceProxy.userId;

			String tableName = cacheTable(va, vb);

			if (ServiceProxy.userId.equals("4")) {

				String sql = String.format(
						"update %s set msgnum=0 where myddh='%s' and sheddh='%s'",
						tableName, userId, "A|"
								+ ServiceProxy.simCode);

				db.execSQL(sql);

				sql = String.format(
						"update %s set msgnum=0 where myddh='%s' and sheddh='%s'",
						tableName, userId, "B|"
								+ ServiceProxy.simCode);

				db.execSQL(sql);

			} else {

				String sql = String.format(
						"update %s set msgnum=0 where myddh='%s' and sheddh='%s'",
						tableName, userId, ServiceProxy.simCode);

				db.execSQL(sql);
			}

		} catch (Exception e) {

			e.toString();
		}
	}

	/**
	 * Value of the key, or "0" when no row exists.
	 */
	public synchronized String getSetting(String key) {
		String nvalue = "0";
		String sql = "select zhi from szxxb where key='" + key + "'";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			nvalue = cursor.getString(0);
		}
		cursor.close();
		return nvalue;
	}

	/**
	 * deleteGzRecord and deleteWdRecord remove one user's row for the owner from gzb and from
	 * wdstb.
	 */
	public synchronized void deleteGzRecord(String sheddh, String myddh) {
		String sql = String.format("delete from gzb where p1='%s' and myddh='%s'",
				sheddh, myddh);
		db.execSQL(sql);
	}

	public synchronized void deleteWdRecord(String sheddh, String myddh) {
		String sql = String.format("delete from wdstb where p1='%s' and myddh='%s'",
				sheddh, myddh);
		db.execSQL(sql);
	}

	/**
	 * Counts the unread rows for userId in msg_lydl and msg_lyql whose f differs from the myddh
	 * argument, whatever kk.
	 */
	public synchronized int countUnreadOther(String myddh) {

		int count = 0;

		String tableName = msgTable("11", true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f<>'%s' and zrddh='%s'",
						tableName, myddh, userId);

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);

			cursor.close();
		} catch (Exception e) {
		}

		tableName = msgTable("11", false);

		if (tableName.equals("0"))
			return count;

		sql = String
				.format("select count(*) from %s where dqzk='1' and f<>'%s' and zrddh='%s'",
						tableName, myddh, userId);

		cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count += cursor.getInt(0);

			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Every cache row of the helper's userId from cacheTable(va, vb), newest dtsn first. Each
	 * decoded body gets nmsg from msgnum and py "1" when its key starts with "F|", else "0".
	 * Unreadable bodies are skipped, and the result is never null.
	 */
	public synchronized ArrayList getCacheMessages(String va, String vb) {

		ArrayList list = null;

		String tableName = cacheTable(va, vb);

		if (!tableName.equals("0")) {

			String sql = String
					.format("select body,msgnum,sheddh from %s where myddh='%s' order by dtsn desc"
							, tableName, userId);

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst()) {
				int records = cursor.getCount();
				list = new ArrayList(records);
				do {
					HashMap xybl = deserializeMap(cursor.getBlob(0));

					if (xybl != null) {
						xybl.put("nmsg", cursor.getString(1));

						String sheddh = cursor.getString(2);
						if (sheddh == null)
							sheddh = "0";

						if (sheddh.startsWith("F|"))
							xybl.put("py", "1");
						else
							xybl.put("py", "0");

						list.add(xybl);
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list == null ? new ArrayList() : list;
	}

	/**
	 * Unread rows of this type for userId, in both of its tables, whatever kk.
	 */
	public synchronized int countUnreadAll(String type) {

		int count = 0;

		String tableName = msgTable(type, true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f='%s' and zrddh='%s'",
						tableName, type, userId);

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);

			cursor.close();
		} catch (Exception e) {
		}

		tableName = msgTable(type, false);

		if (tableName.equals("0"))
			return count;

		sql = String
				.format("select count(*) from %s where dqzk='1' and f='%s' and zrddh='%s'",
						tableName, type, userId);

		cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count += cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Every hmd tag stored for the pair, in table order; empty when either id is null.
	 */
	public synchronized ArrayList getBlockTypes(String myddh, String sheddh) {
		ArrayList list = new ArrayList();
		if (myddh == null || sheddh == null)
			return list;
		String sql = String.format(
				"select hmdsm from hmd where myddh='%s' and sheddh='%s'", myddh,
				sheddh);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst())
			do {
				list.add(cursor.getString(0));
			} while (cursor.moveToNext());

		if (cursor != null)
			cursor.close();

		return list;
	}

	/**
	 * hmdsm "0" deletes every tag of the pair; any other value deletes only that tag.
	 */
	public synchronized void deleteBlacklistEntry(String myddh, String sheddh,
			String hmdsm) {
		if (myddh == null || sheddh == null || hmdsm == null)
			return;

		String sql = hmdsm.equals("0") ? String.format(
				"delete from hmd where myddh='%s' and sheddh='%s'", myddh,
				sheddh) : String.format(
				"delete from hmd where myddh='%s' and sheddh='%s' and hmdsm='%s'",
				myddh, sheddh, hmdsm);
		db.execSQL(sql);
	}

	/**
	 * Adds the tag to bmd unless an identical row exists.
	 */
	public synchronized void addWhitelistEntry(String myddh, String sheddh,
			String hmdsm) {
		if (myddh == null || sheddh == null || hmdsm == null)
			return;

		String sql = String
				.format("select count(sheddh) from bmd where myddh='%s' and sheddh='%s' and hmdsm='%s'",
						myddh, sheddh, hmdsm);
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst() && cursor.getInt(0) == 0) {
			sql = String
					.format("insert into bmd(myddh,sheddh,hmdsm) values('%s','%s','%s')",
							myddh, sheddh, hmdsm);
			db.execSQL(sql);
		}

		if (cursor != null)
			cursor.close();
	}

	/**
	 * Unread kk 3 rows of this type for userId, in its dl table.
	 */
	public synchronized int countUnreadKk3(String xxlbh) {
		int count = 0;

		String tableName = msgTable(xxlbh, true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f='%s' and kk='3' and zrddh='%s'",
						tableName

						, xxlbh, userId);

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * First bmd tag of the pair, or "0" when there is none or it is null.
	 */
	public synchronized String getBlockType(String myddh, String sheddh) {
		String tmp = "0";
		String sql = String.format(
				"select hmdsm from bmd where myddh='%s' and sheddh='%s'", myddh,
				sheddh);

		if (!sql.equals("0")) {

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor.moveToFirst())
				tmp = cursor.getString(0);
			cursor.close();

			if (tmp == null)
				tmp = "0";
		}

		return tmp;
	}

	/**
	 * Unread kk 3 rows for userId whose f is not 9, in the dl table of the type.
	 */
	public synchronized int countUnreadNot9(String type) {
		int count = 0;

		String tableName = msgTable(type, true);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f<>'%s' and kk='3' and zrddh='%s'",
						tableName

						, "9", userId);

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Same count for kk 4, in the ql table.
	 */
	public synchronized int countUnreadKk4Not9(String type) {
		int count = 0;

		String tableName = msgTable(type, false);

		if (tableName.equals("0"))
			return 0;

		String sql = String
				.format("select count(*) from %s where dqzk='1' and f<>'%s' and kk='4' and zrddh='%s'",
						tableName

						, "9", userId);

		Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst())
				count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * Deletes both the "A|" and the "B|" cache_lyql rows of the id under the helper's userId.
	 */
	public synchronized void deleteCacheLyql(String myddh) {
		ServiceProxy.setMode(true);
		String sql = "delete from cache_lyql where myddh='" + userId
				+ "' and sheddh='" + "A|" + myddh + "'";
		String sql2 = "delete from cache_lyql where myddh='" + userId
				+ "' and sheddh='" + "B|" + myddh + "'";
		db.execSQL(sql);
		db.execSQL(sql2);
	}

	public synchronized void deleteCacheLydl(String myddh) {
		ServiceProxy.setMode(true);
		String sql = "delete from cache_lydl where myddh='" + userId
				+ "' and sheddh='" + myddh + "'";
		db.execSQL(sql);
	}

	public synchronized void deleteCacheHydl(String myddh) {
		ServiceProxy.setMode(true);
		String sql = "delete from cache_hydl where myddh='" + userId
				+ "' and sheddh='" + myddh + "'";
		db.execSQL(sql);
	}

	/**
	 * Deletes only the "F|"-keyed cache_hydl row; deleteCacheHydl above removes the plain key.
	 */
	public synchronized void deleteCacheHydlFriend(String myddh) {
		ServiceProxy.setMode(true);
		String sql = "delete from cache_hydl where myddh='" + userId
				+ "' and sheddh='" + "F|" + myddh + "'";
		db.execSQL(sql);
	}

	/**
	 * Removes the fwydb row with this p6, ispb rows included; a null digest deletes nothing.
	 */
	public synchronized void deleteFwyRecord(String digest) {
		if (digest != null)
			db.delete("fwydb", "p6='" + digest + "'", null);
	}

}
