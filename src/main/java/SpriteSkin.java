import javax.microedition.lcdui.Graphics;

/**
 * Sheets that stand in for an animation's own sheets, slot by slot; a null slot keeps the
 * animation's sheet.
 */
public final class SpriteSkin {

	private final SpriteSheet[] sheets;

	public SpriteSkin(SpriteSheet[] sheets) {
		this.sheets = sheets;
	}

	public SpriteSheet[] getSheets() {
		return sheets;
	}

	/**
	 * Draws one part at x, y with a transform from Util.flipTransform; slot and the part's offset
	 * from the origin (offX, offY) are for skins that place parts by slot, this one does not.
	 */
	public void drawPart(Graphics g, SpriteSheet sheet, int slot, int frame, int x, int y, int offX, int offY, int transform) {
		sheet.drawFrame(g, frame, x, y, (transform & 2) != 0, (transform & 1) != 0, (byte) 0);
	}
}
