import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A button with a label. A label wider than the button scrolls sideways while it is focused.
 */
public final class ScrollButtonElement extends UiElement {

	String label = "";
	private byte style;

	public ScrollButtonElement(SceneView view) {
		super(view);
		type = 4;
	}

	/**
	 * After the base fields: byte style, the Ui.drawPanel / drawSelection style.
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		style = dis.readByte();
	}

	public final void paint(Graphics g, short scroll) {
		int top = y - scroll;
		if (focused) {
			Ui.drawSelection(x, top, width, height, style, g);
		} else {
			Ui.drawPanel(x, top, width, height, style, g);
		}
		int textTop = top + (height - Res.fontHeight) / 2;
		int overflow = Ui.stringWidth(label) - (width - 6);
		if (overflow <= 0) {
			Ui.drawText(label, x + width / 2, textTop, Res.ALIGN_CENTER, Res.textColor, g);
			return;
		}
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x + 3, top, width - 6, height);
		int shift = focused ? view.tick % (overflow + 20) : 0;
		Ui.drawText(label, x + 3 - Math.min(shift, overflow), textTop, 0, Res.textColor, g);
		g.setClip(cx, cy, cw, ch);
	}
}
