/**
 * Plain holder for a transaction's amount, timestamp, type bytes and two texts; priority starts at
 * -1.
 */
public final class TransactionInfo {

	public int amount;
	public int timestamp;

	public byte priority = -1;
	public byte type;
	public byte subType;
	public byte flags;

	public String title;
	public String note;
}
