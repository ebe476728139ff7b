/*
 * Holds the state that every screen reads and writes as static fields, and wraps each call on the
 * bound service's binder. Nothing here sets remoteService; until it is set, every wrapper returns
 * at once with its default result (false, null, or nothing done). A reply only reaches a screen if
 * submit has named that screen's action before submitRecord or sendRecordExt is called. The
 * request id given to those calls is what the broadcast reply carries back, so callers keep it
 * (extraMap) to match the reply to its request. RemoteException is always swallowed, so callers
 * never learn that a call failed.
 */
package app.pub;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.chat.SevRpcStub;

/**
 * The state that the screens share, and the calls they make to the service through
 * remoteService. Each call does nothing while the service is not bound.
 */
public final class ServiceProxy
{
	/** The service's binder; set when MainActivity's bind connects. */
	public static SevRpcStub remoteService;

	/** True once MainActivity has set up; screens opened without it finish at once. */
	public static boolean enabled;
	/**
	 * Not read or written by the wrappers here; they test remoteService alone, so this flag and
	 * the binder can disagree.
	 */
	public static boolean isBound;
	public static Context context;

	/** Image cache directory (".../mhd/"), and config directory (".../con/"). */
	public static String imageDir;
	public static String configValue;

	/** Session token sent with every request (arg 12 of Utils.buildRequest). */
	public static String levelCode = "0";

	/** Current module ("f" of a request): 1 user, 2 club, 9 friends, 12 puba, 15, 18, 19... */
	public static String configFlag = "0";

	/** The open chat: type ("3" private, "4" group), group id and member id. */
	public static String userId = "0";
	public static String statusFlag = "0";
	public static String simCode = "0";

	/** Hidden mode shown on the list screens: "1" is hidden. */
	public static String hiddenMode = "0";

	/** The own profile (p1 user id, p2 nickname, p3 age, p4 sex, p33 avatar...). */
	public static HashMap<String, String> paramMap;

	/** Request id of the pending request per request code. */
	public static HashMap<Integer, String> extraMap;

	/** Emoji names from assets/bq.bin. */
	public static ArrayList<String> emojiNames;

	/** Screen width and height in pixels. */
	public static int screenWidth;
	public static int screenHeight;

	public static double latitude;
	public static double longitude;

	/** Path of the picked or captured image file, "0" when there is none. */
	public static String modeFlag = "0";
	/** File name prefix of the next picked image. */
	public static String channelName;
	public static Uri iconUri;

	public static String sessionFlag;
	public static String pendingFlag;
	public static int stage;
	public static int counter;
	public static boolean debugMode;
	public static int pendingCount;
	public static int memberPageSize;
	public static HashMap<String, String> cacheMap;

	/** Device id and SIM serial. */
	public static String deviceId;
	public static String simSerial;

	private ServiceProxy()
	{
	}

