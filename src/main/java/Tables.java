/**
 * Names shown by the role screens, indexed by the values the server sends.
 */
public final class Tables {

	/**
	 * Indexed by Role.roleClass; four classes times the two genders give RoleParser's template
	 * index class * 2 + gender, from 0 to 7, matching the eight role animation ids.
	 */
	public static final String[] classNames = {
		"L\u01b0\u0323c si\u0303", "Thi\u0301ch kha\u0301ch", "Hoa\u0301n l\u00f4i", "Thi\u00ean s\u01b0"
	};

	/**
	 * Indexed by Role.gender, 0 or 1.
	 */
	public static final String[] genderNames = { "Nam", "N\u01b0\u0303" };

	/**
	 * Indexed by Role.country; countryDescriptions takes the same index, so both arrays must keep
	 * the same order and length.
	 */
	public static final String[] countryNames = { "Ng\u1ee5y", "Th\u1ee5c", "Ng\u00f4" };

	public static final String[] countryDescriptions = {
		"Ng\u1ee5y qu\u1ed1c \u1edf ph\u01b0\u01a1ng B\u1eafc, qu\u00e2n \u0111\u00f4ng t\u01b0\u1edbng m\u1ea1nh.",
		"Th\u1ee5c qu\u1ed1c \u1edf ph\u01b0\u01a1ng T\u00e2y, n\u00fai cao hi\u1ec3m tr\u1edf.",
		"Ng\u00f4 qu\u1ed1c \u1edf ph\u01b0\u01a1ng \u0110\u00f4ng, s\u00f4ng n\u01b0\u1edbc b\u1ea1t ng\u00e0n."
	};
}
