import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Plays frames of a SpriteAnimation resource (ResourceManager type 8) at x, y, one frame every two
 * scene ticks. With drawOnTop set, SceneView draws it last and only while it has focus.
 */
public class AnimationElement extends UiElement {

	boolean drawOnTop;
	private String animId = "";
	private byte firstFrame, frameCount;
	private boolean flipH;
	private SpriteAnimation animation;

	public AnimationElement(SceneView view) {
		super(view);
		type = 7;
	}

	/**
	 * After the base fields: the animation id (UTF, "" for none), byte firstFrame, byte frameCount,
	 * boolean flipH, boolean drawOnTop.
	 */
	public void load(DataInputStream dis) throws IOException {
		super.load(dis);
		animId = dis.readUTF();
		firstFrame = dis.readByte();
		frameCount = dis.readByte();
		flipH = dis.readBoolean();
		drawOnTop = dis.readBoolean();
		if (animId.length() > 0) {
			animation = (SpriteAnimation) ResourceManager.request((byte) 8, animId, false);
		}
	}

	public void paint(Graphics g, short scroll) {
		if (animation == null || !animation.isLoaded()) {
			return;
		}
		int frame = firstFrame;
		if (frameCount > 1) {
			frame += view.tick / 2 % frameCount;
		}
		animation.paintFrame(g, frame, x, y - scroll, flipH, false, null, (byte) 0);
	}

	public void release() {
		if (animation != null) {
			ResourceManager.free((byte) 8, animId);
			animation = null;
		}
	}
}
