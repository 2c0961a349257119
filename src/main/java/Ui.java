import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static drawing helper for the fixed 240 x 320 screen, shared by every screen.
 */
public final class Ui {

	public static int scrollPos;
	public static Image cachedImage;
	public static Object cachedFrame;
	public static int headerHeight = 24;
	public static int tick;

	private static final int PANEL_COLOR = 0x2b2825;
	private static final int BORDER_COLOR = 0x7a654a;
	private static final int HIGHLIGHT_COLOR = 0xf9df00;

	/**
	 * Up (-1) moves to the previous entry and down (-2) to the next, wrapping at both ends.
	 */
	public static int moveSelection(int sel, int count, int key) {
		if (key == -1) {
			return sel == 0 ? count - 1 : sel - 1;
		}
		if (key == -2) {
			return sel >= count - 1 ? 0 : sel + 1;
		}
		return sel;
	}

	/**
	 * Left (-3 or 4) steps back and right (-4 or 6) steps on, wrapping within count values.
	 */
	public static byte cycleValue(int value, int count, int key) {
		if (key == -3 || key == 52) {
			value = value <= 0 ? count - 1 : value - 1;
		} else if (key == -4 || key == 54) {
			value = value >= count - 1 ? 0 : value + 1;
		}
		return (byte) value;
	}

	/**
	 * The window of at most "visible" rows that keeps the selected row in view: {first, end}.
	 */
	public static int[] visibleRange(int count, int visible, int selected) {
		if (count <= visible) {
			return new int[] { 0, count };
		}
		int first = selected - visible + 1;
		if (first < 0) {
			first = 0;
		}
		return new int[] { first, first + visible };
	}

	/**
	 * Style 3 is a yes/no question, 0 a message to confirm, 1 a notice any key dismisses.
	 */
	public static void drawDialog(Graphics g, String text, byte style) {
		String[] lines = wrapText(text, 200);
		int h = lines.length * Res.fontHeight + 20;
		int top = 160 - h / 2;
		drawPanel(10, top, 220, h, 0, g);
		drawBorder(10, top, 220, h, g);
		for (int i = 0; i < lines.length; i++) {
			drawText(lines[i], 120, top + 10 + i * Res.fontHeight, Res.centerAnchor, 0xffffff, g);
		}
		if (style == 3) {
			drawSoftKeys("Co\u0301", "Kh\u00f4ng", g);
		} else if (style == 0) {
			drawSoftKeys("\u0110o\u0301ng", null, g);
		}
	}

	public static void drawLoading(Graphics g) {
		drawBackground(g);
		String dots = "...".substring(0, tick / 4 % 4);
		drawText("\u0110ang ta\u0309i" + dots, 120, 150, Res.centerAnchor, 0xffc700, g);
	}

	public static void drawTitle(String text, Graphics g) {
		drawBackground(g);
		fillBackground(0, 0, 240, headerHeight, PANEL_COLOR, g);
		drawText(text, 120, (headerHeight - Res.fontHeight) / 2, Res.centerAnchor, 0xffc700, g);
	}

	public static void drawSoftKeys(String left, String right, Graphics g) {
		int y = 320 - Res.fontHeight - 2;
		fillBackground(0, y - 2, 240, Res.fontHeight + 4, PANEL_COLOR, g);
		if (left != null) {
			drawText(left, 3, y, Graphics.TOP | Graphics.LEFT, 0xffffff, g);
		}
		if (right != null) {
			drawText(right, 237, y, Res.ANCHOR_RIGHT_TOP, 0xffffff, g);
		}
	}

	/**
	 * The prompt is wrapped above a box holding the typed text.
	 */
	public static void drawInputPrompt(Graphics g, String prompt, String input) {
		String[] lines = wrapText(prompt, 200);
		int h = lines.length * Res.fontHeight + Res.fontHeight + 30;
		int top = 160 - h / 2;
		drawPanel(10, top, 220, h, 0, g);
		drawBorder(10, top, 220, h, g);
		for (int i = 0; i < lines.length; i++) {
			drawText(lines[i], 20, top + 8 + i * Res.fontHeight, 0, 0xffffff, g);
		}
		drawInputBox(g, input, 20, top + 12 + lines.length * Res.fontHeight, 200, Res.inputBoxColor, 0, 0);
		drawSoftKeys("\u0110o\u0301ng y\u0301", "quay l\u1ea1i", g);
	}

