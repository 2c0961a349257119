import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

/**
 * The MIDlet starts headless under MicroEmulator into the title menu, and its exit row ends it.
 */
public class MidletLifecycleTest {

	@Test
	public void startsPaintsTheTitleMenuAndExitsThroughItsLastRow() throws Exception {
		TestDevice.setUp();
		GameMIDlet midlet = new GameMIDlet();
		midlet.startApp();
		Image screen = Image.createImage(240, 320);
		midlet.game.paint(screen.getGraphics());
		assertEquals(Game.TITLE, midlet.game.state);
		// Row 1 is preselected without a saved login, so it is drawn 12 px wider than row 0.
		int[] rgb = new int[2];
		screen.getRGB(rgb, 0, 1, 58, 165, 1, 2);
		screen.getRGB(rgb, 1, 1, 58, 185, 1, 1);
		assertEquals(0, rgb[0] & 0xffffff);
		assertEquals(0x7a654a, rgb[1] & 0xffffff);

		for (int key : new int[] { -2, -2, -5 }) {
			InputManager.getInstance().press(key);
			midlet.game.paint(screen.getGraphics());
		}
		assertNull(midlet.game);
		assertNull(MainMenuScreen.statusText);
		// The phone starts the MIDlet again in a new context.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		midlet = new GameMIDlet();
		midlet.startApp();
		assertEquals("", MainMenuScreen.statusText);
		assertEquals(Game.TITLE, midlet.game.state);
	}
}
