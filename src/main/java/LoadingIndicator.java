import javax.microedition.lcdui.Graphics;

/**
 * Spinner drawn over the current screen while a request waits for its reply.
 */
public final class LoadingIndicator {

	public static boolean visible;
	private static int frame;

	public static void restart() {
		frame = 0;
	}

	static void paint(Graphics g) {
		if (!visible) {
			return;
		}
		frame++;
		for (int i = 0; i < 8; i++) {
			g.setColor(i == frame % 8 ? 0xf9df00 : 0x7a654a);
			g.fillArc(120 + (i % 4 - 2) * 8 + (i < 4 ? 0 : 4), 150 + (i < 4 ? 0 : 8), 6, 6, 0, 360);
		}
	}
}
