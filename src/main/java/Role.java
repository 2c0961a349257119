import javax.microedition.lcdui.Graphics;

/**
 * A role of the account, or a creation template. It draws itself with the SpriteAnimation that
 * anim names (ResourceManager type 8), requested on the first draw. draw(g, x, y, action, dir)
 * takes the animation's origin (the feet); drawHead and the ActorRenderer methods take the top-left
 * corner of the animation's box, and draw action 0 facing direction 3.
 */
public final class Role implements ActorRenderer {

	public int id;
	public String name;
	public String info;
	/** Templates, and so new roles, start at level 1. */
	public int level = 1;
	public byte roleClass;
	public byte gender;
	public byte country;
	public boolean needsRename;
	public String anim;
	private SpriteAnimation animation;
	private boolean requested;
	private int ticks;

	public void release() {
		if (animation != null) {
			ResourceManager.free((byte) 8, anim);
			animation = null;
		}
		requested = false;
	}

	private SpriteAnimation animation() {
		if (!requested && anim != null) {
			requested = true;
			animation = (SpriteAnimation) ResourceManager.request((byte) 8, anim, false);
		}
		if (animation == null || !animation.isLoaded()) {
			return null;
		}
		return animation;
	}

	/**
	 * Plays the sequence the lookup table gives for the action and direction, one entry every
	 * four draws.
	 */
	public void draw(Graphics g, int x, int y, int action, int dir) {
		paint(g, x, y, action, dir, false);
	}

	private void paint(Graphics g, int x, int y, int action, int dir, boolean flip) {
		SpriteAnimation a = animation();
		if (a == null) {
			return;
		}
		byte sequence = a.lookupByte(0, action, dir);
		if (sequence >= 0) {
			a.paintAt(g, sequence, ticks++ >> 2, x, y, flip, false, null, (byte) dir);
		}
	}

	/**
	 * The head layer (1) of frame 0.
	 */
	public void drawHead(Graphics g, int x, int y) {
		SpriteAnimation a = animation();
		if (a != null) {
			a.paintLayer(g, 0, x - a.offsetX, y - a.offsetY, false, false, null, 1, (byte) 0);
		}
	}

	/**
	 * Mirrored: the box keeps its place, the figure faces the other way.
	 */
	public void draw(int x, int y, Graphics g) {
		SpriteAnimation a = animation();
		if (a != null) {
			paint(g, x + a.offsetX + a.spanX, y - a.offsetY, 0, 3, true);
		}
	}

	public void drawPlain(int x, int y, Graphics g) {
		SpriteAnimation a = animation();
		if (a != null) {
			paint(g, x - a.offsetX, y - a.offsetY, 0, 3, false);
		}
	}

	public void drawWithBadge(int x, int y, Graphics g, Badge badge) {
		draw(x, y, g);
		drawBadge(badge, x, y, g);
	}

	public void drawBadge(Badge badge, int x, int y, Graphics g) {
		if (badge != null) {
			badge.paint(g, x, y);
		}
	}
}
