package app.pub;

/**
 * A plain data holder with public mutable fields.
 */
public final class PacketData {

	public int type;
	public long timestamp;
	public int level;
	public int retries;
	public long offset;
	public byte payload[];
	public String name;
	public String value;

	PacketData(int type, long timestamp, byte payload[], int level, String name, String value) {
		// Each new packet starts with 3 retries and an offset of 0.
		retries = 3;
		offset = 0L;
		this.type = type;
		this.timestamp = timestamp;
		this.level = level;
		this.payload = payload;
		this.name = name;
		this.value = value;
	}
}
