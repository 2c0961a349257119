import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A soft key label, at the left edge for side 0 and right-aligned for side 1. It is highlighted
 * while the scene's selection is its side. SceneView.readElements sets tabState from the sides.
 */
public final class SoftKeyElement extends UiElement {

	byte side;
	private String label;

	public SoftKeyElement(SceneView view) {
		super(view);
		type = 11;
	}

	/**
	 * After the base fields: byte side (0 left, 1 right), the label (UTF).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		side = dis.readByte();
		label = dis.readUTF();
	}

	public final void paint(Graphics g, short scroll) {
		int color = view.selection == side ? Palette.colors[5] : Res.textColor;
		if (side == 0) {
			Ui.drawText(label, x, y - scroll, Res.ALIGN_LEFT, color, g);
		} else {
			Ui.drawText(label, x + width, y - scroll, Res.ANCHOR_RIGHT_TOP, color, g);
		}
	}
}
