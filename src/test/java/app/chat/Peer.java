/*
 * Plays a second account against the local server on port 8025. Each call builds the app's XML
 * request, encodes it with myso.settobyte, posts it as a bare HTTP request, decodes the reply body
 * with myso.getfrombyte and parses it into maps. The no-argument constructor registers a fresh
 * account and logs it in, keeping the account from the first reply's p2 and the token from the
 * login reply's p4; send, sendTo and sendIn all reuse that pair. Each exchange opens and closes
 * its own socket, so one call never depends on an earlier connection.
 */
package app.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.pub.Utils;
import app.pub.XmlMapParser;
import app.pub.myso;

/**
 * A second user of the server stand-in, for the jobs between two users: it registers, logs in and
 * sends requests on port 8025 the way RequestWorker does, with the app's own request builder,
 * transform and reply parser.
 */
final class Peer {

	final String account;

	final String token;

	Peer() throws Exception {
		// Registering under a name suffixed with System.nanoTime keeps every Peer distinct, even
		// when a test creates several.
		account = exchange("0", "0", "0", "0", "1", "1", "1", "peer" + System.nanoTime(), "0", "0").get(0).get("p2");
		// Logs in with the new account and the fixed parameter 123456. The token read from the
		// header's p4 authenticates every later request.
		token = exchange("0", "0", "0", account, "1", "1", "2", "2", account, "123456").get(0).get("p4");
	}

	/** The app's own account, logged in with its token, to send as the app would. */
	Peer(String account, String token) {
		this.account = account;
		this.token = token;
	}

	/** Sends command f/kk/ss with params and gives the reply's maps, header first. */
	ArrayList<HashMap<String, String>> send(String f, String kk, String ss, String... params) throws Exception {
		return exchange(account, token, "0", account, f, kk, ss, params);
	}

	/** As send, to the user or room to (the request's m), e.g. a message for that user. */
	ArrayList<HashMap<String, String>> sendTo(String to, String f, String kk, String ss, String... params)
			throws Exception {
		return exchange(account, token, "0", to, f, kk, ss, params);
	}

	/** As sendTo, from inside the room (the request's h), e.g. a message in that room or a private one sent there. */
	ArrayList<HashMap<String, String>> sendIn(String room, String to, String f, String kk, String ss, String... params)
			throws Exception {
		return exchange(account, token, room, to, f, kk, ss, params);
	}

	/**
	 * room and to fill the request's h and m slots. The account fills both the sender slot and,
	 * for send, the target slot.
	 */
	private static ArrayList<HashMap<String, String>> exchange(String account, String token, String room, String to,
			String f, String kk, String ss, String... params) throws Exception {
		String xml = Utils.buildRequest(f, room, account, "0", "0", to, "0", Utils.newRequestId(), kk, ss,
				new ArrayList<String>(Arrays.asList(params)), token, null);
		byte[] body = myso.settobyte(xml.getBytes(StandardCharsets.UTF_8));
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8025)) {
			OutputStream out = socket.getOutputStream();
			// Content-Length is the length of the body after settobyte, not of the XML text.
			out.write(("POST / HTTP/1.1\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(body);
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// transferTo reads until the server closes the connection, so the reply ends when the
			// socket closes, not at any Content-Length.
			in.transferTo(reply);
			byte[] bytes = reply.toByteArray();
			// ISO-8859-1 maps each byte to one char, so an index found in text is also a byte
			// offset into bytes. For example, if the blank line starts at index 34, the body
			// starts at byte 38. Without a blank line, indexOf gives -1 and start becomes 3.
			String text = new String(bytes, StandardCharsets.ISO_8859_1);
			int start = text.indexOf("\r\n\r\n") + 4;
			byte[] content = myso.getfrombyte(Arrays.copyOfRange(bytes, start, bytes.length));
			return new XmlMapParser(new String(content, StandardCharsets.UTF_8)).getResultMaps();
		}
	}
}
