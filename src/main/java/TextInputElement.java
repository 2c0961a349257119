import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One-line input field. While focused, a key code of 32 or more appends that character (only
 * digits in InputMode's secondary mode, which follows the focused field's mode; '#' switches modes
 * and is not typed) and -8 deletes the last one. Text set with plain false is shown as one '*' per character.
 */
public final class TextInputElement extends UiElement {

	String text = "";
	/** 0 letters (primary input mode), 1 digits (secondary). */
	byte mode;
	private byte maxLength;
	private boolean plain = true;
	private static int caretTick;

	public TextInputElement(SceneView view) {
		super(view);
		type = 2;
	}

	/**
	 * After the base fields: byte mode, byte maxLength (0 for no limit).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		mode = dis.readByte();
		maxLength = dis.readByte();
	}

	public final void setText(String s, boolean plain) {
		text = s == null ? "" : s;
		this.plain = plain;
	}

	/**
	 * Restarts the caret blink, so the caret shows at once.
	 */
	static void resetInput() {
		caretTick = 0;
	}

	/**
	 * The text after typing keyCode; unchanged for other keys and at maxLength (0 no limit).
	 */
	static String edit(String text, int keyCode, int maxLength) {
		if (keyCode == -8 && text.length() > 0) {
			return text.substring(0, text.length() - 1);
		}
		if (keyCode >= 32 && (maxLength <= 0 || text.length() < maxLength)) {
			return text + (char) keyCode;
		}
		return text;
	}

	/**
	 * Whether a focused field types keyCode: -8, or a character other than '#' that the input
	 * mode takes.
	 */
	static boolean takes(int keyCode) {
		return keyCode == -8 || keyCode >= 32 && keyCode != '#' && (!InputMode.instance.digits || keyCode >= '0' && keyCode <= '9');
	}

	/**
	 * Gaining focus sets the input mode to this field's own mode.
	 */
	public final void setVisible(boolean focused) {
		super.setVisible(focused);
		if (focused && mode == 0) {
			InputMode.instance.applyPrimary();
		} else if (focused) {
			InputMode.instance.applySecondary();
		}
	}

	public final void handleKey(int keyCode) {
		if (takes(keyCode)) {
			text = edit(text, keyCode, maxLength);
			resetInput();
		} else {
			super.handleKey(keyCode);
		}
	}

	public final void paint(Graphics g, short scroll) {
		String shown = text;
		if (!plain) {
			StringBuffer masked = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				masked.append('*');
			}
			shown = masked.toString();
		}
		if (focused && caretTick++ % 10 < 5) {
			shown += "|";
		}
		Ui.drawInputBox(g, shown, x, y - scroll, width, Res.inputBoxColor, focused ? id : -1, id);
	}
}
