/*
 * Worker thread that drains one of the owner's task queues, chosen by queueIndex, and sends each
 * task to the owner's serverIp on a fixed port over a blocking socket. Ports 8025, 8026 and 8027
 * get an HTTP POST of the task payload, and 8077 gets a GET whose path is the task value. The
 * body, read by Content-Length, replaces the payload. The task is then pushed onto the owner's
 * responseQueue and message 3333 goes to the owner's handler. On an empty queue the thread sleeps
 * briefly, then waits on the owner's matching worker object until notified, looping while
 * owner.active holds.
 */
package app.pub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

final class RequestWorker extends Thread
{	
	final ConnectionManager owner;
	
	/**
	 * Task in progress; status, payload and elapsed are written back onto it before it is handed
	 * to responseQueue.
	 */
	private PacketData	 currentTask;
	private InputStream inputStream = null;
	private SocketChannel socketChannel = null;
	private ByteArrayOutputStream responseBody = null;
	/**
	 * Deadline for the whole task, counted from startTime but checked only inside the two
	 * response-reading loops.
	 */
	private long timeoutMillis;
	private int port;
	private int queueIndex;
	private InetSocketAddress endpoint;
	private long startTime;
	/**
	 * 512 bytes shared by header parsing and body reading, so at most 512 header bytes are ever
	 * scanned.
	 */
	private byte[] receiveBuffer = new byte[512];
	private String host;
	/**
	 * Counts empty polls: the first after a task sleeps 200 ms, later ones block on wait; reset to
	 * 2 whenever a task is taken.
	 */
	private int pollsBeforeWait;
	private String requestText;
	private boolean connected;
	private boolean succeeded;

	RequestWorker(ConnectionManager owner, int port, long timeoutSeconds, int queueIndex) {
		super();
		this.owner = owner;
		this.port = port;
		// Seconds become milliseconds, e.g. 30 becomes 30000.
		this.timeoutMillis = timeoutSeconds * 1000L;
		this.queueIndex = queueIndex;
		this.pollsBeforeWait = 2;
	}

