import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A framed bar filled value/max of its width.
 */
public final class ProgressBarElement extends UiElement {

	short max, value;
	private byte color;

	public ProgressBarElement(SceneView view) {
		super(view);
		type = 9;
	}

	/**
	 * After the base fields: short max, short value, byte color (a Palette.colors index).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		max = dis.readShort();
		value = dis.readShort();
		color = dis.readByte();
	}

	public final void paint(Graphics g, short scroll) {
		int top = y - scroll;
		Ui.drawBorder(x, top, width, height, g);
		if (max > 0 && value > 0) {
			g.setColor(Palette.colors[color]);
			g.fillRect(x + 1, top + 1, (width - 2) * Math.min(value, max) / max, height - 2);
		}
	}
}
