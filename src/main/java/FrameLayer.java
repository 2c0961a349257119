/**
 * One layer of a format 2 animation: per entry a key byte and its chunks of bytes.
 */
public final class FrameLayer {

	public boolean enabled;
	public short count;
	public byte[] keys;
	public byte[][][] chunks;
}
