import javax.microedition.lcdui.Graphics;

/**
 * Draws an actor for ActorSprite. drawBadge may be handed a null badge.
 */
public interface ActorRenderer {

	void draw(int x, int y, Graphics g);

	void drawPlain(int x, int y, Graphics g);

	void drawWithBadge(int x, int y, Graphics g, Badge badge);

	void drawBadge(Badge badge, int x, int y, Graphics g);
}
