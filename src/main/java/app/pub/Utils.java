/*
 * Static helpers that the screens and the request path share. Requests are built as XML text by
 * startRequest plus buildRequest or buildFieldPacket, with every value escaped by appendElement.
 * Uploads go out as length-prefixed byte parts, built by appendPart and readBytes. Serialized
 * objects and age checks use files under ServiceProxy.configValue, and the bitmap helpers read
 * from ServiceProxy.imageDir through ImageCache. Failures are nearly always absorbed: file and
 * image helpers return null, "0", -1 or do nothing instead of throwing.
 */
package app.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.telephony.SmsManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: request text, upload bodies, ids and times, files under the data folder
 * (ServiceProxy.configValue), bitmaps of the image folder (ServiceProxy.imageDir), distances.
 */
public final class Utils
{
	/** Start of each pinyin initial in GB2312 area-position codes, for the letters below. */
	private static final int[] GB_INITIAL_STARTS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	/**
	 * There are 23 letters against 24 starts: letter i covers codes from starts[i] up to but not
	 * including starts[i + 1], so the last start only closes the range of 'Z', and initialCode can
	 * read index i + 1 without running past the end.
	 */
	private static final char[] GB_INITIALS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * The last id handed out; only newRequestId touches it, under the class lock.
	 */
	private static long lastId;

	private Utils()
	{
	}

	/**
	 * The request text the server reads: one &lt;i&gt; holding f, h, j, k, l, m, n, bh, kk, ss and su
	 * (the session token), then params as p1..pN and ext as q1..qN. Null lists add nothing.
	 */
	public static String buildRequest(String f, String h, String j, String k, String l, String m, String n,
			String bh, String kk, String ss, ArrayList<String> params, String token, ArrayList<String> ext)
	{
		// The opening and the fixed fields come from startRequest, which leaves the i and r
		// elements open so the p and q elements can follow.
		StringBuilder sb = startRequest(f, h, j, k, l, m, n, bh, kk, ss, token);
		// Numbering starts at 1, so params ["x", "y"] become <p1>x</p1><p2>y</p2>; ext is numbered
		// the same way as q1, q2.
		if (params != null)
			for (int i = 0; i < params.size(); i++)
				appendElement(sb, "p" + (i + 1), params.get(i));
		if (ext != null)
			for (int i = 0; i < ext.size(); i++)
				appendElement(sb, "q" + (i + 1), ext.get(i));
		// Closes the two elements that startRequest opened; nothing may be appended after this.
		return sb.append("</i></r>").toString();
	}

	/**
	 * The same request text, with each value sent under the key at the same index of keys.
	 */
	public static String buildFieldPacket(String f, String h, String j, String k, String l, String m, String n,
			String bh, String kk, String ss, ArrayList<String> values, String token, ArrayList<String> keys)
	{
		StringBuilder sb = startRequest(f, h, j, k, l, m, n, bh, kk, ss, token);
		// The loop follows values, so keys must be at least as long as values, else get throws
		// IndexOutOfBoundsException; a null values list throws NullPointerException.
		for (int i = 0; i < values.size(); i++)
			appendElement(sb, keys.get(i), values.get(i));
		return sb.append("</i></r>").toString();
	}

	private static StringBuilder startRequest(String f, String h, String j, String k, String l, String m,
			String n, String bh, String kk, String ss, String token)
	{
		// The text is declared UTF-8, so whoever sends it must encode it as UTF-8, as encodeText
		// does.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><i>");
		appendElement(sb, "f", f);
		appendElement(sb, "h", h);
		appendElement(sb, "j", j);
		appendElement(sb, "k", k);
		appendElement(sb, "l", l);
		appendElement(sb, "m", m);
		appendElement(sb, "n", n);
		appendElement(sb, "bh", bh);
		appendElement(sb, "kk", kk);
		appendElement(sb, "ss", ss);
		// The session token always goes under su, after ss, whatever the caller passes as the
		// other fields.
		appendElement(sb, "su", token);
		return sb;
	}

	private static void appendElement(StringBuilder sb, String name, String value)
	{
		sb.append('<').append(name).append('>');
		// A null value still writes an empty element, e.g. <h></h>, so the server always sees
		// every fixed field.
		if (value != null)
		{
			// The five XML special characters are replaced by entities, e.g. "a<b" becomes
			// "a&lt;b", so no value can close or add elements.
			for (int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				switch (c)
				{
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
				}
			}
		}
		sb.append("</").append(name).append('>');
	}

