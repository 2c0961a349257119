import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A frame, optionally filled.
 */
public final class BorderElement extends UiElement {

	private byte fill;

	public BorderElement(SceneView view) {
		super(view);
		type = 6;
	}

	/**
	 * After the base fields: byte fill, a Palette.colors index (-1 for none).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		fill = dis.readByte();
	}

	public final void paint(Graphics g, short scroll) {
		if (fill >= 0) {
			Ui.fillBackground(x, y - scroll, width, height, Palette.colors[fill], g);
		}
		Ui.drawBorder(x, y - scroll, width, height, g);
	}
}
