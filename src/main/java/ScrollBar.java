import javax.microedition.lcdui.Graphics;

/**
 * Vertical bar at the right edge of a list: a track with a thumb at the selected entry.
 */
public final class ScrollBar {

	/**
	 * Nothing is drawn when every entry is visible.
	 */
	public static void draw(int count, int visible, byte selected, int right, int y, int h, Graphics g) {
		if (count <= visible) {
			return;
		}
		int thumb = h * visible / count;
		g.setColor(0x7a654a);
		g.drawRect(right - 5, y, 3, h);
		g.setColor(0xf9df00);
		g.fillRect(right - 4, y + (h - thumb) * selected / (count - 1), 2, thumb);
	}
}
