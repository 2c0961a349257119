/*
 * A type-5 UI element that draws a row of labels, each at its own x position and in its own
 * palette color, over an optional filled and outlined box. load sizes the labels array but leaves
 * it filled with nulls, so callers must set the texts. paint either centers each label between its
 * position and the next, or wraps it to the width left and draws it left-aligned line by line.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LabelBlock extends UiElement {

	/**
	 * text cac muc
	 */
	public String[] labels;



	/**
	 * vi tri cac muc
	 */
	private short[] positions;

	byte[] colors;

	private byte bgColor, borderColor;

	int alignMode = Res.ALIGN_CENTER;

	private short yOffset;


	public LabelBlock(SceneView view) {
		super(view);
		this.type = 5;
	}

	public final void release() {
		labels = null;
	}

	public final void load(DataInputStream dis) {
		try {
			super.load(dis);


			// The stream order after the base fields is: item count, border color, then a position
			// short and a color byte per item, then the background color and the y offset. This
			// must match the resource layout.
			byte itemCount = dis.readByte();

			borderColor = dis.readByte();
			labels = new String[itemCount];
			positions = new short[itemCount];
			colors = new byte[itemCount];
			for (int i = 0; i < itemCount; i++) {
				positions[i] = dis.readShort();
				colors[i] = dis.readByte();
			}
			bgColor = dis.readByte();


			yOffset = dis.readShort();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics g, short scroll) {

		// The box is drawn only when both color indexes are non-negative, so -1 in either turns it
		// off.
		if (bgColor > -1 && borderColor > -1) {
			g.setColor(Palette.colors[bgColor]);
			g.fillRect(x, y - scroll, width, height);
			g.setColor(Palette.colors[borderColor]);
			g.drawRect(x, y - scroll, width, height);
		}

		if (positions.length > 0) {
			for (int i = 0; i < labels.length; i++) {

				if (alignMode == Res.ALIGN_CENTER) {
					int centerX;
					if (i != labels.length - 1) {
						// The shift binds after the subtraction. For example, positions 10 and 70
						// with x 0 give 0 + 30 + 10 = 40.
						centerX = x + (positions[i + 1] - positions[i] >> 1) + positions[i];
					} else {
						centerX = x + positions[labels.length - 1] + (width >> 1);
					}
					Ui.drawText(labels[i], centerX, yOffset - scroll, alignMode, Palette.colors[colors[i]], g);
				} else if (alignMode == Res.ALIGN_LEFT) {
					int limit;
					if (i != labels.length - 1) {
						// This is the width the label is wrapped to: the gap to the next position,
						// or for the last label the space to the block's right edge.
						limit = positions[i + 1] - positions[i];
					} else {
						limit = x + width - positions[i];
					}
					String[] lines = Ui.wrapText(labels[i], limit);
					for (int j = 0; j < lines.length; j++) {
						Ui.drawText(lines[j], positions[i], yOffset - scroll + Res.LINE_HEIGHT * j, alignMode, Palette.colors[colors[i]], g);
					}
				}
			}
		}
	}

	public final void setVisible(boolean flag) {

	}

	public final void handleKey(int keyCode) {

	}
}
