/*
 * Holds a set of menu nodes read from a stream, kept both in file order in items and keyed by name
 * in itemsByName. load builds both in two passes, and release empties the nodes and drops both
 * containers.
 */
import java.io.InputStream;
import java.util.Hashtable;

public final class ItemTable extends Resource {

    public MenuNode[] items;
    public Hashtable itemsByName;

    public ItemTable() {
        items = null;
        itemsByName = null;
    }

    public final MenuNode getItem(String name) {
        // An unknown name gives null; calling this before load or after release throws, because
        // the table is then null.
        return (MenuNode) itemsByName.get(name);
    }

    public final void release() {
        // Each node's fields are cleared before it is dropped; calling release twice, or before
        // load, throws because items is then null.
        for (int i = 0; i < items.length; i++) {
            items[i].stats = null;
            items[i].linkNames = null;
            items[i].name = null;
            items[i] = null;
        }

        items = null;
        itemsByName.clear();
        itemsByName = null;
    }

    public final boolean load(InputStream stream) {
        try {
            // The count is a single byte, so there are at most 255 items; at end of stream read
            // returns -1, the array allocation throws and the catch turns that into a false
            // return.
            int count = stream.read();
            items = new MenuNode[count];
            itemsByName = new Hashtable();

            for (int i = 0; i < count; i++) {
                MenuNode item = new MenuNode(this);
                item.readFrom(stream);
                items[i] = item;
                // A later node with the same name replaces the earlier one in the map, though both
                // stay in items.
                itemsByName.put(item.name, item);
            }

            // This second pass runs only after every node has been read and mapped, so whatever
            // linkParents looks up through this table sees the full set.
            for (int i = 0; i < count; i++) {
                items[i].linkParents();
            }

            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
