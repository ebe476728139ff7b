/*
 * Keeps a blocking TCP connection to a push server alive on a background thread and turns incoming
 * frames into stored messages, contact lookups, outgoing requests and a notice for the service.
 * The run loop repeats while the service is enabled and its dhTimestamp equals the session given
 * at construction. Each pass it reconnects if needed after a ten-second pause, sends a handshake
 * frame, reads one five-byte header (four-byte big-endian total length plus a type byte) and, for
 * types 115 and 114, reads the payload too. A 115 payload is decoded with myso.getfrombyte, parsed
 * as XML into maps, dispatched on its f, kk and ss fields into service.prefs calls and
 * mhdservice.sendPacket requests, and answered with a 114 frame. Between frames it resends the
 * handshake until a 114 arrives and pings after more than four quiet seconds; any exception drops
 * the connection so the next pass rebuilds it.
 */
package app.chat;

import app.pub.AppConstants;
import app.pub.Utils;
import app.pub.XmlMapParser;
import app.pub.myso;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance is tied to one session value and one user id. It shares state with the service
 * only through direct reads and writes of the service's fields on every loop pass, so the
 * service's dhTimestamp, enabled and userId fields steer this thread from outside.
 */
final class LongConnThread extends Thread {
    /**
     * Refreshed from service.getStoredValue() before every connect attempt, so a changed stored
     * value takes effect on the next reconnect.
     */
    private String host;
    /**
     * Replaced on every reconnect. It is closed on a user switch, on end of stream, on a short
     * ping reply, on any exception in the read phase and once more after the loop ends.
     */
    private SocketChannel channel;
    /**
     * Wraps the socket's own input stream and is recreated with each new channel, so the
     * ten-second socket timeout applies to every read made through it.
     */
    private DataInputStream in;
    private int port;
    /**
     * Reallocated before every read: five bytes for a header, payloadLength bytes for a body, and
     * 100 bytes for the reply to a ping.
     */
    private ByteBuffer buffer;
    /**
     * Holds the count from the last read; a value below zero after the header read means the
     * server closed the stream and forces a reconnect.
     */
    private int readCount;
    /**
     * Frame length minus the five header bytes; zero or less means the frame carries no body and
     * nothing further is read for it.
     */
    private int payloadLength;
    /**
     * Copy of the most recent incoming header, filled byte by byte from buffer; it is kept apart
     * from the local hdr array used for outgoing frames.
     */
    byte[] header;
    /**
     * The user id the current connection was opened for. Comparing it with service.userId lets the
     * loop drop frames and force a reconnect after the user changes.
     */
    private String token;
    /**
     * Seconds value of the last ping or connect; reset to 0 after a failure so the first pass on a
     * new connection is measured from the connect time.
     */
    private long lastPing;

    /**
     * Receives the body bytes of each type-115 frame; a fresh stream is made per frame and closed
     * once the frame is handled.
     */
    private ByteArrayOutputStream pending = null;
    /**
     * The loop keeps running only while this equals service.dhTimestamp; when the service stores a
     * new stamp, this thread finishes its current pass and exits.
     */
    private long session;
    final mhdservice service;
    /**
     * Result of myso.getfrombyte on the frame body; a null result skips all message handling but
     * the 114 reply is still sent.
     */
    private byte[] payload;
    private String text;
    /**
     * Rebuilt from token and service.sessionToken right before every send, so each frame carries
     * the session token current at that moment.
     */
    private String handshake ;

    LongConnThread(mhdservice mhdService, long session, String token) {
        super();
        this.service = mhdService;
        // The port is fixed here and never changed afterwards; only the host varies between
        // connects.
        this.port = 9527;
        this.header = new byte[5];
        this.session = session;
        this.token = token;
        // Starts at 0 but is overwritten with the current time on every successful connect, before
        // any ping check can run.
        this.lastPing = 0L;
    }

