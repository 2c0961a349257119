import javax.microedition.lcdui.Graphics;

/**
 * The mark of a buff on an actor: a small square in a colour picked by the buff id.
 */
public final class Badge {

	final int buffId;

	public Badge(int buffId) {
		this.buffId = buffId;
	}

	public final void paint(Graphics g, int x, int y) {
		g.setColor(Palette.colors[1 + (buffId & 0x7fffffff) % 15]);
		g.fillRect(x, y, 6, 6);
		g.setColor(0);
		g.drawRect(x, y, 6, 6);
	}
}