	/**
	 * Sends a request to the server through the service. The reply is broadcast to the action set
	 * by submit, with id as request id.
	 */
	public static void submitRecord(String id, int code, String action, String xml)
	{
		// When the service is unbound the request is dropped with no sign to the caller; every
		// wrapper below has the same guard.
		if (remoteService != null)
		{
			// A failed remote call is ignored here, so the caller cannot tell it apart from a
			// request still waiting for its reply.
			try
			{
				remoteService.authorize(id, code, action, xml);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/**
	 * Sends a request that uploads a file; file is the local path (or the image names for 1022).
	 */
	public static void sendRecordExt(String id, int code, String action, String xml, String file)
	{
		if (remoteService != null)
		{
			try
			{
				remoteService.authorizeExtended(id, code, action, xml, file);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/** Makes action the screen that the service broadcasts replies to; "0" is none. */
	public static void submit(String action)
	{
		// Without the service the reply target stays whatever the service last held, so replies
		// can go to a screen that has already closed.
		if (remoteService != null)
		{
			try
			{
				remoteService.setToken(action);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/** Passes the config directory (1) or the image directory (2) to the service. */
	public static void sendCode(int code, String value)
	{
		if (remoteService != null)
		{
			try
			{
				remoteService.notifyEvent(code, value);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/**
	 * Passes mode on to the service unchanged; without the service nothing is sent.
	 */
	public static void setMode(boolean mode)
	{
		if (remoteService != null)
		{
			try
			{
				remoteService.setEnabled(mode);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/**
	 * False has two meanings: no service bound, or the remote call failed.
	 */
	public static boolean isReady()
	{
		boolean ready = false;
		if (remoteService != null)
		{
			try
			{
				ready = remoteService.isConnected();
			}
			catch (RemoteException e)
			{
			}
		}
		return ready;
	}

	/** Makes the service report the next position fix. */
	public static void requestLocationFix()
	{
		if (remoteService != null)
		{
			try
			{
				remoteService.shutdown();
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/** Starts the location wait named tag; after ms milliseconds without a fix it times out. */
	public static void startLocationWait(String tag, int ms)
	{
		if (remoteService != null)
		{
			try
			{
				remoteService.setPortForHost(tag, ms);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/** Whether the alert option key is on. */
	public static boolean hasKey(String key)
	{
		// Without the service, or when the call fails, the option reads as off whatever the
		// service holds.
		boolean on = false;
		if (remoteService != null)
		{
			try
			{
				on = remoteService.isAllowed(key);
			}
			catch (RemoteException e)
			{
			}
		}
		return on;
	}

	public static void setFlag(String key, boolean on)
	{
		if (remoteService != null)
		{
			try
			{
				remoteService.setOption(key, on);
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/**
	 * Reads an area list ("sf" provinces, "cs" cities of province sn, "qx" districts of city sn)
	 * from the service: a serialized list of maps with "name" and "sn". With withAll the list
	 * starts with a "不限" entry. Returns null when the service has no such list.
	 */
	public static ArrayList<HashMap<String, String>> loadListWithAll(String lx, String sn, boolean withAll)
	{
		// Stays null when unbound, when the service has no data, or when reading fails, and
		// callers must handle that.
		ArrayList<HashMap<String, String>> list = null;
		if (remoteService != null)
		{
			try
			{
				byte[] data = remoteService.fetchData(lx, sn);
				if (data != null)
				{
					// The bytes are read back with Java serialization, so the service must write
					// them with the same classes; a stream whose object is not an ArrayList fails
					// the cast and lands in the catch.
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
					list = (ArrayList<HashMap<String, String>>) in.readObject();
					in.close();
				}
			}
			catch (Exception e)
			{
				// Any failure, including a corrupt stream, yields null rather than a partial list.
				list = null;
			}
		}
		// The extra entry is added only to a list that was read, e.g. three cities become four
		// with "不限" and sn "0" at index 0; null stays null.
		if (list != null && withAll)
		{
			HashMap<String, String> all = new HashMap<String, String>();
			all.put("name", "不限");
			all.put("sn", "0");
			list.add(0, all);
		}
		return list;
	}

	/** The region name of an area code, "0" when unknown, null without the service. */
	public static String lookupName(String code)
	{
		// Null here means unbound or a failed call, unlike the "0" the service gives for an
		// unknown code.
		String name = null;
		if (remoteService != null)
		{
			try
			{
				name = remoteService.queryString(code);
			}
			catch (RemoteException e)
			{
			}
		}
		return name;
	}

	/** Starts a new service session (sync threads); the first call also sets up the connection. */
	public static void startSession()
	{
		if (remoteService != null)
		{
			try
			{
				// Errors are ignored as in the other wrappers, so a session that failed to start
				// looks the same as one that started.
				remoteService.pause();
			}
			catch (RemoteException e)
			{
			}
		}
	}

	/** Clears the service session, e.g. after a new login. */
	public static void reset()
	{
		if (remoteService != null)
		{
			try
			{
				// Without the service the session is left as it was.
				remoteService.clearSession();
			}
			catch (RemoteException e)
			{
			}
		}
	}
}
