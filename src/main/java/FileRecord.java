/**
 * Data record of kind 12 holding a position, a label and raw bytes. setData keeps the array and
 * derives payload: a first byte of 4 or less becomes a one-byte payload, and any other first byte
 * makes payload the whole array; a non-null array must not be empty.
 */
public final class FileRecord extends DataRecord {

	public short posX, posY;

	private byte[] rawData = null;

	public byte maxLevel = 3;

	public byte index = 0;

	public String label;

	public byte[] payload = null;

	public FileRecord() {
		this.kind = 12;
	}

	public final void setData(byte[] v) {
		rawData = v;
		payload = null;
		if (rawData != null) {
			if (rawData[0] <= 4) {
				this.payload = new byte[1];
				this.payload[0] = rawData[0];
			} else {
				this.payload = rawData;
			}
		}
	}

	public final void release() {
		payload = null;
		rawData = null;
	}
}