    @Override
    public final void run() {
        // Shared scratch buffer for every outgoing frame; it is reset before each frame is built
        // and again after each write, so no bytes leak from one frame into the next.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Local view of the link state; it is recomputed from the channel on every pass once a
        // connection exists, and any exception in the read phase sets it back to false.
        boolean connected = false;
        // Set only by an incoming type-114 frame and cleared only when a new connection is made,
        // so after the first 114 the unsolicited handshake resend stops until the next reconnect.
        boolean ackSent = false;
        // Header for outgoing frames: the length goes in through Utils.writeInt and the fifth byte
        // is set to the frame type.
        byte[] hdr = new byte[5];
        // Both conditions are checked once per pass. A pass can block for up to the ten-second
        // read timeout plus any payload read, so shutdown is noticed only after that.
        while (service.enabled && this.session == service.dhTimestamp) {
            // Stamped at the top of every pass, including passes that end early on a read timeout,
            // so the service can see how recently this loop was alive.
            service.dhLastRun = Utils.nowSeconds();
            // Takes on the new id before closing, so the handshake on the next connect is sent for
            // the new user.
            if (!service.userId.equals(this.token)) {
                // 用户id发生变化
                this.token = service.userId;
                try {
                    // Before the first connect channel is null; the resulting exception is
                    // swallowed by the empty catch.
                    channel.close();
                } catch (Exception e) {
                }
                try {
                    // Two-second pause after closing; the reconnect below then adds its own
                    // ten-second pause before dialing again.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                // Forces the connect branch on this same pass.
                connected = false;
            }

            // 成功连接一次服务器
            if (!connected) {
                try {
                    // A new connection starts without a 114, so the handshake will be resent each
                    // pass until one arrives.
                    ackSent = false;
                    try {
                        // Every connect attempt, the very first included, waits ten seconds first;
                        // this also spaces out retries after a failed attempt.
                        sleep(10000);
                    } catch (InterruptedException e) {
                    }
                    host = service.getStoredValue();
                    channel = SocketChannel.open();
                    // Connect gives up after 6000 ms; the resulting exception lands in the catch
                    // below, which closes the half-opened channel.
                    channel.socket().connect(new InetSocketAddress(host, port), 6000);
                    // Read timeout of 10000 ms; a header read that waits this long throws
                    // SocketTimeoutException, which sends the loop back to re-check the service
                    // flags.
                    channel.socket().setSoTimeout(10000);
                    channel.configureBlocking(true);
                    // 经socket的流读取，读超时才生效
                    in = new DataInputStream(channel.socket().getInputStream());
                    connected = true;
                    // Marks the connect as the last contact, so the next ping is due more than
                    // four seconds from now.
                    lastPing = Utils.nowSeconds();

                    // Handshake text is user id, session token and the literal 1 joined by dashes;
                    // it is passed through myso.settobyte and the returned bytes form the frame
                    // body.
                    handshake = (token + "-" + service.sessionToken + "-1");
                    byte[] b0 = myso.settobyte(handshake.getBytes());
                    // The declared length counts the five header bytes as well; for a 20-byte body
                    // the header carries 25.
                    Utils.writeInt(b0.length + 5, hdr);
                    // The type byte depends on service.configured at the moment of sending; the
                    // same choice is repeated for every later handshake and ping.
                    if (service.configured) {
                        hdr[4] = 115;// 's'
                    } else {
                        hdr[4] = 108;// 'l'
                    }
                    // Header and body are gathered into one array so a single channel.write sends
                    // the whole frame.
                    stream.reset();
                    stream.write(hdr);
                    stream.write(b0);

                    channel.write(ByteBuffer.wrap((stream.toByteArray())));
                    stream.reset();
                    Utils.log("长连接建立成功", 66);
                } catch (Exception e) {
                    // Any failure in connecting, opening the stream or writing the handshake
                    // leaves the thread disconnected; the next pass retries after another
                    // ten-second wait.
                    connected = false;
                    Utils.close(channel);
                    Utils.log("建立长连接失败", 66);
                }
            } else {
                // When already connected, the flag is cleared first and then set only if all three
                // checks pass; an exception from the checks leaves it false and triggers a
                // reconnect on the next pass.
                connected = false;
                try {
                    connected = channel.isConnected() && channel.isOpen() && channel.socket().isConnected();
                } catch (Exception eee) {
                }
            }

            if (connected) {
                try {
                    // Drops the previous buffer before a new one is allocated for the header.
                    if (buffer != null) {
                        buffer.clear();
                        buffer = null;
                    }

                 // The header is always five bytes: four length bytes followed by one type byte.
                 buffer = ByteBuffer.allocate(5);
                    try {
                        // A single read may return fewer than five bytes, or -1 at end of stream;
                        // a timeout skips the rest of this pass.
                        readCount = in.read(buffer.array());
                    } catch (SocketTimeoutException e) {
                        // 10秒没有下发，回去检查开关和会话
                        continue;
                    }
                    // Completes a partial header. If the first read returned 2, readFully fills
                    // bytes 2 to 4 with the remaining 3, and readCount is then set to 5.
                    if (readCount > 0 && readCount < 5) {
                        in.readFully(buffer.array(), readCount, 5 - readCount);
                        readCount = 5;
                    }
                    // Frames are only handled while the connection still belongs to the current
                    // user; after a switch the header is read but ignored.
                    if (readCount == 5 && service.userId.equals(this.token)) {
                        for (int j = 0; j < 5; j++) {
                            header[j] = buffer.get(j);
                        }
                        // Big-endian decode of the first four bytes: 00 00 00 19 gives 25, so
                        // payloadLength becomes 20.
                        final int frameLength = (header[0] & 0xff) << 24 | (header[1] & 0xff) << 16
                                | (header[2] & 0xff) << 8 | (header[3] & 0xff);
                        // 全包
                        payloadLength = frameLength - 5;
                        // Only types 115 and 114 go on to read a body; for any other type only the
                        // header is consumed.
                        if (header[4] == 115 || header[4] == 114) {
                            // A frame whose length is 5 or less has no body and skips all
                            // handling, including the 114 reply.
                            if (payloadLength > 0) {
                                if (buffer != null) {
                                    buffer.clear();
                                    buffer = null;
                                }
                                // Buffer sized to the declared body length, so the frame length
                                // sets how much memory is allocated.
                                buffer = ByteBuffer.allocate(payloadLength);

                                // 大包分多段到达，读满为止
                                in.readFully(buffer.array());
                                // readFully either fills the whole buffer or throws, so after it
                                // returns the count equals the body length; a timeout in the
                                // middle of the body is caught by the outer catch and drops the
                                // connection.
                                readCount = payloadLength;
                                // The user check is repeated because readFully may have blocked
                                // while the service switched users.
                                if (readCount == payloadLength && service.userId.equals(this.token)) {
                                    // A 114 body is read only to keep the stream aligned; its
                                    // content is not used beyond setting ackSent.
                                    if (header[4] == 114) {
                                        ackSent = true;
                                    }

                                    // Only 115 frames carry messages; everything below runs for
                                    // them and ends with a 114 reply.
                                    if (header[4] == 115) {
                                        // The body is copied into a fresh stream and handed to
                                        // myso.getfrombyte as a byte array.
                                        pending = new ByteArrayOutputStream();
                                        pending.write(buffer.array(), 0, readCount);
                                        payload = myso.getfrombyte(pending.toByteArray());
                                        if (payload != null) {
                                            // The decoded bytes are read as UTF-8 text, which the
                                            // parser below expects to be XML.
                                            text = new String(payload, "UTF-8");

                                            // Starts true and is cleared by cases that should not
                                            // raise a notice: f 16, kk 3 with ss 5, duplicates,
                                            // and kk 3 messages where m equals j.
                                            boolean notifyUI = true;
                                            // Set for every decoded 115 message, whether or not it
                                            // is then parsed.
                                            service.stopping = true;

                                            // A body of exactly "0" carries no message, so
                                            // parsing, the notice and the alarm fields are all
                                            // skipped.
                                            if (!text.equals("0")) {
                                                // Only the first map in the parsed list is used. An
                                                // empty list makes get(0) throw, which the outer
                                                // catch handles by dropping the connection.
                                                ArrayList arrayList = (new XmlMapParser(text))
                                                        .getResultMaps();
                                                if (arrayList != null) {
                                                    // Each routing field defaults to "0" when absent, so
                                                    // later string comparisons against numeric codes
                                                    // simply fail instead of acting on a missing key.
                                                    String kk = "0";
                                                    if (((HashMap) arrayList.get(0)).containsKey("kk")) {
                                                        kk = (String) ((HashMap) arrayList.get(0)).get("kk");
                                                    }

                                                    String ss = "0";
                                                    if (((HashMap) arrayList.get(0)).containsKey("ss")) {
                                                        ss = (String) ((HashMap) arrayList.get(0)).get("ss");
                                                    }
                                                    String f = "0";
                                                    if (((HashMap) arrayList.get(0)).containsKey("f")) {
                                                        f = (String) ((HashMap) arrayList.get(0)).get("f");
                                                    }

                                                    String h = "0";
                                                    if (((HashMap) arrayList.get(0)).containsKey("h")) {
                                                        h = (String) ((HashMap) arrayList.get(0)).get("h");
                                                    }

                                                    String j = "0";
                                                    if (((HashMap) arrayList.get(0)).containsKey("j")) {
                                                        j = (String) ((HashMap) arrayList.get(0)).get("j");
                                                    }
                                                    String m = "0";
                                                    if (((HashMap) arrayList.get(0)).containsKey("m")) {
                                                        m = (String) ((HashMap) arrayList.get(0)).get("m");
                                                    }

                                                    // The p2 value acts as the message id for the
                                                    // duplicate check below; a missing or non-numeric p2
                                                    // leaves 0, which skips everything guarded by that
                                                    // check.
                                                    long nid = 0L;
                                                    try {
                                                        if (((HashMap) arrayList.get(0)).containsKey("p2")) {
                                                            nid = Long.valueOf((String) ((HashMap) arrayList.get(0)).get("p2"));
                                                        }
                                                    } catch (Exception eeee) {
                                                    }
                                                    // Case f 15 with ss 7 runs before the duplicate
                                                    // check, so it is handled each time such a frame
                                                    // arrives.
                                                    if (f.equals("15") && ss.equals("7")) {
                                                        String P1 = "0";
                                                        if (((HashMap) arrayList.get(0)).containsKey("p1")) {
                                                            P1 = (String) ((HashMap) arrayList.get(0)).get("p1");
                                                        }
                                                        if (P1 == null) {
                                                            P1 = "0";
                                                        }
                                                        // A p1 of "0", or a missing p1, means nothing is
                                                        // stored or sent.
                                                        if (!P1.equals("0")) {
                                                            ((HashMap) arrayList.get(0)).put("h", P1);
                                                            // The map is saved after p1 has been copied into its
                                                            // h entry, so the stored message carries p1 as its
                                                            // h.
                                                            service.prefs.saveMessage((HashMap) arrayList.get(0), "2", "未知", "1", service.userId);
                                                            // Adds p1 to the user's whitelist with the flag "1"
                                                            // and then sends a request with code 1007 listing
                                                            // p1.
                                                            service.prefs.addWhitelistEntry(service.userId, P1, "1");
                                                            ArrayList al = new ArrayList();
                                                            al.add(P1);
                                                            // The request asks about the single id p1, built
                                                            // with the current user id and session token.
                                                            String chat = Utils.buildRequest("2", "0", service.userId, "0", "0", service.userId, "0", "0", "1", "4", al, service.sessionToken, null);
                                                            mhdservice.sendPacket(service,"0", AppConstants.requestCode1007, chat, "0", "YES");

                                                        }
                                                    }
                                                    // Case f 15 with ss 8 only stores the message when
                                                    // p1 is set; nothing is sent.
                                                    if (f.equals("15") && ss.equals("8")) {
                                                        String P1 = "0";
                                                        if (((HashMap) arrayList.get(0)).containsKey("p1")) {
                                                            P1 = (String) ((HashMap) arrayList.get(0)).get("p1");
                                                        }
                                                        if (P1 == null) {
                                                            P1 = "0";
                                                        }
                                                        if (!P1.equals("0")) {
                                                            service.prefs.saveMessage((HashMap) arrayList.get(0), "2", "未知", "1", service.userId);
                                                        }
                                                    }
                                                    // Case kk 5 with a j entry marks j as new in the
                                                    // prefs when p1 ends with "-0": m 2 calls markLyNew,
                                                    // m 1 calls markWdNew, and any other m does neither.
                                                    if (kk.equals("5") && ((HashMap) arrayList.get(0)).containsKey("j")) {
                                                        String P1 = (String) ((HashMap) arrayList.get(0)).get("j");
                                                        String p1 = (String) ((HashMap) arrayList.get(0)).get("p1");
                                                        // A null p1 is guarded here, so a kk 5 frame without
                                                        // p1 does nothing in this case.
                                                        if (p1 != null && p1.endsWith("-0")) {
                                                            String m2 = (String) ((HashMap) arrayList.get(0)).get("m");
                                                            if (m2 == null) {
                                                                m2 = "0";
                                                            }
                                                            if (m2.equals("2")) {
                                                                service.prefs.markLyNew(true, P1);
                                                            }
                                                            if (m2.equals("1")) {
                                                                service.prefs.markWdNew(true, P1);
                                                            }
                                                        }
                                                    }

                                                    // Any f 16 frame updates the blacklist and
                                                    // suppresses the notice, whatever the duplicate
                                                    // check decides later.
                                                    if (f.equals("16")) {
                                                        if (ss.equals("2")) {
                                                            // ss 2 adds an entry for j with p1 and the level 2.
                                                            service.prefs.addBlacklistEntry(service.userId, (String) ((HashMap) arrayList.get(0)).get("j"), (String) ((HashMap) arrayList.get(0)).get("p1"), 2);
                                                        }
                                                        if (ss.equals("3")) {
                                                            // ss 3 removes both the she1 and she2 entries for j.
                                                            service.prefs.deleteBlacklistEntry(service.userId, (String) ((HashMap) arrayList.get(0)).get("j"), "she1");
                                                            service.prefs.deleteBlacklistEntry(service.userId, (String) ((HashMap) arrayList.get(0)).get("j"), "she2");
                                                        }
                                                        notifyUI = false;
                                                    }

                                                    // 避免重复接收
                                                    if (nid > 0) {
                                                        // The list lives on the service, so it is created
                                                        // lazily and keeps seen ids across reconnects of
                                                        // this thread.
                                                        if (service.pendingItems == null) {
                                                            service.pendingItems = new ArrayList();
                                                        }
                                                        String idstr = String.valueOf(nid);

                                                        // The oldest id is dropped before the check once the
                                                        // list exceeds 100, so it holds at most 101 ids, and
                                                        // an id older than that window is accepted again.
                                                        if (service.pendingItems.size() > 100) {
                                                            service.pendingItems.remove(0);
                                                        }
                                                        // Ids are stored as decimal strings, so p2 values
                                                        // that parse to the same number count as the same
                                                        // message.
                                                        boolean yes = !service.pendingItems.contains(idstr);


                                                        // Everything in this branch runs only for a message
                                                        // id not seen before; a repeat falls through to the
                                                        // else and suppresses the notice.
                                                        if (yes) {
                                                            service.pendingItems.add(idstr);
                                                            // Case kk 5 with ss 1 needs both p1 and p4, and acts
                                                            // only when f is 9.
                                                            if (kk.equals("5") && ss.equals("1") && ((HashMap) arrayList.get(0)).containsKey("p1") && ((HashMap) arrayList.get(0)).containsKey("p4")) {
                                                                // Sends request code 1021 carrying p4 to the sender
                                                                // p1, then requests code 1006 for p1 if p1 is not
                                                                // yet a stored contact.
                                                                if (f.equals("9")) {
                                                                    ArrayList al = new ArrayList();
                                                                    al.add(((HashMap) arrayList.get(0)).get("p4"));
                                                                    String chat = Utils.buildRequest(f, "0", service.userId, "0", "0", (String) ((HashMap) arrayList.get(0)).get("p1"), "0", "0", "5", "5", al, service.sessionToken, null);
                                                                    mhdservice.sendPacket(service,"0", AppConstants.requestCode1021, chat, "0", "YES");

                                                                    HashMap map = service.prefs.getContact((String) ((HashMap) arrayList.get(0)).get("p1"));
                                                                    if (map == null) {
                                                                        al.clear();
                                                                        al.add((String) ((HashMap) arrayList.get(0)).get("p1"));
                                                                        chat = Utils.buildRequest("1", "0", service.userId, "0", "0", service.userId, "0", "0", "2", "1", al, service.sessionToken, null);
                                                                        mhdservice.sendPacket(service, "0",AppConstants.requestCode1006, chat, "0", "YES");
                                                                    } else {
                                                                        // The contact map is only used for the existence
                                                                        // check, so it is cleared once that check is done.
                                                                        map.clear();
                                                                    }
                                                                }
                                                            }

                                                            // 添加好友通知
                                                            if (kk.equals("3") && ss.equals("4")) {
                                                                // Case kk 3 with ss 4: the sender id comes from j
                                                                // and defaults to "0", which skips the case.
                                                                String P1 = "0";
                                                                if (((HashMap) arrayList.get(0)).containsKey("j")) {
                                                                    P1 = (String) ((HashMap) arrayList.get(0)).get("j");
                                                                }

                                                                if (!P1.equals("0")) {
                                                                    // The raw message is saved before the contact
                                                                    // lookup, so it is kept whether or not the sender is
                                                                    // known.
                                                                    service.prefs.saveMessage((HashMap) arrayList.get(0), "2", "未知", "1", service.userId);
                                                                    HashMap map = service.prefs.getContact(P1);
                                                                    // An unknown sender triggers a 1006 request for j
                                                                    // and a new cache entry built from scratch; a known
                                                                    // sender's contact map is updated instead.
                                                                    if (map == null) {
                                                                        ArrayList al = new ArrayList();
                                                                        al.add(P1);
                                                                        String chat = Utils.buildRequest("1", "0", service.userId, "0", "0", service.userId, "0", "0", "2", "1", al, service.sessionToken, null);
                                                                        mhdservice.sendPacket(service, "0",AppConstants.requestCode1006, chat, "0", "YES");

                                                                        HashMap newMap = new HashMap();
                                                                        newMap.put("frm1", "来自：");
                                                                        newMap.put("frm2", "添加好友");
                                                                        String q1 = (String) ((HashMap) arrayList.get(0)).get("q1");
                                                                        String q2 = (String) ((HashMap) arrayList.get(0)).get("q2");
                                                                        String q3 = (String) ((HashMap) arrayList.get(0)).get("q3");
                                                                        String q4 = (String) ((HashMap) arrayList.get(0)).get("q4");
                                                                        // Field mapping used for cache entries: q3 goes to
                                                                        // p2, q1 to p3, q2 to p4 and q4 to p25.
                                                                        newMap.put("p1", P1);
                                                                        newMap.put("p2", q3);
                                                                        newMap.put("p3", q1);
                                                                        newMap.put("p4", q2);
                                                                        newMap.put("p25", q4);
                                                                        newMap.put("cmsg", "你好");
                                                                        newMap.put("lastsj", String.valueOf(Utils.nowSeconds()));
                                                                        newMap.put("f", f);
                                                                        newMap.put("h", h);
                                                                        newMap.put("kk", kk);
                                                                        newMap.put("ss", ss);
                                                                        // Stored under the key F| followed by the sender id
                                                                        // with an unread count of 0; the map is cleared
                                                                        // right after saving.
                                                                        service.prefs.saveCacheMessage(f, kk, service.userId, "F|" + P1, newMap, 0);
                                                                        newMap.clear();
                                                                    } else {
                                                                        // Same fields as the branch above, written onto the
                                                                        // stored contact map instead of a new one.
                                                                        map.put("frm1", "来自：");
                                                                        map.put("frm2", "添加好友");
                                                                        String q1 = (String) ((HashMap) arrayList.get(0)).get("q1");
                                                                        String q2 = (String) ((HashMap) arrayList.get(0)).get("q2");
                                                                        String q3 = (String) ((HashMap) arrayList.get(0)).get("q3");
                                                                        String q4 = (String) ((HashMap) arrayList.get(0)).get("q4");
                                                                        map.put("p1", P1);
                                                                        map.put("p2", q3);
                                                                        map.put("p3", q1);
                                                                        map.put("p4", q2);
                                                                        map.put("p25", q4);
                                                                        map.put("cmsg", "你好");
                                                                        map.put("lastsj", String.valueOf(Utils.nowSeconds()));
                                                                        map.put("f", f);
                                                                        map.put("h", h);
                                                                        map.put("kk", kk);
                                                                        map.put("ss", ss);
                                                                        service.prefs.saveCacheMessage(f, kk, service.userId, "F|" + P1, map, 0);
                                                                        map.clear();
                                                                    }
                                                                }
                                                            }


                                                            // Case kk 3 with ss 5 saves the stored contact of j
                                                            // through saveLyRecord if it exists and never raises
                                                            // a notice; with no j the lookup uses "0".
                                                            if (kk.equals("3") && ss.equals("5")) {
                                                                String P1 = "0";
                                                                if (((HashMap) arrayList.get(0)).containsKey("j")) {
                                                                    P1 = (String) ((HashMap) arrayList.get(0)).get("j");
                                                                }

                                                                // A null result means j is not a stored contact, and
                                                                // nothing is saved.
                                                                HashMap map = service.prefs.getContact(P1);
                                                                if (map != null) {
                                                                    service.prefs.saveLyRecord(map, service.userId);
                                                                }
                                                                notifyUI = false;
                                                            }

                                                            // Chat messages: kk 3 for person-to-person and kk 4
                                                            // for h-based groups, with ss 1, 2 or 3 selecting
                                                            // the avalue below.
                                                            if (kk.equals("3") || kk.equals("4")) {
                                                                if (ss.equals("1") || ss.equals("2") || ss.equals("3")) {
                                                                    // A kk 3 message whose m equals its j is skipped and
                                                                    // raises no notice; kk 4 messages are always
                                                                    // processed.
                                                                    if(!m.equals(j)||kk.equals("4")){
                                                                        // P1 stays "0" when j is absent, which skips the
                                                                        // contact lookup below.
                                                                        String P1 = "0";
                                                                        if (((HashMap) arrayList.get(0)).containsKey("j")) {
                                                                            P1 = (String) ((HashMap) arrayList.get(0)).get("j");
                                                                            // Every processed message with j touches that
                                                                            // contact, and with h touches the matching fwy
                                                                            // record.
                                                                            service.prefs.touchContact(P1);
                                                                            if (ss.equals("2")) {
                                                                            }
                                                                            if (ss.equals("3")) {
                                                                            }
                                                                            if (ss.equals("1") && ((HashMap) arrayList.get(0)).containsKey("p1")) {
                                                                                String pp = (String) ((HashMap) arrayList.get(0)).get("p1");
                                                                            }
                                                                        }


                                                                        if (((HashMap) arrayList.get(0)).containsKey("h")) {
                                                                            String h2 = (String) ((HashMap) arrayList.get(0)).get("h");
                                                                            service.prefs.touchFwyRecord(h2);
                                                                        }

                                                                        // Unknown senders trigger a 1006 request for their
                                                                        // id. Known senders' p33, p2 and p4 are copied into
                                                                        // the message as stp, snc and sex, but only when all
                                                                        // three exist.
                                                                        if (!P1.equals("0")) {
                                                                            HashMap map = service.prefs.getContact(P1);
                                                                            if (map == null) {
                                                                                ArrayList al = new ArrayList();
                                                                                al.add(P1);
                                                                                String chat = Utils.buildRequest("1", "0", service.userId, "0", "0", service.userId, "0", "0", "2", "1", al, service.sessionToken, null);
                                                                                mhdservice.sendPacket(service,"0", AppConstants.requestCode1006, chat, "0", "YES");
                                                                            } else {
                                                                                // This copy happens before saveMessage below, so the
                                                                                // stored message includes these fields.
                                                                                if (map.containsKey("p33") && map.containsKey("p2") && map.containsKey("p4")) {
                                                                                    ((HashMap) arrayList.get(0)).put("stp", (String) map.get("p33"));
                                                                                    ((HashMap) arrayList.get(0)).put("snc", (String) map.get("p2"));
                                                                                    ((HashMap) arrayList.get(0)).put("sex", (String) map.get("p4"));
                                                                                }
                                                                                // The contact map is cleared after use; a later
                                                                                // branch fetches it again.
                                                                                map.clear();
                                                                            }
                                                                        }

                                                                        // The list key is the user id followed by P1 for kk
                                                                        // 3 or by h for kk 4; for a user 100 and sender 200
                                                                        // it is 100200.
                                                                        String userlist;
                                                                        if (kk.equals("3")) {
                                                                            userlist = service.userId + P1;
                                                                        } else {
                                                                            userlist = service.userId + (String) ((HashMap) arrayList.get(0)).get("h");
                                                                        }
                                                                        // Stored with the same fixed arguments as the other
                                                                        // saveMessage calls, only the list key differs.
                                                                        service.prefs.saveMessage((HashMap) arrayList.get(0), "2", userlist, "1", service.userId);

                                                                        // Preview text for the cache entry: the p1 text for
                                                                        // ss 1, a fixed voice label for ss 2, and a fixed
                                                                        // image label for ss 3.
                                                                        String avalue;
                                                                        if (ss.equals("1")) {
                                                                            avalue = (String) ((HashMap) arrayList.get(0)).get("p1");
                                                                        } else if (ss.equals("2")) {
                                                                            avalue = "语音";
                                                                        } else {
                                                                            avalue = "图片";
                                                                        }

                                                                        // kk 4 messages are cached per h; kk 3 messages are
                                                                        // cached per sender.
                                                                        if (kk.equals("4")) {
                                                                            // f 12 builds a new map with a region and city label
                                                                            // and caches it under B| followed by h.
                                                                            if (f.equals("12")) {
                                                                                HashMap map = new HashMap();
                                                                                map.put("p6", h);
                                                                                String p2 = service.getRegionName(h);
                                                                                map.put("p2", p2);
                                                                                map.put("cmsg", avalue);
                                                                                map.put("lastsj", String.valueOf(Utils.nowSeconds()));
                                                                                map.put("f", f);
                                                                                map.put("h", h);
                                                                                map.put("kk", kk);
                                                                                map.put("ss", ss);
                                                                                map.put("frm1", "来自：" + service.getCityName(h));
                                                                                map.put("frm2", "蒲吧");
                                                                                // The unread count is computed after the message has
                                                                                // been saved, and it goes with the cache entry.
                                                                                int sgroup = service.prefs.countUnreadKk4ByH(f, h);
                                                                                service.prefs.saveCacheMessage(f, kk, service.userId, "B|" + h, map, sgroup);
                                                                            } else {
                                                                                // Other kk 4 messages reuse the fwy record for h
                                                                                // when it exists, taking the city from its p9, and
                                                                                // are cached under A| followed by h.
                                                                                HashMap map = service.prefs.getFwyRecord(h);
                                                                                if (map == null) {
                                                                                    map = new HashMap();
                                                                                    map.put("p6", h);
                                                                                    map.put("frm1", "来自：");
                                                                                    map.put("frm2", "夜店");
                                                                                } else {
                                                                                    // A record without p9 gets the bare label with no
                                                                                    // city.
                                                                                    String pk = (String) map.get("p9");
                                                                                    if (pk != null) {
                                                                                        map.put("frm1", "来自：" + service.getCityName(pk));
                                                                                    } else {
                                                                                        map.put("frm1", "来自：");
                                                                                    }
                                                                                    map.put("frm2", "夜店");
                                                                                }
                                                                                map.put("cmsg", avalue);
                                                                                map.put("lastsj", String.valueOf(Utils.nowSeconds()));
                                                                                map.put("f", f);
                                                                                map.put("h", h);
                                                                                map.put("kk", kk);
                                                                                map.put("ss", ss);
                                                                                int sgroup = service.prefs.countUnreadKk4ByH(f, h);
                                                                                service.prefs.saveCacheMessage(f, kk, service.userId, "A|" + h, map, sgroup);
                                                                            }
                                                                        } else {
                                                                            // A missing contact gives a new map, so the sender
                                                                            // fields below are still filled in.
                                                                            HashMap map = service.prefs.getContact(P1);
                                                                            if (map == null) {
                                                                                map = new HashMap();
                                                                            }
                                                                            // The source labels depend on f: f 12 uses the city
                                                                            // of h, f 2 the city from the fwy record's p9, and
                                                                            // other f values pick a fixed label.
                                                                            if (f.equals("12")) {
                                                                                map.put("frm1", "来自：" + service.getCityName(h));
                                                                                map.put("frm2", "蒲吧");
                                                                            } else if (f.equals("2")) {
                                                                                // Without a record or without p9 the bare label is
                                                                                // used.
                                                                                HashMap mm = service.prefs.getFwyRecord(h);
                                                                                if (mm != null) {
                                                                                    String pk2 = (String) mm.get("p9");
                                                                                    if (pk2 != null) {
                                                                                        map.put("frm1", "来自：" + service.getCityName(pk2));
                                                                                    } else {
                                                                                        map.put("frm1", "来自：");
                                                                                    }
                                                                                } else {
                                                                                    map.put("frm1", "来自：");
                                                                                }
                                                                                map.put("frm2", "夜店");
                                                                            } else {
                                                                                map.put("frm1", "来自：");

                                                                                // f values with no matching label fall back to a
                                                                                // single space.
                                                                                String frmvalue = " ";
                                                                                if (f.equals("15")) {
                                                                                    frmvalue = "夜店首页";
                                                                                }
                                                                                if (f.equals("14")) {
                                                                                    frmvalue = "我是主角";
                                                                                }
                                                                                if (f.equals("13")) {
                                                                                    frmvalue = "收听听众";
                                                                                }

                                                                                if (f.equals("19")) {
                                                                                    frmvalue = "关注粉丝";
                                                                                }
                                                                                if (f.equals("18")) {
                                                                                    frmvalue = "找朋友";
                                                                                }

                                                                                if (f.equals("9")) {
                                                                                    frmvalue = "我的好友";
                                                                                }
                                                                                map.put("frm2", frmvalue);
                                                                            }
                                                                            // The same q-field mapping as the kk 3 ss 4 case.
                                                                            String q1 = (String) ((HashMap) arrayList.get(0)).get("q1");
                                                                            String q2 = (String) ((HashMap) arrayList.get(0)).get("q2");
                                                                            String q3 = (String) ((HashMap) arrayList.get(0)).get("q3");
                                                                            String q4 = (String) ((HashMap) arrayList.get(0)).get("q4");
                                                                            map.put("p1", P1);
                                                                            map.put("p2", q3);
                                                                            map.put("p3", q1);
                                                                            map.put("p4", q2);
                                                                            map.put("p25", q4);

                                                                            map.put("cmsg", avalue);
                                                                            map.put("lastsj", String.valueOf(Utils.nowSeconds()));
                                                                            map.put("f", f);
                                                                            map.put("h", h);
                                                                            map.put("kk", kk);
                                                                            map.put("ss", ss);
                                                                            // The unread count is counted by f, sender and user,
                                                                            // and the entry is cached under the bare sender id.
                                                                            int sgroup = service.prefs.countUnread(f, P1, service.userId);
                                                                            service.prefs.saveCacheMessage(f, kk, service.userId, P1, map, sgroup);
                                                                        }
                                                                        // These follow-ups need f, j and h all present in
                                                                        // the message.
                                                                        if (((HashMap) arrayList.get(0)).containsKey("f")
                                                                                && ((HashMap) arrayList.get(0)).containsKey("j")
                                                                                && ((HashMap) arrayList.get(0)).containsKey("h")) {
                                                                            // kk 3 records the preview text as the last word for
                                                                            // f, h, the user and j.
                                                                            if (kk.equals("3")) {

                                                                                service.prefs.saveLastWord((String) ((HashMap) arrayList.get(0)).get("f"), (String) ((HashMap) arrayList.get(0)).get("h"), service.userId, (String) ((HashMap) arrayList.get(0)).get("j"), avalue);
                                                                            }
                                                                            // A kk 4 message outside f 12 whose h has no stored
                                                                            // fwy record sends a 1007 request for h using the
                                                                            // message's own f.
                                                                            if (kk.equals("4") && !f.equals("12")) {
                                                                                HashMap ss12 = service.prefs.getFwyRecord((String) ((HashMap) arrayList.get(0)).get("h"));
                                                                                if (ss12 == null) {
                                                                                    ArrayList al = new ArrayList();
                                                                                    al.add((String) ((HashMap) arrayList.get(0)).get("h"));
                                                                                    String chat = Utils.buildRequest((String) ((HashMap) arrayList.get(0)).get("f"), "0", service.userId, "0", "0", service.userId, "0", "0", "1", "4", al, service.sessionToken, null);
                                                                                    mhdservice.sendPacket(service,"0", AppConstants.requestCode1007, chat, "0", "YES");
                                                                                }
                                                                            }
                                                                            // For f 12 the record for h is refreshed only when h
                                                                            // is present and getRegionName returns a value.
                                                                            if (f.equals("12")) {
                                                                                String temphome = (String) ((HashMap) arrayList.get(0)).get("h");
                                                                                String region = service.getRegionName(temphome);
                                                                                if (temphome != null && region != null) {
                                                                                    service.prefs.refreshIspbRecord(temphome, service.userId);
                                                                                }
                                                                            }
                                                                        }

                                                                        // Voice and image messages send their p1 value as
                                                                        // the body of a 1002 request.
                                                                        if (ss.equals("2") || ss.equals("3")) {
                                                                            mhdservice.sendPacket(service,"0", AppConstants.requestCode1002, (String) ((HashMap) arrayList.get(0)).get("p1"), "0", "YES");
                                                                        }

                                                                        // Text used for the notice: the message's p1 when
                                                                        // present, otherwise a fixed new-message label.
                                                                        if (((HashMap) arrayList.get(0)).containsKey("p1")) {
                                                                            service.notifyText = (String) ((HashMap) arrayList.get(0)).get("p1");
                                                                        } else {
                                                                            service.notifyText = "您有新消息";
                                                                        }
                                                                    } else {
                                                                        // kk 3 messages with m equal to j end here without a
                                                                        // notice.
                                                                        notifyUI = false;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // A message id seen before is not processed again
                                                            // and raises no notice.
                                                            notifyUI = false;
                                                        }
                                                    }

                                                    // The parsed list is emptied once handled; the
                                                    // fields below use only the strings read earlier.
                                                    arrayList.clear();
                                                    // Published to the service just before handleNotice
                                                    // reads it.
                                                    service.broadcasting = notifyUI;
                                                    try {
                                                        // Each field is parsed separately in order; if kk is
                                                        // not numeric, alarmState is already updated while
                                                        // alarmType and alarmExtra keep their old values.
                                                        service.alarmState = Integer.valueOf(f);
                                                        service.alarmType = Integer.valueOf(kk);
                                                        service.alarmExtra = Integer.valueOf(ss);
                                                    } catch (Exception eee) {
                                                    }

                                                    // Called for every parsed message with a non-null
                                                    // list, passing whether a notice should be shown.
                                                    mhdservice.handleNotice(service,service.broadcasting);
                                                    // Set only after a message has been fully handled.
                                                    service.initialized = true;
                                                }
                                            }
                                        }
                                        // Runs for every 115 frame that reaches this point,
                                        // including ones whose body decoded to null or was "0".
                                        pending.close();
                                        payload = null;

                                        // Every handled 115 frame is answered with the same
                                        // handshake text under type 114.
                                        handshake = (token + "-" + service.sessionToken + "-1");
                                        byte[] b0 = myso.settobyte(handshake.getBytes());
                                        Utils.writeInt(b0.length + 5, hdr);
                                        hdr[4] = 114;
                                        stream.reset();
                                        stream.write(hdr);
                                        stream.write(b0);

                                        // Written straight away, before any further frame is read.
                                        channel.write(ByteBuffer
                                                .wrap((stream.toByteArray())));
                                        stream.reset();
                                    }
                                }
                            }
                        }
                    }
                    if (readCount < 0) {
                        // 服务器断开了
                        connected = false;
                        // After the close the pass ends, so the next pass goes through the
                        // ten-second reconnect wait.
                        channel.close();
                        continue;
                    }

                    // 没有下发的应答包
                    if (!ackSent) {
                        // Until a 114 has arrived on this connection, the handshake is resent on
                        // every pass that reaches here, with the same type choice as at connect
                        // time.
                        handshake = (token + "-" + service.sessionToken + "-1");
                        byte[] b0 = myso.settobyte(handshake.getBytes());
                        Utils.writeInt(b0.length + 5, hdr);
                        if (service.configured) {
                            hdr[4] = 115;// 's'
                        } else {
                            hdr[4] = 108;// 'l'
                        }
                        stream.reset();
                        stream.write(hdr);
                        stream.write(b0);

                        // Runs on passes where a frame or a short header was read; a header
                        // timeout skips it through the continue.
                        channel.write(ByteBuffer.wrap((stream.toByteArray())));
                        stream.reset();

                    }
                    // Pings are skipped while a user switch is pending; the next pass handles the
                    // switch first.
                    if (service.userId.equals(this.token)) {
                        boolean action = false;

                        // A ping is due once more than four seconds have passed; with lastPing 100
                        // and the time now 105 the gap is 5, so a ping is sent.
                        if (Utils.nowSeconds() - lastPing > 4L) {
                            action = true;
                        } else if (service.ready) {
                            // The ready flag requests an immediate ping and is used up by clearing
                            // it here.
                            service.ready = false;
                            action = true;
                        }

                        // The ping is a handshake frame, followed by one read of up to 100 bytes
                        // as its reply.
                        if (action) {

                            handshake = (token + "-" + service.sessionToken + "-1");
                            byte[] b0 = myso.settobyte(handshake.getBytes());
                            Utils.writeInt(b0.length + 5, hdr);
                            if (service.configured) {
                                hdr[4] = 115;// 's'
                            } else {
                                hdr[4] = 108;// 'l'
                            }
                            stream.reset();
                            stream.write(hdr);
                            stream.write(b0);

                            channel.write(ByteBuffer
                                    .wrap((stream.toByteArray())));
                            stream.reset();
                            // Recorded when the ping is sent, not when the reply arrives.
                            lastPing = Utils.nowSeconds();

                            if (buffer != null) {
                                buffer.clear();
                                buffer = null;
                            }
                            // Up to 100 bytes of reply are read in a single call and not examined
                            // further.
                            buffer = ByteBuffer.allocate(100);
                            // This read blocks for up to ten seconds; a timeout throws to the
                            // outer catch and drops the connection.
                            readCount = in.read(buffer.array());
                            // Fewer than five bytes, including -1 at end of stream, counts as a
                            // dead link.
                            if (readCount < 5) {
                                connected = false;
                                channel.close();
                                lastPing = 0L;
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any I/O, parsing or runtime failure in the read phase ends the connection;
                    // the next pass reconnects after the usual wait.
                    connected = false;
                    Utils.log("长连接断开" + e.toString(), 66);
                    // Reset so that a later connection starts its ping timing from its own connect
                    // time.
                    lastPing = 0L;
                    try {
                        channel.close();
                    } catch (IOException e0) {
                    }
                }
            }

        }

        // Runs once after the loop exits, because the service was disabled or its session changed,
        // so this thread leaves no open channel behind.
        try {
            if (channel != null && channel.isOpen()) {
                channel.close();
            }
        } catch (IOException e1) {
        }
    }

}
