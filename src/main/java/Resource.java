import java.io.IOException;
import java.io.InputStream;

/**
 * Something ResourceManager loads from a stream and caches. state is 3 once loaded.
 */
public abstract class Resource {

	public byte group;
	public byte kind;
	public byte state;
	/** Open requests, counted by ResourceManager. */
	int users;

	public abstract boolean load(InputStream in) throws IOException;

	public void release() {
		state = 0;
	}
}
