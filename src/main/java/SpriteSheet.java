import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into tiles of one size and into frames of their own rectangles. The file layout
 * is in ResourceManager.
 */
public final class SpriteSheet extends Resource {

	public final String resourceId;
	public byte tileWidth;
	public byte tileHeight;
	public int frameCount;
	private short[] rects;
	private Image image;

	public SpriteSheet(String resourceId) {
		this.resourceId = resourceId;
		group = ResourceManager.defaultGroup;
	}

	public boolean load(InputStream in) throws IOException {
		tileWidth = (byte) in.read();
		tileHeight = (byte) in.read();
		int count = in.read();
		if (count < 0) {
			throw new EOFException();
		}
		rects = new short[count << 2];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = Util.readShort(in);
		}
		image = Image.createImage(in);
		frameCount = count;
		return true;
	}

	public boolean isLoaded() {
		return state == 3 && image != null;
	}

	public void release() {
		super.release();
		image = null;
		rects = null;
		frameCount = 0;
	}

	/**
	 * Draws tile (col, row) with its top-left corner at x, y, mirrored within that cell.
	 */
	public void drawTile(Graphics g, int col, int row, int x, int y, boolean flipH, boolean flipV) {
		Util.drawRegion(g, image, col * tileWidth, row * tileHeight, tileWidth, tileHeight,
				Util.flipTransform(flipH, flipV), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a frame with its top-left corner at x, y. A mirrored axis puts the opposite edge there,
	 * so a frame flipped with its offset mirrors around the animation's origin. Sheets have one
	 * facing, so direction is not used.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, boolean flipH, boolean flipV, byte direction) {
		int i = frame << 2;
		int w = rects[i + 2];
		int h = rects[i + 3];
		Util.drawRegion(g, image, rects[i], rects[i + 1], w, h, Util.flipTransform(flipH, flipV),
				flipH ? x - w : x, flipV ? y - h : y, Graphics.TOP | Graphics.LEFT);
	}
}
