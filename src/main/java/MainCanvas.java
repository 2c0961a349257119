import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: Game paints it and its keys are queued for Game.
 */
public final class MainCanvas extends Canvas {

	private final Game game;
	/** 0 confirms deletes with a word, other types with the account's password. */
	public int accountType;

	MainCanvas(Game owner) {
		game = owner;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		game.paint(g);
	}

	protected void keyPressed(int keyCode) {
		InputManager.getInstance().press(keyCode);
	}

	/**
	 * Asks the server to enter the game with the role in Res.roleInfo[0].
	 */
	public void enterGame() {
		game.output.reset();
		game.output.writeInt(Integer.parseInt(Res.roleInfo[0]));
		game.connection.send(24, game.output.toBytes());
	}
}
