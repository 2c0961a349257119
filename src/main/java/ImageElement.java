import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture at x, y; a missing image is drawn as a grey outline of the element's size.
 */
public final class ImageElement extends UiElement {

	private Image image;

	public ImageElement(SceneView view) {
		super(view);
		type = 3;
	}

	/**
	 * After the base fields: the image's resource path (UTF).
	 */
	public final void load(DataInputStream dis) throws IOException {
		super.load(dis);
		image = Ui.loadImage(dis.readUTF());
	}

	public final void paint(Graphics g, short scroll) {
		if (image != null) {
			g.drawImage(image, x, y - scroll, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0x808080);
			Ui.drawRect(x, y - scroll, width - 1, height - 1, g);
		}
	}

	public final void release() {
		image = null;
	}
}
