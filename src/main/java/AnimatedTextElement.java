import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text, drawn while visible and holding text. Focused, it turns green and bobs by a
 * pixel with the scene tick.
 */
public final class AnimatedTextElement extends UiElement {

	String text;
	boolean hasText;
	boolean visible = true;
	private byte color;

	public AnimatedTextElement(SceneView view) {
		super(view);
		type = 8;
	}

	/**
	 * After the base fields: byte color, a Palette.colors index.
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		color = dis.readByte();
	}

	public final void setText(String s) {
		text = s;
		hasText = s != null && s.length() > 0;
	}

	public final void paint(Graphics g, short scroll) {
		if (!visible || !hasText) {
			return;
		}
		int top = y - scroll;
		if (focused) {
			Ui.drawText(text, x, top - (view.tick >> 2 & 1), 0, Palette.colors[8], g);
		} else {
			Ui.drawText(text, x, top, 0, Palette.colors[color], g);
		}
	}
}
