/**
 * Reads the roles of the slot list (reply 20) and the creation templates (reply 18).
 */
public final class RoleParser {

	private Role[] roles = new Role[0];
	private Role[] templates = new Role[0];

	/**
	 * A count byte, then per role: int id, name, info, short level, class, gender and country
	 * bytes, the needs-rename flag and the animation id.
	 */
	public void readRoles(DataBuffer in) {
		roles = new Role[in.readByte()];
		for (int i = 0; i < roles.length; i++) {
			Role role = new Role();
			role.id = in.readInt();
			role.name = in.readString();
			role.info = in.readString();
			role.level = in.readShort();
			role.roleClass = in.readByte();
			role.gender = in.readByte();
			role.country = in.readByte();
			role.needsRename = in.readBoolean();
			role.anim = in.readString();
			roles[i] = role;
			RoleStore.putRole(role);
		}
	}

	public Role[] getRoles() {
		return roles;
	}

	/**
	 * A count byte, then per template: class and gender bytes and the animation id. Template
	 * class * 2 + gender sits at that index.
	 */
	public void readTemplates(DataBuffer in) {
		templates = new Role[in.readByte()];
		for (int i = 0; i < templates.length; i++) {
			Role role = new Role();
			role.roleClass = in.readByte();
			role.gender = in.readByte();
			role.anim = in.readString();
			templates[(role.roleClass << 1) + role.gender] = role;
		}
	}

	public Role[] getTemplates() {
		return templates;
	}
}
