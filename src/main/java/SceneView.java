/*
 * Holds a screen's UI elements in a Hashtable keyed by each element id as a string, together with
 * one focused id, a clip rectangle and a vertical scroll state. loadFromResource and loadFrom read
 * the header and the elements, then focus the stored id. navigate moves focus along an element's
 * up, down, left or right id, and focus jumps to a given id. Both hide the old element, show the
 * new one and scroll so the new element's bottom edge fits. handleKey passes keys to the focused
 * element and turns soft keys into selection 0 or 1 according to tabState, which readElements
 * builds from the soft-key sides.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SceneView {

	/**
	 * Content below the clip's bottom edge is scrolled into view.
	 */
	short clipX, clipY, clipWidth, clipHeight;

	public byte currentId;

	/**
	 * scrollLength is the full content height, compared with clipHeight to decide on a scroll bar;
	 * scrollOffset is subtracted from each element's y when painting.
	 */
	short scrollLength;
	public short scrollOffset;

	private short scrollPos;

	/**
	 * -1 means no soft keys, 0 only side 0, 1 only side 1, and 2 both.
	 */
	byte tabState = -1;

	/**
	 * -1 means nothing chosen; 0 or 1 is set by handleKey and cleared by reset and clearAll.
	 */
	byte selection = -1;
	/**
	 * -1000 means no pending command; navigate stores the direction here when it cannot move.
	 */
	int lastCommand = -1000;

	Hashtable elements = new Hashtable();

	UiElement current = null;


	private short anchorX;
	private short anchorY;

	/**
	 * Commands -1 to -4 pick the up, down, left or right link. A link of -1 leaves currentId as it
	 * was, which leads to the early return below when from is the focused id.
	 */
	public final void navigate(byte from, int command) {
		lastCommand = -1000;

		UiElement elementFrom = getElement(from);


		if (command == -1) {
			if (elementFrom.upId != -1) {
				currentId = elementFrom.upId;
			}
		} else if (command == -2) {
			if (elementFrom.downId != -1) {
				currentId = elementFrom.downId;
			}
		} else if (command == -3) {
			if (elementFrom.leftId != -1) {
				currentId = elementFrom.leftId;
			}
		} else if (command == -4) {
			if (elementFrom.rightId != -1) {
				currentId = elementFrom.rightId;
			}
		}

		// khong co phan tu ke tiep: giu lai lenh
		if (currentId == from) {
			lastCommand = command;
			return;
		}


		UiElement elementTo = getElement(currentId);


		boolean isFromMultiline = elementFrom.type == 10;
		boolean isToMultiline = elementTo.type == 10;

		// When focus moves between two multiline elements, the one being left is deactivated.
		if (isFromMultiline && isToMultiline) {
			((MultilineTextElement) elementFrom).active = false;
		}
		elementFrom.setVisible(false);

		elementTo.setVisible(true);

		updateScroll((short) (elementTo.y + elementTo.height));
	}

	/**
	 * Does nothing while no element is focused, so it cannot give the first focus when currentId
	 * is -1.
	 */
	public final void focus(byte id) {
		if (currentId == -1) {
			return;
		}
		lastCommand = -1000;
		UiElement elementFrom = null;

		if ((elementFrom = getElement(currentId)) == null) {
			return;
		}
		elementFrom.setVisible(false);

		boolean isFromMultiline = elementFrom.type == 10;
		// A multiline element loses its active state only when focus really moves to a different
		// id.
		if (currentId != id && isFromMultiline && getElement(currentId).type == 10) {
			((MultilineTextElement) elementFrom).active = false;
		}
		currentId = id;
		UiElement elementFocus;
		(elementFocus = getElement(currentId)).setVisible(true);
		current = elementFocus;

		updateScroll((short) (elementFocus.y + elementFocus.height));
	}

	/**
	 * Example: with clipY 40 and clipHeight 200, a bottom edge of 300 gives scrollOffset 60 and
	 * scrollPos 260, while a bottom edge of 200 gives offset 0 and scrollPos 160.
	 */
	private void updateScroll(short elementY) {
		if (elementY - (clipY + clipHeight) > 0) {
			scrollOffset = (short) (elementY - (clipY + clipHeight));
		} else {
			scrollOffset = 0;
		}
		scrollPos = (short) (elementY - clipY);

	}

	public final void reset() {
		current = null;
		selection = -1;
	}

	/**
	 * If an id is focused but its element is missing, the method returns before any soft-key
	 * mapping.
	 */
	public final void handleKey(int keyCode) {
		UiElement element = null;
		if (currentId != -1) {
			if ((element = getElement(currentId)) == null) {
				return;
			}

			element.handleKey(keyCode);

		}

		if (tabState == 0) {
			if (keyCode == -5 || keyCode == -6) {
				selection = 0;
			}

		} else if (tabState == 1) {
			if (keyCode == -5 || keyCode == -7) {
				selection = 1;
			}

		} else if (tabState == 2) {

			if (keyCode == -5 || keyCode == -6) {
				selection = 0;
			} else if (keyCode == -7) {
				selection = 1;
			}
		}

		// With a selection pending, current becomes the focused element, or null if nothing is
		// focused.
		if (selection != -1) {
			current = element;
		}

	}

	public final void paint(Graphics g) {
		// tick counts paint calls and wraps to 0 after 0xffffff.
		if (tick < 0x00ffffff) {
			tick++;
		} else {
			tick = 0;
		}

		if (scrollOffset > 0) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}

		Enumeration enumeration = elements.elements();

		while (enumeration.hasMoreElements()) {
			UiElement element = (UiElement) enumeration.nextElement();

			// Type-7 elements marked drawOnTop are skipped here and drawn after the loop only if
			// they hold focus, so an unfocused one is not drawn at all.
			if (element.type == 7) {

				if (((AnimationElement) element).drawOnTop) {
					continue;
				}
			}

			element.paint(g, scrollOffset);

		}

		UiElement element;
		if (currentId != -1 && (element = getElement(currentId)) != null && element.type == 7) {
			if (((AnimationElement) element).drawOnTop) {
				element.paint(g, scrollOffset);
			}
		}


		// The bar sits in a 4 px track 3 px inside the clip's right edge, and it is drawn only
		// when the content is taller than the clip.
		final int x1 = clipX + clipWidth - 3;

		final int barWidth = 4;
		final int layoutHeight = clipHeight;
		if (scrollLength > layoutHeight) {
			g.setColor(0x7a654a);
			g.drawRect(x1 - barWidth, clipY, barWidth, layoutHeight);
			g.setColor(0xf9df00);

			// For example, scrollLength 500 and height 200 give 3, and the remainder 100 raises it
			// to 4, so the slider is 50 px.
			int heightDivision = scrollLength / layoutHeight + 1;
			if ((scrollLength % layoutHeight) > 0) {
				heightDivision++;
			}
			int sliderH = layoutHeight / heightDivision;
			// Example: with height 200 and scrollLength 500, heightDivision is 4 and sliderH is
			// 50. A scrollPos of 260 gives num 1 and a top of clipY + 50 + 60 / 4, which is clipY
			// + 65. A scrollPos equal to scrollLength pins the slider to the bottom.
			if (scrollPos > layoutHeight) {
				int num = scrollPos / layoutHeight;
				if (scrollPos == scrollLength) {
					g.fillRect(x1 - 3, clipY + layoutHeight - sliderH, 2, sliderH);
				} else {
					g.fillRect(x1 - 3, clipY + num * sliderH + scrollPos % layoutHeight / heightDivision, 2, sliderH);
				}
			} else {
				g.fillRect(x1 - 3, clipY, 2, sliderH);
			}
		}

		// Restores the full 240 by 320 screen clip that was narrowed above.
		if (scrollOffset > 0) {
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Layout is clip x, y, width and height as shorts, then a focus id byte, one skipped byte,
	 * then scrollLength and scrollPos as shorts, then the elements. Any error is only printed and
	 * leaves the fields partly loaded; the stream is closed either way.
	 */
	public final void loadFromResource(String resource) {
		anchorX = 0;
		anchorY = 0;
		InputStream in = null;
		try {

			in = getClass().getResourceAsStream(resource);
			// A missing resource gives a null stream, and the first read then throws, which the
			// catch prints.
			final DataInputStream dis = new DataInputStream(in);
			clipX = dis.readShort();
			clipY = dis.readShort();

			clipWidth = dis.readShort();
			clipHeight = dis.readShort();

			currentId = dis.readByte();

			dis.readByte();


			scrollLength = dis.readShort();
			scrollPos = dis.readShort();


			this.readElements(dis);

			if (currentId != -1) {
				focus(currentId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the same layout as loadFromResource from a stream the caller owns, and leaves that
	 * stream open.
	 */
	public final void loadFrom(DataInputStream dis) {
		anchorX = 0;
		anchorY = 0;
		try {

			clipX = dis.readShort();
			clipY = dis.readShort();

			clipWidth = dis.readShort();
			clipHeight = dis.readShort();
			currentId = dis.readByte();
			dis.readByte();


			scrollLength = dis.readShort();
			scrollPos = dis.readShort();

			this.readElements(dis);
			if (currentId != -1) {
				focus(currentId);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each element starts with a type byte, followed by that element's own data. An unknown type
	 * reads nothing more, so the next byte is taken as the following element's type. An element
	 * whose id is already present replaces the earlier one.
	 */
	private void readElements(DataInputStream dis) throws IOException {
		byte elementCount = dis.readByte();
		for (byte i = 0; i < elementCount; i++) {
			byte type = dis.readByte();

			if (type == 1) {

				ButtonSequenceElement element = new ButtonSequenceElement(this);


				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			} else if (type == 9) {
				ProgressBarElement element = new ProgressBarElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			} else if (type == 11) {

				SoftKeyElement element = new SoftKeyElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);


				// Soft keys combine their sides: side 0 followed by side 1 moves tabState from -1
				// to 0 and then to 2.
				if (element.side == 0) {
					if (tabState == -1) {
						tabState = 0;
					} else if (tabState == 1) {
						tabState = 2;
					}
				} else if (element.side == 1) {
					if (tabState == -1) {
						tabState = 1;
					} else if (tabState == 0) {
						tabState = 2;
					}
				}

			} else if (type == 7) {

				AnimationElement animation = new AnimationElement(this);
				animation.load(dis);

				elements.put(String.valueOf(animation.id), animation);

			} else if (type == 4) {
				ScrollButtonElement element = new ScrollButtonElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			} else if (type == 2) {
				TextInputElement element = new TextInputElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);

			} else if (type == 8) {
				AnimatedTextElement aniText = new AnimatedTextElement(this);
				aniText.load(dis);
				elements.put(String.valueOf(aniText.id), aniText);
			} else if (type == 6) {


				BorderElement element = new BorderElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);

			} else if (type == 10) {
				// Each multiline element gets its own nested SceneView.
				MultilineTextElement element = new MultilineTextElement(this, new SceneView());
				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			} else if (type == 3) {
				ImageElement element = new ImageElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			} else if (type == 5) {
				LabelBlock element = new LabelBlock(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			} else if (type == 12) {
				EditBoxElement element = new EditBoxElement(this);
				element.load(dis);
				elements.put(String.valueOf(element.id), element);
			}

		}
	}


	/**
	 * currentId becomes 0, not -1, so focus and handleKey still treat id 0 as focused afterwards.
	 */
	public final void unfocus() {
		UiElement element = null;
		if ((element = getElement(currentId)) != null) {
			element.setVisible(false);
		}
		currentId = 0;
	}

	/**
	 * Gives the ActorSprite with this id a badge for the buff; other ids are ignored.
	 */
	public final void dispatch(byte id, int buffId) {
		UiElement element = getElement(id);
		if (element instanceof ActorSprite) {
			((ActorSprite) element).badge = new Badge(buffId);
		}
	}

	/**
	 * tabState goes back to -1 so the next load rebuilds it from soft keys; currentId is left as
	 * it was.
	 */
	public final void clearAll() {
		Enumeration enumeration = elements.elements();

		while (enumeration.hasMoreElements()) {
			UiElement element = (UiElement) enumeration.nextElement();
			element.release();
		}

		elements.clear();
		selection = -1;
		tabState = -1;
	}

	/**
	 * Keys are the decimal string of the byte, so id 2 is stored under "2"; an id that is not
	 * present returns null.
	 */
	public final UiElement getElement(byte key) {
		UiElement element;
		element = (UiElement) elements.get(String.valueOf(key));
		return element;
	}


	public int tick = 0;
}
