/*
 * The constructor loads the emblem images, the server list and the saved settings, and then opens
 * the title menu. start() starts the frame loop. Each frame sends the keys by state: to the title
 * menu, the login form, the server picker, the role list, or the current Screen. A login sends
 * request 1; a good reply to it builds a RoleListScreen. showScreen is the one place that changes
 * state, screen and roleList. The connection mode, the remember flag and the saved login are
 * stored in the RMS store "settings".
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Owns the canvas, the connection, the buffers and the one current state. A frame loop repaints
 * the canvas; each frame first hands queued replies and keys to the state, on the paint thread.
 */
public final class Game implements Runnable {

	static final byte TITLE = 0;
	static final byte LOGIN = -11;
	public static final byte gameScreen = 3;
	static final byte CARD = 4;
	static final byte SETTINGS = 10;
	static final byte ENTER = 16;
	static final byte ROLES = 20;

	public static final int anchor = Graphics.TOP | Graphics.LEFT;
	public static final int centerAnchor = Graphics.TOP | Graphics.HCENTER;
	public static Image leftEmblem;
	public static Image rightEmblem;
	public static Image symbolsImage;
	/** Glyphs of the title rows: enter with the saved login, login form, settings, exit. */
	public static int[][] menuIcons = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 }, { 12, 13 } };
	public static Sound sound = new Sound();
	/** Account, password and role of the last login kept. */
	public static String[] savedLogin = { "", "", "" };
	/**
	 * Set when the link is lost; cleared by a good login.
	 */
	public static boolean reconnect;
	public static boolean rememberPassword;
	/**
	 * An index into servers; loadSettings resets it to 0 when it is past the end.
	 */
	public static byte connectionMode;
	/** Name and socket address of each server, from /servers.txt ("name|address" lines). */
	public static String[][] servers;

	GameMIDlet app;
	MainCanvas canvas;
	Connection connection;
	/**
	 * The reply now being dispatched; Connection.dispatch fills it before each onReply.
	 */
	DataBuffer input = new DataBuffer();
	/**
	 * Shared by every request: each sender resets it, writes the payload and sends a copy of it.
	 */
	DataBuffer output = new DataBuffer();
	boolean noticeShown;
	String noticeText = "";
	Object sceneCache;
	MainMenuScreen menu = new MainMenuScreen();
	RoleListScreen roleList;
	Screen screen;
	private InGameScreen inGame;
	byte state;
	/**
	 * The server picked on the settings screen; it replaces connectionMode only on confirm.
	 */
	private byte settingChoice;
	/**
	 * Written by stop() on the MIDlet's thread and read by the loop thread, so it is volatile.
	 */
	private volatile boolean running;

	Game(GameMIDlet midlet) {
		app = midlet;
		canvas = new MainCanvas(this);
		connection = new Connection(this);
		leftEmblem = Ui.loadImage("/ui/emblem_left.png");
		rightEmblem = Ui.loadImage("/ui/emblem_right.png");
		symbolsImage = Ui.loadImage("/ui/symbols.png");
		readServers();
		loadSettings();
		showScreen(TITLE, true);
	}

	void start() {
		Display.getDisplay(app).setCurrent(canvas);
		// The guard keeps a second startApp from starting a second frame loop.
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	void stop() {
		running = false;
		sound.stop();
		// Closing the connection also drops any replies not yet dispatched.
		connection.close();
	}

	public void run() {
		while (running) {
			canvas.repaint();
			// serviceRepaints waits until paint has run, so frames never pile up; each frame is
			// this paint plus a 60 ms sleep.
			canvas.serviceRepaints();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static String serverAddress() {
		return servers[connectionMode][1];
	}

	void paint(Graphics g) {
		// Replies are handled before keys, so a key acts on the state the replies have just set.
		connection.dispatch();
		for (int key; (key = InputManager.getInstance().next()) != 0;) {
			handleKey(key);
		}
		Ui.tick++;
		Ui.drawBackground(g);
		// While a login waits, the status screen replaces every state.
		if (MainMenuScreen.connecting) {
			MainMenuScreen.paintStatus(g);
		} else if (state == TITLE) {
			menu.paintMenu(g);
		} else if (state == LOGIN) {
			Ui.drawTitle("\u0110\u0103ng nh\u1eadp", g);
			menu.uiScreen.paint(g);
			Ui.drawSoftKeys("Cho\u0323n", "quay l\u1ea1i", g);
		} else if (state == SETTINGS) {
			String[] names = new String[servers.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = servers[i][0];
			}
			menu.paintServerList(g, names);
		} else if (state == ROLES) {
			roleList.drawScreen(g);
			// The return skips the notice dialog, so it is never drawn over the role list.
			return;
		} else {
			screen.paint(g);
			if (Res.busy) {
				LoadingIndicator.paint(g);
			}
		}
		if (noticeShown) {
			Ui.drawDialog(g, noticeText, (byte) 1);
		}
	}

	void handleKey(int key) {
		// The role list gets every key, even while a notice is open.
		if (state == ROLES) {
			roleList.handleInput(key);
			return;
		}
		// Any other key, while a notice is up or a login is pending, only closes the notice and is
		// then dropped.
		if (noticeShown || MainMenuScreen.connecting) {
			noticeShown = false;
			return;
		}
		if (state == TITLE) {
			// Rows 0 to 3 map to the menuIcons rows; any other value does nothing.
			byte row = menu.handleKey(key);
			if (row == 0) {
				login(savedLogin[0], savedLogin[1]);
			} else if (row == 1) {
				showScreen(LOGIN, true);
			} else if (row == 2) {
				showScreen(SETTINGS, true);
			} else if (row == 3) {
				app.exit();
			}
		} else if (state == LOGIN) {
			loginKey(key);
		} else if (state == SETTINGS) {
			if (key == -3 || key == -4) {
				settingChoice = menu.cycleSetting(key, servers.length);
			} else if (key == -5 || key == -6) {
				// Closing ends the session, so the next send opens a link to the new server
				// address.
				if (settingChoice != connectionMode) {
					connectionMode = settingChoice;
					connection.close();
				}
				saveSettings();
				showScreen(TITLE, true);
			} else if (key == -7) {
				showScreen(TITLE, true);
			}
		} else {
			screen.handleKey(key);
		}
	}

	/**
	 * The login form's buttons act on confirm: 5 logs in, 9 opens the connection settings, 11 and
	 * 12 open the portal. Back returns to the title menu.
	 */
	private void loginKey(int key) {
		SceneView view = menu.uiScreen;
		view.handleKey(key);
		byte picked = view.selection;
		// The selection is read and then cleared, so the next key starts with no choice made.
		view.reset();
		if (picked == 1) {
			showScreen(TITLE, true);
		} else if (picked == 0 && view.currentId == 5) {
			// Element 2 is the tick box; a state of 1 means it is ticked.
			rememberPassword = ((ButtonSequenceElement) view.getElement((byte) 2)).states[0] == 1;
			login(((TextInputElement) view.getElement((byte) 0)).text, ((TextInputElement) view.getElement((byte) 1)).text);
		} else if (picked == 0 && view.currentId == 9) {
			showScreen(SETTINGS, true);
		} else if (picked == 0 && view.currentId >= 11) {
			try {
				app.platformRequest("http://www.portal.example");
			} catch (ConnectionNotFoundException e) {
				showMessage(e.getMessage());
			}
		}
	}

	/**
	 * Sends the login (1) and shows the status screen until the reply.
	 */
	void login(String account, String password) {
		// The account and password are kept so that onLogin can save them and put the password in
		// Res.accountInfo.
		menu.credentials = new String[] { account, password };
		MainMenuScreen.statusText = "\u0110ang k\u00ea\u0301t n\u00f4\u0301i...";
		MainMenuScreen.connecting = true;
		output.reset();
		output.writeString(account);
		output.writeString(password);
		// For example, account "ab" and password "c" give a payload of 2+2 plus 2+1 bytes, 7 in
		// all, sent as a 15-byte frame.
		connection.send(1, output.toBytes());
	}

	/**
	 * Reply 1: a result byte, then the account id, the shown account and its type, or a message.
	 * A good login opens the role list.
	 */
	private void onLogin() {
		MainMenuScreen.connecting = false;
		if (input.readByte() != 1) {
			showMessage(input.readString());
			return;
		}
		// The numeric account id becomes the third entry of accountInfo.
		String accountId = String.valueOf(input.readInt());
		Res.accountInfo = new String[] { input.readString(), menu.credentials[1], accountId };
		canvas.accountType = input.readByte();
		reconnect = false;
		// The saved login is replaced only when remember is ticked, and the saved role is emptied.
		// saveSettings below runs either way, so the flag is kept.
		if (rememberPassword) {
			savedLogin = new String[] { menu.credentials[0], menu.credentials[1], "" };
			menu.hasSavedLogin = true;
		}
		saveSettings();
		menu.unload();
		Res.setCacheEnabled(true);
		roleList = new RoleListScreen(this);
		state = ROLES;
		roleList.requestEnterGame(false);
		roleList.setState((byte) -3, (byte) -5);
	}

	void onReply(int cmd) {
		// A lost link resets the UI from any state and opens the title menu with a notice.
		if (cmd == Connection.LOST) {
			reconnect = true;
			MainMenuScreen.connecting = false;
			Res.setBusy(false);
			LoadingIndicator.visible = false;
			showScreen(TITLE, true);
			showMessage("M\u00e2\u0301t k\u00ea\u0301t n\u00f4\u0301i!");
		} else if (cmd == 1) {
			onLogin();
		} else if (state == ROLES) {
			roleList.onResponse(cmd);
		} else if (screen != null) {
			screen.onMessage(cmd);
		}
	}

	/**
	 * Switches the one state. release frees the screen left; 16 shows the in-game screen and asks
	 * to enter the game.
	 */
	public void showScreen(byte id, boolean release) {
		if (release && screen != null) {
			screen.release();
			// With release false, inGame survives, so a later gameScreen reuses it along with its
			// loaded role.
			if (screen == inGame) {
				inGame = null;
			}
		}
		screen = null;
		if (id == LOGIN && roleList != null) {
			roleList.reset();
		}
		// Leaving ROLES drops the role list; a new one is built only by onLogin.
		if (id != ROLES) {
			roleList = null;
		}
		state = id;
		switch (id) {
			case TITLE:
				menu.setScreen((byte) 0, (byte) -1);
				break;
			case LOGIN:
				menu.setScreen((byte) 2, (byte) -1);
				break;
			case SETTINGS:
				menu.setScreen((byte) 10, (byte) -1);
				settingChoice = connectionMode;
				break;
			case ENTER:
				// ENTER never stays the state: the recursive call makes it gameScreen, and then
				// request 24 is sent.
				showScreen(gameScreen, release);
				canvas.enterGame();
				break;
			case gameScreen:
				if (inGame == null) {
					inGame = new InGameScreen(this);
				}
				screen = inGame;
				break;
			case CARD:
				screen = new CardRechargeScreen(this);
				break;
		}
		if (screen != null) {
			screen.enter();
		}
	}

	public void showMessage(String text) {
		noticeText = text;
		noticeShown = true;
	}

	/**
	 * Keeps the account id, password and role of the entered game, in RMS too.
	 */
	public void saveLogin(String account, String password, String roleId) {
		savedLogin = new String[] { account, password, roleId };
		menu.hasSavedLogin = true;
		saveSettings();
	}

	public void releaseScene() {
		menu.unload();
	}

	/**
	 * Sends the rename (303) of the role with this id.
	 */
	public void createRole(String name, int roleId) {
		output.reset();
		output.writeInt(roleId);
		output.writeString(name);
		connection.send(303, output.toBytes());
	}

	private static void readServers() {
		try {
			String text = Ui.readText(Game.class.getResourceAsStream("/servers.txt")).trim();
			java.util.Vector lines = new java.util.Vector();
			// Each line is split at its first '|' and the address is trimmed. For example,
			// "S1|a\nS2|b" gives {"S1","a"} and {"S2","b"}. The outer trim removes a trailing
			// newline, so no empty last entry is made.
			for (int start = 0, end; start < text.length(); start = end + 1) {
				end = text.indexOf('\n', start);
				end = end < 0 ? text.length() : end;
				String line = text.substring(start, end);
				int bar = line.indexOf('|');
				lines.addElement(new String[] { line.substring(0, bar), line.substring(bar + 1).trim() });
			}
			servers = new String[lines.size()][];
			lines.copyInto(servers);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The settings record: connection mode, remember flag, then the saved login's three strings.
	 */
	private void loadSettings() {
		try {
			// The first run creates the empty store and keeps the defaults. A failed read can
			// leave the fields partly read.
			RecordStore store = RecordStore.openRecordStore("settings", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
				connectionMode = in.readByte();
				rememberPassword = in.readBoolean();
				for (int i = 0; i < savedLogin.length; i++) {
					savedLogin[i] = in.readUTF();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (connectionMode >= servers.length) {
			connectionMode = 0;
		}
		// A saved login counts only when its account is not empty.
		menu.hasSavedLogin = !savedLogin[0].equals("");
	}

	private void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(connectionMode);
			out.writeBoolean(rememberPassword);
			for (int i = 0; i < savedLogin.length; i++) {
				out.writeUTF(savedLogin[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("settings", true);
			// The settings always live in record 1; the first save adds it, and in a new store
			// that record takes id 1.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
