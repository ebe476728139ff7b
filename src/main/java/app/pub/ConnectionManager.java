/*
 * Spreads outgoing packets over six worker threads by mode and command, and probes candidate hosts
 * in rounds. send wraps the arguments in a PacketData, appends it to one deque and notifies that
 * deque's RequestWorker under its monitor. The workers, started in the constructor, share this
 * object's active flag, probe state, serverIp and queues. probeHosts and probeEnded share a round
 * key, so probes of an older round never change the current one.
 */
package app.pub;

import android.os.Handler;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Sends packets through six queues with one RequestWorker each, and hands every finished packet
 * back through responseQueue with message 3333 to the handler. The server host is chosen among
 * hosts by ServerProbe rounds.
 */
public final class ConnectionManager
{
	/**
	 * These fields are volatile so that the worker threads see changes made by disable,
	 * clearSession and the probes without locking.
	 */
	volatile boolean active = true;
	// A probe round is due before the next task.
	volatile boolean probeDue = true;
	volatile String serverIp;
	/**
	 * Candidate server hosts, probed in each round. The first one is used until a probe adopts one.
	 */
	public String[] hosts;
	final Handler handler;
	// Connect timeout in ms, and one more than the connect attempts per task.
	final int connectTimeout;
	final int attempts;

	/**
	 * These deques are unbounded, so offerLast never fails for lack of room.
	 */
	final LinkedBlockingDeque<PacketData> primaryQueue = new LinkedBlockingDeque<PacketData>();
	final LinkedBlockingDeque<PacketData> queue8026 = new LinkedBlockingDeque<PacketData>();
	final LinkedBlockingDeque<PacketData> queue8027 = new LinkedBlockingDeque<PacketData>();
	final LinkedBlockingDeque<PacketData> queue8077 = new LinkedBlockingDeque<PacketData>();
	final LinkedBlockingDeque<PacketData> urgentQueue = new LinkedBlockingDeque<PacketData>();
	final LinkedBlockingDeque<PacketData> photoQueue = new LinkedBlockingDeque<PacketData>();
	public final LinkedBlockingDeque<PacketData> responseQueue = new LinkedBlockingDeque<PacketData>();

	final RequestWorker worker8025;
	final RequestWorker worker8026;
	final RequestWorker worker8027;
	final RequestWorker worker8077;
	final RequestWorker urgentWorker;
	final RequestWorker photoWorker;

	private Long probeKey;
	private int probesLeft;
	private boolean adopted;

	/**
	 * Starts the six workers. Requests time out after 30 s, uploads and downloads after 60 s.
	 */
	public ConnectionManager(Handler handler, int connectTimeout, int attempts) {
		this.handler = handler;
		this.connectTimeout = connectTimeout;
		this.attempts = attempts;
		// Two workers share mode 8025 and two share 8077; the last argument tells the six apart.
		worker8025 = new RequestWorker(this, 8025, 30, 1);
		worker8026 = new RequestWorker(this, 8026, 60, 2);
		worker8027 = new RequestWorker(this, 8027, 60, 3);
		worker8077 = new RequestWorker(this, 8077, 60, 4);
		urgentWorker = new RequestWorker(this, 8025, 30, 5);
		photoWorker = new RequestWorker(this, 8077, 60, 6);
		worker8025.start();
		worker8026.start();
		worker8027.start();
		worker8077.start();
		urgentWorker.start();
		photoWorker.start();
	}

	/**
	 * Queues the packet for its mode and wakes that queue's worker. On 8025 the service's own
	 * requests (extra "YES") have the urgent queue; on 8077 the upgrade file (1023) has its own
	 * queue, so it does not hold up the images and voices.
	 */
	public void send(byte[] payload, int command, long id, int mode, String extra, String key) {
		PacketData task = new PacketData(command, id, payload, mode, extra, key);
		// Routing examples: mode 8077 with command 1023 goes to queue8077, while 8077 with 1015
		// goes to photoQueue. 8025 with extra "YES" goes to urgentQueue. Any other mode, 9000 for
		// instance, falls to the default branch and is handled like 8025; a null extra takes
		// primaryQueue there.
		switch (mode) {
		case 8026:
			queue8026.offerLast(task);
			wake(worker8026);
			break;
		case 8027:
			queue8027.offerLast(task);
			wake(worker8027);
			break;
		case 8077:
			if (command == 1023) {
				queue8077.offerLast(task);
				wake(worker8077);
			} else {
				photoQueue.offerLast(task);
				wake(photoWorker);
			}
			break;
		default:
			if ("YES".equals(extra)) {
				urgentQueue.offerLast(task);
				wake(urgentWorker);
			} else {
				primaryQueue.offerLast(task);
				wake(worker8025);
			}
			break;
		}
	}

	/**
	 * notify must hold the worker's monitor, or Java throws IllegalMonitorStateException.
	 */
	private static void wake(Object worker) {
		synchronized (worker) {
			worker.notify();
		}
	}

	/**
	 * Stops the workers: each ends after its current task.
	 */
	public void disable() {
		// active is cleared before the wake-ups, so a worker that wakes sees false.
		active = false;
		wake(worker8025);
		wake(worker8026);
		wake(worker8027);
		wake(worker8077);
		wake(urgentWorker);
		wake(photoWorker);
	}

	/**
	 * Forgets the probe result, so the hosts are probed again before the next task.
	 */
	public void clearSession() {
		probeDue = true;
	}

	/**
	 * Has the service start its session anew (message AppConstants.mode04).
	 */
	public void pause() {
		handler.sendEmptyMessage(AppConstants.mode04);
	}

	/**
	 * Starts a round with one ServerProbe per host, unless a round is not due.
	 */
	public void probeHosts() {
		Long key;
		synchronized (this) {
			// The test and the clear happen under one lock, so two callers at the same time never
			// start two rounds.
			if (!probeDue) {
				return;
			}
			probeDue = false;
			if (serverIp == null) {
				serverIp = hosts[0];
			}
			// The nanoTime key names this round; probes still running from an earlier round carry
			// an older key and are ignored.
			key = Long.valueOf(System.nanoTime());
			probeKey = key;
			probesLeft = hosts.length;
			adopted = false;
		}
		for (int i = 0; i < hosts.length; i++) {
			new ServerProbe(this, hosts[i], key).start();
		}
	}

	/**
	 * Called once by each probe when it ends. Gives 1 while no host of the current round has been
	 * adopted; when the whole round ended without one, another round is due.
	 */
	synchronized int probeEnded(Long key) {
		// A probe from an old round has no effect on the current round.
		if (!key.equals(probeKey)) {
			return 0;
		}
		probesLeft--;
		// Example: with three hosts and none adopted, each probeEnded call returns 1 and the third
		// sets probeDue again. If the second host is adopted, the third call returns 0 and
		// probeDue stays false.
		if (probesLeft == 0 && !adopted) {
			probeDue = true;
		}
		return adopted ? 0 : 1;
	}

	/**
	 * This does not check a round key; any caller marks the current round as adopted.
	 */
	synchronized void onServerIpChanged() {
		adopted = true;
		probeDue = false;
	}
}