	/**
	 * Upload body with one file: [int32 length][myso request], then [int32 length][file bytes] of
	 * the file at filePath (length 0 when it cannot be read).
	 */
	public static byte[] encodeBytes(byte[] request, String filePath)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The request bytes are passed through myso.settobyte, and that result, not the raw
		// request, is the first part.
		appendPart(out, myso.settobyte(request));
		// A file that cannot be read still writes a part, with length 0, so the body always has
		// two parts.
		appendPart(out, readBytes(filePath));
		return out.toByteArray();
	}

	/**
	 * Upload body with images: [int32 length][myso request], then one [int32 length][file bytes]
	 * per name of the "-" separated names, read from ServiceProxy.imageDir + name.
	 */
	public static byte[] encodeText(String request, String names)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The request text is turned to bytes as UTF-8, matching the encoding the XML header
		// names.
		appendPart(out, myso.settobyte(request.getBytes(Charset.forName("UTF-8"))));
		// Empty names are skipped, e.g. "a.jpg--b.jpg" gives two image parts; a name whose file is
		// missing still adds a zero-length part.
		for (String name : names.split("-"))
		{
			if (name.length() > 0)
				appendPart(out, readBytes(ServiceProxy.imageDir + name));
		}
		return out.toByteArray();
	}

	private static void appendPart(ByteArrayOutputStream out, byte[] part)
	{
		byte[] length = new byte[4];
		// A null part is written as the four-byte length 0 with no data after it, which is how
		// unreadable files appear in a body.
		writeInt(part == null ? 0 : part.length, length);
		out.write(length, 0, 4);
		if (part != null)
			out.write(part, 0, part.length);
	}

	/**
	 * Reads the whole file into memory; any failure, including a missing file, gives null rather
	 * than an exception.
	 */
	private static byte[] readBytes(String path)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			close(in);
		}
	}

	/**
	 * Writes value big-endian into the first four bytes of dest.
	 */
	public static void writeInt(int value, byte[] dest)
	{
		// Big-endian: 300 is written as 0x00, 0x00, 0x01, 0x2C; dest must hold at least four
		// bytes.
		dest[0] = (byte) (value >>> 24);
		dest[1] = (byte) (value >>> 16);
		dest[2] = (byte) (value >>> 8);
		dest[3] = (byte) value;
	}

	/**
	 * A new request id: a decimal long, larger than every id given before in this process.
	 */
	public static synchronized String newRequestId()
	{
		// Two calls within the same millisecond 1000 return "1000" and "1001", so ids stay unique
		// and rising even if the clock stands still or goes back.
		long id = System.currentTimeMillis();
		if (id <= lastId)
			id = lastId + 1;
		lastId = id;
		return String.valueOf(id);
	}

	/** Now, in seconds since 1970. */
	public static int nowSeconds()
	{
		// The milliseconds are divided before the cast to int, so the value is whole seconds.
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/** Now, formatted with a SimpleDateFormat pattern. */
	public static String formatNow(String pattern)
	{
		// A new formatter on each call, since SimpleDateFormat cannot be shared between threads;
		// Locale.US keeps digits and names the same on every device.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * A time text of the form "yyyy-MM-dd HH:mm:ss", as formatNow writes it, formatted with pattern;
	 * "0" when the text is no such time.
	 */
	public static String formatDate(String pattern, String time)
	{
		try
		{
			// The input must match this fixed pattern; any text that does not parse goes to the
			// catch.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		}
		catch (Exception e)
		{
			// "0" is the failure marker, so callers must test for it before showing the result.
			return "0";
		}
	}

	/**
	 * Seconds since the data-folder file name was last written, or -1 when it does not exist.
	 */
	public static int fileAge(String name)
	{
		// configValue is used as a plain prefix, so it must end with a separator, as the
		// ".../con/" directory does.
		File file = new File(ServiceProxy.configValue + name);
		if (!file.exists())
			return -1;
		// Age in whole seconds; a file written in the last second gives 0.
		return (int) ((System.currentTimeMillis() - file.lastModified()) / 1000L);
	}

	/**
	 * Writes data as a serialized object to the data-folder file name.
	 */
	public static void saveToFile(Object data, String name)
	{
		ObjectOutputStream out = null;
		try
		{
			// Overwrites any earlier file of that name; a failed write is ignored, so the caller
			// cannot tell it failed.
			out = new ObjectOutputStream(new FileOutputStream(ServiceProxy.configValue + name));
			out.writeObject(data);
		}
		catch (Exception e)
		{
		}
		finally
		{
			close(out);
		}
	}

	/**
	 * The serialized object of the data-folder file name, or null when it cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readFile(String name)
	{
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new FileInputStream(ServiceProxy.configValue + name));
			// The cast is unchecked, so a file of another type fails only where the caller assigns
			// the result, with a ClassCastException that this method does not catch.
			return (T) in.readObject();
		}
		catch (Exception e)
		{
			// A missing, corrupt or unreadable file all give null, the same as a stored null.
			return null;
		}
		finally
		{
			close(in);
		}
	}

	/** Deletes the file at path. */
	public static void deleteFile(String path)
	{
		try
		{
			// Whether the delete worked is not reported.
			new File(path).delete();
		}
		catch (Exception e)
		{
		}
	}

	/** Copies the file at from to the path to. */
	public static void copyFile(String from, String to)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(from);
			// An existing file at to is overwritten; if from cannot be opened, to is never
			// created.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		}
		catch (Exception e)
		{
		}
		finally
		{
			close(in);
			close(out);
		}
	}

	/**
	 * Closes stream if it is not null and ignores any error, so finally blocks can call it on
	 * streams that were never opened.
	 */
	public static void close(java.io.Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * "a1|b1,a2|b2,...": the items of first and second paired by index.
	 */
	public static String joinLists(List<?> first, List<?> second)
	{
		StringBuilder sb = new StringBuilder();
		// second must hold at least as many items as first; extra items of second are ignored, and
		// an empty first gives "".
		for (int i = 0; i < first.size(); i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append(first.get(i)).append('|').append(second.get(i));
		}
		return sb.toString();
	}

	/**
	 * The picture of a server path, stored as ServiceProxy.imageDir plus the path with '/' turned
	 * into '_'; null when it is not there.
	 */
	public static Bitmap decodeFile(String name)
	{
		// Null in gives null out, so callers can pass an unset path.
		if (name == null)
			return null;
		// Server paths map to flat file names, e.g. "a/b/c.jpg" is looked up as "a_b_c.jpg" in the
		// image directory.
		return ImageCache.getInstance(ServiceProxy.imageDir).getBitmap(name.replaceAll("/", "_"),
				AppConstants.widthHigh);
	}

	/**
	 * The picture at path, halved while it stays at least size pixels wide; null when it cannot be
	 * decoded.
	 */
	public static Bitmap loadBitmap(String path, int size)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the size, so the full picture is not loaded before the
			// sample size is known.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A width of 0 or less means the file is missing or not a picture.
			if (options.outWidth <= 0)
				return null;
			int sample = 1;
			// Halving stops before the width drops below size: 1000 wide with size 200 gives 2
			// (500), then 4 (250), and stops because 125 is below 200, so the result is 250 wide;
			// a size of 0 or less keeps every pixel.
			while (size > 0 && options.outWidth / (sample * 2) >= size)
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	/** One of the built-in pictures named in ImageCache.getBuiltinBitmap. */
	public static Bitmap getDefaultBitmap(String name, Context context)
	{
		return ImageCache.getInstance(ServiceProxy.imageDir).getBuiltinBitmap(name, context);
	}

	/** A copy of bitmap with rounded corners; null for null. */
	public static Bitmap toRoundedBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Corner radius is an eighth of the shorter side, e.g. 80 by 120 gives 10.
		float radius = Math.min(width, height) / 8f;
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners come out clear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * bitmap scaled down so that its longer side is at most AppConstants.widthHigh.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
			return null;
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// A picture that is already small enough is returned as it is, not a copy.
		if (longer <= AppConstants.widthHigh)
			return bitmap;
		// Both sides share one scale, e.g. a longer side twice widthHigh halves width and height;
		// Math.max keeps every side at least one pixel.
		float scale = AppConstants.widthHigh / (float) longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** Writes bitmap as a JPEG file at path. */
	public static void saveBitmap(Bitmap bitmap, String path)
	{
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			// JPEG at quality 80 has no transparency, so clear corners from toRoundedBitmap come
			// out filled in.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		catch (Exception e)
		{
		}
		finally
		{
			close(out);
		}
	}

	/**
	 * The emoji token "|u" plus the first four characters of an entry of ServiceProxy.emojiNames,
	 * shown as that entry's picture; the token as text when there is none.
	 */
	public static CharSequence loadEmoji(String token)
	{
		// Drops the two-character "|u" prefix; a token shorter than two characters throws
		// StringIndexOutOfBoundsException.
		String code = token.substring(2);
		if (ServiceProxy.emojiNames != null)
		{
			for (String name : ServiceProxy.emojiNames)
			{
				// The first name that starts with the code wins, so names sharing a prefix with
				// the code resolve to whichever comes first in the list.
				if (name != null && name.startsWith(code))
				{
					Bitmap bitmap = decodeFile(name);
					// A matching name whose picture is not cached stops the search and gives the
					// token as plain text; later names are not tried.
					if (bitmap == null)
						break;
					SpannableString span = new SpannableString(token);
					span.setSpan(new ImageSpan(bitmap), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					return span;
				}
			}
		}
		return token;
	}

	/**
	 * The picture of the server path (see decodeFile) as text to append; the path itself when it
	 * is not there.
	 */
	public static CharSequence buildEmojiText(String path, Context context)
	{
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null)
			return path;
		SpannableString span = new SpannableString(path);
		// This span is built with the context, unlike loadEmoji, so the image is sized against
		// that context's display.
		span.setSpan(new ImageSpan(context, bitmap), 0, path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Distance in metres between two points given as latitude and longitude in degrees.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine distance on a sphere of radius 6371000 m; one degree of latitude with equal
		// longitude gives about 111195 m.
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** value rounded half up to one decimal, e.g. 2.345 to 2.3. */
	public static double roundKm(double value)
	{
		// Math.round rounds halves upward, so -2.35 gives -2.3, not -2.4.
		return Math.round(value * 10.0) / 10.0;
	}

	/** A random distance offset in km, from -5 up to 5. */
	public static float randomOffset()
	{
		// Math.random is below 1, so the offset lies from -5 up to but not including 5.
		return (float) (Math.random() * 10.0 - 5.0);
	}

	/**
	 * Sort code of the first character of a name: the upper-case letter for Latin letters and the
	 * pinyin initial of common (GB2312 level 1) Chinese characters, else the character itself.
	 */
	public static int initialCode(char c)
	{
		// Only lower-case Latin letters are changed; upper-case letters and digits fall through
		// and come back as they are.
		if (c >= 'a' && c <= 'z')
			return Character.toUpperCase(c);
		if (c > 127)
		{
			try
			{
				// A character that GB2312 cannot encode does not give two bytes, so it is returned
				// unchanged.
				byte[] bytes = String.valueOf(c).getBytes("GB2312");
				if (bytes.length == 2)
				{
					// Turns the two bytes into an area and position number: bytes 0xB0 0xA1 give
					// (176 - 160) * 100 + (161 - 160) = 1601, the first start, so 'A'.
					int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
					for (int i = 0; i < GB_INITIALS.length; i++)
					{
						// Codes below 1601 or from 5590 up match no range and fall through to
						// return the character itself.
						if (code >= GB_INITIAL_STARTS[i] && code < GB_INITIAL_STARTS[i + 1])
							return GB_INITIALS[i];
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		return c;
	}

	/** Sends text as SMS to every number of phones. */
	public static void sendSms(Context context, String text, ArrayList<?> phones)
	{
		SmsManager manager = SmsManager.getDefault();
		// The text is split once into SMS-sized parts, and the same parts go to every number.
		ArrayList<String> parts = manager.divideMessage(text);
		// Each item of phones is cast to String, so any other item type throws ClassCastException,
		// and numbers before it have already been sent.
		for (Object phone : phones)
			manager.sendMultipartTextMessage((String) phone, null, parts, null, null);
	}

	/** Tells the user that a request could not be handed to the service. */
	public static void handleRemoteError(Context context)
	{
		Toast.makeText(context, "请求发送失败", Toast.LENGTH_SHORT).show();
	}

	/** Writes text to the system log, marked with code. */
	public static void log(String text, int code)
	{
		// Always logs at info level under the tag "app", with code before the text.
		Log.i("app", code + " " + text);
	}
}
