import javax.microedition.lcdui.Graphics;

/**
 * Action menu over a list. A choice is reported by getSelection until update() ends the key.
 */
public final class PopupMenu {

	private final String[] items;
	private int focus;
	/** -1 nothing chosen, -2 cancelled, otherwise the chosen item. */
	private byte selection = -1;

	public PopupMenu(String[] menuItems) {
		items = menuItems;
	}

	public void handleKey(int keyCode) {
		if (keyCode == -1 || keyCode == -2) {
			focus = Ui.moveSelection(focus, items.length, keyCode);
		} else if (keyCode == -5 || keyCode == -6) {
			selection = (byte) focus;
		} else if (keyCode == -7) {
			selection = -2;
		}
	}

	public byte getSelection() {
		return selection;
	}

	public void update() {
		selection = -1;
	}

	public void paint(Graphics g) {
		int rowH = Res.fontHeight + 6;
		int h = items.length * rowH + 8;
		int top = 290 - h;
		Ui.drawPanel(130, top, 105, h, 0, g);
		Ui.drawBorder(130, top, 105, h, g);
		for (int i = 0; i < items.length; i++) {
			if (i == focus) {
				Ui.drawSelection(133, top + 4 + i * rowH, 99, rowH, 0, g);
			}
			Ui.drawText(items[i], 138, top + 7 + i * rowH, 0, i == focus ? 0xffc700 : 0xffffff, g);
		}
		Ui.drawSoftKeys("Cho\u0323n", "quay l\u1ea1i", g);
	}
}
