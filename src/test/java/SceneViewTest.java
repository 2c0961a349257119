/*
 * Each test writes a binary layout into an in-memory buffer through header and element, loads it
 * into a SceneView, and checks what it reads, paints or does with keys. Type-specific fields are
 * written straight after each element record, and a type 10 element carries a whole nested header.
 * JUnit makes a new instance for each test method, so bytes starts empty in every test; only
 * softKeys reuses it within one test, which is why it calls reset first.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SceneViewTest {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private DataOutputStream out = new DataOutputStream(bytes);

	/**
	 * The emulator device must be set up before any Image or Graphics is made, so it runs once
	 * before the tests.
	 */
	@BeforeClass
	public static void setUpDevice() {
		TestDevice.setUp();
	}

	/**
	 * Writes a short 0, the clip's y, width 240 and height, the focus id as a byte, a zero byte,
	 * two zero shorts and the element count. A focus of -1 goes out as byte 0xff.
	 */
	private void header(int clipY, int clipHeight, int focus, int count) throws IOException {
		out.writeShort(0);
		out.writeShort(clipY);
		out.writeShort(240);
		out.writeShort(clipHeight);
		out.writeByte(focus);
		out.writeByte(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeByte(count);
	}

	/**
	 * Every element sits at x 10 with width 100 and height 20, so it covers x 10 to 109 and y to
	 * y+19. A link of -1 means no neighbour in that direction.
	 */
	private void element(int type, int id, int y, int up, int down, int left, int right) throws IOException {
		out.writeByte(type);
		out.writeByte(id);
		out.writeShort(10);
		out.writeShort(y);
		out.writeShort(100);
		out.writeShort(20);
		out.writeByte(up);
		out.writeByte(down);
		out.writeByte(left);
		out.writeByte(right);
	}

	/**
	 * Reads a snapshot of everything written so far, so writes made after load do not reach this
	 * view.
	 */
	private SceneView load() {
		SceneView view = new SceneView();
		view.loadFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return view;
	}

	/**
	 * Masks off alpha so results compare as 0xRRGGBB.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void layoutWithEveryTypeLoadsAndPaints() throws IOException {
		// Type t gets id t-1 and y 25*t, so type 2 covers y 50 to 69, type 6 y 150 to 169 and type
		// 9 y 225 to 244.
		header(0, 320, 1, 12);
		for (int type = 1; type <= 12; type++) {
			element(type, type - 1, 25 * type, -1, -1, -1, -1);
			switch (type) {
			case 2: out.writeByte(0); out.writeByte(8); break;
			case 3: out.writeUTF("/mm1.png"); break;
			case 4: out.writeByte(0); break;
			case 5:
				out.writeByte(1); out.writeByte(1); out.writeShort(0); out.writeByte(1); out.writeByte(0);
				out.writeShort(125);
				break;
			case 6: out.writeByte(3); break;
			case 7: out.writeUTF("0"); out.writeByte(0); out.writeByte(1); out.writeBoolean(false); out.writeBoolean(false); break;
			case 8: out.writeByte(1); break;
			case 9: out.writeShort(10); out.writeShort(5); out.writeByte(9); break;
			case 10: out.writeByte(1); header(250, 20, -1, 0); break;
			case 11: out.writeByte(0); out.writeUTF("OK"); break;
			case 12: out.writeByte(0); break;
			default: break;
			}
		}
		SceneView view = load();
		for (byte id = 0; id < 12; id++) {
			assertEquals(id + 1, view.getElement(id).type);
		}
		((ButtonSequenceElement) view.getElement((byte) 0)).setItems(new String[] {"Nh\u1edb"}, null);
		((LabelBlock) view.getElement((byte) 4)).labels[0] = "Nh\u00e3n";
		((AnimatedTextElement) view.getElement((byte) 7)).setText("Ch\u1eef");
		((MultilineTextElement) view.getElement((byte) 9)).setText("M\u1ed9t hai ba b\u1ed1n n\u0103m s\u00e1u b\u1ea3y t\u00e1m");
		((ScrollButtonElement) view.getElement((byte) 3)).label = "www.portal.example.vn";

		Image image = Image.createImage(240, 320);
		view.paint(image.getGraphics());

		// (12,52) falls in the type 2 box, (12,152) in the type 6 frame, which was given byte 3,
		// and (12,227) in the type 9 element, whose last byte is 9.
		assertEquals(Res.inputBoxColor, pixel(image, 12, 52));
		assertEquals(Palette.colors[3], pixel(image, 12, 152));
		assertEquals(Palette.colors[9], pixel(image, 12, 227));
	}

	@Test
	public void arrowsFollowLinksAndStayWhereTheLinkIsMinusOne() throws IOException {
		// Element 0 links down to 1 and right to 2, element 1 links up to 0, and element 2 links
		// left to 0.
		header(0, 320, 0, 3);
		element(4, 0, 30, -1, 1, -1, 2);
		out.writeByte(0);
		element(4, 1, 60, 0, -1, -1, -1);
		out.writeByte(0);
		element(4, 2, 90, -1, -1, 0, -1);
		out.writeByte(0);
		SceneView view = load();

		// From 0: -2 reaches 1, and -2 again stays because 1 has no down link; -1 goes to 0, -4 to
		// 2, -1 stays, -3 goes to 0, and -3 stays. The last key is still kept in lastCommand.
		int[] keys = {-2, -2, -1, -4, -1, -3, -3};
		int[] focus = {1, 1, 0, 2, 2, 0, 0};
		for (int i = 0; i < keys.length; i++) {
			view.handleKey(keys[i]);
			assertEquals("after key " + i, focus[i], view.currentId);
		}
		assertEquals(-3, view.lastCommand);
	}

	@Test
	public void anActorHeldByTheViewIsDrawnWithItsBadgeAndOutline() throws IOException {
		header(0, 320, -1, 0);
		SceneView view = load();
		bytes.reset();
		element(7, 0, 100, -1, -1, -1, -1);
		out.writeUTF("");
		// animation fields, then highlighted, mirrored and the ignored byte
		out.write(new byte[] {0, 0, 0, 0, 1, 1, 0});
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The type byte is consumed here, so load starts reading at the id.
		in.readByte();
		ActorSprite actor = new ActorSprite(view);
		actor.load(in);
		view.elements.put("0", actor);
		actor.applyEffect(1);
		Image image = Image.createImage(240, 320);
		// with no renderer yet only the outline is drawn
		view.paint(image.getGraphics());
		// (9,99) is one pixel up and left of the element's corner at (10,100), where the outline
		// is drawn.
		assertEquals(0xffff00, pixel(image, 9, 99));
		actor.renderer = new Role();
		((Role) actor.renderer).anim = "0";

		view.paint(image.getGraphics());
		assertEquals(0xb03030, pixel(image, 20, 110));
		assertEquals(Palette.colors[2], pixel(image, 14, 102));
		assertEquals(Palette.colors[2], pixel(image, 32, 102));
		assertEquals(0xffff00, pixel(image, 10, 110));
		assertEquals(0xffff00, pixel(image, 9, 99));
	}

	@Test
	public void typingAndSelectReachTheFocusedElement() throws IOException {
		header(0, 320, 0, 2);
		element(2, 0, 30, -1, 1, -1, -1);
		out.writeByte(0);
		out.writeByte(3);
		element(1, 1, 60, 0, -1, -1, -1);
		SceneView view = load();
		ButtonSequenceElement box = (ButtonSequenceElement) view.getElement((byte) 1);
		box.setItems(new String[] {"a"}, null);

		// -8 erases 'b', and the text stops at three characters, so '9' is not added.
		int[] keys = {'a', 'b', -8, '7', '8', '9'};
		for (int i = 0; i < keys.length; i++) {
			view.handleKey(keys[i]);
		}
		assertEquals("a78", ((TextInputElement) view.getElement((byte) 0)).text);

		// -2 moves focus to the button sequence; the first -5 sets its state to 1, and the next
		// one sets it to -1.
		view.handleKey(-2);
		view.handleKey(-5);
		assertEquals(1, box.states[0]);
		view.handleKey(-5);
		assertEquals(-1, box.states[0]);
	}

	/**
	 * Each soft key is a type 11 element at y 300 whose first byte gives its side.
	 */
	private SceneView softKeys(int[] sides) throws IOException {
		bytes.reset();
		header(0, 320, -1, sides.length);
		for (int i = 0; i < sides.length; i++) {
			element(11, i, 300, -1, -1, -1, -1);
			out.writeByte(sides[i]);
			out.writeUTF("K");
		}
		return load();
	}

	@Test
	public void softKeysSetSelectionAsTabStateSays() throws IOException {
		int[][] layouts = {{0}, {1}, {0, 1}};
		int[] keys = {-5, -6, -7};
		// selection after each key, per layout
		int[][] expected = {{0, 0, -1}, {1, -1, 1}, {0, 0, 1}};
		for (int l = 0; l < layouts.length; l++) {
			SceneView view = softKeys(layouts[l]);
			// Layouts {0}, {1} and {0,1} give tabState 0, 1 and 2.
			assertEquals(l, view.tabState);
			for (int k = 0; k < keys.length; k++) {
				// reset runs before each key, so each key is checked on its own against a fresh
				// selection.
				view.reset();
				view.handleKey(keys[k]);
				assertEquals("layout " + l + " key " + keys[k], expected[l][k], view.selection);
			}
		}
		// a cleared view loading a layout without soft keys picks none
		SceneView view = softKeys(new int[] {0});
		// clearAll plus an empty layout leaves no soft keys, so -6 leaves the selection at -1
		// instead of keeping the old setting.
		view.clearAll();
		bytes.reset();
		header(0, 320, -1, 0);
		view.loadFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		view.handleKey(-6);
		assertEquals(-1, view.selection);
	}

	@Test
	public void scrollingKeepsTheFocusedBottomInTheClip() throws IOException {
		// The clip covers y 20 to 119. Element 1 ends at 200+20=220, so focusing it needs
		// scrollOffset 220-120=100.
		header(20, 100, 0, 3);
		element(8, 0, 30, -1, 1, -1, -1);
		out.writeByte(1);
		element(8, 1, 200, 0, -1, -1, -1);
		out.writeByte(1);
		// a multiline box whose nested scene holds one filled frame, both at y 150
		element(10, 2, 150, -1, -1, -1, -1);
		out.writeByte(1);
		header(0, 320, -1, 1);
		element(6, 0, 150, -1, -1, -1, -1);
		out.writeByte(3);
		SceneView view = load();

		view.handleKey(-2);
		assertEquals(100, view.scrollOffset);
		UiElement focused = view.getElement(view.currentId);
		assertEquals(20 + 100, focused.y + focused.height - view.scrollOffset);
		Image image = Image.createImage(240, 320);
		view.paint(image.getGraphics());
		// The nested frame at y 150 is drawn at 150-100=50, so (50,60) falls inside it; the nested
		// scene scrolls with the view.
		assertEquals(Palette.colors[3], pixel(image, 50, 60));

		view.handleKey(-1);
		assertEquals(0, view.scrollOffset);
	}

	@Test
	public void shippedLayoutsHoldTheContractElements() {
		String[] files = {"login", "card_recharge", "createRole"};
		int[][] types = {{2, 2, 1, 8, 8, 4, 4, 4, 4, 4, 4, 4, 4}, {5, 5, 2, 2}, {8, 8, 8, 8, 10}};
		for (int f = 0; f < files.length; f++) {
			SceneView view = new SceneView();
			// Each shipped layout must hold exactly these types at ids 0 upward.
			view.loadFromResource("/data/ui/" + files[f] + ".bin");
			assertEquals(types[f].length, view.elements.size());
			for (byte id = 0; id < types[f].length; id++) {
				assertEquals(files[f] + " " + id, types[f][id], view.getElement(id).type);
			}
		}
		SceneView view = new SceneView();
		view.loadFromResource("/data/ui/createRole.bin");
		for (int id = 1; id <= 4; id++) {
			view.handleKey(-2);
			assertEquals(id, view.currentId);
		}
		// Element 4 is the last one reachable downward in createRole, so one more -2 keeps the
		// focus there.
		view.handleKey(-2);
		assertEquals(4, view.currentId);
	}
}
