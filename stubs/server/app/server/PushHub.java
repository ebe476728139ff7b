// Stand-in for the app's server (not in this repository): the long connection on port 9527 that
// app.chat.LongConnThread keeps, and the probe of app.pub.ServerProbe.
package app.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Frames are [int32 length with the 5-byte header][type][body]. The client sends 's' (signed in) or
 * 'l' handshakes and pings with the body transform("userId-token-1"), and 'r' after each push it
 * handled; each 's'/'l' is answered with one small 'r'. An 's' with the account's token binds the
 * connection to that account. Pushes ('s' with the transformed reply text of one map) wait in the
 * account's outbox and go out one at a time, only after the connection was quiet for QUIET_MS
 * (the client then waits for a frame, instead of reading and dropping the answer to its ping); a
 * push leaves the outbox when the client acknowledges it, and is sent again after RESEND_MS
 * without one (the client drops repeated message ids).
 */
final class PushHub
{
	private static final long QUIET_MS = 500;
	private static final long RESEND_MS = 5000;
	private static final int MAX_FRAME = 1 << 20;

	/** One connection and where its client is in the exchange. */
	private static final class Conn
	{
		final Socket socket;
		final OutputStream out;
		String user;
		long lastActivity = System.currentTimeMillis();
		Map<String, String> inFlight;
		long sentAt;

		Conn(Socket socket) throws IOException
		{
			this.socket = socket;
			this.out = socket.getOutputStream();
		}
	}

	private final Store store;
	private final Map<String, Deque<Map<String, String>>> outboxes = new HashMap<String, Deque<Map<String, String>>>();
	private final Map<String, Conn> bound = new HashMap<String, Conn>();
	private final Set<Conn> conns = new LinkedHashSet<Conn>();
	private volatile boolean running;

	PushHub(Store store)
	{
		this.store = store;
	}

	/** Starts the thread that hands out pushes. */
	void start()
	{
		running = true;
		Thread pump = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (running)
				{
					deliver();
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		}, "push-pump");
		pump.setDaemon(true);
		pump.start();
	}

	/** Stops handing out pushes and closes every connection. */
	void stop()
	{
		running = false;
		ArrayList<Conn> all;
		synchronized (this)
		{
			all = new ArrayList<Conn>(conns);
		}
		for (Conn conn : all)
			close(conn);
	}

	/** Queues message for the account userId. */
	synchronized void push(String userId, Map<String, String> message)
	{
		Deque<Map<String, String>> outbox = outboxes.get(userId);
		if (outbox == null)
		{
			outbox = new ArrayDeque<Map<String, String>>();
			outboxes.put(userId, outbox);
		}
		outbox.addLast(message);
	}

	/** Serves a new connection on a thread of its own. */
	void accept(final Socket socket)
	{
		final Conn conn;
		try
		{
			conn = new Conn(socket);
		}
		catch (IOException e)
		{
			try
			{
				socket.close();
			}
			catch (IOException e2)
			{
			}
			return;
		}
		synchronized (this)
		{
			conns.add(conn);
		}
		Thread reader = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				read(conn);
			}
		}, "push-conn");
		reader.setDaemon(true);
		reader.start();
	}

	private void read(Conn conn)
	{
		try
		{
			DataInputStream in = new DataInputStream(conn.socket.getInputStream());
			byte[] header = new byte[5];
			while (running)
			{
				in.readFully(header);
				int length = Codec.readInt(header, 0) - 5;
				if (length < 0 || length > MAX_FRAME)
					break;
				byte[] body = new byte[length];
				in.readFully(body);
				if (header[4] == 's' || header[4] == 'l')
					handshake(conn, header[4], body);
				else if (header[4] == 'r')
					acknowledged(conn);
			}
		}
		catch (IOException e)
		{
		}
		close(conn);
	}

	private void handshake(Conn conn, byte type, byte[] body)
	{
		String user = null;
		if (type == 's')
		{
			String[] parts = new String(Codec.transform(body), StandardCharsets.UTF_8).split("-");
			if (parts.length >= 2)
			{
				synchronized (store)
				{
					Store.Account account = store.accounts.get(parts[0]);
					if (account != null && account.token.equals(parts[1]))
						user = account.id;
				}
			}
		}
		synchronized (this)
		{
			if (user != null && !user.equals(conn.user))
			{
				conn.user = user;
				conn.inFlight = null;
				bound.put(user, conn);
			}
			write(conn, (byte) 'r', Codec.transform("1".getBytes(StandardCharsets.UTF_8)));
		}
	}

	private synchronized void acknowledged(Conn conn)
	{
		conn.lastActivity = System.currentTimeMillis();
		if (conn.inFlight != null && conn.user != null)
		{
			Deque<Map<String, String>> outbox = outboxes.get(conn.user);
			if (outbox != null)
				outbox.remove(conn.inFlight);
			conn.inFlight = null;
		}
	}

	private synchronized void deliver()
	{
		long now = System.currentTimeMillis();
		for (Conn conn : new ArrayList<Conn>(bound.values()))
		{
			if (now - conn.lastActivity < QUIET_MS)
				continue;
			if (conn.inFlight != null)
			{
				if (now - conn.sentAt < RESEND_MS)
					continue;
			}
			else
			{
				Deque<Map<String, String>> outbox = outboxes.get(conn.user);
				if (outbox == null || outbox.isEmpty())
					continue;
				conn.inFlight = outbox.peekFirst();
			}
			conn.sentAt = now;
			write(conn, (byte) 's', Codec.transform(Codec.buildReply(conn.inFlight)));
		}
	}

	/** Writes one frame in a single write; the caller holds the lock of the hub. */
	private void write(Conn conn, byte type, byte[] body)
	{
		byte[] frame = new byte[body.length + 5];
		Codec.writeInt(frame.length, frame, 0);
		frame[4] = type;
		System.arraycopy(body, 0, frame, 5, body.length);
		conn.lastActivity = System.currentTimeMillis();
		try
		{
			conn.out.write(frame);
			conn.out.flush();
		}
		catch (IOException e)
		{
			try
			{
				conn.socket.close();
			}
			catch (IOException e2)
			{
			}
		}
	}

	private void close(Conn conn)
	{
		try
		{
			conn.socket.close();
		}
		catch (IOException e)
		{
		}
		synchronized (this)
		{
			conns.remove(conn);
			if (conn.user != null && bound.get(conn.user) == conn)
			{
				// another open connection of the same account, the newest, takes over
				bound.remove(conn.user);
				for (Conn other : conns)
					if (conn.user.equals(other.user))
						bound.put(conn.user, other);
			}
		}
	}
}
