import javax.microedition.lcdui.Graphics;

/**
 * A screen Game shows in its one state. Replies reach onMessage with the payload in Game.input.
 */
public interface Screen {

	void paint(Graphics g);

	void handleKey(int keyCode);

	void onMessage(int cmd);

	void release();

	void enter();
}
