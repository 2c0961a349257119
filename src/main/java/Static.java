import java.util.Vector;

/**
 * Keeps the ids of the classes whose statics must be cleared when the MIDlet is destroyed and set
 * up again when it starts once more.
 */
public final class Static {

	private static Vector ids = new Vector();
	private static boolean cleared;

	public static void regClass(int id) {
		Integer key = new Integer(id);
		if (!ids.contains(key)) {
			ids.addElement(key);
		}
	}

	/**
	 * clear runs every registered class's clears(), otherwise its cinitclone(); the latter only
	 * after a clear.
	 */
	static void run(boolean clear) {
		if (!clear && !cleared) {
			return;
		}
		cleared = clear;
		for (int i = 0; i < ids.size(); i++) {
			switch (((Integer) ids.elementAt(i)).intValue()) {
				case 11:
					if (clear) CardRechargeScreen.clears(); else CardRechargeScreen.cinitclone();
					break;
				case 12:
					if (clear) MessageRow.clears(); else MessageRow.cinitclone();
					break;
				case 23:
					if (clear) RoleListScreen.clears(); else RoleListScreen.cinitclone();
					break;
				case 26:
					if (clear) SpriteAnimation.clears(); else SpriteAnimation.cinitclone();
					break;
				case 27:
					if (clear) MainMenuScreen.clears(); else MainMenuScreen.cinitclone();
					break;
			}
		}
	}
}
