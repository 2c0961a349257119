/**
 * Item record of category 0 with plain rank, kind, status, quantity and slot values.
 */
public final class ItemData extends BaseItem {

	public byte rank = 1;

	public byte kind = 0;

	public byte status = 0;

	public short quantity;

	public byte slot;

	public ItemData() {
		category = 0;
	}
}
