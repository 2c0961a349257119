/*
 * Runs the client end to end. A GameServer is started on a background thread, its actual port is
 * read back with port(), the MIDlet starts once, and server slot 0 is pointed at it before any
 * test. Before each test the saved login, the reconnect flag and the notice are cleared and the
 * title is shown. Keys go through InputManager with one painted frame after each, and until()
 * paints frames while polling a condition for up to five seconds. Private fields are read by
 * reflection, and a shared counter gives each test fresh account and role names because the server
 * keeps its data for the whole class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/**
 * The jobs as a user runs them: the real MIDlet, keys through InputManager, one frame painted per
 * key, replies from the server stand-in over the real Connection.
 */
public class GameFlowTest {

	private static GameMIDlet midlet;
	private static GameServer server;
	private static String live;
	private static Image screen;
	private static int accounts;

	@BeforeClass
	public static void start() throws Exception {
		TestDevice.setUp();
		server = new GameServer(0);
		new Thread(server::serve).start();
		midlet = new GameMIDlet();
		midlet.startApp();
		live = "socket://127.0.0.1:" + server.port();
		// Tests that break this entry put the live address back before they finish.
		Game.servers[0][1] = live;
		screen = Image.createImage(240, 320);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
	}

	@Before
	public void title() {
		Game.savedLogin = new String[] { "", "", "" };
		Game.reconnect = false;
		game().noticeShown = false;
		game().showScreen(Game.TITLE, true);
	}

	/** A restart reads the settings from RMS again; both servers point at the stand-in. */
	static void restart() {
		midlet.game.stop();
		midlet.game = new Game(midlet);
		// Both entries point at the test server, so whichever connection mode the restart reads
		// from storage reaches it.
		Game.servers[0][1] = live;
		Game.servers[1][1] = live;
	}

	static Game game() {
		return midlet.game;
	}

	static void frame() {
		game().paint(screen.getGraphics());
	}

	static void keys(int... codes) {
		for (int k : codes) {
			// Each press is followed by one frame, like a user pressing keys one at a time between
			// frames.
			InputManager.getInstance().press(k);
			frame();
		}
	}

