import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music through MIDP's Manager. A phone without a sound device plays nothing.
 */
public final class Sound {

	private Player player;

	public void play(String path) {
		stop();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Throwable e) {
			player = null;
		}
	}

	public void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
