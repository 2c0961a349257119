/*
 * A node of a graph read from a stream and found by name through an ItemTable. readFrom stores a
 * short id as the name, then reads kind, flag, four stat shorts and a count-prefixed list of
 * linked ids kept as strings. linkParents should run only once every linked node is in the table.
 * It appends this node to the parents vector of each linked node it finds and skips names it
 * cannot find.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class MenuNode {

	public String name;
	public String title = "Thiên thư";
	public short level = 1;

	public byte kind = 0;
	public byte flag = 0;

	public byte visible = 1;

	public short cost;

	public short[] stats = null;

	/**
	 * danh sach ten cac node lien ket
	 */
	public String[] linkNames = null;

	/**
	 * danh sach cac node tro toi node nay
	 */
	public Vector parents = null;

	private ItemTable registry;

	public MenuNode(ItemTable tbl) {
		this.registry = tbl;
	}

	public final void linkParents() {
		if (linkNames == null) {
			return;
		}
		for (int i = 0; i < linkNames.length; i++) {
			MenuNode child = registry.getItem(linkNames[i]);
			if (child != null) {
				if (child.parents == null) {
					child.parents = new Vector();
				}
				child.parents.addElement(this);
			}
		}
	}

	public final void readFrom(InputStream is) throws IOException {
		name = String.valueOf(Util.readShort(is));
		kind = (byte) is.read();
		flag = (byte) is.read();
		stats = new short[4];
		for (int i = 0; i < this.stats.length; i++) {
			stats[i] = Util.readShort(is);
		}
		// is.read() returns -1 at end of stream, and a negative count then fails when the array is
		// created.
		int linkCount = is.read();
		linkNames = new String[linkCount];
		for (int i = 0; i < linkCount; i++) {
			linkNames[i] = String.valueOf(Util.readShort(is));
		}
	}
}
