/**
 * What a text field takes: every character typed (primary) or digits only (secondary).
 */
public final class InputMode {

	public static final InputMode instance = new InputMode();

	boolean digits;

	public void applyPrimary() {
		digits = false;
	}

	public void applySecondary() {
		digits = true;
	}
}
