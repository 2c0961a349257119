import javax.microedition.lcdui.Graphics;

/**
 * A screen that draws and takes keys on its own; replies reach onResponse with the payload in
 * Game.input.
 */
public interface ScreenHandler {

	void handleInput(int key);

	void drawScreen(Graphics g);

	void onResponse(int cmd);
}
