import javax.microedition.lcdui.Graphics;

/**
 * The entered role, with soft keys to card top-up and back to the title menu.
 */
public final class InGameScreen implements Screen {

	private final Game host;
	private String name;
	private byte roleClass;
	private short level;

	InGameScreen(Game game) {
		host = game;
	}

	public void paint(Graphics g) {
		Ui.drawTitle("Tro\u0300 ch\u01a1i", g);
		if (name == null) {
			Ui.drawLoading(g);
		} else {
			Ui.drawText(name, 120, 120, Res.centerAnchor, 0xffc700, g);
			Ui.drawText(Tables.classNames[roleClass], 120, 145, Res.centerAnchor, 0xffffff, g);
			Ui.drawText("C\u00e2\u0301p " + level, 120, 170, Res.centerAnchor, 0xffffff, g);
		}
		Ui.drawSoftKeys("Na\u0323p the\u0309", "quay l\u1ea1i", g);
	}

	public void handleKey(int keyCode) {
		if (keyCode == -6) {
			host.showScreen(Game.CARD, false);
		} else if (keyCode == -7) {
			host.showScreen(Game.TITLE, true);
		}
	}

	/**
	 * Reply 24: a result byte, then the role's name, class and level, or a message.
	 */
	public void onMessage(int cmd) {
		if (cmd == 24) {
			if (host.input.readByte() == 1) {
				name = host.input.readString();
				roleClass = host.input.readByte();
				level = host.input.readShort();
			} else {
				host.showScreen(Game.TITLE, true);
				host.showMessage(host.input.readString());
			}
		}
	}

	public void release() {
		name = null;
	}

	public void enter() {
	}
}
