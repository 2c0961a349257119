/*
 * Draws one row of a message list: a highlight bar when selected, a read or unread icon, an
 * optional reply badge, text cut to 7 characters and a time string on the right. The four icons
 * are cut from one strip image in cinitclone, which the static initializer runs. clears nulls
 * them, so paint fails on the icon width until cinitclone runs again. The text color comes from
 * state: 4 gives the highlight color, 5 the alert color and anything else the plain color.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageRow {

	private int bgColor = 0x764e00;
	private int rowWidth = 240;

	int count = 0;
	int state = -1;

	String infoText = "[H\u00ea\u0323] Kh\u00f4ng th\u00f4ng tin";

	String timeText = "00/00";
	boolean showBadge = true;
	boolean unread = false;

	private Image badgeIcon;
	private Image statusIcon;
	static Image replyIcon;
	private static Image unreadIcon;
	private static Image readIcon;
	static Image forwardIcon;
	private int textColor = 0;
	private static int highlightColor;
	private static int alertColor;
	private static int plainColor;

	static {
		Static.regClass(12);
		cinitclone();
	}

	final void paint(Graphics g, int x, int y, boolean selected) {
		if (selected) {
			g.setColor(bgColor);
			g.fillRect(x + 5, y, rowWidth - 10, Res.LINE_HEIGHT);
		}
		if (unread) {
			statusIcon = unreadIcon;
		} else {
			statusIcon = readIcon;
		}

		// The status icon sits 7 px in from rowWidth, and the time text is placed relative to the
		// same icon width.
		g.drawImage(statusIcon, rowWidth - statusIcon.getWidth() - 7, y + 3, 0);
		if (showBadge) {
			badgeIcon = replyIcon;
			g.drawImage(badgeIcon, rowWidth - 2, y + 5, Res.ANCHOR_RIGHT_TOP);

		}
		if (state == 4) {
			textColor = highlightColor;
		} else if (state == 5) {
			textColor = alertColor;
		} else {
			textColor = plainColor;
		}

		// The clip keeps the text inside 158 by 23 px; the full 240 by 320 screen clip is restored
		// afterwards.
		g.setClip(x, y, 158, 23);
		// Longer text keeps 7 characters plus two dots, so "abcdefghij" shows as "abcdefg..".
		if (infoText.length() > 7) {
			Ui.drawText(infoText.substring(0, 7) + "..", x + 3, y, 0, textColor, g);
		} else {
			Ui.drawText(infoText, x + 3, y, 0, textColor, g);
		}
		g.setClip(0, 0, 240, 320);
		Ui.drawText(timeText, rowWidth - statusIcon.getWidth() - 10, y, Res.ANCHOR_RIGHT_TOP, textColor, g);

	}

	MessageRow() {
	}

	public static void cinitclone() {
		Image msgIcons = Ui.loadImage("/ui/email_icon.png");
		int iconSize = 8;
		// The icons are 8 px squares taken from x offsets 0, 8, 16 and 24 of the strip.
		unreadIcon = Image.createImage(msgIcons, iconSize * 0, 0, iconSize, iconSize, Sprite.TRANS_NONE);
		readIcon = Image.createImage(msgIcons, iconSize * 1, 0, iconSize, iconSize, Sprite.TRANS_NONE);
		replyIcon = Image.createImage(msgIcons, iconSize * 2, 0, iconSize, iconSize, Sprite.TRANS_NONE);
		forwardIcon = Image.createImage(msgIcons, iconSize * 3, 0, iconSize, iconSize, Sprite.TRANS_NONE);

		highlightColor = 0x00ffff00;
		alertColor = -1;
		plainColor = 0x00ffffff;
	}

	public static void clears() {
		replyIcon = null ;
		unreadIcon = null ;
		readIcon = null ;
		forwardIcon = null ;
		highlightColor = 0;
		alertColor = 0;
		plainColor = 0;
	}
}
