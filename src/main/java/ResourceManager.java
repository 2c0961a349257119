import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads resources from the classpath and shares them while they are requested.
 * <p>
 * Resource type t with id s is the file /res/t/s.bin. Type 0 is a SpriteSheet, type 8 a
 * SpriteAnimation; other types are not loaded. Every request counts one user, every free takes
 * one away, and the last free releases the resource, unless Res caching is on: then it stays
 * until caching is switched off. Loading happens at once on the caller's
 * thread, so the wait flag changes nothing. A missing or unreadable file gives null.
 * <p>
 * SpriteSheet file (type 0): byte tileWidth, byte tileHeight, unsigned byte frame count, per
 * frame the shorts x, y, width, height of its rectangle in the image, then the sheet image as a
 * PNG to the end of the file. Tile (col, row) is the tileWidth x tileHeight cell at col * tileWidth,
 * row * tileHeight.
 * <p>
 * SpriteAnimation file (type 8): the stream SpriteAnimation.load reads (shorts and ints big
 * endian). Its sheet ids name type 0 files. Role animations (ids "0" to "7", class * 2 + gender)
 * are mode 1, format 1: layer records are frames made of parts (part byte 5 high nibble 1 is the
 * head), glyph records are sequences of frames, and lookup row = action, column = direction gives
 * the sequence. Origin is the feet; offsetX, offsetY, spanX, spanY is the box around the figure.
 */
public final class ResourceManager {

	public static byte defaultGroup;
	private static final Hashtable cache = new Hashtable();

	private ResourceManager() {
	}

	public static synchronized Resource request(byte type, String id, boolean wait) {
		String key = type + "/" + id;
		Resource res = (Resource) cache.get(key);
		if (res == null) {
			res = create(type, id);
			if (res == null || !load(res, "/res/" + key + ".bin")) {
				return null;
			}
			res.state = 3;
			cache.put(key, res);
		}
		res.users++;
		return res;
	}

	public static synchronized void free(byte type, String id) {
		String key = type + "/" + id;
		Resource res = (Resource) cache.get(key);
		if (res != null && --res.users <= 0 && !Res.cacheEnabled) {
			cache.remove(key);
			res.release();
		}
	}

	/**
	 * Releases the resources that no one uses any more.
	 */
	static synchronized void releaseUnused() {
		java.util.Vector unused = new java.util.Vector();
		for (java.util.Enumeration keys = cache.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			if (((Resource) cache.get(key)).users <= 0) {
				unused.addElement(key);
			}
		}
		for (int i = 0; i < unused.size(); i++) {
			((Resource) cache.remove(unused.elementAt(i))).release();
		}
	}

	private static Resource create(byte type, String id) {
		if (type == 0) {
			return new SpriteSheet(id);
		}
		if (type == 8) {
			return new SpriteAnimation();
		}
		return null;
	}

	private static boolean load(Resource res, String path) {
		InputStream in = ResourceManager.class.getResourceAsStream(path);
		if (in == null) {
			return false;
		}
		boolean ok = false;
		try {
			ok = res.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (!ok) {
			res.release();
		}
		return ok;
	}
}
