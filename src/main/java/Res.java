import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared settings, fonts and the account and role the player is using.
 */
public final class Res {

	public static final int ALIGN_CENTER = Graphics.TOP | Graphics.HCENTER;
	public static final int ALIGN_LEFT = Graphics.TOP | Graphics.LEFT;
	public static final int ANCHOR_RIGHT_TOP = Graphics.TOP | Graphics.RIGHT;
	public static final int LINE_HEIGHT = 16;
	public static int centerAnchor = ALIGN_CENTER;
	public static int headerAnchor = ALIGN_CENTER;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int charWidth = font.charWidth('W');
	public static int fontHeight = font.getHeight();

	public static int textColor = 0xffffff;
	public static int inputBoxColor = 0xfff8dc;
	public static int arrowColor = 0xf9df00;
	public static Image classIcons = Ui.loadImage("/ui/class_icons.png");

	/** Animations hold this many actions. */
	public static byte actionCount = 4;

	public static final byte roleNameIndex = 1;
	public static final byte roleClassIndex = 2;
	public static final byte roleGenderIndex = 3;
	public static final byte roleCountryIndex = 4;
	public static final byte roleLevelIndex = 5;
	/** The entered role: id, name, class, gender, country and level. */
	public static String[] roleInfo = { "", "", "0", "0", "0", "1" };
	/** Shown account, password and numeric account id. */
	public static String[] accountInfo = { "", "", "0" };

	public static boolean returningToLogin;
	public static boolean busy;
	public static boolean cacheEnabled;

	public static void setBusy(boolean on) {
		busy = on;
	}

	/**
	 * While caching is on, ResourceManager keeps resources no one uses; switching it off releases
	 * them.
	 */
	public static void setCacheEnabled(boolean on) {
		cacheEnabled = on;
		if (!on) {
			ResourceManager.releaseUnused();
		}
	}
}