	public static void drawText(String s, int x, int y, int anchor, int color, Graphics g) {
		if (s == null) {
			return;
		}
		g.setFont(Res.font);
		g.setColor(color);
		g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public static int stringWidth(String s) {
		return Res.font.stringWidth(s);
	}

	/**
	 * Breaks at spaces where it can and inside a word that is wider than the width by itself.
	 */
	public static String[] wrapText(String s, int width) {
		java.util.Vector lines = new java.util.Vector();
		String line = "";
		int start = 0;
		while (start < s.length()) {
			int end = s.indexOf(' ', start);
			String word = end < 0 ? s.substring(start) : s.substring(start, end + 1);
			start += word.length();
			if (line.length() > 0 && stringWidth(line + word.trim()) > width) {
				lines.addElement(line.trim());
				line = "";
			}
			while (stringWidth(word.trim()) > width && word.length() > 1) {
				int cut = word.length() - 1;
				while (cut > 1 && stringWidth(word.substring(0, cut)) > width) {
					cut--;
				}
				lines.addElement(word.substring(0, cut));
				word = word.substring(cut);
			}
			line += word;
		}
		if (line.trim().length() > 0 || lines.size() == 0) {
			lines.addElement(line.trim());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * The box is framed in the highlight colour while ownId has the focus.
	 */
	public static void drawInputBox(Graphics g, String text, int x, int y, int w, int color, int focusedId, int ownId) {
		g.setColor(color);
		g.fillRect(x, y, w, Res.fontHeight + 4);
		g.setColor(focusedId == ownId ? HIGHLIGHT_COLOR : BORDER_COLOR);
		g.drawRect(x, y, w, Res.fontHeight + 4);
		drawText(text, x + 3, y + 2, 0, 0, g);
	}

	public static void drawRegion(Image img, int x, int y, int srcX, int srcY, int w, int h, Graphics g) {
		if (img != null) {
			Util.drawRegion(g, img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawHint(String text, Graphics g) {
		drawText(text, 120, 318 - 2 * Res.fontHeight, Res.centerAnchor, 0xc0c0c0, g);
	}

	public static int[] getClip(Graphics g) {
		return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
	}

	public static void fillBackground(int x, int y, int w, int h, int color, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void drawPanel(int x, int y, int w, int h, int style, Graphics g) {
		fillBackground(x, y, w, h, style == 0 ? PANEL_COLOR : 0x3c0008, g);
	}

	public static void drawSelection(int x, int y, int w, int h, int style, Graphics g) {
		fillBackground(x, y, w, h, 0x764e00, g);
		g.setColor(HIGHLIGHT_COLOR);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawBorder(int x, int y, int w, int h, Graphics g) {
		g.setColor(BORDER_COLOR);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Outlines in the colour the caller set.
	 */
	public static void drawRect(int x, int y, int w, int h, Graphics g) {
		g.drawRect(x, y, w, h);
	}

	/**
	 * Digits are 5 px cells at the left of Game.symbolsImage.
	 */
	public static void drawNumber(int x, int y, int value, Graphics g) {
		String digits = String.valueOf(value);
		for (int i = 0; i < digits.length(); i++) {
			drawRegion(Game.symbolsImage, x + i * 5, y, (digits.charAt(i) - '0') * 5, 0, 5, 7, g);
		}
	}

	/**
	 * Direction 0 points up and 1 down; the arrow bobs offset + 0..2 px with the tick.
	 */
	public static void drawScrollArrow(Graphics g, int x, int y, byte direction, int offset, int fill, int outline) {
		int dy = offset + tick / 3 % 3;
		g.setColor(fill);
		if (direction == 0) {
			g.fillTriangle(x, y - dy, x - 5, y + 5 - dy, x + 5, y + 5 - dy);
		} else {
			g.fillTriangle(x, y + 5 + dy, x - 5, y + dy, x + 5, y + dy);
		}
		g.setColor(outline);
		g.drawLine(x - 5, direction == 0 ? y + 5 - dy : y + dy, x + 5, direction == 0 ? y + 5 - dy : y + dy);
	}

	public static void drawBackground(Graphics g) {
		fillBackground(0, 0, 240, 320, 0, g);
	}

	/**
	 * The wrapped text starts at top; the options follow one row each, the selected one between
	 * arrows when arrows is set.
	 */
	public static void drawOptions(int top, int width, int rowHeight, String text, String[] options, int selected, Graphics g, boolean arrows) {
		String[] lines = wrapText(text, width);
		for (int i = 0; i < lines.length; i++) {
			drawText(lines[i], 120, top + i * Res.fontHeight, Res.centerAnchor, 0xffffff, g);
		}
		int y = top + lines.length * Res.fontHeight + 10;
		for (int i = 0; i < options.length; i++, y += rowHeight) {
			if (i == selected) {
				drawSelection(120 - width / 2, y - 4, width, Res.fontHeight + 8, 0, g);
				if (arrows) {
					g.setColor(Res.arrowColor);
					g.fillTriangle(125 - width / 2, y + Res.fontHeight / 2, 131 - width / 2, y, 131 - width / 2, y + Res.fontHeight);
					g.fillTriangle(115 + width / 2, y + Res.fontHeight / 2, 109 + width / 2, y, 109 + width / 2, y + Res.fontHeight);
				}
			}
			drawText(options[i], 120, y, Res.centerAnchor, i == selected ? 0xffc700 : 0xffffff, g);
		}
		drawSoftKeys("Cho\u0323n", "quay l\u1ea1i", g);
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String readText(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * Screen 5's packed resources are not shipped, and no unpacking is written for them: this
	 * leaves the screen empty.
	 */
	public static void unpack(byte[] data, String key, int offset) {
	}
}
