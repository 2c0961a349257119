/*
 * Turns requests into bytes to send and reads the fields of one reply at a time. The writing side
 * keeps growing until reset(); the reading side is swapped whole by setData, so each reply starts
 * reading at its first byte. Game uses one instance for writing and another for reading.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request payload being written, or a reply payload being read (big endian, strings as
 * writeUTF). Reads past the end of the data give 0, false or "".
 */
public final class DataBuffer {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	/**
	 * Starts on an empty array, so reads made before any setData return the defaults.
	 */
	private DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[0]));

	/**
	 * Clears only what was written; the reply being read is kept.
	 */
	public void reset() {
		bytes.reset();
	}

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
		}
	}

	public void writeByte(int value) {
		try {
			out.writeByte(value);
		} catch (IOException e) {
		}
	}

	public void writeBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
		}
	}

	public void writeString(String value) {
		try {
			// A null string is written as the empty string, which takes a two-byte length of 0.
			out.writeUTF(value == null ? "" : value);
		} catch (IOException e) {
		}
	}

	public byte[] toBytes() {
		return bytes.toByteArray();
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}

	/**
	 * A null reply reads like an empty one.
	 */
	public void setData(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
	}

	public byte readByte() {
		try {
			return in.readByte();
		} catch (IOException e) {
			return 0;
		}
	}

	public boolean readBoolean() {
		try {
			return in.readBoolean();
		} catch (IOException e) {
			return false;
		}
	}

	public short readShort() {
		try {
			return in.readShort();
		} catch (IOException e) {
			return 0;
		}
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public String readString() {
		try {
			return in.readUTF();
		} catch (IOException e) {
			return "";
		}
	}
}
