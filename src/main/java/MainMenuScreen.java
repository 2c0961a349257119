/*
 * Drives the front-end screens shown before play. setScreen switches to a screen id, resets input,
 * loads or builds what that screen needs and picks a starting selection. paintMenu,
 * paintServerList and paintStatus draw; handleKey moves and confirms the main-menu row, and
 * cycleSetting steps the list choice. The main-menu images load on the first visit to screen 0 and
 * stay until unload, which also drops the login scene built for screen 2. cinitclone sets the
 * static status fields at class load, and clears resets them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen {

    /**
     * Current screen id set by setScreen; 0 loads the title menu and 2 the login scene.
     */
    public byte screenId;
    /**
     * Screen to go to next; when it is 2 and the current screen is not 8, setScreen releases the
     * login scene.
     */
    public byte nextState;
    public boolean needsRefresh;
    private byte savedIndex;
    public static boolean helpVisible;
    static String statusText;
    public static boolean connecting;
    public boolean hasSavedLogin;
    /**
     * Half the width of the edge image, which holds the left and right caps side by side.
     */
    private int halfWidth;
    private int height;
    /**
     * Width of one middle tile; a button's middle is filled with whole tiles of this width.
     */
    private int stepWidth;
    /**
     * Index into Game.menuIcons of the highlighted main-menu row.
     */
    private byte menuSelection;
    /**
     * Option index in the connection list, stepped by cycleSetting and highlighted by
     * paintServerList.
     */
    private byte serverIndex;
    /**
     * Account name and password from this session, used to fill the login fields when the saved
     * login is not used.
     */
    public String credentials[];
    private Image titleImage;
    private Image buttonMiddleImage;
    private Image buttonEdgeImage;
    private Image buttonNormalImage;
    private Image buttonSelectedImage;
    SceneView uiScreen;
    public byte spacing;

    public MainMenuScreen() {
        screenId = 0;
        nextState = -1;
        needsRefresh = false;
        savedIndex = 0;
        hasSavedLogin = false;
        menuSelection = 0;
        serverIndex = 0;
        credentials = new String[]{
            "", ""
        };
        titleImage = null;
        buttonMiddleImage = null;
        buttonEdgeImage = null;
        buttonNormalImage = null;
        buttonSelectedImage = null;
        uiScreen = null;
    }

    public final byte cycleSetting(int key, int count) {
        // Ui.cycleValue moves the index for the key within count options; the new value is stored
        // and also returned.
        serverIndex = Ui.cycleValue(serverIndex, count, key);
        return serverIndex;
    }

    public final void paintMenu(Graphics g) {
        g.setColor(0);
        // Clears a fixed 240 by 320 area to black before anything else is drawn.
        g.fillRect(0, 0, 240, 320);
        g.drawImage(titleImage, 1, 0, Game.anchor);
        g.drawImage(Game.leftEmblem, 16, 12, Game.anchor);
        g.drawImage(Game.rightEmblem, 150, 12, Game.anchor);
        Ui.drawNumber(83, 312, 1, g);
        Ui.drawRegion(Game.symbolsImage, 88, 317, 51, 5, 3, 2, g);
        Ui.drawNumber(91, 312, 0, g);
        Ui.drawNumber(96, 312, 5, g);
        Ui.drawRegion(Game.symbolsImage, 101, 317, 51, 5, 3, 2, g);
        Ui.drawNumber(104, 312, 0, g);
        Ui.drawNumber(109, 312, 6, g);
        Ui.drawRegion(Game.symbolsImage, 114, 317, 51, 5, 3, 2, g);
        Ui.drawNumber(119, 312, 11121213, g);
        Ui.drawScrollArrow(g, 125, 151, (byte) 0, 0, 65508, 805074);
        // Rows from range[0] up to but not including range[1] are drawn, one every 20 px starting
        // at y 160.
        int[] range = Ui.visibleRange(Game.menuIcons.length, 8, menuSelection);
        for (int i = range[0]; i < range[1]; i++) {
            int icons[] = Game.menuIcons[i];
            int rowY = 160 + 20 * (i - range[0]);
            boolean flag = false;
            if (menuSelection == i) {
                flag = true;
            }
            // The selected button starts 12 px further left and is 140 px wide instead of 116, so
            // it sticks out 12 px on both sides (53 to 193 against 65 to 181).
            int left = 65;
            if (flag) {
                left -= 12;
            }
            Util.drawRegion(g, buttonEdgeImage, 0, 0, halfWidth, height, 0, left, rowY, Game.anchor);
            // The middle excludes the two caps: with halfWidth 10 an unselected button has 96 px
            // of middle, which with 8 px tiles is 12 tiles.
            int middleWidth = (flag ? 140 : 116) - (halfWidth << 1);
            for (int col = 0; col < middleWidth / stepWidth; col++) {
                g.drawImage(buttonMiddleImage, left + halfWidth + col * stepWidth, rowY, Game.anchor);
            }

            Util.drawRegion(g, buttonEdgeImage, halfWidth, 0, halfWidth, height, 0, (left + halfWidth) + middleWidth, rowY, Game.anchor);
            Image image;
            if (flag) {
                image = buttonSelectedImage;
                // Undoing the 12 px shift makes the icons of the selected row line up with those
                // of the other rows.
                left += 12;
            } else {
                image = buttonNormalImage;
            }
            // Each icon is a 13 px cell taken at x 13 * icons[k] from the strip. Four icons start
            // at left+35, five at left+29 and any other count at left+41, so rows of different
            // lengths share a centre near left+61.
            if (icons.length == 4) {
                for (int k = 0; k < icons.length; k++) {
                    Util.drawRegion(g, image, 13 * icons[k], 0, 13, 13, 0, left + 35 + k * 13, rowY + 2, Game.anchor);
                }

            } else if (icons.length == 5) {
                for (int k = 0; k < icons.length; k++) {
                    Util.drawRegion(g, image, 13 * icons[k], 0, 13, 13, 0, left + 35 - 6 + k * 13, rowY + 2, Game.anchor);
                }

            } else {
                for (int k = 0; k < icons.length; k++) {
                    Util.drawRegion(g, image, 13 * icons[k], 0, 13, 13, 0, left + 47 - 6 + k * 13, rowY + 2, Game.anchor);
                }

            }
        }

        // The bottom arrow is placed just below the last row drawn.
        Ui.drawScrollArrow(g, 121, 160 + 20 * (range[1] - range[0]), (byte) 1, 0, 65508, 805074);
    }

    /**
     * Returns -1 while moving, with selection wrapping at both ends. Confirm stops the music and
     * returns the selection. The 6/8 and 2/4 number keys move as the arrows do.
     */
    public final byte handleKey(int keyCode) {
        byte result = -1;
        switch (keyCode) {
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
            case -4:
            case -2: {
                // Game.menuIcons.length sets how many rows there are to wrap through.
                if (menuSelection == Game.menuIcons.length - 1) {
                    menuSelection = 0;
                } else {
                    menuSelection++;
                }
                break;
            }

            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
            case -3:
            case -1: {
                if (menuSelection == 0) {
                    menuSelection = (byte) (Game.menuIcons.length - 1);
                } else {
                    menuSelection--;
                }
                break;
            }

            case -6:
            case -5: {
                Game.sound.stop();
                result = menuSelection;
                break;
            }
        }
        return result;
    }

    private void releaseUi() {
        // With no scene present this only sets the field to null.
        if (uiScreen != null) {
            uiScreen.clearAll();
        }

        uiScreen = null;
    }

    public final void setScreen(byte screenType, byte nextScreen) {
        screenId = screenType;
        nextState = nextScreen;
        // Input is reset and the selection returns to 0 on every switch, before the
        // screen-specific setup below may change it.
        InputManager.getInstance().reset(true);
        menuSelection = 0;
        switch (screenId) {
            case 0: {
                // The images and the sizes taken from them load only once; later visits to screen
                // 0 reuse them until unload sets titleImage to null.
                if (titleImage == null) {
                    titleImage = Ui.loadImage("/Main_Title.png");
                    buttonMiddleImage = Ui.loadImage("/mm1.png");
                    buttonEdgeImage = Ui.loadImage("/mm2.png");
                    buttonNormalImage = Ui.loadImage("/mm4.png");
                    buttonSelectedImage = Ui.loadImage("/mm5.png");
                    halfWidth = buttonEdgeImage.getWidth() / 2;
                    height = buttonEdgeImage.getHeight();
                    stepWidth = buttonMiddleImage.getWidth();
                }
                // Starts on row 0 when a saved account name exists, otherwise on row 1; a pending
                // reconnect overrides both with row 2.
                if (!Game.savedLogin[0].equals("")) {
                    menuSelection = 0;
                } else {
                    menuSelection = 1;
                }
                if (Game.reconnect) {
                    menuSelection = 2;
                }
                Game.sound.play("/mid/0.mid");
                break;
            }

            case 2: {
                // Any previous login scene is cleared before a fresh one is loaded.
                releaseUi();
                uiScreen = new SceneView();
                uiScreen.loadFromResource("/data/ui/login.bin");
                uiScreen.tabState = 2;
                TextInputElement tf1 = getTextField(0);
                TextInputElement tf2 = getTextField(1);
                // Elements 0 and 1 are the text fields, 2 the checkbox, 3 and 4 the labels and 5
                // onward the buttons, in the layout read from login.bin.
                ButtonSequenceElement checkBox = (ButtonSequenceElement) uiScreen.getElement((byte) 2);
                checkBox.setItems(new String[]{
                    "L\u01b0u m\u00e2\u0323t kh\u00e2\u0309u"
                }, null);
                // State 1 when the password is remembered, -1 otherwise.
                checkBox.states[0] = Game.rememberPassword ? (byte) 1 : (byte) -1;
                AnimatedTextElement uiLabel1 = getLabel(3);
                AnimatedTextElement uiLabel2 = getLabel(4);
                uiLabel1.setText("Ta\u0300i khoa\u0309n:");
                uiLabel1.visible = true;
                uiLabel2.setText("M\u00e2\u0323t kh\u00e2\u0309u:");
                uiLabel2.visible = true;
                // The saved login fills the fields only when remembering is on and hasSavedLogin
                // is set; otherwise the session credentials do. The second argument is true for
                // the account field and false for the password field.
                if (Game.rememberPassword && hasSavedLogin) {
                    tf1.setText(Game.savedLogin[0], true);
                    tf2.setText(Game.savedLogin[1], false);
                } else {
                    tf1.setText(credentials[0], true);
                    tf2.setText(credentials[1], false);
                }
                String actionLabels[] = {
                    "\u0110\u0103ng nh\u1eadp", "\u0110\u0103ng k\u00ed", "C\u00e1 nh\u00e2n", "\u0110\u1ed5i m\u1eadt kh\u1ea9u", "K\u1ebft n\u1ed1i", "C\u1eadp nh\u1eadt", "Trang chu\u0309", "www.portal.example"
                };
                // The eight labels go to elements 5 through 12; i - 5 maps an element id back to
                // its label index.
                for (byte i = 5; i < actionLabels.length + 5; i++) {
                    ((ScrollButtonElement) uiScreen.getElement(i)).label = actionLabels[i - 5];
                }

                // Focus goes to element 5 when an account name is already filled, otherwise to
                // element 6.
                if (!tf1.text.equals("")) {
                    uiScreen.focus((byte) 5);
                } else {
                    uiScreen.focus((byte) 6);
                }
                break;
            }

            case 5: {
                InputStream resourceStream = null;
                try {
                    resourceStream = getClass().getResourceAsStream("/c");
                    // The first resource is read into a buffer sized from available() and passed,
                    // with the text of the second resource, to Ui.unpack; IO errors are ignored
                    // and the stream is closed in finally.
                    byte cBytes[] = new byte[resourceStream.available()];
                    resourceStream.read(cBytes);
                    Ui.unpack(cBytes, Ui.readText(getClass().getResourceAsStream("/b")), 0);
                } catch (IOException ex) {
                } finally {
                    try {
                        if (resourceStream != null) {
                            resourceStream.close();
                        }
                    } catch (IOException ex) {
                    }
                }
                break;
            }

            case 6: {
                final String creditsData[][] = {
                    new String[]{
                            "Ba\u0309n quy\u00ea\u0300n:", "sa\u0309n ph\u00e2\u0309m cu\u0309a GameStudio", "Hotline 24/24:", "010-55501234", "Trang chu\u0309 tru th\u00e2\u0300n:", "www.portal.example"
                    }
                };
                break;
            }

            case 7: {
                // Screen 7 restarts the shared Ui tick counter.
                Ui.tick = 0;
                break;
            }

            case 9: {
                serverIndex = 0;
                break;
            }

            case 10: {
                // Screen 10 opens the list on the current connection mode, while screen 9 opens it
                // at 0.
                serverIndex = Game.connectionMode;
                break;
            }
        }
        // Moving on toward state 2 drops the login scene, except from screen 8.
        if (nextState == 2 && screenId != 8) {
            releaseUi();
        }
    }

    public static void paintStatus(Graphics g) {
        Ui.drawBackground(g);
        // The status text is drawn centred at x 120, the middle of the 240 px width, at y 170.
        Ui.drawText(statusText, 120, 170, Game.centerAnchor, 0xffc700, g);
    }

    public final void paintServerList(Graphics g, String servers[]) {
        Ui.drawTitle("Thi\u00ea\u0323t l\u00e2\u0323p ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t", g);
        // The prompt names the current mode by indexing servers with Game.connectionMode, so
        // servers needs an entry at that index; serverIndex picks the highlighted option.
        Ui.drawOptions(50, 220, 35, "Ca\u0301ch th\u01b0\u0301c li\u00ean k\u00ea\u0301t ma\u0323ng cu\u0309a ba\u0323n hi\u00ea\u0323n ta\u0323i la\u0300 [" + servers[Game.connectionMode] + "]", servers, serverIndex, g, true);
    }

    private TextInputElement getTextField(int idx) {
        return (TextInputElement) uiScreen.getElement((byte) idx);
    }

    private AnimatedTextElement getLabel(int idx) {
        return (AnimatedTextElement) uiScreen.getElement((byte) idx);
    }

    public final void unload() {
        // Frees the login scene and every menu image; because titleImage becomes null, the next
        // setScreen(0) loads the images again.
        if (uiScreen != null) {
            uiScreen.clearAll();
        }

        uiScreen = null;
        titleImage = null;
        buttonMiddleImage = null;
        buttonEdgeImage = null;
        buttonNormalImage = null;
        buttonSelectedImage = null;
    }

    public static void clears() {
        // Unlike cinitclone, which sets statusText to an empty string, this sets it to null.
        helpVisible = false;
        statusText = null;
        connecting = false;
    }

    static {
        // Calls Static.regClass with 27, then sets the static defaults.
        Static.regClass(27);
        cinitclone();
    }

    public static void cinitclone() {
        helpVisible = false;
        statusText = "";
        connecting = false;
    }
}
