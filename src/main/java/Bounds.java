/**
 * A rectangle by its edges.
 */
public final class Bounds {

	public int left, top, right, bottom;
}
