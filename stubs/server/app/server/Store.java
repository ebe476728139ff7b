// Stand-in for the app's server (not in this repository): what it keeps, in memory only.
package app.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Everything the server knows, all of it learnt from requests: accounts with their profiles,
 * photos, relations and positions; rooms (clubs, bubble rooms and pub rooms) with their members;
 * club applications; posts; uploaded files; reports, suggestions and venue publications. Only the
 * magazine and the app's release, which no request brings, are read from data files at start (see
 * load). Callers lock the store itself around each request.
 */
final class Store
{
	/** An account: its secrets, its profile map (p1..pN) and what it did to other accounts. */
	static final class Account
	{
		final String id;
		String password;
		final String token;
		final String device;
		final Map<String, String> profile = new LinkedHashMap<String, String>();
		/** Album photos as {full path, thumbnail path}. */
		final List<String[]> photos = new ArrayList<String[]>();
		/** Region code of the last reported position ("0" until one is reported). */
		String areaSn = "0";
		String province = "0";
		String city = "0";
		String district = "0";
		final Set<String> friends = new LinkedHashSet<String>();
		/** Accounts whose friend request waits for this account. */
		final Set<String> requestsFrom = new LinkedHashSet<String>();
		/** Accounts this account listens to (module 13). */
		final Set<String> listening = new LinkedHashSet<String>();
		/** Accounts this account follows (module 19). */
		final Set<String> following = new LinkedHashSet<String>();
		/** List type ("1" black, "2" not a friend) of each account this account put on a list. */
		final Map<String, String> lists = new LinkedHashMap<String, String>();
		/** Feeling ("1" likes, "2" does not) this account gave each rated account. */
		final Map<String, String> ratings = new HashMap<String, String>();

		Account(String id, String password, String token, String device)
		{
			this.id = id;
			this.password = password;
			this.token = token;
			this.device = device;
		}
	}

	/** A room: a club or bubble room (kind 2 or 3), or a pub room (kind 12, id = area code). */
	static final class Group
	{
		final String id;
		final String kind;
		/** Club keys: p1 logo, p2 name, p3/p4 position, p5 address, p6 id, p7 phone, p8 photos, p9 area. */
		final Map<String, String> record = new LinkedHashMap<String, String>();
		/** Album photos as {full path, thumbnail path}. */
		final List<String[]> photos = new ArrayList<String[]>();
		String owner = "0";
		/** Members with their bubble {text, date}, or null before they bubbled. */
		final Map<String, String[]> members = new LinkedHashMap<String, String[]>();
		/** Members who refuse the room's messages. */
		final Set<String> refused = new LinkedHashSet<String>();

		Group(String id, String kind)
		{
			this.id = id;
			this.kind = kind;
			record.put("p6", id);
		}
	}

	/** A club application: "0" pending, "7" approved, "8" rejected. */
	static final class Application
	{
		final String id;
		final String kind;
		final String applicant;
		String status = "0";
		/** p1 name, p2 phone, p3/p4 position, p5 address, p6 area, p7 icon name, p8 icon path. */
		final Map<String, String> row = new LinkedHashMap<String, String>();

		Application(String id, String kind, String applicant)
		{
			this.id = id;
			this.kind = kind;
			this.applicant = applicant;
		}
	}

	/** A post with its images as "big|mid|small" paths. */
	static final class Post
	{
		final String id;
		final String author;
		final String text;
		final String time;
		final String flags;
		final String tag;
		final String lon;
		final String lat;
		final String areaSn;
		/** "1" female, "2" male. */
		final String sex;
		final List<String> images = new ArrayList<String>();

		Post(String id, String author, String text, String time, String flags, String tag, String lon,
				String lat, String areaSn, String sex)
		{
			this.id = id;
			this.author = author;
			this.text = text;
			this.time = time;
			this.flags = flags;
			this.tag = tag;
			this.lon = lon;
			this.lat = lat;
			this.areaSn = areaSn;
			this.sex = sex;
		}
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Application> applications = new LinkedHashMap<String, Application>();
	final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	/** Uploaded files by the path they are downloaded with on port 8077. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	// The pictures of the emoji names e001.png .. e008.png in the app's assets/bq.bin: missing
	// art, one solid square of its own colour each, downloaded like any other picture.
	{
		for (int i = 1; i <= 8; i++)
		{
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 24,
					java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics graphics = image.getGraphics();
			graphics.setColor(java.awt.Color.getHSBColor(i / 8f, 1f, 1f));
			graphics.fillRect(0, 0, 24, 24);
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			try
			{
				javax.imageio.ImageIO.write(image, "png", png);
			}
			catch (java.io.IOException e)
			{
			}
			files.put(String.format("e%03d.png", i), png.toByteArray());
		}
	}
	/** {reporter, reported, reason, time}. */
	final List<String[]> reports = new ArrayList<String[]>();
	/** {sender, text, time}. */
	final List<String[]> suggestions = new ArrayList<String[]>();
	/** {sender, kind, venue id, owner id, owner name, time}. */
	final List<String[]> publications = new ArrayList<String[]>();
	/** Magazine issues {kind, issue id, issue number, title}, from the data file at start. */
	final List<String[]> issues = new ArrayList<String[]>();
	/** Magazine articles {issue id, title, text, image paths}, from the data file at start. */
	final List<String[]> articles = new ArrayList<String[]>();
	/** The app's latest release {version, download path}, from the data file at start; or null. */
	String[] release;

	private long nextAccount = 10001;
	private long nextNumber = 800000001;
	private long nextMessage = System.currentTimeMillis();

	/** A new account id ("DD number"). */
	String newAccountId()
	{
		return String.valueOf(nextAccount++);
	}

	/** A new id for a club, an application or a post. */
	String newNumber()
	{
		return String.valueOf(nextNumber++);
	}

	/** A new push message id, larger than all before, also across restarts. */
	String newMessageId()
	{
		nextMessage = Math.max(nextMessage + 1, System.currentTimeMillis());
		return String.valueOf(nextMessage);
	}

	/**
	 * Reads what no request brings, from dir (stubs/server/data): the files under files/ (served on
	 * 8077 by their path below it), the magazine's issues and articles (magazine.txt) and the
	 * latest release of the app (release.txt). Lines are fields split by '|'; '#' starts a comment.
	 */
	void load(Path dir) throws IOException
	{
		Path root = dir.resolve("files");
		if (Files.isDirectory(root))
		{
			try (Stream<Path> paths = Files.walk(root))
			{
				for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
					files.put(root.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
			}
		}
		for (String[] line : lines(dir.resolve("magazine.txt")))
		{
			if (line[0].equals("issue") && line.length == 5)
				issues.add(new String[] { line[1], line[2], line[3], line[4] });
			if (line[0].equals("article") && line.length == 5)
				articles.add(new String[] { line[1], line[2], line[3], line[4] });
		}
		for (String[] line : lines(dir.resolve("release.txt")))
			if (line.length == 2)
				release = line;
	}

	private static List<String[]> lines(Path file) throws IOException
	{
		List<String[]> lines = new ArrayList<String[]>();
		if (Files.isRegularFile(file))
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
				if (!line.isBlank() && !line.startsWith("#"))
					lines.add(line.split("\\|", -1));
		return lines;
	}

	/** The room of id, made with kind when it is not known yet. */
	Group group(String id, String kind)
	{
		Group group = groups.get(id);
		if (group == null)
		{
			group = new Group(id, kind);
			groups.put(id, group);
		}
		return group;
	}
}
