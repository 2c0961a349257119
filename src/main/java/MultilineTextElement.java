import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the width and shown a page at a time: page runs from 1 to pageCount. While
 * active (it is made active by gaining focus) up and down turn pages, and move focus along the
 * links from the first or last page. Its nested scene is drawn over the box and scrolls with it.
 */
public final class MultilineTextElement extends UiElement {

	boolean active;
	int page = 1, pageCount = 1;
	private String[] lines = {};
	private byte color;
	private final SceneView content;

	public MultilineTextElement(SceneView parent, SceneView nested) {
		super(parent);
		content = nested;
		type = 10;
	}

	/**
	 * After the base fields: byte color (a Palette.colors index), then the nested scene in
	 * SceneView's layout format (header, element count, elements).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		color = dis.readByte();
		content.loadFrom(dis);
	}

	/**
	 * Wraps s to the current width; the page goes back to 1 when it is past the new pageCount.
	 */
	public final void setText(String s) {
		lines = Ui.wrapText(s == null ? "" : s, width - 4);
		int perPage = linesPerPage();
		pageCount = Math.max(1, (lines.length + perPage - 1) / perPage);
		if (page > pageCount) {
			page = 1;
		}
	}

	private int linesPerPage() {
		return Math.max(1, (height - 4) / Res.LINE_HEIGHT);
	}

	public final void setVisible(boolean focused) {
		super.setVisible(focused);
		active = focused;
	}

	public final void handleKey(int keyCode) {
		if (active && keyCode == -1 && page > 1) {
			page--;
		} else if (active && keyCode == -2 && page < pageCount) {
			page++;
		} else {
			super.handleKey(keyCode);
		}
	}

	public final void paint(Graphics g, short scroll) {
		int perPage = linesPerPage();
		int first = (Math.max(1, page) - 1) * perPage;
		for (int i = first; i < lines.length && i < first + perPage; i++) {
			Ui.drawText(lines[i], x + 2, y - scroll + 4 + (i - first) * Res.LINE_HEIGHT, 0, Palette.colors[color], g);
		}
		g.translate(0, -scroll);
		content.paint(g);
		g.translate(0, scroll);
	}

	public final void release() {
		content.clearAll();
	}
}
