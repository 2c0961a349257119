/**
 * Base of the items kept by category.
 */
public abstract class BaseItem {

	public byte category;
}
