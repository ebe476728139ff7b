package app.pub;

/**
 * A plain data holder with public mutable fields.
 */
public final class PacketData {

	public int type;
	public long requestId;
	public int port;
	public int status;
	public long elapsed;
	public byte payload[];
	public String name;
	public String value;

	PacketData(int type, long requestId, byte payload[], int port, String name, String value) {
		// Each new packet starts with status 3 and an elapsed time of 0.
		status = 3;
		elapsed = 0L;
		this.type = type;
		this.requestId = requestId;
		this.port = port;
		this.payload = payload;
		this.name = name;
		this.value = value;
	}
}