	static void type(String s) {
		for (char c : s.toCharArray()) {
			// Characters go in as their own key codes, so '7' is key 55 and '8' is key 56.
			keys(c);
		}
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			// The failure message names the state, the notice text and the connecting flag, to
			// show where a flow stalled.
			assertTrue("timed out " + game().state + " " + game().noticeText + " " + MainMenuScreen.connecting, System.currentTimeMillis() < end);
			Thread.sleep(5);
			frame();
		}
	}

	static Object get(Object o, String name) {
		try {
			// getDeclaredField only finds fields declared on the object's own class, not inherited
			// ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	static int mode() {
		// mode and roles are private fields of the role list, read here by reflection.
		return ((Byte) get(game().roleList, "mode")).intValue();
	}

	static Vector roles() {
		return (Vector) get(game().roleList, "roles");
	}

	/** Logs in through the login form; the form's focus is set, the text and keys are typed. */
	static void login(String account, String password, boolean remember) {
		game().showScreen(Game.LOGIN, true);
		SceneView form = game().menu.uiScreen;
		// Each field is emptied first so typed text is not appended to remembered credentials;
		// element 0 is the account and element 1 the password.
		for (byte i = 0; i < 2; i++) {
			((TextInputElement) form.getElement(i)).text = "";
			form.focus(i);
			type(i == 0 ? account : password);
		}
		if (remember) {
			// Element 2 is the remember toggle and element 5 the confirm button of the login
			// layout.
			form.focus((byte) 2);
			keys(-5);
		}
		form.focus((byte) 5);
		keys(-5);
	}

	/** A new account with one role created through the creation form: class, gender by arrows. */
	static String accountWithRole(String account, String role, int... formKeys) throws Exception {
		login(account, "secret1", false);
		// A new account has no roles, so it lands on mode 1, the creation form, once the templates
		// have arrived.
		until(() -> game().roleList != null && modeIs(1) && get0("templates") != null);
		keys(formKeys);
		// The role name is set directly instead of being typed.
		game().roleList.roleParams[0] = role;
		keys(-5);
		until(() -> modeIs(0));
		return account;
	}

	static boolean modeIs(int m) {
		return mode() == m;
	}

	static Object get0(String name) {
		return get(game().roleList, name);
	}

	static String fresh(String prefix) {
		// The server keeps accounts and roles for the whole class, so each name is made unique by
		// this counter.
		return prefix + (++accounts);
	}

	@Test
	public void titleRowsLeadToTheirStatesWithWrapAround() {
		// Select on the top row opens the login. After -7 back, three ups wrap to the settings
		// row, and four presses of key 56 reach the login row again.
		keys(-5);
		assertEquals(Game.LOGIN, game().state);
		keys(-7, -1, -1, -1, -5);
		assertEquals(Game.SETTINGS, game().state);
		keys(-7, 56, 56, 56, 56, -5);
		assertEquals(Game.LOGIN, game().state);
	}

	@Test
	public void storedServerIsKeptAndUsedByTheConnection() throws Exception {
		// Down, select, right, then -7 leaves mode 0. The same path ending in -5 stores mode 1,
		// which survives the restart.
		keys(-2, -5, -4, -7);
		assertEquals(0, Game.connectionMode);
		keys(-2, -5, -4, -5);
		assertEquals(1, Game.connectionMode);
		restart();
		assertEquals(1, Game.connectionMode);
		// Slot 0 now holds the address the lost-connection test fails on. The login still
		// succeeds, so it went through slot 1 under mode 1.
		Game.servers[0][1] = "socket://127.0.0.1:1";
		login(fresh("srv"), "secret1", false);
		until(() -> game().roleList != null);
		game().showScreen(Game.TITLE, true);
		// Left instead of right switches back to mode 0, and slot 0 is restored for later tests.
		keys(-2, -5, -3, -5);
		assertEquals(0, Game.connectionMode);
		Game.servers[0][1] = live;
	}

	@Test
	public void aLostConnectionReturnsToTheTitleOnTheSettingsRow() throws Exception {
		// The open connection is closed so this login has to connect again, to the failing
		// address.
		game().connection.close();
		Game.servers[0][1] = "socket://127.0.0.1:1";
		login(fresh("lost"), "secret1", false);
		until(() -> game().noticeShown);
		Game.servers[0][1] = live;
		assertTrue(Game.reconnect);
		assertEquals(Game.TITLE, game().state);
		// The first select dismisses the notice; the second opens the row the title returned to,
		// which is settings.
		keys(-5, -5);
		assertEquals(Game.SETTINGS, game().state);
	}

	@Test
	public void loginOpensTheRoleListOfTheAccount() throws Exception {
		String account = fresh("ann");
		login(account, "secret1", false);
		until(() -> game().roleList != null && modeIs(1));
		assertEquals(Game.ROLES, game().state);
		// A new account gets four slots, the first one empty.
		assertEquals(4, roles().size());
		assertNull(roles().elementAt(0));
		assertEquals(account, Res.accountInfo[0]);
		assertEquals(account, game().menu.credentials[0]);
		// This throws if the third account field is not a number, the account id from the server.
		Integer.parseInt(Res.accountInfo[2]);
	}

	@Test
	public void wrongPasswordKeepsTheForm() throws Exception {
		String account = fresh("bob");
		login(account, "secret1", false);
		until(() -> game().roleList != null);
		// The first login registered the account, so a different password is now refused.
		login(account, "wrong", false);
		until(() -> game().noticeShown);
		assertEquals(Game.LOGIN, game().state);
		assertNull(game().roleList);
	}

	@Test
	public void rememberedCredentialsComeBackAfterARestart() throws Exception {
		String account = fresh("cat");
		login(account, "secret1", true);
		until(() -> game().roleList != null);
		restart();
		game().showScreen(Game.LOGIN, true);
		assertEquals(account, ((TextInputElement) game().menu.uiScreen.getElement((byte) 0)).text);
		assertEquals("secret1", ((TextInputElement) game().menu.uiScreen.getElement((byte) 1)).text);
		game().showScreen(Game.TITLE, true);
		// With credentials remembered, select on the title logs straight in.
		keys(-5);
		until(() -> game().roleList != null);
	}

	@Test
	public void listMovesWithWrapAroundAndGoesBackToTheLogin() throws Exception {
		accountWithRole(fresh("dan"), fresh("d"));
		assertEquals(0, ((Byte) get0("selectedIndex")).intValue());
		// Up from slot 0 wraps to slot 3 of four, and down wraps back to 0.
		keys(-1);
		assertEquals(3, ((Byte) get0("selectedIndex")).intValue());
		keys(-2);
		assertEquals(0, ((Byte) get0("selectedIndex")).intValue());
		keys(-7);
		assertEquals(Game.LOGIN, game().state);
	}

	@Test
	public void createdRoleFollowsTheChosenTemplateAndIsSelected() throws Exception {
		String name = fresh("e");
		// Right twice on the class field, down to the gender field, right once: class 2, gender 1.
		accountWithRole(fresh("eve"), name, -4, -4, -2, -4);
		Role role = (Role) roles().elementAt(0);
		assertEquals(name, role.name);
		assertEquals(2, role.roleClass);
		assertEquals(1, role.gender);
		// Templates give class t/2, gender t%2 and animation t (checked in GameServerTest), so
		// class 2 with gender 1 is template 5.
		assertEquals("5", role.anim);
		assertEquals(String.valueOf(role.id), Res.roleInfo[0]);
		// A taken name is refused with its message, and the form comes back on confirm.
		keys(-2, -5);
		until(() -> modeIs(1) && get0("templates") != null);
		game().roleList.roleParams[0] = name;
		keys(-5);
		until(() -> ((Integer) get0("screenState")) == 2);
		// Screen state 2 with mode -3 is the refusal shown for a taken name.
		assertEquals(-3, mode());
	}

	@Test
	public void deleteCompactsTheSlotsAfterTheTypedConfirmation() throws Exception {
		accountWithRole(fresh("fay"), fresh("f"));
		keys(-2, -5);
		until(() -> modeIs(1) && get0("templates") != null);
		String second = fresh("g");
		game().roleList.roleParams[0] = second;
		keys(-5);
		until(() -> modeIs(0));
		keys(-1, -5, -2, -5);
		// Mode 2 is the typed delete confirmation.
		assertEquals(2, mode());
		type("delet");
		keys(-6);
		// "delet" is one letter short, so the notice flag is raised and the form stays open.
		assertEquals(1, get0("noticeFlag"));
		type("e");
		keys(-6);
		until(() -> modeIs(0) && game().noticeShown);
		// The remaining role moves up to slot 0 and slot 1 empties, while the list keeps its four
		// slots.
		assertEquals(second, ((Role) roles().elementAt(0)).name);
		assertNull(roles().elementAt(1));
		assertEquals(4, roles().size());
	}

	@Test
	public void typeOneAccountsConfirmWithTheirPassword() throws Exception {
		// The vip prefix makes a type 1 account, whose delete takes the account password instead
		// of a word.
		accountWithRole(fresh("vip"), fresh("h"));
		keys(-5, -2, -5);
		type("abc");
		keys(-6);
		assertEquals(1, get0("noticeFlag"));
		// Three -8 presses, one for each typed letter of "abc", before a wrong password is typed.
		keys(-8, -8, -8);
		type("wrong12");
		keys(-6);
		until(() -> modeIs(0) && game().noticeShown);
		assertEquals("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p l\u00f4\u0303i!", game().noticeText);
		keys(-5, -5, -2, -5);
		type("secret1");
		keys(-6);
		// The right password deletes the only role, leaving slot 0 empty.
		until(() -> modeIs(0) && roles().elementAt(0) == null);
	}

	@Test
	public void renameAsksAgainWhenRefusedAndEntersTheGameAfterwards() throws Exception {
		String name = fresh("R");
		// Logging in again reloads the list, where the capitalised name comes back with
		// needsRename set.
		login(accountWithRole(fresh("gil"), name), "secret1", false);
		until(() -> game().roleList != null && modeIs(0));
		assertTrue(((Role) roles().elementAt(0)).needsRename);
		keys(-5, -5);
		// The same name is refused with screen state 5; a fresh name gives state 6, and select
		// then enters the game.
		rename(name);
		until(() -> ((Integer) get0("screenState")) == 5);
		keys(-5);
		rename(fresh("r"));
		until(() -> ((Integer) get0("screenState")) == 6);
		keys(-5);
		assertEquals(Game.gameScreen, game().state);
		// Stopping on a notice as well lets the final assertion report a refused entry instead of
		// a timeout.
		until(() -> game().noticeShown || isEntered());
		assertTrue(isEntered());
	}

	/** Confirms the rename form with this name, as its OK command does. */
	static void rename(String name) throws Exception {
		NameInputForm form = (NameInputForm) get0("dialog");
		((TextField) get(form, "nameField")).setString(name);
		form.commandAction((Command) get(form, "confirmCommand"), form);
	}

	static boolean isEntered() {
		// A name on the game screen is taken as the sign that entry completed.
		return get(game().screen, "name") != null;
	}

	@Test
	public void enterTheGameThenTopUpACard() throws Exception {
		String name = fresh("k");
		accountWithRole(fresh("kim"), name);
		keys(-5, -5);
		assertEquals(Game.gameScreen, game().state);
		until(GameFlowTest::isEntered);
		assertEquals(name, get(game().screen, "name"));
		// The entered role's id is saved as the third field of the stored login.
		assertEquals(Res.roleInfo[0], Game.savedLogin[2]);

		// -6 from the game screen opens card recharge.
		keys(-6);
		assertEquals(Game.CARD, game().state);
		CardRechargeScreen card = (CardRechargeScreen) game().screen;
		TextInputElement account = (TextInputElement) ((SceneView) get(card, "view")).getElement((byte) 2);
		// On the account field, '#' and 'a' add nothing and '7' is appended to the prefilled
		// account name.
		keys(-1, '#', 'a', '7', -2);
		assertEquals(Res.accountInfo[0] + "7", account.text);
		keys(-6);
		// Confirming with the card field still empty raises a notice.
		assertTrue(game().noticeShown);
		keys(-5);
		type("12");
		keys(-6);
		// Two digits go to the server; busy stays set until the reply moves the screen to phase 2
		// and clears it.
		assertTrue(Res.busy);
		until(() -> ((Byte) get(card, "phase")) == 2);
		assertFalse(Res.busy);
		keys(-7);
		assertEquals(Game.gameScreen, game().state);
		keys(-6);
		type("123456789012");
		keys(-6);
		// Twelve digits earn 10000 xu from the server, which shows in the pending text.
		until(() -> ((Byte) get(game().screen, "phase")) == 1);
		assertTrue(((String) get(game().screen, "pendingText")).indexOf("10000") > 0);

		// Digits only was the card account field's own mode: the login form still takes letters.
		game().showScreen(Game.LOGIN, true);
		TextInputElement field = (TextInputElement) game().menu.uiScreen.getElement((byte) 0);
		field.text = "";
		game().menu.uiScreen.focus((byte) 0);
		type("bob5");
		assertEquals("bob5", field.text);
	}
}
