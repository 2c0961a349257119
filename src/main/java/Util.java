/*
 * Reads big-endian shorts and ints from a raw InputStream one byte at a time, throwing
 * EOFException when the stream ends early. It also maps a pair of horizontal and vertical flip
 * flags to a Sprite transform. drawRegion hands its arguments to Graphics.drawRegion unchanged.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stream and drawing helpers shared by the resource loaders.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Big endian, like DataInputStream.readShort; the end of the stream throws EOFException.
	 */
	public static short readShort(InputStream in) throws IOException {
		return (short) ((read(in) << 8) | read(in));
	}

	public static int readInt(InputStream in) throws IOException {
		return (read(in) << 24) | (read(in) << 16) | (read(in) << 8) | read(in);
	}

	private static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
	}

	/**
	 * Mirror flips horizontally, mirror plus a half turn flips vertically, and a half turn alone
	 * flips both ways at once.
	 */
	public static int flipTransform(boolean flipH, boolean flipV) {
		if (flipH) {
			return flipV ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
		}
		return flipV ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
	}
}
