import javax.microedition.lcdui.Graphics;

/**
 * A column of tick boxes, one row per item. Up and down move between the items before following
 * the links; select (-5) ticks or unticks the focused item. The layout holds only the base fields;
 * setItems gives the items.
 */
public final class ButtonSequenceElement extends UiElement {

	String[] items = {};
	/** 1 ticked, -1 not. */
	byte[] states = {};
	private int selected;

	public ButtonSequenceElement(SceneView view) {
		super(view);
		type = 1;
	}

	/**
	 * Null states start every item unticked.
	 */
	public final void setItems(String[] items, byte[] states) {
		this.items = items;
		if (states == null) {
			states = new byte[items.length];
			for (int i = 0; i < states.length; i++) {
				states[i] = -1;
			}
		}
		this.states = states;
		selected = 0;
	}

	public final void handleKey(int keyCode) {
		if (keyCode == -5 && items.length > 0) {
			states[selected] = states[selected] == 1 ? (byte) -1 : (byte) 1;
		} else if (keyCode == -1 && selected > 0) {
			selected--;
		} else if (keyCode == -2 && selected < items.length - 1) {
			selected++;
		} else {
			super.handleKey(keyCode);
		}
	}

	public final void paint(Graphics g, short scroll) {
		int rowHeight = items.length > 0 ? height / items.length : height;
		for (int i = 0; i < items.length; i++) {
			int top = y - scroll + i * rowHeight;
			if (focused && i == selected) {
				Ui.drawSelection(x, top, width, rowHeight, 0, g);
			}
			int boxTop = top + (rowHeight - 10) / 2;
			g.setColor(Res.textColor);
			g.drawRect(x + 2, boxTop, 10, 10);
			if (states[i] == 1) {
				g.fillRect(x + 5, boxTop + 3, 5, 5);
			}
			Ui.drawText(items[i], x + 16, top + (rowHeight - Res.fontHeight) / 2, 0, Res.textColor, g);
		}
	}
}
