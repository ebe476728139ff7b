/*
 * Thread that tries a TCP connect to host on port 9527 within 6 seconds and reports the outcome
 * through the owner's probeEnded(key). When connected and probeEnded returns 1, host becomes the
 * owner's serverIp, onServerIpChanged runs, and host is serialized to the last-IP file under
 * ServiceProxy.configValue.
 */
package app.pub;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

final class ServerProbe extends Thread
{
	final ConnectionManager owner;
	
	private String host;
	private Long key;

	ServerProbe(ConnectionManager owner, String host, Long key) {
		super();
		this.owner = owner;
		this.host = host;
		this.key = key;
	}

	@Override
	public final void run() {
		SocketChannel sc = null;
		int endCode = 1;
		try {
			sc = SocketChannel.open();
			sc.socket().connect(new InetSocketAddress(host, 9527), 6000);
			if (sc.isConnected()) {
				endCode = 0;
				// probeEnded(key) runs exactly once per probe, here on connect or below
				// otherwise.
				if (owner.probeEnded(key) == 1) {
					owner.serverIp = host;
					owner.onServerIpChanged();
					
					if (host != null)
						try {
							// Stored as a serialized String object; a write failure is ignored,
							// leaving serverIp already changed.
							FileOutputStream fos = new FileOutputStream(ServiceProxy.configValue + AppConstants.lastIpFile);
							ObjectOutputStream oos = new ObjectOutputStream(fos);
							oos.writeObject(host);
							oos.close();
							fos.close();
						} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}

		if (endCode != 0) owner.probeEnded(key);
		
		if (sc != null) try { sc.close(); } catch (Exception e) {}
	}

}
