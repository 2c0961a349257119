/**
 * The typed confirmation of the delete panel. Each change reaches the listener's setInput.
 */
public final class InputPanel {

	public static final InputPanel instance = new InputPanel();

	public boolean active;
	/** No key is half typed, so confirm and back keys may act. */
	public boolean idle = true;
	public RoleListScreen listener;
	private String text = "";
	private int maxLength = 16;

	public void setText(String value) {
		text = value;
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	public void clear() {
		text = "";
	}

	public void close() {
		listener = null;
	}

	/**
	 * A character key adds its character up to the maximum length; clear (-8) takes the last one
	 * back.
	 */
	public void handleKey(int keyCode) {
		if (!active || listener == null) {
			return;
		}
		if (keyCode >= 32 && text.length() < maxLength) {
			text += (char) keyCode;
		} else if (keyCode == -8 && text.length() > 0) {
			text = text.substring(0, text.length() - 1);
		} else {
			return;
		}
		listener.setInput(text);
	}
}
