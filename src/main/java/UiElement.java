import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the elements SceneView.readElements builds. In a layout, each element is its type byte
 * (read by readElements) followed by these base fields, big endian as DataInputStream reads them:
 * byte id, short x, short y, short width, short height, then byte upId, downId, leftId, rightId,
 * the elements the arrow keys move focus to (-1: focus stays). Coordinates are screen pixels before
 * scrolling. The fields a type reads after these are listed at its load.
 */
public abstract class UiElement {

	byte id, type, upId, downId, leftId, rightId;
	short x, y, width, height;
	SceneView view;
	boolean focused;

	public UiElement(SceneView view) {
		this.view = view;
	}

	public void load(DataInputStream dis) throws IOException {
		id = dis.readByte();
		x = dis.readShort();
		y = dis.readShort();
		width = dis.readShort();
		height = dis.readShort();
		upId = dis.readByte();
		downId = dis.readByte();
		leftId = dis.readByte();
		rightId = dis.readByte();
	}

	public abstract void paint(Graphics g, short scroll);

	/**
	 * SceneView calls this with true on the element that gains focus and false on the one that
	 * loses it.
	 */
	public void setVisible(boolean focused) {
		this.focused = focused;
	}

	/**
	 * Called only while focused. Arrow keys -1 up, -2 down, -3 left, -4 right follow the links.
	 */
	public void handleKey(int keyCode) {
		if (keyCode <= -1 && keyCode >= -4) {
			view.navigate(id, keyCode);
		}
	}

	public void release() {
	}
}
