// Stand-in for the app's server (not in this repository): the commands of the request ports and
// the files of the download port, as the app's screens and service send them and read the
// replies.
package app.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A request names its command by module f, class kk and sub-command ss (the request code stays in
 * the app); j is the sender, m the target, h the room, su the sender's token, p1..pN the
 * parameters, q1..q4 the sender's card for messages. The reply's first map (the header) echoes
 * bh, f, kk and ss and holds p1 "1" when the command was done, "0" when not; list replies add one
 * map per row, 38 rows a page (the page number is the first parameter unless said otherwise).
 * User rows are the profile (p1 id, p2 nickname, p3 age, p4 sex, p5 signature, p6 hobby, p12
 * email, p19 work unit, p21 declaration, p23/p24 latitude/longitude, p25 avatar, p26 album
 * "full|thumb,...", p28 flags, p33 avatar "big|mid|small", p34 hidden "1") with p30 (their
 * feeling for the reader), p31 (the reader's for them) and p32 (how many like them). Room rows are
 * the room record; post rows are p1 author, p3 text, p4 images "big|mid|small,..." or "0", p5
 * time, p6 id, p7 flags, p8 tag. Upload commands come on 8026/8027 with their files.
 */
final class RequestHandler
{
	private static final int PAGE = 38;

	/** Profile key of each field code of the profile edit (1/1/3); 18, the password, is apart. */
	private static final Map<String, String> FIELD_KEYS = Map.of("1", "p2", "2", "p4", "3", "p3", "9", "p12", "16",
			"p5", "17", "p19", "20", "p6", "21", "p21");

	/** One request as sent. */
	private static final class Request
	{
		final Map<String, String> map;
		final List<String> params = new ArrayList<String>();
		final List<String> card = new ArrayList<String>();
		final List<byte[]> files;
		Store.Account me;

		Request(Map<String, String> map, List<byte[]> files)
		{
			this.map = map;
			this.files = files;
			for (int i = 1; map.containsKey("p" + i); i++)
				params.add(map.get("p" + i));
			for (int i = 1; map.containsKey("q" + i); i++)
				card.add(map.get("q" + i));
		}

		/** The value of key, "0" when it was not sent. */
		String get(String key)
		{
			String value = map.get(key);
			return value == null ? "0" : value;
		}

		/** Parameter n (from 1), "0" when it was not sent. */
		String param(int n)
		{
			return n <= params.size() ? params.get(n - 1) : "0";
		}

		/** The first uploaded file, null when there is none or it is empty. */
		byte[] file()
		{
			return files.isEmpty() || files.get(0).length == 0 ? null : files.get(0);
		}
	}

	private final Store store;
	private final PushHub hub;
	private final SecureRandom random = new SecureRandom();

	RequestHandler(Store store, PushHub hub)
	{
		this.store = store;
		this.hub = hub;
	}

	/**
	 * The transformed reply to a request body of port 8025 (the transformed request text) or of
	 * 8026/8027 ([int32 length][transformed request text] then [int32 length][file bytes] per file).
	 */
	byte[] handle(int port, byte[] body)
	{
		Map<String, String> map = null;
		List<byte[]> files = new ArrayList<byte[]>();
		if (port == 8025)
		{
			map = Codec.parseRequest(Codec.transform(body));
		}
		else
		{
			List<byte[]> parts = Codec.splitParts(body);
			if (parts != null && !parts.isEmpty())
			{
				map = Codec.parseRequest(Codec.transform(parts.get(0)));
				files = parts.subList(1, parts.size());
			}
		}
		List<Map<String, String>> reply = new ArrayList<Map<String, String>>();
		Map<String, String> head = new LinkedHashMap<String, String>();
		reply.add(head);
		if (map == null)
		{
			head.put("p1", "0");
		}
		else
		{
			Request request = new Request(map, files);
			head.put("bh", request.get("bh"));
			head.put("f", request.get("f"));
			head.put("kk", request.get("kk"));
			head.put("ss", request.get("ss"));
			synchronized (store)
			{
				String status = dispatch(request, head, reply);
				if (status != null)
					head.put("p1", status);
			}
		}
		return Codec.transform(Codec.buildReply(reply));
	}

	/** The file uploaded under path, null when there is none. */
	byte[] download(String path)
	{
		synchronized (store)
		{
			return store.files.get(path);
		}
	}

	/**
	 * Runs the command; gives the header's p1, or null when the command set the header itself.
	 * Every command but registering and logging in needs j to be an account and su its token.
	 */
	private String dispatch(Request r, Map<String, String> head, List<Map<String, String>> rows)
	{
		String f = r.get("f");
		String kk = r.get("kk");
		String ss = r.get("ss");
		if (kk.equals("1") && f.equals("1") && ss.equals("1"))
			return register(r, head);
		if (kk.equals("1") && f.equals("1") && ss.equals("2"))
			return login(r, head);
		r.me = store.accounts.get(r.get("j"));
		if (r.me == null || !r.me.token.equals(r.get("su")))
			return "0";
		switch (kk)
		{
		case "1":
			return command(r, f, ss, head, rows);
		case "2":
			return profiles(r, ss, rows);
		case "3":
			return privateMessage(r, ss);
		case "4":
			return roomMessage(r, ss);
		case "5":
			return posts(r, ss, head, rows);
		default:
			return "0";
		}
	}

	/** Class 1: account, relations, rooms and clubs, searches. */
	private String command(Request r, String f, String ss, Map<String, String> head, List<Map<String, String>> rows)
	{
		boolean search = f.equals("15") || f.equals("18");
		switch (ss)
		{
		case "1":
			if (f.equals("2") || f.equals("3"))
				return rooms(r, f, rows);
			if (f.equals("9"))
				return users(r, r.me.friends, r.param(1), rows);
			if (f.equals("10"))
				return suggest(r);
			if (f.equals("13"))
				return users(r, r.me.listening, r.param(1), rows);
			if (f.equals("16"))
				return users(r, listed(r.me, "1"), r.param(1), rows);
			if (f.equals("19"))
				return users(r, r.me.following, r.param(1), rows);
			if (search)
				return search(r, r.param(2), null, null, rows);
			return "0";
		case "2":
			if (f.equals("10"))
				return report(r);
			if (f.equals("13"))
				return relate(r, r.me.listening, true);
			if (f.equals("16"))
				return putOnList(r);
			if (f.equals("19"))
				return relate(r, r.me.following, true);
			if (search)
				return search(r, r.param(2), r.param(3), null, rows);
			return members(r, rows);
		case "3":
			if (f.equals("1"))
				return modify(r);
			if (f.equals("11"))
				return rate(r);
			if (f.equals("13"))
				return relate(r, r.me.listening, false);
			if (f.equals("16"))
				return takeOffList(r);
			if (f.equals("19"))
				return relate(r, r.me.following, false);
			if (r.params.isEmpty())
				return unfriend(r);
			if (search)
				return search(r, r.param(2), r.param(3), null, rows);
			if (r.params.size() == 2)
				return refuse(r, f);
			if (r.params.size() == 4 && r.param(3).equals("1"))
				return bubble(r, f);
			return publish(r, f);
		case "4":
			if (f.equals("13"))
				return users(r, listeners(r.me), r.param(1), rows);
			if (f.equals("19"))
				return users(r, fans(r.me), r.param(1), rows);
			if (search)
				return search(r, r.param(2), r.param(3), null, rows);
			return roomInfo(r, rows);
		case "5":
			if (f.equals("1"))
				return uploadPhoto(r, head);
			if (f.equals("12"))
				return myPubRooms(r, rows);
			if (search)
				return search(r, r.param(4), null, new String[] { r.param(3), r.param(2) }, rows);
			return "0";
		case "6":
			if (f.equals("16"))
				return users(r, listed(r.me, "2"), r.param(1), rows);
			if (f.equals("18") && r.params.isEmpty())
				return findUser(r, rows);
			return refuse(r, f);
		case "7":
			return f.equals("15") ? review(r, true) : "0";
		case "8":
			if (f.equals("1"))
				return deletePhoto(r);
			if (f.equals("2"))
				return myClubs(r, rows);
			if (f.equals("15"))
				return review(r, false);
			if (f.equals("16"))
				return users(r, listedBy(r.me), r.param(1), rows);
			return "0";
		case "9":
			return apply(r, f);
		case "10":
			if (f.equals("1"))
				return locate(r);
			if (f.equals("2"))
				return applications(r, rows);
			return "0";
		case "11":
			return f.equals("1") ? avatarFromPhoto(r) : "0";
		case "12":
			return f.equals("2") ? saveClub(r) : "0";
		case "13":
			if (f.equals("1"))
				return uploadAvatar(r, head);
			if (f.equals("2"))
				return uploadLogo(r, head);
			return "0";
		case "14":
			if (f.equals("1"))
				return hide(r);
			if (f.equals("2"))
				return uploadClubPhoto(r, head);
			return "0";
		case "15":
			if (f.equals("1"))
				return issues(r, rows);
			return f.equals("2") ? deleteClubPhoto(r) : "0";
		case "16":
			return f.equals("1") ? articles(r, head, rows) : "0";
		default:
			return "0";
		}
	}

	// ---- account ----

	/** 1/1/1 [device, ...]: a new account with the password "123456"; p2 its id, p3 its token. */
	private String register(Request r, Map<String, String> head)
	{
		byte[] bytes = new byte[8];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b & 0xff));
		Store.Account account = new Store.Account(store.newAccountId(), "123456", token.toString(), r.param(1));
		account.profile.put("p1", account.id);
		store.accounts.put(account.id, account);
		head.put("p2", account.id);
		head.put("p3", account.token);
		return "1";
	}

	/**
	 * 1/1/2 ["2", account, password, "0", app version, ...]: p2 the account, p3 the download path of
	 * the latest release ("0" when there is none), p4 its token; p1 "2" (upgrade offered) when the
	 * app's version is below the release's, else "1".
	 */
	private String login(Request r, Map<String, String> head)
	{
		Store.Account account = store.accounts.get(r.param(2));
		if (account == null || !account.password.equals(r.param(3)))
			return "0";
		head.put("p2", account.id);
		head.put("p3", store.release == null ? "0" : store.release[1]);
		head.put("p4", account.token);
		return store.release != null && number(r.param(5), 0) < number(store.release[0], 0) ? "2" : "1";
	}

	/**
	 * 1/1/3 [field code, value, old password]: code 18 changes the password when the old one
	 * matches; the others set their profile key, and sex and age set flag bits 8 and 2 of p28.
	 */
	private String modify(Request r)
	{
		String code = r.param(1);
		if (code.equals("18"))
		{
			if (!r.me.password.equals(r.param(3)))
				return "0";
			r.me.password = r.param(2);
			return "1";
		}
		String key = FIELD_KEYS.get(code);
		if (key == null)
			return "0";
		r.me.profile.put(key, r.param(2));
		int bits = code.equals("2") ? 8 : code.equals("3") ? 2 : 0;
		if (bits != 0)
			r.me.profile.put("p28", String.valueOf(number(r.me.profile.get("p28"), 0) | bits));
		return "1";
	}

	/** 1/1/14 ["1" hidden or "2" seen]: p34; hidden users are left out of searches. */
	private String hide(Request r)
	{
		r.me.profile.put("p34", r.param(1));
		return "1";
	}

	/** 1/1/10 [province, city, district, feature, 0, 0, longitude, latitude, area code]. */
	private String locate(Request r)
	{
		r.me.province = r.param(1);
		r.me.city = r.param(2);
		r.me.district = r.param(3);
		r.me.areaSn = r.param(9);
		if (!r.param(7).equals("0") && !r.param(8).equals("0"))
		{
			r.me.profile.put("p24", r.param(7));
			r.me.profile.put("p23", r.param(8));
		}
		return "1";
	}

	/** 1/1/5 [user id, file name] + file: an album photo; p1 its thumbnail path, p2 its full path. */
	private String uploadPhoto(Request r, Map<String, String> head)
	{
		byte[] file = r.file();
		if (file == null)
			return null;
		String name = safe(r.param(2));
		String[] photo = { "photo/b/" + name, "photo/s/" + name };
		store.files.put(photo[0], file);
		store.files.put(photo[1], file);
		r.me.photos.add(photo);
		r.me.profile.put("p26", album(r.me.photos));
		head.put("p1", photo[1]);
		head.put("p2", photo[0]);
		return null;
	}

	/** 1/1/8 [file name]: takes the photo out of the album. */
	private String deletePhoto(Request r)
	{
		String[] photo = findPhoto(r.me.photos, r.param(1));
		if (photo == null)
			return "0";
		r.me.photos.remove(photo);
		r.me.profile.put("p26", album(r.me.photos));
		return "1";
	}

	/** 1/1/11 [file name]: the album photo becomes the avatar (p25, p33). */
	private String avatarFromPhoto(Request r)
	{
		String[] photo = findPhoto(r.me.photos, r.param(1));
		if (photo == null)
			return "0";
		r.me.profile.put("p25", photo[1]);
		r.me.profile.put("p33", photo[0] + "|" + photo[1] + "|" + photo[1]);
		return "1";
	}

	/** 1/1/13 [file name] + file: the avatar; p1 (and p33) its paths "big|mid|small". */
	private String uploadAvatar(Request r, Map<String, String> head)
	{
		byte[] file = r.file();
		if (file == null)
			return null;
		String name = safe(r.param(1));
		String paths = "icon/b/" + name + "|icon/m/" + name + "|icon/s/" + name;
		for (String path : paths.split("\\|"))
			store.files.put(path, file);
		r.me.profile.put("p33", paths);
		head.put("p1", paths);
		return null;
	}

	// ---- people ----

	/** 1/2/1 [user id]: that user's row; 1/2/3 [user ids]: one row per known user. */
	private String profiles(Request r, String ss, List<Map<String, String>> rows)
	{
		if (ss.equals("1"))
		{
			Store.Account user = store.accounts.get(r.param(1));
			if (user == null)
				return "0";
			rows.add(userRow(r.me, user));
			return "1";
		}
		if (ss.equals("3"))
		{
			for (String id : r.params)
			{
				Store.Account user = store.accounts.get(id);
				if (user != null)
					rows.add(userRow(r.me, user));
			}
			return "1";
		}
		return "0";
	}

	/** 18/1/6, m the id: that user's row. */
	private String findUser(Request r, List<Map<String, String>> rows)
	{
		Store.Account user = store.accounts.get(r.get("m"));
		if (user == null)
			return "0";
		rows.add(userRow(r.me, user));
		return "1";
	}

	/**
	 * 15 or 18 /1/1..5: the users not hidden, of sex ("1" any, "2" female, "3" male), within the
	 * area code prefix when given, and nearest to point {latitude, longitude} first when given
	 * (then only users with a position).
	 */
	private String search(Request r, String sex, String area, String[] point, List<Map<String, String>> rows)
	{
		List<Store.Account> found = new ArrayList<Store.Account>();
		for (Store.Account user : store.accounts.values())
		{
			if (user == r.me || "1".equals(user.profile.get("p34")))
				continue;
			if (!sexMatches(user.profile.get("p4"), sex))
				continue;
			if (area != null && !inArea(user.areaSn, area))
				continue;
			if (point != null && position(user.profile.get("p23"), user.profile.get("p24")) == null)
				continue;
			found.add(user);
		}
		if (point != null)
		{
			final double[] from = position(point[0], point[1]);
			if (from != null)
			{
				Collections.sort(found, Comparator.comparingDouble(
						user -> distance(from, position(user.profile.get("p23"), user.profile.get("p24")))));
			}
		}
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Store.Account user : found)
			all.add(userRow(r.me, user));
		return page(rows, all, r.param(1));
	}

	/** 13/1/2 and 19/1/2, m the target: listen to or follow; /1/3 stop. */
	private String relate(Request r, Set<String> set, boolean add)
	{
		Store.Account target = store.accounts.get(r.get("m"));
		if (target == null || target == r.me)
			return "0";
		if (add)
			set.add(target.id);
		else
			set.remove(target.id);
		return "1";
	}

	/** cfg/1/3 with no parameters, m the friend: the two are no longer friends. */
	private String unfriend(Request r)
	{
		Store.Account target = store.accounts.get(r.get("m"));
		if (target == null)
			return "0";
		r.me.friends.remove(target.id);
		target.friends.remove(r.me.id);
		return "1";
	}

	/**
	 * 16/1/2 [list type, "1" black, "2" not a friend], m the target: puts the target on the list
	 * and tells the target (push f 16 ss 2, p1 the type). A black list keeps the sender's messages
	 * and friend requests from the target.
	 */
	private String putOnList(Request r)
	{
		Store.Account target = store.accounts.get(r.get("m"));
		if (target == null)
			return "0";
		String type = r.params.isEmpty() ? "1" : r.param(1);
		r.me.lists.put(target.id, type);
		Map<String, String> push = notice(r, "16", "2", target.id);
		push.put("p1", type);
		hub.push(target.id, push);
		return "1";
	}

	/** 16/1/3 [list type, or none for any], m the target: takes the target off (push f 16 ss 3). */
	private String takeOffList(Request r)
	{
		Store.Account target = store.accounts.get(r.get("m"));
		if (target == null)
			return "0";
		String type = r.me.lists.get(target.id);
		if (type != null && (r.params.isEmpty() || type.equals(r.param(1))))
		{
			r.me.lists.remove(target.id);
			hub.push(target.id, notice(r, "16", "3", target.id));
		}
		return "1";
	}

	/** 11/1/3 ["1" likes, "2" does not], m the target. */
	private String rate(Request r)
	{
		Store.Account target = store.accounts.get(r.get("m"));
		if (target == null || target == r.me)
			return "0";
		r.me.ratings.put(target.id, r.param(1));
		return "1";
	}

	/** 10/1/2 [reason], m the reported user. */
	private String report(Request r)
	{
		store.reports.add(new String[] { r.me.id, r.get("m"), r.param(1), now() });
		return "1";
	}

	/** 10/1/1 [text]. */
	private String suggest(Request r)
	{
		store.suggestions.add(new String[] { r.me.id, r.param(1), now() });
		return "1";
	}

	// ---- magazine ----

	/** 1/1/15 [kind "1" or "2"]: the issues of that magazine (p1 issue id, p2 number, p3 title, p4 articles). */
	private String issues(Request r, List<Map<String, String>> rows)
	{
		for (String[] issue : store.issues)
		{
			if (!issue[0].equals(r.param(1)))
				continue;
			int count = 0;
			for (String[] article : store.articles)
				if (article[0].equals(issue[1]))
					count++;
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("p1", issue[1]);
			row.put("p2", issue[2]);
			row.put("p3", issue[3]);
			row.put("p4", String.valueOf(count));
			rows.add(row);
		}
		return "1";
	}

	/**
	 * 1/1/16 [issue id]: the header's h is the issue; rows p1 title, p2 text, p3 images
	 * "big|mid|small,..." (one stored file serves all three sizes).
	 */
	private String articles(Request r, Map<String, String> head, List<Map<String, String>> rows)
	{
		head.put("h", r.param(1));
		for (String[] article : store.articles)
		{
			if (!article[0].equals(r.param(1)))
				continue;
			List<String> images = new ArrayList<String>();
			for (String path : article[3].split(","))
				if (!path.isEmpty())
					images.add(path + "|" + path + "|" + path);
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("p1", article[1]);
			row.put("p2", article[2]);
			row.put("p3", String.join(",", images));
			rows.add(row);
		}
		return "1";
	}

	// ---- messages ----

	/**
	 * cfg/3/1 [text] or /3/2, /3/3 [file name] + voice or picture, m the receiver: pushed to the
	 * receiver (p1 the text or the file's download path, p2 the message id, p3 the time), unless
	 * the receiver has the sender on the black list. 9/3/4: a friend request, 9/3/5 ["1"]: the
	 * answer to one (the two become friends; push ss 5 to the one who asked).
	 */
	private String privateMessage(Request r, String ss)
	{
		Store.Account target = store.accounts.get(r.get("m"));
		if (target == null || "1".equals(target.lists.get(r.me.id)))
			return "0";
		switch (ss)
		{
		case "1":
		case "2":
		case "3":
			String id = store.newMessageId();
			String text = content(r, ss, id);
			if (text == null)
				return "0";
			hub.push(target.id, message(r, "3", ss, text, id));
			return "1";
		case "4":
			target.requestsFrom.add(r.me.id);
			hub.push(target.id, message(r, "3", ss, null, store.newMessageId()));
			return "1";
		case "5":
			if (!r.param(1).equals("1") || !r.me.requestsFrom.remove(target.id))
				return "0";
			target.requestsFrom.remove(r.me.id);
			r.me.friends.add(target.id);
			target.friends.add(r.me.id);
			hub.push(target.id, message(r, "3", ss, null, store.newMessageId()));
			return "1";
		default:
			return "0";
		}
	}

	/**
	 * cfg/4/1..3 like private messages, h the room: the sender joins the room, and the message is
	 * pushed to its other members (and owner) who neither refuse the room nor black-listed the
	 * sender.
	 */
	private String roomMessage(Request r, String ss)
	{
		if (!ss.equals("1") && !ss.equals("2") && !ss.equals("3") || r.get("h").equals("0"))
			return "0";
		Store.Group group = store.group(r.get("h"), r.get("f"));
		String id = store.newMessageId();
		String text = content(r, ss, id);
		if (text == null)
			return "0";
		if (!group.members.containsKey(r.me.id))
			group.members.put(r.me.id, null);
		group.refused.remove(r.me.id);
		Set<String> to = new LinkedHashSet<String>(group.members.keySet());
		to.add(group.owner);
		for (String user : to)
		{
			Store.Account member = store.accounts.get(user);
			if (member == null || member == r.me || group.refused.contains(user)
					|| "1".equals(member.lists.get(r.me.id)))
				continue;
			hub.push(user, message(r, "4", ss, text, id));
		}
		return "1";
	}

	/** The text of a message, or for voice and pictures the download path of the stored file. */
	private String content(Request r, String ss, String id)
	{
		if (ss.equals("1"))
			return r.param(1);
		byte[] file = r.file();
		if (file == null)
			return null;
		String path = "chat/" + id + "_" + safe(r.param(1));
		store.files.put(path, file);
		return path;
	}

	/** A push of the sender's message: f, kk, ss, h, j, m, p1 (when given), p2 id, p3 time, q1.. */
	private Map<String, String> message(Request r, String kk, String ss, String text, String id)
	{
		Map<String, String> push = new LinkedHashMap<String, String>();
		push.put("f", r.get("f"));
		push.put("kk", kk);
		push.put("ss", ss);
		push.put("h", r.get("h"));
		push.put("j", r.me.id);
		push.put("m", r.get("m"));
		if (text != null)
			push.put("p1", text);
		push.put("p2", id);
		push.put("p3", now());
		for (int i = 0; i < r.card.size(); i++)
			push.put("q" + (i + 1), r.card.get(i));
		return push;
	}

	/** A system push (kk 5) of module f from the sender to the account to. */
	private Map<String, String> notice(Request r, String f, String ss, String to)
	{
		Map<String, String> push = new LinkedHashMap<String, String>();
		push.put("f", f);
		push.put("kk", "5");
		push.put("ss", ss);
		push.put("j", r.me.id);
		push.put("m", to);
		push.put("p2", store.newMessageId());
		push.put("p3", now());
		return push;
	}

	// ---- rooms and clubs ----

	/** 2 or 3 /1/1 [area code, page]: the clubs (2) or bubble rooms (3) of the area; header f. */
	private String rooms(Request r, String kind, List<Map<String, String>> rows)
	{
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Store.Group group : store.groups.values())
		{
			if (group.kind.equals(kind) && inArea(group.record.get("p9"), r.param(1)))
				all.add(new LinkedHashMap<String, String>(group.record));
		}
		return page(rows, all, r.param(2));
	}

	/** cfg/1/4 [room id]: the room's record. */
	private String roomInfo(Request r, List<Map<String, String>> rows)
	{
		Store.Group group = store.groups.get(r.param(1));
		if (group == null)
			return "0";
		rows.add(new LinkedHashMap<String, String>(group.record));
		return "1";
	}

	/** cfg/1/2 [room id, page]: the members' rows, with their bubble as p21 and its date as p22. */
	private String members(Request r, List<Map<String, String>> rows)
	{
		Store.Group group = store.groups.get(r.param(1));
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		if (group != null)
		{
			for (Map.Entry<String, String[]> member : group.members.entrySet())
			{
				Store.Account user = store.accounts.get(member.getKey());
				if (user == null)
					continue;
				Map<String, String> row = userRow(r.me, user);
				if (member.getValue() != null)
				{
					row.put("p21", member.getValue()[0]);
					row.put("p22", member.getValue()[1]);
				}
				all.add(row);
			}
		}
		return page(rows, all, r.param(2));
	}

	/** cfg/1/3 [text, ?, "1", room id]: the sender bubbles in the room and so joins it. */
	private String bubble(Request r, String kind)
	{
		Store.Group group = store.group(r.param(4), kind);
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		group.members.put(r.me.id, new String[] { r.param(1), date });
		group.refused.remove(r.me.id);
		return "1";
	}

	/** cfg/1/3 or /1/6 [room id, "2"]: the sender refuses the room's messages (other values undo it). */
	private String refuse(Request r, String kind)
	{
		Store.Group group = store.group(r.param(1), kind);
		if (r.param(2).equals("2"))
		{
			group.refused.add(r.me.id);
			group.members.remove(r.me.id);
		}
		else
		{
			group.refused.remove(r.me.id);
		}
		return "1";
	}

	/** 2 or 3 /1/3 [owner id, owner name, n, venue ids...]: publishes to the venues. */
	private String publish(Request r, String kind)
	{
		int count = number(r.param(3), 0);
		if (count <= 0 || r.params.size() != 3 + count)
			return "0";
		for (int i = 0; i < count; i++)
			store.publications.add(new String[] { r.me.id, kind, r.param(4 + i), r.param(1), r.param(2), now() });
		return "1";
	}

	/** 12/1/5 [page]: the pub rooms the sender is a member of. */
	private String myPubRooms(Request r, List<Map<String, String>> rows)
	{
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Store.Group group : store.groups.values())
		{
			if (group.kind.equals("12") && group.members.containsKey(r.me.id))
				all.add(new LinkedHashMap<String, String>(group.record));
		}
		return page(rows, all, r.param(1));
	}

	/** 2/1/8 [page]: the clubs the sender owns. */
	private String myClubs(Request r, List<Map<String, String>> rows)
	{
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Store.Group group : store.groups.values())
		{
			if (group.owner.equals(r.me.id))
				all.add(new LinkedHashMap<String, String>(group.record));
		}
		return page(rows, all, r.param(1));
	}

	/**
	 * 2 or 3 /1/9 [name, phone, longitude, latitude, address, area code, icon name] + icon: a
	 * club application of that kind.
	 */
	private String apply(Request r, String kind)
	{
		byte[] file = r.file();
		if (file == null || r.params.size() < 7)
			return "0";
		Store.Application application = new Store.Application(store.newNumber(), kind, r.me.id);
		for (int i = 1; i <= 7; i++)
			application.row.put("p" + i, r.param(i));
		String path = "club/s/" + safe(r.param(7));
		store.files.put(path, file);
		application.row.put("p8", path);
		application.row.put("p9", application.id);
		application.row.put("p10", r.me.id);
		store.applications.put(application.id, application);
		return "1";
	}

	/** 2/1/10 [page]: the pending applications (p9 the application id, p10 the applicant). */
	private String applications(Request r, List<Map<String, String>> rows)
	{
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Store.Application application : store.applications.values())
		{
			if (application.status.equals("0"))
				all.add(new LinkedHashMap<String, String>(application.row));
		}
		return page(rows, all, r.param(1));
	}

	/**
	 * 15/1/7 [application id]: approves it; the applicant owns the new club and is told (push f 15
	 * ss 7, p1 the club id). 15/1/8 [application id, reason]: rejects it (push f 15 ss 8, p1 the
	 * application id, p4 the reason).
	 */
	private String review(Request r, boolean approve)
	{
		Store.Application application = store.applications.get(r.param(1));
		if (application == null || !application.status.equals("0"))
			return "0";
		Map<String, String> push;
		if (approve)
		{
			Store.Group club = new Store.Group(store.newNumber(), application.kind);
			Map<String, String> row = application.row;
			club.record.put("p1", row.get("p8"));
			club.record.put("p2", row.get("p1"));
			club.record.put("p3", row.get("p3"));
			club.record.put("p4", row.get("p4"));
			club.record.put("p5", row.get("p5"));
			club.record.put("p7", row.get("p2"));
			club.record.put("p9", row.get("p6"));
			club.owner = application.applicant;
			club.members.put(application.applicant, null);
			store.groups.put(club.id, club);
			application.status = "7";
			push = notice(r, "15", "7", application.applicant);
			push.put("p1", club.id);
		}
		else
		{
			application.status = "8";
			push = notice(r, "15", "8", application.applicant);
			push.put("p1", application.id);
			push.put("p4", r.param(2));
		}
		hub.push(application.applicant, push);
		return "1";
	}

	/**
	 * 2/1/12, m the club: the owner's edit, sent under keys p1 name, p2 phone, p5 address, p7
	 * event, p8 validity (club keys p2, p7, p5, p10, p11).
	 */
	private String saveClub(Request r)
	{
		Store.Group club = ownedClub(r);
		if (club == null)
			return "0";
		String[][] keys = { { "p1", "p2" }, { "p2", "p7" }, { "p5", "p5" }, { "p7", "p10" }, { "p8", "p11" } };
		for (String[] key : keys)
		{
			if (r.map.containsKey(key[0]))
				club.record.put(key[1], r.map.get(key[0]));
		}
		return "1";
	}

	/** 2/1/13 [file name] + logo, m the club: p1 the logo's path. */
	private String uploadLogo(Request r, Map<String, String> head)
	{
		Store.Group club = ownedClub(r);
		byte[] file = r.file();
		if (club == null || file == null)
			return null;
		String path = "club/s/" + safe(r.param(1));
		store.files.put(path, file);
		club.record.put("p1", path);
		head.put("p1", path);
		return null;
	}

	/** 2/1/14 [file name] + photo, m the club: p1 its thumbnail path, p2 its full path. */
	private String uploadClubPhoto(Request r, Map<String, String> head)
	{
		Store.Group club = ownedClub(r);
		byte[] file = r.file();
		if (club == null || file == null)
			return null;
		String name = safe(r.param(1));
		String[] photo = { "club/b/" + name, "club/s/" + name };
		store.files.put(photo[0], file);
		store.files.put(photo[1], file);
		club.photos.add(photo);
		club.record.put("p8", album(club.photos));
		head.put("p1", photo[1]);
		head.put("p2", photo[0]);
		return null;
	}

	/** 2/1/15 [file name], m the club: takes the photo out. */
	private String deleteClubPhoto(Request r)
	{
		Store.Group club = ownedClub(r);
		String[] photo = club == null ? null : findPhoto(club.photos, r.param(1));
		if (photo == null)
			return "0";
		club.photos.remove(photo);
		club.record.put("p8", album(club.photos));
		return "1";
	}

	/** The club m when the sender owns it. */
	private Store.Group ownedClub(Request r)
	{
		Store.Group club = store.groups.get(r.get("m"));
		return club != null && club.owner.equals(r.me.id) ? club : null;
	}

	// ---- posts ----

	/**
	 * Class 5: cfg/5/1 a post; 19/5/3 [page] the posts of m; 9/5/5 a receipt; 14/5/6 [page, sex,
	 * longitude, latitude, ...] posts nearest first; 14/5/7..10 [page, sex, (area code), ...] posts
	 * of all areas (7) or of the province, city or district; 19/5/12 and 19/5/15 [page, ...] the
	 * posts of the users the sender follows, and of the users who follow the sender.
	 */
	private String posts(Request r, String ss, Map<String, String> head, List<Map<String, String>> rows)
	{
		List<Store.Post> found = new ArrayList<Store.Post>();
		List<Store.Post> newest = new ArrayList<Store.Post>(store.posts.values());
		Collections.reverse(newest);
		switch (ss)
		{
		case "1":
			return post(r, head);
		case "3":
			for (Store.Post post : newest)
			{
				if (post.author.equals(r.get("m")))
					found.add(post);
			}
			break;
		case "5":
			return "1";
		case "6":
			final double[] from = position(r.param(4), r.param(3));
			for (Store.Post post : newest)
			{
				if (sexMatches(post.sex, r.param(2)) && position(post.lat, post.lon) != null)
					found.add(post);
			}
			if (from != null)
				Collections.sort(found, Comparator.comparingDouble(post -> distance(from, position(post.lat, post.lon))));
			break;
		case "7":
		case "8":
		case "9":
		case "10":
			for (Store.Post post : newest)
			{
				if (sexMatches(post.sex, r.param(2)) && (ss.equals("7") || inArea(post.areaSn, r.param(3))))
					found.add(post);
			}
			break;
		case "12":
		case "15":
			Collection<String> authors = ss.equals("12") ? r.me.following : fans(r.me);
			for (Store.Post post : newest)
			{
				if (authors.contains(post.author))
					found.add(post);
			}
			break;
		default:
			return "0";
		}
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Store.Post post : found)
			all.add(postRow(post));
		return page(rows, all, r.param(1));
	}

	/**
	 * cfg/5/1 ["0", text, 14 image names or "0", 14 part names, flags, tag, longitude, latitude,
	 * area code, sex, post id or "0"] + the images in order: a new post, or more images for the
	 * sender's post of that id; p1 the post id, p2 the images' "big|mid|small" paths joined by ","
	 * (empty for none).
	 */
	private String post(Request r, Map<String, String> head)
	{
		Store.Post post;
		if (!r.param(37).equals("0"))
		{
			post = store.posts.get(r.param(37));
			if (post == null || !post.author.equals(r.me.id))
				return "0";
		}
		else
		{
			post = new Store.Post(store.newNumber(), r.me.id, r.param(2), now(), r.param(31), r.param(32), r.param(33),
					r.param(34), r.param(35), r.param(36));
			store.posts.put(post.id, post);
		}
		List<String> added = new ArrayList<String>();
		int next = 0;
		for (int i = 3; i <= 16; i++)
		{
			if (r.param(i).equals("0"))
				continue;
			byte[] file = next < r.files.size() ? r.files.get(next) : null;
			next++;
			if (file == null || file.length == 0)
				continue;
			String name = post.id + "_" + (post.images.size() + 1) + "_" + safe(r.param(i));
			String paths = "wb/b/" + name + "|wb/m/" + name + "|wb/s/" + name;
			for (String path : paths.split("\\|"))
				store.files.put(path, file);
			post.images.add(paths);
			added.add(paths);
		}
		head.put("p1", post.id);
		head.put("p2", String.join(",", added));
		return null;
	}

	private static Map<String, String> postRow(Store.Post post)
	{
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("p1", post.author);
		row.put("p3", post.text);
		row.put("p4", post.images.isEmpty() ? "0" : String.join(",", post.images));
		row.put("p5", post.time);
		row.put("p6", post.id);
		row.put("p7", post.flags);
		row.put("p8", post.tag);
		return row;
	}

	// ---- helpers ----

	/** The profile of user as the viewer sees it: with p30, p31 and p32. */
	private Map<String, String> userRow(Store.Account viewer, Store.Account user)
	{
		Map<String, String> row = new LinkedHashMap<String, String>(user.profile);
		String theirs = user.ratings.get(viewer.id);
		String mine = viewer.ratings.get(user.id);
		int likes = 0;
		for (Store.Account other : store.accounts.values())
		{
			if ("1".equals(other.ratings.get(user.id)))
				likes++;
		}
		row.put("p30", theirs == null ? "0" : theirs);
		row.put("p31", mine == null ? "0" : mine);
		row.put("p32", String.valueOf(likes));
		return row;
	}

	private String users(Request r, Collection<String> ids, String page, List<Map<String, String>> rows)
	{
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (String id : ids)
		{
			Store.Account user = store.accounts.get(id);
			if (user != null)
				all.add(userRow(r.me, user));
		}
		return page(rows, all, page);
	}

	/** The accounts that account put on list type. */
	private static Set<String> listed(Store.Account account, String type)
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (Map.Entry<String, String> entry : account.lists.entrySet())
		{
			if (entry.getValue().equals(type))
				ids.add(entry.getKey());
		}
		return ids;
	}

	/** The accounts that put account on a list. */
	private Set<String> listedBy(Store.Account account)
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Account other : store.accounts.values())
		{
			if (other.lists.containsKey(account.id))
				ids.add(other.id);
		}
		return ids;
	}

	/** The accounts listening to account. */
	private Set<String> listeners(Store.Account account)
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Account other : store.accounts.values())
		{
			if (other.listening.contains(account.id))
				ids.add(other.id);
		}
		return ids;
	}

	/** The accounts following account. */
	private Set<String> fans(Store.Account account)
	{
		Set<String> ids = new LinkedHashSet<String>();
		for (Store.Account other : store.accounts.values())
		{
			if (other.following.contains(account.id))
				ids.add(other.id);
		}
		return ids;
	}

	/** Adds page number page (from 1) of all to rows. */
	private static String page(List<Map<String, String>> rows, List<Map<String, String>> all, String page)
	{
		int from = (Math.max(number(page, 1), 1) - 1) * PAGE;
		for (int i = from; i < all.size() && i < from + PAGE; i++)
			rows.add(all.get(i));
		return "1";
	}

	/** "full|thumb,..." of photos. */
	private static String album(List<String[]> photos)
	{
		StringBuilder sb = new StringBuilder();
		for (String[] photo : photos)
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(photo[0]).append('|').append(photo[1]);
		}
		return sb.toString();
	}

	/** The photo whose thumbnail path ends with the file name. */
	private static String[] findPhoto(List<String[]> photos, String name)
	{
		for (String[] photo : photos)
		{
			if (photo[1].substring(photo[1].lastIndexOf('/') + 1).equals(name))
				return photo;
		}
		return null;
	}

	/** Sex filter "1" any, "2" female, "3" male, against "女性"/"男性" or "1"/"2" of posts. */
	private static boolean sexMatches(String sex, String filter)
	{
		if (filter.equals("2"))
			return sex != null && (sex.startsWith("女") || sex.equals("1"));
		if (filter.equals("3"))
			return sex != null && (sex.startsWith("男") || sex.equals("2"));
		return true;
	}

	/**
	 * Area codes nest by prefix (province 2, city 4, district 6 digits); "0" is any area, and a
	 * city's code with "01" appended, the pickers' code when no district is chosen, the whole city.
	 */
	private static boolean inArea(String code, String area)
	{
		if (area.equals("0") || area.length() == 0)
			return true;
		if (area.length() == 6 && area.endsWith("01"))
			area = area.substring(0, 4);
		return code != null && code.startsWith(area);
	}

	/** {latitude, longitude} in degrees, or null. */
	private static double[] position(String lat, String lon)
	{
		try
		{
			double[] point = { Double.parseDouble(lat), Double.parseDouble(lon) };
			return point[0] == 0 && point[1] == 0 ? null : point;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Metres between two {latitude, longitude} points. */
	private static double distance(double[] a, double[] b)
	{
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static int number(String text, int otherwise)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (Exception e)
		{
			return otherwise;
		}
	}

	/** A file name that is one path segment of letters, digits, '.', '_' and '-'. */
	private static String safe(String name)
	{
		String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
		return safe.length() == 0 ? "file" : safe;
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