	@Override
	public final void run() {
		while (owner.active) {
			// Mapping is 1 primaryQueue, 2 queue8026, 3 queue8027, 4 queue8077, 5 urgentQueue, 6
			// photoQueue; any other index never receives a task.
			switch (queueIndex) {
			case 1:
				currentTask = owner.primaryQueue.pollFirst();
				break;
			case 2:
				currentTask = owner.queue8026.pollFirst();
				break;
			case 3:
				currentTask = owner.queue8027.pollFirst();
				break;
			case 4:
				currentTask = owner.queue8077.pollFirst();
				break;
			case 5:
				currentTask = owner.urgentQueue.pollFirst();
				break;
			case 6:
				currentTask = owner.photoQueue.pollFirst();
				break;
			default:
				currentTask = null;
				break;
			}
			
			if (currentTask != null) {
				pollsBeforeWait = 2;
				
				// Runs the owner's probeHosts when probeDue is set; this happens before serverIp
				// is read below.
				if (owner.probeDue) owner.probeHosts();
				
				succeeded = false;
				// startTime covers connecting, sending and reading, and both the read deadline and
				// elapsed are measured from it.
				startTime = System.currentTimeMillis();

				host = owner.serverIp;
				connected = false;
				// Makes attempts - 1 connect attempts. With attempts of 1 or less no attempt is made
				// and the task fails. host is reread after each failure, so a serverIp changed
				// meanwhile is used.
				for (int attempt = 1; attempt < owner.attempts; attempt++) {
					try {
						socketChannel = SocketChannel.open();
						endpoint = new InetSocketAddress(host, port);
						// Connect timeout comes from the owner; once connected, each blocking read
						// waits at most 10 seconds before throwing.
						socketChannel.socket().connect(endpoint, owner.connectTimeout);
						socketChannel.socket().setSoTimeout(10000);
						socketChannel.configureBlocking(true);
						connected = true;
						break;
					} catch (Exception e) {
						// Closes the failed channel before the next attempt opens a new one.
						Utils.close(socketChannel);
						host = owner.serverIp;
					}
				}

				if (connected) {
					try {
						// Ports 8025 to 8027 send the same POST: headers declaring the payload
						// length, then the raw payload bytes. A port outside these four writes
						// nothing, yet the response is still read.
						switch (port) {
						case 8025:
							requestText = "POST / HTTP/1.1\r\n";
							requestText += "Charsert: UTF-8\r\n";
							requestText += "Host: " + host + ":" + String.valueOf(port) + "\r\n";
							requestText += "Connection: Close\r\n";
							requestText += "Content-Length:" + String.valueOf(currentTask.payload.length) + "\r\n\r\n";
							socketChannel.write(ByteBuffer.wrap(requestText.getBytes("UTF-8")));
							socketChannel.write(ByteBuffer.wrap(currentTask.payload));
							break;
						case 8026:
							requestText = "POST / HTTP/1.1\r\n";
							requestText += "Charsert: UTF-8\r\n";
							requestText += "Host: " + host + ":" + String.valueOf(port) + "\r\n";
							requestText += "Connection: Close\r\n";
							requestText += "Content-Length:" + String.valueOf(currentTask.payload.length) + "\r\n\r\n";
							socketChannel.write(ByteBuffer.wrap(requestText.getBytes("UTF-8")));
							socketChannel.write(ByteBuffer.wrap(currentTask.payload));
							break;
						case 8027:
							requestText = "POST / HTTP/1.1\r\n";
							requestText += "Charsert: UTF-8\r\n";
							requestText += "Host: " + host + ":" + String.valueOf(port) + "\r\n";
							requestText += "Connection: Close\r\n";
							requestText += "Content-Length:" + String.valueOf(currentTask.payload.length) + "\r\n\r\n";
							socketChannel.write(ByteBuffer.wrap(requestText.getBytes("UTF-8")));
							socketChannel.write(ByteBuffer.wrap(currentTask.payload));
							break;
						case 8077:
							// The task value goes straight into the request path and no body is
							// sent, e.g. value abc yields GET /abc HTTP/1.1.
							requestText = "GET /" + currentTask.value + " HTTP/1.1\r\n";
							requestText += "Charsert: UTF-8\r\n";
							requestText += "Content-Type: application/x-www-form-urlencoded\r\n";
							requestText += "Host: " + host + ":" + String.valueOf(port) + "\r\n";
							requestText += "Connection: Close\r\n\r\n";
							socketChannel.write(ByteBuffer.wrap(requestText.getBytes("UTF-8")));
							break;
						}
					} catch (Exception e) {
						
					}
					
					// Write errors above are swallowed, so reading is still attempted on the same
					// channel.
					try {
						inputStream = socketChannel.socket().getInputStream();
						int contentLength = 0;
						int b = 0;
						// Reads headers one byte at a time, stopping at 512 bytes, the deadline,
						// end of stream or the blank line.
						for (int i = 0; i < 512 && (System.currentTimeMillis() - startTime) <= timeoutMillis; i++) {
							b = inputStream.read();
							if (b == -1) break;
							receiveBuffer[i] = (byte)b;

							// CR LF CR LF ends the headers
							if (i > 3 && 
								receiveBuffer[i - 3] == 13 && 
								receiveBuffer[i - 2] == 10 && 
								receiveBuffer[i - 1] == 13 && 
								receiveBuffer[i] == 10) 
							{
								break;
							}
							
							// "ngth:" is the tail of the Content-Length header name
							if (i > 3 &&
								receiveBuffer[i - 4] == 110 &&
								receiveBuffer[i - 3] == 103 && 
								receiveBuffer[i - 2] == 116 && 
								receiveBuffer[i - 1] == 104 && 
								receiveBuffer[i] == 58)
							{
								// Collects characters after the colon up to CR, e.g. " 1234" trims
								// to 1234; a non-number throws and fails the task in the catch
								// below. The bytes still land in receiveBuffer so the blank-line
								// check keeps matching.
								String contentLengthStr = "";
								while (i + 1 < receiveBuffer.length) {
									b = inputStream.read();
									receiveBuffer[++i] = (byte)b;
									if (b == 13) {
										contentLength = Integer.valueOf(contentLengthStr.trim());
										break;
									}
									if (b == -1) break;
									contentLengthStr += (char)b;
								}
							}
						}
						
						// Without a positive Content-Length no body is read and the task ends as
						// failed, keeping its request payload.
						if (contentLength > 0) {
							responseBody = new ByteArrayOutputStream();
							int bytesRead = 0;
							int total;
							
							// Reads chunks of up to 512 bytes until the count is reached, the
							// deadline passes, or a read returns 0 or -1; e.g. 1000 is met by
							// reads of 512 and 488.
							for (total = 0; total < contentLength && (System.currentTimeMillis() - startTime) <= timeoutMillis; total += bytesRead) {
								bytesRead = inputStream.read(receiveBuffer);
								if (bytesRead > 0) {
									responseBody.write(receiveBuffer, 0, bytesRead);
									continue;
								}
								break;
							}
							
							// Only the exact byte count counts as success, and the response then
							// replaces the request payload. status 1 means success and 2 means
							// failure.
							if (total == contentLength) {
								succeeded = true;
								currentTask.payload = responseBody.toByteArray();
								currentTask.status = 1;
							}
						}
					} catch (Exception e) {
						// Any read or parse error, including the 10-second read timeout, fails the
						// task and drops its payload.
						currentTask.status = 2;
						currentTask.payload = null;
					}
				} else {
					currentTask.status = 2;
					currentTask.payload = null;
				}

				// Covers the paths that set no status, a missing Content-Length or a short body,
				// both of which keep the request payload.
				if (!succeeded) currentTask.status = 2;
				
				// elapsed, in milliseconds, is set on success and failure alike.
				currentTask.elapsed = (int)(System.currentTimeMillis() - startTime);
				owner.responseQueue.offerLast(currentTask);
				// The task is queued before message 3333 is sent, so it is already in
				// responseQueue when the handler receives the message.
				owner.handler.sendMessage(owner.handler.obtainMessage(3333));
			} else {
				try {
					pollsBeforeWait--;
					// Blocks on the owner's matching worker object until another thread notifies
					// it, unless a task was queued or the workers were stopped since the poll.
					if (pollsBeforeWait <= 0) {
						switch (queueIndex) {
						case 1:
							synchronized (owner.worker8025) {
								try {
									if (owner.active && owner.primaryQueue.isEmpty())
										owner.worker8025.wait();
								} catch (Exception e) {
								}
							}
							break;
						case 2:
							synchronized (owner.worker8026) {
								try {
									if (owner.active && owner.queue8026.isEmpty())
										owner.worker8026.wait();
								} catch (Exception e) {
								}
							}
							break;
						case 3:
							synchronized (owner.worker8027) {
								try {
									if (owner.active && owner.queue8027.isEmpty())
										owner.worker8027.wait();
								} catch (Exception e) {
								}
							}
							break;
						case 4:
							synchronized (owner.worker8077) {
								try {
									if (owner.active && owner.queue8077.isEmpty())
										owner.worker8077.wait();
								} catch (Exception e) {
								}
							}
							break;
						case 5:
							synchronized (owner.urgentWorker) {
								try {
									if (owner.active && owner.urgentQueue.isEmpty())
										owner.urgentWorker.wait();
								} catch (Exception e) {
								}
							}
							break;
						case 6:
							synchronized (owner.photoWorker) {
								try {
									if (owner.active && owner.photoQueue.isEmpty())
										owner.photoWorker.wait();
								} catch (Exception e) {
								}
							}
							break;
						}
					} else {
						Thread.sleep(200L);
					}
				} catch (Exception e) {
				}
			}
			// Closes and clears the channel after every pass; on empty passes it is null and the
			// resulting exception is ignored.
			try {
				socketChannel.close(); socketChannel = null;
			} catch (Exception e) {
				
			}
		}
	}
	
}
