import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates Game, which owns everything else.
 */
public final class GameMIDlet extends MIDlet {

	private static GameMIDlet instance;

	final MIDlet midlet = this;
	Game game;

	public GameMIDlet() {
		instance = this;
	}

	public static GameMIDlet getInstance() {
		return instance;
	}

	protected void startApp() {
		if (game == null) {
			Static.run(false);
			game = new Game(this);
		}
		game.start();
	}

	protected void pauseApp() {
	}

	/**
	 * Stops the game and clears the statics of the registered classes.
	 */
	protected void destroyApp(boolean unconditional) {
		if (game != null) {
			game.stop();
			game = null;
		}
		Static.run(true);
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
