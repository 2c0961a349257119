import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A multi-line input box. Typing works as in TextInputElement; the text wraps to the width and
 * the last lines that fit are shown.
 */
public final class EditBoxElement extends UiElement {

	String text = "";
	private byte maxLength;

	public EditBoxElement(SceneView view) {
		super(view);
		type = 12;
	}

	/**
	 * After the base fields: byte maxLength (0 for no limit).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		maxLength = dis.readByte();
	}

	/**
	 * Gaining focus sets the primary input mode: this box takes every character.
	 */
	public final void setVisible(boolean focused) {
		super.setVisible(focused);
		if (focused) {
			InputMode.instance.applyPrimary();
		}
	}

	public final void handleKey(int keyCode) {
		if (TextInputElement.takes(keyCode)) {
			text = TextInputElement.edit(text, keyCode, maxLength);
		} else {
			super.handleKey(keyCode);
		}
	}

	public final void paint(Graphics g, short scroll) {
		int top = y - scroll;
		Ui.fillBackground(x, top, width, height, Res.inputBoxColor, g);
		if (focused) {
			g.setColor(Palette.colors[5]);
			g.drawRect(x, top, width - 1, height - 1);
		} else {
			Ui.drawBorder(x, top, width, height, g);
		}
		String[] lines = Ui.wrapText(text, width - 6);
		int fit = Math.max(1, (height - 4) / Res.LINE_HEIGHT);
		int first = Math.max(0, lines.length - fit);
		for (int i = first; i < lines.length; i++) {
			Ui.drawText(lines[i], x + 3, top + 2 + (i - first) * Res.LINE_HEIGHT, 0, 0, g);
		}
	}
}
