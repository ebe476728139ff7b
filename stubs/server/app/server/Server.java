// Stand-in for the app's server (not in this repository), written from what the app sends and
// reads: the request ports of app.pub.RequestWorker (8025, 8026, 8027), the download port 8077,
// and port 9527 of app.pub.ServerProbe and app.chat.LongConnThread. It listens on the loopback
// address only and keeps everything in memory.
package app.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The listeners. Ports 8025 to 8027 take one request a connection ("POST / HTTP/1.1" with
 * "Content-Length:" and the body) and send one reply ("Content-Length: n" and the body), as
 * RequestWorker writes and reads them; 8077 answers "GET /path" with the file uploaded under that
 * path, or with length 0 when there is none; 9527 is the push hub. All threads are daemon threads;
 * stop() closes the listeners and the open connections.
 */
public final class Server
{
	private static final int[] REQUEST_PORTS = { 8025, 8026, 8027 };
	private static final int DOWNLOAD_PORT = 8077;
	private static final int PUSH_PORT = 9527;
	private static final int MAX_HEAD = 8192;

	private final Store store = new Store();
	private final PushHub hub = new PushHub(store);
	private final RequestHandler handler = new RequestHandler(store, hub);
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final List<Socket> open = new ArrayList<Socket>();

	/** Runs the server until the process ends; there are no arguments. */
	public static void main(String[] args) throws Exception
	{
		final Server server = new Server();
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				server.stop();
			}
		}));
		System.out.println("server listening on 127.0.0.1: 8025 8026 8027 8077 9527");
		Object forever = new Object();
		synchronized (forever)
		{
			forever.wait();
		}
	}

	/**
	 * Reads the data files (magazine and release, from stubs/server/data under the working
	 * directory), binds every port on the loopback address and starts serving; on failure nothing
	 * stays bound.
	 */
	public synchronized void start() throws IOException
	{
		synchronized (store)
		{
			store.load(Paths.get("stubs", "server", "data"));
		}
		try
		{
			for (int port : REQUEST_PORTS)
				listen(port);
			listen(DOWNLOAD_PORT);
			listen(PUSH_PORT);
		}
		catch (IOException e)
		{
			stop();
			throw e;
		}
		hub.start();
	}

	/** Closes the listeners and every open connection. */
	public synchronized void stop()
	{
		for (ServerSocket listener : listeners)
			close(listener);
		listeners.clear();
		hub.stop();
		synchronized (open)
		{
			for (Socket socket : open)
				close(socket);
			open.clear();
		}
	}

	private void listen(final int port) throws IOException
	{
		final ServerSocket listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		listeners.add(listener);
		daemon("listen-" + port, new Runnable()
		{
			@Override
			public void run()
			{
				while (!listener.isClosed())
				{
					final Socket socket;
					try
					{
						socket = listener.accept();
					}
					catch (IOException e)
					{
						return;
					}
					if (port == PUSH_PORT)
					{
						hub.accept(socket);
						continue;
					}
					synchronized (open)
					{
						open.add(socket);
					}
					daemon("exchange-" + port, new Runnable()
					{
						@Override
						public void run()
						{
							exchange(socket, port);
						}
					});
				}
			}
		});
	}

	/** One request and one reply on socket. */
	private void exchange(Socket socket, int port)
	{
		try
		{
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			String head = readHead(in);
			if (head == null)
				return;
			byte[] reply;
			if (port == DOWNLOAD_PORT)
			{
				String line = head.substring(0, head.indexOf("\r\n"));
				int start = line.indexOf(' ');
				int end = line.lastIndexOf(' ');
				String path = end > start ? line.substring(start + 1, end) : "";
				if (path.startsWith("/"))
					path = path.substring(1);
				reply = handler.download(path);
			}
			else
			{
				byte[] body = readBody(in, contentLength(head));
				reply = body == null ? null : handler.handle(port, body);
			}
			if (reply == null)
				reply = new byte[0];
			String status = reply.length > 0 ? "200 OK" : "404 Not Found";
			String answer = "HTTP/1.1 " + status + "\r\nConnection: Close\r\nContent-Length: " + reply.length
					+ "\r\n\r\n";
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(answer.getBytes(StandardCharsets.US_ASCII));
			bytes.write(reply);
			out.write(bytes.toByteArray());
			out.flush();
		}
		catch (Exception e)
		{
		}
		finally
		{
			close(socket);
			synchronized (open)
			{
				open.remove(socket);
			}
		}
	}

	/** The request line and headers up to the empty line; null when the stream ends first. */
	private static String readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int state = 0;
		while (head.size() < MAX_HEAD)
		{
			int b = in.read();
			if (b < 0)
				return null;
			head.write(b);
			if ((b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3)))
				state++;
			else
				state = b == '\r' ? 1 : 0;
			if (state == 4)
				return new String(head.toByteArray(), StandardCharsets.UTF_8);
		}
		return null;
	}

	/** The value of the Content-Length header (with or without a space after ':'), or -1. */
	private static int contentLength(String head)
	{
		for (String line : head.split("\r\n"))
		{
			if (line.toLowerCase(Locale.ROOT).startsWith("content-length:"))
			{
				try
				{
					return Integer.parseInt(line.substring(15).trim());
				}
				catch (NumberFormatException e)
				{
					return -1;
				}
			}
		}
		return -1;
	}

	private static byte[] readBody(InputStream in, int length) throws IOException
	{
		if (length < 0)
			return null;
		byte[] body = new byte[length];
		int total = 0;
		while (total < length)
		{
			int count = in.read(body, total, length - total);
			if (count < 0)
				return null;
			total += count;
		}
		return body;
	}

	private static void daemon(String name, Runnable runnable)
	{
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(java.io.Closeable closeable)
	{
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
		}
	}
}
