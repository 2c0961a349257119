import java.util.Hashtable;

/**
 * The account's roles by id, as the last role list reply gave them.
 */
public final class RoleStore {

	private static final Hashtable roles = new Hashtable();

	static void putRole(Role role) {
		roles.put(new Integer(role.id), role);
	}

	public static void removeRole(int id) {
		roles.remove(new Integer(id));
	}
}
