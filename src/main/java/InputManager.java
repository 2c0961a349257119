import java.util.Vector;

/**
 * Keys pressed on the canvas, queued until the frame loop hands them to the current state.
 */
public final class InputManager {

	private static final InputManager instance = new InputManager();
	private final Vector keys = new Vector();

	public static InputManager getInstance() {
		return instance;
	}

	synchronized void press(int keyCode) {
		keys.addElement(new Integer(keyCode));
	}

	/**
	 * The oldest queued key, or 0 when none is left.
	 */
	synchronized int next() {
		if (keys.isEmpty()) {
			return 0;
		}
		int key = ((Integer) keys.elementAt(0)).intValue();
		keys.removeElementAt(0);
		return key;
	}

	/**
	 * A screen change drops the keys still queued, so none lands on the new screen.
	 */
	public synchronized void reset(boolean dropQueued) {
		if (dropQueued) {
			keys.removeAllElements();
		}
	}
}
