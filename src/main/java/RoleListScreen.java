/*
 * Runs the role selection screen as a state machine keyed by mode and subMode. handleInput reacts
 * to keys, drawScreen paints the current mode and also switches state once a server result has
 * arrived, and onResponse decodes replies into screenState, roles and templates. Requests go out
 * through the owner's shared Connection and output buffer: 16 from the creation form, 18 from
 * requestTemplates, 20 from requestEnterGame and 22 from requestDeleteRole. onResponse reads each
 * reply from the owner's input buffer under the same code, and also handles 303 for rename
 * results. A typical path is a mode -3 wait that shows loading while screenState is 0, then the
 * four role slots in mode 0, then the action menu, the creation form in mode 1 or the delete
 * confirmation in mode 2. setState zeroes screenState on every call, so code that records a result
 * must set screenState after switching state.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * Role selection screen: lists the account's roles and handles entering the game,
 * creating, deleting and renaming roles.
 */
public final class RoleListScreen implements ScreenHandler {

    /** Set once a role has been created successfully. */
    static boolean initialized;

    // ------------------------------------------------------------------ state

    /** Result code of the last server request; 0 while waiting. */
    private volatile int screenState;
    /**
     * Set by drawScreen on every frame; drawArrows and the selected-row branch of drawRoleRow draw
     * through it, so they only work during a drawScreen call.
     */
    private Graphics graphics;
    /** Action menu shown for the selected role. */
    private PopupMenu actionMenu;

    /**
     * Most recent key given to handleInput; each mode branch reads it back from here. Holds -1000
     * before the first key.
     */
    private volatile int lastKey;
    /**
     * Counts frames in drawScreen and wraps to 0 once it passes 10; setState(-3, ...) restarts it.
     */
    private byte frameTick;
    /**
     * Header text of the role list, set by cinitclone and nulled by clears; drawRoleList draws it,
     * so cinitclone must have run after any clears.
     */
    private static String title;
    /** Role being created: name, class, gender, country. */
    public String[] roleParams;
    /**
     * Captions for creation-form elements 0 to 3, applied once when setState(1, ...) builds
     * createMenu.
     */
    private String[] labels;
    /**
     * Text shown in the form's description element; setMessage replaces it for the class, country
     * and name fields and keeps it when the focus is on gender.
     */
    private String message;
    private Vector pendingRoles;
    /**
     * Incremented by a successful create reply and decremented by a successful delete reply.
     */
    private int roleCount;

    /** Primary and secondary UI view modes. */
    private byte mode;
    /**
     * Tells which operation the current mode serves: in mode -3, 0 is delete or rename, 1 is
     * create and -5 is the initial list load. drawScreen and handleInput both branch on it to
     * decide where to go next.
     */
    private byte subMode;
    /** Field of the creation form that has focus. */
    private int fieldIndex;

    /** Value chosen for the focused creation field. */
    private int fieldValue;
    /**
     * Owner's shared reply buffer; onResponse reads each reply from it field by field, in the
     * order the server wrote them.
     */
    private DataBuffer input;
    /**
     * Owner's shared request buffer; every request resets it before writing, so a request never
     * carries bytes of the one before.
     */
    private DataBuffer output;

    /**
     * Owner's connection; send takes a command code and the bytes written to output.
     */
    private Connection sender;

    /**
     * Game hosting this screen; it supplies the connection, the buffers, the canvas, screen
     * switching, notices and login saving.
     */
    Game owner;
    /**
     * Reached only through the static accessors getStatusItem and setStatusItem.
     */
    private StringItem statusItem;
    /** Role templates used for the creation preview. */
    private Role[] templates;

    /** 1 while the invalid-confirmation notice is shown. */
    private int noticeFlag;
    /**
     * Id of the role chosen for deletion. It is captured when the delete action starts and sent by
     * requestDeleteRole once the confirmation is accepted.
     */
    private int selectedRoleId;
    /**
     * Cleared when the user confirms exit from a failed initial load; drawScreen paints nothing
     * after that.
     */
    private boolean active;
    /**
     * Text drawn as the dialog of mode -4; it is only ever set to the empty string here.
     */
    private String hint;
    /** Class descriptions. */
    private String[] descriptions;
    /**
     * Advanced on each drawArrows call and kept in 0 to 9; values 5 to 9 push the highlighted
     * arrows 3 px outward, giving a pulse.
     */
    private byte animTick;
    /**
     * Layout of the creation form, loaded from /data/ui/createRole.bin. It is null outside the
     * form, built by setState(1, ...) and dropped when back or create leaves the form.
     */
    private SceneView createMenu;
    /**
     * Frames since the description last turned a page; resetBlink zeroes it.
     */
    private byte blinkCounter;
    /**
     * Frames per description page, 30; when blinkCounter reaches it, drawScreen advances the page.
     */
    private byte blinkLimit;
    /** Role slots of the account; empty slots hold null. */
    private Vector roles;
    /**
     * Slot index into roles, 0 to 3 once a list has loaded; Ui.moveSelection moves it, and a
     * successful delete resets it to 0.
     */
    private byte selectedIndex;
    /** Sub-step of the role list: list, action menu, roles full, invalid name. */
    private byte step;
    /**
     * Horizontal offset of the selected role's info text when that text is wider than its 80 px
     * column; it drops by 2 each frame.
     */
    private int scrollOffset;

    /** Scroll position of a long selected role name. */
    private int nameScroll;
    /**
     * Three list column captions, drawn 80 px apart starting at x 25.
     */
    private String[] columnHeaders;
    /**
     * Three actions for a role whose needsRename is false; handleInput maps choices 0, 1 and 2 to
     * enter game, start deletion and start creation.
     */
    private String[] menuItemsEmpty;
    /**
     * Four actions for a role whose needsRename is true. Choice 0 opens the name dialog, 1 only
     * shows the step-3 notice, 2 starts deletion and 3 starts creation.
     */
    private String[] menuItemsFull;
    static {
        // Runs once at class load: the registration call comes first, then cinitclone sets title.
        Static.regClass(23);
        cinitclone();
    }

	/**
	 * Sets title; clears nulls it again, so this must run before the list is drawn after a clears.
	 */
	public static void cinitclone() {

        title = "Danh sa\u0301ch nh\u00e2n v\u00e2\u0323t";

    }

    static StringItem getStatusItem(RoleListScreen screen) {
        return screen.statusItem;
    }

    static void setStatusItem(RoleListScreen screen, StringItem item) {
        screen.statusItem = item;
    }




    /**
     * Frames the invalid-entry notice has been shown in mode 2; drawScreen hides the notice when
     * this count reaches 8.
     */
    private byte noticeTicks;

    /**
     * Text typed on the delete confirmation panel, delivered through setInput while mode is 2; it
     * is cleared whenever the panel closes.
     */
    private String inputText;

    /**
     * Instruction drawn above the confirmation input, chosen by getPrompt(false) when deletion
     * starts.
     */
    private String promptText;

    /**
     * Full-screen text-entry form, rebuilt on each use by showDialog or by the empty-confirm
     * branch of mode 2.
     */
    private NameInputForm dialog;

    /**
     * Created on the first showAlert call and reused afterwards.
     */
    private Alert alert;

    /**
     * Starts in mode -3 with screenState 0, so the loading view shows until a reply arrives. The
     * owner must already hold its connection and buffers, because they are cached here.
     */
    public RoleListScreen(Game host) {
        screenState = 0;
        lastKey = -1000;
        frameTick = 0;
        // Form defaults are an empty name and 0 for class, gender and country, stored as strings
        // and parsed back when drawn or sent.
        roleParams = (new String[] {
            "", "0", "0", "0"
        });
        labels = (new String[] {
            "Pha\u0301i", "Gi\u01a1\u0301i ti\u0301nh", "Qu\u00f4\u0301c gia", "T\u00ean"
        });
        message = "";
        pendingRoles = new Vector(3);
        roleCount = 0;
        mode = -3;
        subMode = -3;
        fieldIndex = 0;
        fieldValue = 0;
        statusItem = null;
        noticeFlag = 0;
        selectedRoleId = 0;
        active = true;
        hint = "";
        descriptions = (new String[] {
            "L\u01b0\u0323c si\u0303, anh hu\u0300ng \u0111\u00f4\u0323i tr\u01a1\u0300i \u0111a\u0323p \u0111\u00e2\u0301t, y\u0301 chi\u0301 ki\u00ean c\u01b0\u01a1\u0300ng, pho\u0300ng thu\u0309 hoa\u0300n mi\u0303, la\u0300 la\u0301 ch\u0103\u0301n di d\u00f4\u0323ng va\u0300 qu\u00e2n ti\u00ean phong tr\u00ean mo\u0323i chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng, l\u00e2\u0301y ma\u0301u thi\u0323t cu\u0309a mi\u0300nh \u0111\u00ea\u0309 ba\u0309o v\u00ea\u0323 cho ba\u0323n be\u0300.", "Thi\u0301ch kha\u0301ch, \u0111a da\u0323ng v\u00ea\u0300 phe\u0301p thu\u00e2\u0323t va\u0300 \u0111\u00f4\u0323c thu\u00e2\u0323t, ta\u0323o sa\u0301t th\u01b0\u01a1ng l\u01a1\u0301n trong th\u01a1\u0300i gian ng\u0103\u0301n. Trong tr\u00e2\u0323n va\u0323n qu\u00e2n co\u0301 th\u00ea\u0309 kh\u00f4ng m\u00e2\u0301t 1 gio\u0323t ma\u0301u ma\u0300 v\u00e2\u0303n gi\u00ea\u0301t \u0111\u01b0\u01a1\u0323c \u0111i\u0323ch.", "Hoa\u0301n l\u00f4i s\u01b0, s\u01a1\u0309 tr\u01b0\u01a1\u0300ng t\u00e2\u0301n c\u00f4ng t\u00e2\u0323p th\u00ea\u0309, gi\u00ea\u0301t ng\u01b0\u01a1\u0300i trong ch\u01a1\u0301p m\u0103\u0323t, trong t\u00f4\u0309 \u0111\u00f4\u0323i lu\u00f4ng la\u0300 ng\u01b0\u01a1\u0300i ra nh\u01b0\u0303ng \u0111o\u0300n chi\u0301 ma\u0323ng va\u0300o ke\u0309 thu\u0300.", "Thi\u00ean s\u01b0, tinh th\u00f4ng bu\u0300a chu\u0301 tr\u00e2\u0323n pha\u0301p. La\u0300 linh h\u00f4\u0300n trong nh\u01b0\u0303ng tr\u00e2\u0323n chi\u00ea\u0301n . \u0110em vinh quang cho ng\u01b0\u01a1\u0300i kha\u0301c, la\u0300 \u0111i\u00ea\u0309m t\u01b0\u0323a v\u00ea\u0300 sinh m\u00ea\u0323nh cho toa\u0300n \u0111\u00f4\u0323i."
        });
        animTick = 0;
        createMenu = null;
        blinkCounter = 0;
        blinkLimit = 30;
        // Stays empty until the first role-list reply, which fills exactly four slots.
        roles = new Vector();
        selectedIndex = 0;
        step = 0;
        scrollOffset = 0;
        columnHeaders = (new String[] {
            "T\u00ean", "C\u00e2\u0301p", "Qu\u00f4\u0301c gia"
        });
        menuItemsEmpty = (new String[] {
            "Va\u0300o tro\u0300 ch\u01a1i", "Xo\u0301a nh\u00e2n v\u00e2\u0323t", "Ta\u0323o nh\u00e2n v\u00e2\u0323t"
        });
        menuItemsFull = (new String[] {
            "S\u01b0\u0309a t\u00ean", "Va\u0300o tro\u0300 ch\u01a1i", "Xo\u0301a nh\u00e2n v\u00e2\u0323t", "Ta\u0323o nh\u00e2n v\u00e2\u0323t"
        });
        noticeTicks = 0;
        inputText = "";
        promptText = "";
        dialog = null;
        alert = null;
        owner = host;
        sender = owner.connection;
        input = owner.input;
        output = owner.output;
    }

    /**
     * Releases every role and template, drops the owner's scene and the shared image caches, and
     * turns off the resource cache. Afterwards roles is empty and templates is null.
     */
    public final void reset() {
        for (byte i = 0; i < roles.size(); i++) {
            Role card;
            if ((card = (Role)roles.elementAt(i)) != null) {
                card.release();
            }
        }

        // Slots are removed rather than nulled, so nothing is listed until the next role-list
        // reply rebuilds the four slots.
        roles.removeAllElements();
        if (templates != null) {
            for (byte i = 0; i < templates.length; i++) {
                if (templates[i] != null) {
                    templates[i].release();
                }
                templates[i] = null;
            }
        }

        templates = null;
        owner.releaseScene();
        Ui.cachedImage = null;
        Ui.cachedFrame = null;
        owner.sceneCache = null;
        Res.setCacheEnabled(false);
    }

    /**
     * Switches mode to state and subMode to flag, then clears per-mode fields. Because screenState
     * is zeroed here, mode -3 shows loading until a reply sets a result.
     */
    public final void setState(byte state, byte flag) {
        mode = state;
        subMode = flag;
        fieldIndex = 0;
        Ui.scrollPos = 0;
        screenState = 0;
        switch (state) {
            default:
                break;

            // Waiting states restart the frame counter and skip the rest.
            case -3:
                frameTick = 0;
                return;

            // Returning to the list restarts the name marquee of the selected row.
            case 0:
                nameScroll = 0;
                break;

            case 1:
                // An existing form is kept as it is, so returning to mode 1 keeps the layout and
                // the current description.
                if (createMenu != null) {
                    break;
                }
                RoleListScreen self = this;
                createMenu = null;
                self.createMenu = new SceneView();
                // The layout is loaded only when no form exists, which happens on the first entry
                // or after back or create has discarded it.
                self.createMenu.loadFromResource("/data/ui/createRole.bin");
                int length = self.labels.length;
                // Elements 0 to 3 of the layout are the four labels in labels order. Element 4 is
                // the description MultilineTextElement.
                for (int i = 0; i < length; i++) {
                    ((AnimatedTextElement)self.createMenu.getElement((byte)i)).text = self.labels[i];
                    ((AnimatedTextElement)self.createMenu.getElement((byte)i)).hasText = true;
                }

                // Element 4 spans the width left between equal margins on a 240 px screen and runs
                // down to y 288; with x 10 it is 220 wide.
                UiElement menuItem;
                (menuItem = (MultilineTextElement)self.createMenu.getElement((byte)4)).width = (short)(240 - 2 * menuItem.x);
                menuItem.height = (short)(288 - menuItem.y);
                // Shows the description for the class in fieldValue and restarts paging at page 1.
                self.setMessage(0, self.fieldValue);
                self.resetBlink();
                return;

            case 2:
                // Hands the shared input panel to this screen, so typed text comes back through
                // setInput; any text already typed is restored.
                InputPanel.instance.active = true;
                InputPanel.instance.listener = this;
                InputPanel.instance.setText(inputText);
                // Accounts of type 0 confirm with the word "delete", others with a password.
                if (owner.canvas.accountType == 0) {
                    // Six characters is exactly the length of the word delete.
                    InputPanel.instance.setMaxLength(6);
                    return;
                }

                InputPanel.instance.setMaxLength(16);
                return;
        }
    }

    public final void handleInput(int key) {
        // Stored first so that each mode branch reads the same key.
        lastKey = key;

        RoleListScreen self = this;
        // A notice shown by the owner takes the key that dismisses it, and nothing else acts on
        // that key.
        if (owner.noticeShown) {
            self.owner.noticeShown = false;
            return;
        }

        l1:
        switch (self.mode) {
            // Mode -4: keys -6 and -5 confirm and key -7 goes back. Under subMode 0, confirm sends
            // the delete request and waits in mode -3, while back returns to the list; under
            // subMode 1 both keys reopen the creation form.
            case -4: {
                int key1 = self.lastKey;
                if (key1 != -6 && key1 != -5) {
                    if (key1 == -7) {
                        if (self.subMode == 0) {
                            self.setState(self.subMode, (byte) -4);
                            break;
                        }
                        if (self.subMode == 1) {
                            self.setState((byte) 1, (byte) -4);
                        }
                    }
                } else {
                    if (self.subMode == 0) {
                        self.requestDeleteRole(self.selectedRoleId, self.inputText);
                        self.setState((byte) -3, (byte) 0);
                        break;
                    }
                    if (self.subMode == 1) {
                        self.setState((byte) 1, (byte) -4);
                        break;
                    }
                }
                return;
            }

            // Mode -3 takes keys only after a result has arrived (screenState above 0); while
            // loading, every key is ignored.
            case -3: {
                int key1 = self.lastKey;
                if (self.screenState > 0) {
                    if (key1 != -6 && key1 != -5) {
                        // Back on a rejected rename (3 to 5) returns to the list. Back on an
                        // accepted rename (6) reloads the role list with requestEnterGame(false)
                        // and waits under subMode -5 instead of entering the game.
                        if (key1 == -7 && self.subMode == 0) {
                            if (self.screenState == 3 || self.screenState == 4 || self.screenState == 5) {
                                self.setState(self.subMode, (byte) -3);
                                break;
                            }
                            if (self.screenState == 6) {
                                self.step = 0;
                                self.templates = null;
                                self.requestEnterGame(false);
                                self.setState((byte) -3, (byte) -5);
                            }
                        }
                    } else {
                        // Confirming a result of the initial load exits the application; active is
                        // cleared first so drawing stops.
                        if (self.subMode == -5) {
                            self.active = false;
                            self.owner.app.exit();
                            break;
                        }
                        // For a create result, confirm returns to the form and reopens the name
                        // dialog with the current name; any other non-zero subMode just returns to
                        // that mode.
                        if (self.subMode != 0) {
                            if (self.subMode == 1) {
                                self.setState(self.subMode, (byte) -3);
                                self.showDialog(null, self.roleParams[0], false);
                                break;
                            }
                            self.setState(self.subMode, (byte) -3);
                            break;
                        }
                        // Result 6 (rename accepted) copies the selected role into Res.roleInfo
                        // and releases roles and templates the same way reset does. It then
                        // switches to the enter screen, and the resource cache is turned off after
                        // the switch.
                        if (self.screenState == 6) {
                            Role role;
                            if ((role = self.getSelectedRole()) != null) {
                                Res.roleInfo[0] = Integer.toString(role.id);
                                Res.roleInfo[Res.roleNameIndex] = role.name;
                                Res.roleInfo[Res.roleClassIndex] = String.valueOf(role.roleClass);
                                Res.roleInfo[Res.roleGenderIndex] = String.valueOf(role.gender);
                                Res.roleInfo[Res.roleCountryIndex] = String.valueOf(role.country);
                                Res.roleInfo[Res.roleLevelIndex] = String.valueOf(role.level);
                                self.step = 0;
                                for (byte i = 0; i < self.roles.size(); i++) {
                                    Role card;
                                    if ((card = (Role) self.roles.elementAt(i)) != null) {
                                        card.release();
                                    }
                                }

                                self.roles.removeAllElements();
                                if (self.templates != null) {
                                    for (byte b = 0; b < self.templates.length; b++) {
                                        if (self.templates[b] != null) {
                                            self.templates[b].release();
                                        }
                                        self.templates[b] = null;
                                    }
                                }
                                self.templates = null;
                                self.owner.releaseScene();
                                Ui.cachedImage = null;
                                Ui.cachedFrame = null;
                                self.owner.sceneCache = null;
                                self.owner.showScreen(Game.ENTER, true);
                                Res.setCacheEnabled(false);
                                break;
                            }
                        } else if (self.screenState == 3 || self.screenState == 4 || self.screenState == 5) {
                            self.showDialog(null, null, true);
                            break;
                        }
                    }
                }
                return;
            }

            // Mode 0: step chooses between the list, the action menu and the two notices drawn
            // over the menu.
            case 0: {
                int key1 = self.lastKey;
                if (self.step == 0) {
                    switch (key1) {
                        // Back leaves for the login screen and flags the return in Res.
                        case -7:
                            self.owner.showScreen(Game.LOGIN, true);
                            Res.returningToLogin = true;
                            break l1;

                        case -6:
                        case -5: {
                            Role role;
                            // An occupied slot opens the action menu, using the four-item menu
                            // when the role needs a rename. An empty slot requests templates and
                            // waits for them in mode -3 under subMode 1.
                            if ((role = (Role) self.roles.elementAt(self.selectedIndex)) != null) {
                                if (role.needsRename) {
                                    self.actionMenu = new PopupMenu(self.menuItemsFull);
                                } else {
                                    self.actionMenu = new PopupMenu(self.menuItemsEmpty);
                                }
                                self.step = 1;
                                break;
                            }
                            self.requestTemplates();
                            self.setState((byte) -3, (byte) 1);
                            break;
                        }

                        case -2:
                        case -1:
                            self.nameScroll = 0;
                            // Selection moves within the 4 slots, and the name marquee restarts
                            // for the new row.
                            self.selectedIndex = (byte) Ui.moveSelection(self.selectedIndex, 4, key1);
                            break;

                        default:
                            break l1;
                    }
                } else if (self.step == 1) {
                    // The menu takes the key first. A selection of -1 means no choice yet, and -2
                    // closes the menu back to the list.
                    Role role = (Role) self.roles.elementAt(self.selectedIndex);
                    self.actionMenu.handleKey(key1);
                    byte btn;
                    if ((btn = self.actionMenu.getSelection()) != -1) {
                        if (btn == -2) {
                            self.actionMenu = null;
                            self.step = 0;
                        } else if (role.needsRename) {
                            if (btn == 0) {
                                self.showDialog(null, null, true);
                            } else if (btn == 1) {
                                self.step = 3;
                            } else if (btn == 2) {
                                if (role != null) {
                                    // Same deletion start as in the three-item menu below.
                                    self.selectedRoleId = role.id;
                                    InputPanel.instance.clear();
                                    self.closeInput();
                                    self.inputText = "";
                                    self.setState((byte) 2, (byte) 0);
                                    self.promptText = self.getPrompt(false);
                                }
                            } else if (btn == 3) {
                                // Creation needs an empty slot. The first null slot found sends
                                // the template request; if all four slots are taken, step 2 shows
                                // the full-list notice instead.
                                for (int i = 0; i < self.roles.size(); i++) {
                                    if (self.roles.elementAt(i) == null) {
                                        self.requestTemplates();
                                        self.setState((byte) 1, (byte) 0);
                                        return;
                                    }
                                }
                                self.step = 2;
                            }
                        } else if (btn == 0) {
                            if (role != null) {
                                // Entering the game publishes the role to Res.roleInfo and saves
                                // the account and role id for the next login. It then switches to
                                // the game screen and tells the canvas to enter.
                                Res.roleInfo[0] = Integer.toString(role.id);
                                Res.roleInfo[Res.roleNameIndex] = role.name;
                                Res.roleInfo[Res.roleClassIndex] = String.valueOf(role.roleClass);
                                Res.roleInfo[Res.roleGenderIndex] = String.valueOf(role.gender);
                                Res.roleInfo[Res.roleCountryIndex] = String.valueOf(role.country);
                                Res.roleInfo[Res.roleLevelIndex] = String.valueOf(role.level);
                                self.step = 0;
                                self.owner.saveLogin(Res.accountInfo[2], Res.accountInfo[1], Res.roleInfo[0]);
                                self.owner.showScreen(Game.gameScreen, true);
                                self.owner.canvas.enterGame();
                            }
                        } else if (btn == 1) {
                            if (role != null) {
                                // Starting deletion remembers the role id, empties the input panel
                                // and opens mode 2 under subMode 0 with the long prompt.
                                self.selectedRoleId = role.id;
                                InputPanel.instance.clear();
                                self.closeInput();
                                self.inputText = "";
                                self.setState((byte) 2, (byte) 0);
                                self.promptText = self.getPrompt(false);
                            }
                        } else if (btn == 2) {
                            for (int j = 0; j < self.roles.size(); j++) {
                                if (self.roles.elementAt(j) == null) {
                                    self.requestTemplates();
                                    self.setState((byte) 1, (byte) 0);
                                    return;
                                }
                            }
                            self.step = 2;
                        }
                    }
                    // Animates the menu after every key, including one whose choice was just
                    // handled; this is skipped once cancel has nulled the menu.
                    if (self.actionMenu != null) {
                        self.actionMenu.update();
                    }
                    break;
                } else if (self.step == 2) {
                    // The step 2 and step 3 notices close on confirm or back and return to the
                    // menu.
                    if (key1 == -6 || key1 == -5 || key1 == -7) {
                        self.step = 1;
                        break;
                    }
                } else if (self.step == 3 && (key1 == -6 || key1 == -5 || key1 == -7)) {
                    self.step = 1;
                }
                return;
            }

            // Mode 1: the layout moves focus first, so the up and down branch below reads the
            // already-updated currentId.
            case 1: {
                int key1 = self.lastKey;
                if (self.createMenu != null) {
                    self.createMenu.handleKey(key1);
                }
                switch (key1) {
                    case -7:
                        // Back discards the form and returns to the list under subMode 1.
                        if (self.createMenu != null) {
                            self.createMenu.clearAll();
                            self.createMenu = null;
                        }
                        self.setState((byte) 0, (byte) 1);
                        break l1;

                    case -6:
                    case -5:
                        // With a name entered, confirm sends command 16 and waits in mode -3 under
                        // subMode 1. The body is the account id parsed from Res.accountInfo[2],
                        // the name, then class, gender and country as bytes. With an empty name,
                        // control falls through and opens the name dialog.
                        if (!self.roleParams[0].equals("")) {
                            if (self.createMenu != null) {
                                self.createMenu.clearAll();
                                self.createMenu = null;
                            }
                            self.screenState = 0;
                            self.output.reset();
                            self.output.writeInt(Integer.parseInt(Res.accountInfo[2]));
                            self.output.writeString(self.roleParams[0]);
                            self.output.writeByte(Byte.parseByte(self.roleParams[1]));
                            self.output.writeByte(Byte.parseByte(self.roleParams[2]));
                            self.output.writeByte(Byte.parseByte(self.roleParams[3]));
                            self.sender.send(16, self.output.toBytes());
                            self.setState((byte) -3, (byte) 1);
                            break l1;
                        }
                        /* fall through */

                    case 35: // '#'
                        // Opens the name dialog prefilled with the current name; the # key always
                        // does this.
                        self.showDialog(null, self.roleParams[0], false);
                        break;

                    case -4:
                    case -3:
                        // Keys -3 and -4 step the focused field through the size of its table with
                        // Ui.cycleValue. The result is stored in the matching roleParams entry
                        // (field 0 goes to roleParams[1], and so on), and the text is refreshed
                        // for class and country. The name field 3 ignores these keys.
                        if (self.fieldIndex == 0) {
                            self.fieldValue = Ui.cycleValue(self.fieldValue, Tables.classNames.length, key1);
                        } else if (self.fieldIndex == 1) {
                            self.fieldValue = Ui.cycleValue(self.fieldValue, Tables.genderNames.length, key1);
                        } else if (self.fieldIndex == 2) {
                            self.fieldValue = Ui.cycleValue(self.fieldValue, Tables.countryNames.length, key1);
                        }
                        if (self.fieldIndex >= 0 && self.fieldIndex <= 2) {
                            self.roleParams[self.fieldIndex + 1] = String.valueOf(self.fieldValue);
                        }
                        if (self.fieldIndex == 0 || self.fieldIndex == 2) {
                            self.setMessage(self.fieldIndex, self.fieldValue);
                        }
                        break;

                    case -2:
                    case -1:
                        // Up and down take the focus from the layout and reload fieldValue from
                        // roleParams, so the next step continues from the stored value. The text
                        // changes for class, country or name; gender focus keeps the last text.
                        self.fieldIndex = self.createMenu.currentId;
                        if (self.fieldIndex >= 0 && self.fieldIndex <= 2) {
                            self.fieldValue = Integer.parseInt(self.roleParams[self.fieldIndex + 1]);
                        }
                        if (self.fieldIndex == 0 || self.fieldIndex == 2 || self.fieldIndex == 3) {
                            self.setMessage(self.fieldIndex, self.fieldValue);
                        }
                        break;

                    default:
                        break;
                }
                return;
            }

            // Mode 2: soft keys act only while the input panel is idle, and the key is always
            // passed on to the panel afterwards.
            case 2: {
                int key1 = self.lastKey;
                if (InputPanel.instance.idle) {
                    if (key1 != -6 && key1 != -5) {
                        if (key1 == -7 && self.subMode == 0) {
                            self.setState(self.subMode, (byte) 2);
                            self.closeInput();
                            self.inputText = "";
                        }
                    } else if (self.subMode == 0) {
                        // Confirming an empty entry with -5 opens a full-screen form instead,
                        // limited to 6 characters for type-0 accounts and 16 otherwise.
                        if (key1 == -5 && self.inputText.equals("")) {
                            self.dialog = null;
                            if (self.owner.canvas.accountType == 0) {
                                self.dialog = new NameInputForm(self, "Ha\u0303y nh\u00e2\u0323p delete", "", 6, 0);
                            } else {
                                self.dialog = new NameInputForm(self, "Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", "", 16, 0);
                            }
                            Display.getDisplay(self.owner.app.midlet).setCurrent(self.dialog);
                        } else {
                            // i becomes 1 when the entry passes the account's rule. For example,
                            // typing abc on an account whose type is not 0 fails the 6-to-16
                            // length check and only raises the notice.
                            int i;
                            if (self.owner.canvas.accountType == 0) {
                                // Type-0 accounts must type exactly the word; others need 6 to 16
                                // characters. A failed check only raises noticeFlag and keeps the
                                // panel open.
                                if (!self.inputText.equals("delete")) {
                                    i = 0;
                                } else {
                                    i = 1;
                                }
                            } else if (self.inputText.equals("")) {
                                i = 0;
                            } else if (self.inputText.length() < 6 || self.inputText.length() > 16) {
                                i = 0;
                            } else {
                                i = 1;
                            }
                            // A valid entry sends the delete request and resets the list step, the
                            // panel and the text, so the next deletion starts empty.
                            if (i != 0) {
                                self.requestDeleteRole(self.selectedRoleId, self.inputText);
                                self.setState((byte) -3, (byte) 0);
                                self.closeInput();
                                self.inputText = "";
                                self.step = 0;
                            } else {
                                self.noticeFlag = 1;
                            }
                        }
                    }
                }
                InputPanel.instance.handleKey(key1);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns the delete-confirmation instruction: the long form for the prompt line, the short
     * form for the notice overlay. The wording depends on whether the account type is 0.
     */
    private String getPrompt(boolean notice) {
        String base = notice ? "Ha\u0303y nh\u00e2\u0323p delete." : "Xo\u0301a nh\u00e2n v\u00e2\u0323t kh\u00f4ng th\u00ea\u0309 ti\u0300m la\u0323i, ha\u0303y nh\u00e2\u0323p delete \u0111\u00ea\u0309 xa\u0301c nh\u00e2\u0323n.";
        if (owner.canvas.accountType != 0) {
            base = notice ? "Nh\u00e2\u0323p 6-16 ky\u0301 t\u01b0\u0323 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p"
                    : "Vi\u0300 an toa\u0300n ta\u0300i khoa\u0309n cu\u0309a ba\u0323n, m\u01a1\u0300i ba\u0323n nh\u00e2\u0323p m\u00e2t kh\u00e2\u0309u cao c\u00e2\u0301p:";
        }
        return base;
    }

    /**
     * Casts the slot at selectedIndex, so it returns null for an empty slot.
     */
    public final Role getSelectedRole() {
        return (Role) roles.elementAt(selectedIndex);
    }

    public final void drawScreen(Graphics g) {
        // Nothing is drawn after the exit path has cleared active.
        if (!active) return;
        frameTick++;
        if (frameTick > 10) frameTick = 0;
        g.setFont(Res.font);
        graphics = g;

        switch (mode) {
            case -4: // notice
                Ui.drawDialog(g, hint, (byte) 3);
                return;

            case -3: // server request result
                Graphics gfx = g;
                    RoleListScreen self = this;
                    // In mode -3, screenState 0 means no reply yet, and -1 comes from a role-list
                    // reply flagged -2.
                    if (screenState == 0) {
                        Ui.drawLoading(gfx);
                    } else if (self.screenState == -1) {
                        Ui.drawTitle("Phu\u0300 h\u01a1\u0323p", gfx);
                        Ui.drawSoftKeys(null, null, gfx);
                    } else {
                    gfx.setColor(16777215);
                    String msg = "";
                    int msgFlag = 0;
                    if (self.screenState == 10) {
                        msgFlag = 1;
                        msg = "M\u00e2\u0301t k\u00ea\u0301t n\u00f4\u0301i!";
                    }
                    Role role;
                    // Success codes switch mode directly from painting, so the next frame shows
                    // the new view. Failure codes set msg and msgFlag for the dialog below.
                    switch (self.subMode) {
                        case 0:
                            if (self.screenState == 1) {
                                self.setState((byte) 0, (byte) -3);
                                msg = "Xo\u0301a tha\u0300nh c\u00f4ng";
                                break;
                            }
                            if (self.screenState == 2) {
                                msgFlag = 1;
                                msg = "Xo\u0301a th\u00e2\u0301t ba\u0323i";
                                break;
                            }
                            if (self.screenState == 3) {
                                msgFlag = 1;
                                msg = "T\u00ean nh\u00e2n v\u00e2\u0323t tr\u00f4\u0301ng ho\u0103\u0323c v\u01b0\u01a1\u0323t qua\u0301 \u0111\u00f4\u0323 da\u0300i cho phe\u0301p, co\u0301 s\u01b0\u0309a t\u00ean kh\u00f4ng?";
                                break;
                            }
                            if (self.screenState == 4) {
                                msgFlag = 1;
                                msg = "T\u00ean nh\u00e2n v\u00e2\u0323t co\u0301 ky\u0301 t\u01b0\u0323 phi pha\u0301p, co\u0301 s\u01b0\u0309a t\u00ean kh\u00f4ng?";
                                break;
                            }
                            if (self.screenState == 5) {
                                msgFlag = 1;
                                msg = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 t\u00f4\u0300n ta\u0323i, co\u0301 s\u01b0\u0309a t\u00ean kh\u00f4ng?";
                                break;
                            }
                            if (self.screenState == 6) {
                                msgFlag = 1;
                                msg = "S\u01b0\u0309a t\u00ean nh\u00e2n v\u00e2\u0323t tha\u0300nh c\u00f4ng, \u0111\u0103ng nh\u00e2\u0323p kh\u00f4ng?";
                            }
                            break;

                        case 1:
                            if (self.screenState == 1) {
                                // A successful create returns to the list, where the new role
                                // already sits in its slot.
                                self.setState((byte) 0, (byte) 1);
                                break;
                            }
                            if (self.screenState == 2) {
                                msgFlag = 1;
                                msg = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 t\u00f4\u0300n ta\u0323i, ha\u0303y cho\u0323n t\u00ean kha\u0301c!";
                                break;
                            }
                            if (self.screenState == 3) {
                                msgFlag = 1;
                                msg = "Ta\u0323o th\u00e2\u0301t ba\u0323i";
                                break;
                            }
                            if (self.screenState == 4) {
                                msgFlag = 1;
                                msg = "T\u00ean nh\u00e2n v\u00e2\u0323t na\u0300y kh\u00f4ng th\u00ea\u0309 \u0111\u0103ng ky\u0301, ha\u0303y \u0111\u00f4\u0309i  t\u00ean kha\u0301c!";
                            }
                            break;

                        case -5:
                            // After the initial load, an empty first slot means the reply carried
                            // no roles, because entries fill from slot 0. The template request
                            // then starts creation at once; otherwise the list opens.
                            if (self.screenState == 1) {
                                role = (Role) self.roles.elementAt(0);
                                if (role == null) {
                                    self.requestTemplates();
                                    self.setState((byte) -3, (byte) 1);
                                    break;
                                } else {
                                    self.setState((byte) 0, (byte) -5);
                                    break;
                                }
                            }
                            if (self.screenState == 2) {
                                msgFlag = 1;
                                msg = "Ta\u0309i th\u00e2\u0301t ba\u0323i";
                                break;
                            }
                            if (self.screenState == 3) {
                                msgFlag = 1;
                                msg = "Phi\u00ean ba\u0309n qua\u0301 th\u00e2\u0301p";
                            }
                            break;
                    }
                    // Rename results 3 to 6 use dialog kind 3, which handleInput answers with
                    // confirm or back; every other message uses kind 0.
                    if (msgFlag != 0) {
                        if (self.subMode == 0
                                && (self.screenState == 6 || self.screenState == 5 || self.screenState == 4 || self.screenState == 3)) {
                            Ui.drawDialog(gfx, msg, (byte) 3);
                        } else {
                            Ui.drawDialog(gfx, msg, (byte) 0);
                        }
                    }
                }
                return;

            case 0: // role list screen
                drawByStep(g);
                return;

            case 2: // delete confirmation
                // Under subMode 0, the list stays visible behind the confirmation prompt.
                if (subMode == 0) {
                    drawByStep(g);
                }
                Ui.drawInputPrompt(g, promptText, inputText);
                // The invalid-entry notice stays for 7 frames: noticeTicks counts 1 to 7 while the
                // box is drawn, and on the 8th frame both noticeTicks and noticeFlag reset, which
                // hides it.
                if (noticeFlag == 1) {
                    String noticeText = getPrompt(true);
                    Graphics g2 = g;
                    noticeTicks++;
                    if (noticeTicks < 8) {
                        g2.setColor(3932168);
                        g2.fillRect(20, 140, 200, 40);
                        Ui.drawText(noticeText, 120 - Ui.stringWidth(noticeText) / 2, 150, 20, 16777215, g2);
                    } else {
                        noticeTicks = 0;
                        noticeFlag = 0;
                    }
                }
                return;

            case 1: { // role create screen
                // Nothing is drawn until templates arrive, since the preview depends on them.
                if (templates == null) {
                    return;
                }
                RoleListScreen self2 = this;
                Ui.drawTitle("Ta\u0323o nh\u00e2n v\u00e2\u0323t", self2.graphics);
                if (self2.createMenu != null) {
                    self2.createMenu.paint(self2.graphics);
                    // With focus on the description element, the element gets a frame, and the
                    // automatic paging below stops.
                    if (self2.createMenu.currentId == 4) {
                        UiElement menuItems = (MultilineTextElement) self2.createMenu.getElement((byte) 4);
                        self2.graphics.setColor(5439234);
                        self2.graphics.drawRect(menuItems.x, menuItems.y + 3, menuItems.width, menuItems.height);
                    }
                }
                // The layout unit is the width of a short sample string. With charW 20 and left
                // 10, values are centred at 10 + 40 + 5 + 60 = 115, and the name box starts at 55
                // with a width of 130.
                int charW = Ui.stringWidth("Ha\u0301t");
                short left;
                int valueX = (left = ((MultilineTextElement) self2.createMenu.getElement((byte) 4)).x)
                        + (charW << 1) + 5 + charW * 3;
                short baseY = ((AnimatedTextElement) self2.createMenu.getElement((byte) 0)).y;
                // Values are parsed from roleParams on every frame, so roleParams must always hold
                // valid indexes into the name tables.
                int valueA = Integer.parseInt(self2.roleParams[1]);
                int valueB = Integer.parseInt(self2.roleParams[2]);
                int valueC = Integer.parseInt(self2.roleParams[3]);
                // The name box sits 75 px below the class row; the three value rows are 25 px
                // apart.
                Ui.drawInputBox(self2.graphics, self2.roleParams[0], left + (charW << 1) + 5, baseY + 75, charW * 6 + 10, Res.inputBoxColor, self2.createMenu.currentId, 3);
                self2.drawArrows(valueX, baseY + 3, charW * 3 + 10, self2.createMenu.currentId == 0);
                self2.drawArrows(valueX, baseY + 25 + 3, (charW << 1) + 10, self2.createMenu.currentId == 1);
                self2.drawArrows(valueX, baseY + 50 + 3, charW * 3 + 10, self2.createMenu.currentId == 2);
                int c = self2.createMenu.currentId == 0 ? 5439234 : Res.textColor;
                Ui.drawText(Tables.classNames[valueA], valueX, baseY, Res.centerAnchor, c, self2.graphics);
                c = self2.createMenu.currentId == 1 ? 5439234 : Res.textColor;
                Ui.drawText(Tables.genderNames[valueB], valueX, baseY + 25, Res.centerAnchor, c, self2.graphics);
                c = self2.createMenu.currentId == 2 ? 5439234 : Res.textColor;
                Ui.drawText(Tables.countryNames[valueC], valueX, baseY + 50, Res.centerAnchor, c, self2.graphics);
                // The class icon and the preview are centred between x0 = left + 8 charW + 30 and
                // x 230. With left 10 and charW 20, x0 is 200, the centre is 215 and the icon
                // starts at 207.
                int x0 = left + (charW << 3) + 30;
                int remain = 230 - x0;
                // Class icons form a strip of 16 px cells, so class 2 is cut from x 32.
                Ui.drawRegion(Res.classIcons, x0 + remain / 2 - 8, baseY + 8, valueA << 4, 0, 16, 16, self2.graphics);
                Role ext2 = null;
                // Templates hold two entries per class, chosen by gender 0 or 1: class 2 with
                // gender 1 uses templates[5]. Any other gender value shows no preview.
                if (valueB == 0) {
                    ext2 = self2.templates[valueA << 1];
                } else if (valueB == 1) {
                    ext2 = self2.templates[(valueA << 1) + 1];
                }
                if (ext2 != null) {
                    drawRole(self2.graphics, x0 + remain / 2, baseY + 100 - 20, ext2, (byte) 3);
                }
                // The left soft-key label depends on whether a name has been entered, matching the
                // confirm branch in handleInput.
                if (self2.roleParams[0].equals("")) {
                    Ui.drawSoftKeys("Nh\u00e2\u0323p", "quay l\u1ea1i", self2.graphics);
                } else {
                    Ui.drawSoftKeys("Ta\u0323o", "quay l\u1ea1i", self2.graphics);
                }
                Ui.drawHint("Phi\u0301m # nh\u00e2\u0323p t\u00ean", self2.graphics);
                // Pages turn only while the focus is elsewhere, and they wrap to page 1 after the
                // last; with pageCount 3 the pages run 1, 2, 3, 1, one every 30 frames.
                if (self2.createMenu != null && self2.createMenu.currentId != 4) {
                    RoleListScreen self3 = self2;
                    if (self2.createMenu != null) {
                        // Turn the description page every blinkLimit frames.
                        MultilineTextElement item = (MultilineTextElement) self3.createMenu.getElement((byte) 4);
                        self3.blinkCounter++;
                        if (self3.blinkCounter >= self3.blinkLimit) {
                            self3.blinkCounter = 0;
                            if (item.page >= item.pageCount) {
                                item.page = 1;
                            } else {
                                item.page++;
                            }
                        }
                    }
                }
                return;
            }

            default:
                break;
        }
    }

    /**
     * Draws a left-pointing and a right-pointing triangle on either side of a value of the given
     * width centred at centerX. drawScreen calls it three times per frame, so animTick advances 3
     * per frame.
     */
    private void drawArrows(int centerX, int baseY, int width, boolean highlight) {
        int half = width >> 1;
        int leftX = centerX - half - 5;
        int rightX = centerX + half;
        animTick++;
        animTick %= 10;
        if (highlight) {
            // animTick 0 to 4 gives an offset of 0, and 5 to 9 gives 3.
            int offset = (animTick / 5) * 3;
            leftX -= offset;
            rightX += offset;
        }
        graphics.setColor(Res.arrowColor);
        graphics.fillTriangle(leftX, baseY + 5, leftX + 5, baseY, leftX + 5, baseY + 10);
        graphics.fillTriangle(rightX, baseY, rightX, baseY + 10, rightX + 5, baseY + 5);
    }

    /**
     * Picks the text for fieldKey: 3 gives the name rule, 0 the class description at index and 2
     * the country description at index. Key 1 keeps the previous text, and without a layout only
     * message changes.
     */
    private void setMessage(int fieldKey, int index) {
        if (fieldKey == 3) {
            message = "T\u00ean do ch\u01b0\u0303, s\u00f4\u0301, ch\u01b0\u0303 ha\u0301n ta\u0323o tha\u0300nh va\u0300 kh\u00f4ng qua\u0301 6 ky\u0301 t\u01b0\u0323.";
        } else if (fieldKey == 0) {
            message = descriptions[index];
        } else if (fieldKey == 2) {
            message = Tables.countryDescriptions[index];
        }
        if (createMenu != null) {
            MultilineTextElement msgItem = (MultilineTextElement) createMenu.getElement((byte) 4);
            // An empty or null text leaves the element unchanged.
            if (message == null || "".equals(message)) return;
            // Zeroed before setText, and resetBlink then returns the element to page 1.
            msgItem.pageCount = 0;
            msgItem.setText(message);
            resetBlink();
        }
    }

    /**
     * Restarts the page timer and shows the first description page.
     */
    private void resetBlink() {
        blinkCounter = 0;
        if (createMenu != null) {
            MultilineTextElement msgItem = (MultilineTextElement) createMenu.getElement((byte) 4);
            msgItem.page = 1;
        }
    }

    /**
     * Draws a role preview through Role.draw with the fixed arguments 2 and 3; a null role draws
     * nothing.
     */
    private static void drawRole(Graphics g, int centerX, int baseY, Role info, byte flag) {
        if (info != null) {
            info.draw(g, centerX, baseY, 2, 3);
        }
    }

    /**
     * Draws one list row. The head and class icon go at the left, name and country on the first
     * line, class and level on the second, and the role's info at x 150; the selected row scrolls
     * a long name and a long info text.
     */
    private void drawRoleRow(Graphics g, int x, int y, Role info, int textColor, boolean selected) {
        String name = info.name;
        String countryName = Tables.countryNames[info.country];
        String level = new StringBuffer(String.valueOf(info.level)).append("C\u00e2\u0301p").toString();
        String classLabel = Tables.classNames[info.roleClass];
        info.drawHead(g, 12, y + 2);
        Ui.drawRegion(Res.classIcons, 12, y + 25, info.roleClass << 4, 0, 16, 16, g);
        g.setColor(16762624);
        int nameX = 35;
        if (selected) {
            // Long names scroll inside a clip of six characters.
            g.setClip(35, y + 2, Res.charWidth * 6, Res.fontHeight);
            String scrollName = name;
            int textWidth = Ui.stringWidth(scrollName);
            // Names longer than six characters scroll one pixel per frame. When the offset reaches
            // the text width, it restarts at minus six character widths, which puts the text at
            // the right edge of the clip; with charWidth 12 the restart draws at 35 + 72 = 107.
            if (scrollName.length() > 6) {
                nameScroll++;
                if (nameScroll >= textWidth) {
                    nameScroll = -(Res.charWidth * 6);
                }
                nameX -= nameScroll;
            }
            Ui.drawText(scrollName, nameX, y + 2, 0, textColor, g);
            // The clip is restored to the full 240 by 320 screen rather than to the previous clip.
            g.setClip(0, 0, 240, 320);
        } else {
            Ui.drawText(name, 35, y + 2, 0, textColor, g);
        }
        Ui.drawText(countryName, 160, y + 2, 0, textColor, g);
        Ui.drawText(classLabel, 35, y + 25, 0, 16777215, g);
        Ui.drawText(level, 100, y + 25, 0, 16777215, g);
        // Selected info that fits in 80 px is drawn in place. Wider text scrolls left 2 px per
        // frame inside an 80 px clip and restarts once it has moved 4 px past its width; a 100 px
        // text restarts when the offset reaches -106.
        if (selected) {
            String description = info.info;
            int descWidth = 80;
            graphics.setColor(16777215);
            int textWidth = Ui.stringWidth(description);
            if (descWidth > textWidth) {
                graphics.drawString(description, 150, y + 25, 0);
            } else {
                graphics.setClip(150, y + 25, 80, Res.fontHeight + 2);
                graphics.drawString(description, 150 + scrollOffset, y + 25, 0);
                scrollOffset -= 2;
                if (scrollOffset < -(textWidth + 4)) {
                    scrollOffset = 0;
                }
                graphics.setClip(0, 0, 240, 320);
            }
        } else {
            // Unselected rows save and restore the previous clip around the info column.
            int[] clip = Ui.getClip(g);
            g.setClip(150, y + 25, 80, 320);
            Ui.drawText(info.info, 150, y + 25, 0, 16777215, g);
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Paints the header, the preview panel and the list panel, then the visible slots of roles;
     * empty slots draw a create row.
     */
    private void drawRoleList(Graphics g) {
        Ui.fillBackground(0, 0, 240, Ui.headerHeight, 2828325, g);
        Ui.drawText(title, 120, 5, Res.centerAnchor, 16762624, g);
        Ui.drawPanel(0, Ui.headerHeight, 240, 60, 0, g);
        int barY = Ui.headerHeight + 60;
        int barH = 293 - barY;
        Ui.drawPanel(0, barY, 240, barH, 0, g);
        g.setColor(7802127);
        g.fillRect(5, barY + 10, 230, 25);
        for (byte i = 0; i < columnHeaders.length; i++) {
            Ui.drawText(columnHeaders[i], 25 + i * 80, barY + 11, Res.headerAnchor, 16762624, g);
        }
        Ui.drawSoftKeys("Thao ta\u0301c", "quay l\u1ea1i", g);
        byte count = (byte) roles.size();
        // Before the first role-list reply, roles is empty and only the frame is drawn.
        if (count <= 0) return;
        Role selected = null;
        // A selectedIndex beyond the list is caught, and the preview is skipped.
        try {
            selected = (Role) roles.elementAt(selectedIndex);
        } catch (Exception e) {
        }
        if (selected != null) {
            drawRole(g, 120, 70, selected, (byte) 3);
        }
        // Rows are placed 58 px apart from y 125, counted from the first visible slot. If the
        // range starts at 1, slot 3 is drawn at 125 + 58 * 2 = 241.
        int[] range = Ui.visibleRange(4, 3, selectedIndex);
        for (int i = range[0]; i < range[1]; i++) {
            Role row = (Role) roles.elementAt(i);
            if (selectedIndex == i) {
                Ui.drawSelection(10, 125 + 58 * (i - range[0]), 220, 50, 0, g);
                if (row != null) {
                    drawRoleRow(g, 10, 125 + 58 * (i - range[0]), row, 16762624, true);
                } else {
                    // Selecting an empty slot replaces the left soft-key label drawn above.
                    Ui.drawSoftKeys("Ta\u0323o", "quay l\u1ea1i", g);
                    Ui.drawText("Ta\u0323o nh\u00e2n v\u00e2\u0323t", 20, 125 + 58 * (i - range[0]) + (50 - Res.fontHeight) / 2, 0, 16762624, g);
                }
            } else if (row != null) {
                drawRoleRow(g, 10, 125 + 58 * (i - range[0]), row, 16762624, false);
            } else {
                Ui.drawText("Ta\u0323o nh\u00e2n v\u00e2\u0323t", 20, 125 + 58 * (i - range[0]) + (50 - Res.fontHeight) / 2, 0, 16762624, g);
            }
        }
        ScrollBar.draw(count, 3, selectedIndex, 240, barY, barH - 2, g);
        Ui.drawBorder(0, barY, 240, barH, g);
    }

    /**
     * Draws the list with the action menu on top; actionMenu must not be null here.
     */
    private void drawFrame(Graphics g) {
        drawRoleList(g);
        actionMenu.paint(g);
    }

    /**
     * Steps 1 to 3 draw the action menu, so actionMenu must be set while step is not 0.
     */
    private void drawByStep(Graphics g) {
        if (step == 0) {
            drawRoleList(g);
        } else if (step == 1) {
            drawFrame(g);
        } else if (step == 2) {
            drawFrame(g);
            Ui.drawDialog(g, "Nh\u00e2n v\u00e2\u0323t \u0111a\u0303 \u0111\u00e2\u0300y!", (byte) 3);
        } else if (step == 3) {
            drawFrame(g);
            Ui.drawDialog(g, "T\u00ean ba\u0323n kh\u00f4ng phu\u0300 h\u01a1\u0323p quy \u0111i\u0323nh ha\u0303y s\u01b0\u0309a t\u00ean kha\u0301c!", (byte) 3);
        }
        // Owner notices are drawn above every step.
        if (owner.noticeShown) {
            Ui.drawDialog(g, owner.noticeText, (byte) 1);
        }
    }

    /**
     * Callback for typed text. It is accepted only in mode 2, so text arriving in any other mode
     * is dropped.
     */
    public final void setInput(String text) {
        if (mode == 2) {
            inputText = text;
        }
    }

    /**
     * Sends command 18 with an empty body; the reply opens the creation form through onResponse.
     * screenState is not touched here, so callers follow with setState to show loading.
     */
    private void requestTemplates() {
        output.reset();
        sender.send(18, output.toBytes());
    }

    /**
     * Sends command 22 with the role id and the confirmation text. screenState is zeroed so that
     * mode -3 shows loading until the reply.
     */
    private void requestDeleteRole(int targetId, String name) {
        screenState = 0;
        output.reset();
        output.writeInt(targetId);
        output.writeString(name);
        sender.send(22, output.toBytes());
    }

    /**
     * Sends command 20 with flag; the reply replaces the role list and sets screenState.
     */
    final void requestEnterGame(boolean flag) {
        screenState = 0;
        output.reset();
        output.writeBoolean(flag);
        sender.send(20, output.toBytes());
    }

    /**
     * Decodes the reply for cmd from input. Each branch reads fields in a fixed order because the
     * buffer is positional.
     */
    public final void onResponse(int cmd) {
        switch (cmd) {
        case 16: {
            byte code = input.readByte();
            // On success, the template for the chosen class and gender becomes the new role:
            // gender 0 picks the even entry and any other value the odd one. The role takes the
            // server id and info plus the form's name, country and gender, fills the first empty
            // slot and becomes selected; with no empty slot it is not stored.
            if (code == 1) {
                initialized = true;
                roleCount++;
                int classIndex = Integer.parseInt(roleParams[1]);
                int genderIndex = Integer.parseInt(roleParams[2]);
                Role proto = null;
                if (genderIndex == 0) {
                    proto = templates[classIndex << 1];
                } else {
                    proto = templates[(classIndex << 1) + 1];
                }
                proto.id = input.readInt();
                proto.info = input.readString();
                proto.country = Byte.parseByte(roleParams[3]);
                proto.name = roleParams[0];
                proto.gender = Byte.parseByte(roleParams[2]);
                for (int j = 0; j < roles.size(); j++) {
                    if (roles.elementAt(j) == null) {
                        roles.setElementAt(proto, j);
                        selectedIndex = (byte) j;
                        break;
                    }
                }
                // Every other template is released; the adopted one is only removed from the
                // array, since roles now holds it.
                if (templates != null) {
                    for (byte j = 0; j < templates.length; j++) {
                        if (templates[j] != null && templates[j] != proto) {
                            templates[j].release();
                        }
                        templates[j] = null;
                    }
                    templates = null;
                }
                roleParams[0] = "";
                // setState zeroes screenState, so the success code 1 is set after it; drawScreen
                // then returns to the list.
                setState((byte) -3, (byte) 1);
                screenState = 1;
                Res.roleInfo[0] = Integer.toString(proto.id);
                Res.roleInfo[Res.roleNameIndex] = proto.name;
                Res.roleInfo[Res.roleClassIndex] = String.valueOf(classIndex);
                Res.roleInfo[Res.roleGenderIndex] = String.valueOf(proto.gender);
                Res.roleInfo[Res.roleCountryIndex] = String.valueOf(proto.country);
                Res.roleInfo[Res.roleLevelIndex] = String.valueOf(proto.level);
                // Saves the account and the new role id for the next login.
                owner.saveLogin(Res.accountInfo[2], Res.accountInfo[1], Res.roleInfo[0]);
                break;
            } else if (code == 4) {
                screenState = 2;
                break;
            } else if (code == 5) {
                screenState = 4;
                break;
            } else {
                screenState = 3;
                break;
            }
        }
        // Reply to requestTemplates. It loads the creation templates and the server's default class
        // and country, then opens the creation form. The gender value from the last form is kept.
        case 18: {
            // A failed reply still opens mode 1, with screenState 2; while templates is null,
            // drawScreen shows nothing in that mode.
            byte result = input.readByte();
            if (result != 1) {
                screenState = 2;
                setState((byte) 1, (byte) 0);
                break;
            }
            RoleParser reader = new RoleParser();
            reader.readTemplates(input);
            templates = reader.getTemplates();
            // Country is read before class; both become the form defaults, and the class selects
            // the first description.
            byte countryId = input.readByte();
            byte classId = input.readByte();
            roleParams[0] = "";
            roleParams[1] = String.valueOf(classId);
            roleParams[3] = String.valueOf(countryId);
            fieldIndex = 0;
            fieldValue = classId;
            setMessage(fieldIndex, fieldValue);
            // The setState call below overwrites this, leaving the form at screenState 0.
            screenState = 1;
            step = 0;
            setState((byte) 1, (byte) 0);
            break;
        }
        case 20: {
            // Flag 1 carries the list. Flags 0 and -1 set the failure codes 2 and 3 for the
            // initial-load messages, -2 sets -1, and any other value returns and leaves the
            // loading view.
            byte flag = input.readByte();
            if (flag != 1) {
                if (flag == 0) {
                    screenState = 2;
                    break;
                } else if (flag == -1) {
                    screenState = 3;
                    break;
                } else {
                    if (flag == -2) {
                        screenState = -1;
                    }
                    return;
                }
            } else {
                pendingRoles.removeAllElements();
                roles.removeAllElements();
                // Exactly four slots are built, and entries fill them from slot 0, so occupied
                // slots always come before empty ones.
                for (int j = 0; j < 4; j++) {
                    roles.addElement(null);
                }
                RoleParser reader = new RoleParser();
                reader.readRoles(input);
                Role[] entries = reader.getRoles();
                for (int j = 0; j < entries.length; j++) {
                    roles.setElementAt(entries[j], j);
                }
                screenState = 1;
                break;
            }
        }
        case 22: {
            byte del = input.readByte();
            // On success, the role is removed from RoleStore, released and nulled before the slots
            // are compacted. Other codes only show a message through the owner, and code 101
            // carries its own text.
            if (del == 1) {
                RoleStore.removeRole(((Role) roles.elementAt(selectedIndex)).id);
                ((Role) roles.elementAt(selectedIndex)).release();
                roles.setElementAt(null, selectedIndex);
                roleCount--;
                int size = roles.size();
                // Compaction keeps order and pads with nulls back to the old size: deleting index
                // 1 of [A, B, C, null] gives [A, C, null, null]. The padding loop adds a null for
                // each index where elementAt throws.
                Vector compact = new Vector();
                for (int j = 0; j < size; j++) {
                    if (roles.elementAt(j) != null) {
                        compact.addElement(roles.elementAt(j));
                    }
                }
                for (int j = 0; j < size; j++) {
                    try {
                        compact.elementAt(j);
                    } catch (Exception ex) {
                        compact.addElement(null);
                    }
                }
                roles = compact;
                selectedIndex = 0;
                owner.showMessage("Xo\u0301a tha\u0300nh c\u00f4ng");
            } else if (del == 0) {
                owner.showMessage("Xo\u0301a th\u00e2\u0301t ba\u0323i");
            } else if (del == 2) {
                owner.showMessage("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p l\u00f4\u0303i!");
            } else if (del == 101) {
                owner.showMessage(input.readString());
            }
            // Every delete reply returns to the list under subMode -4.
            setState((byte) 0, (byte) -4);
            break;
        }
        // Rename replies: 1 sets 6, while -1, -2 and -3 set 3, 4 and 5, which drawScreen and
        // handleInput treat under subMode 0. Any other value leaves screenState unchanged.
        case 303: {
            byte res = input.readByte();
            if (res != 1) {
                if (res == -1) {
                    screenState = 3;
                } else if (res == -2) {
                    screenState = 4;
                } else if (res == -3) {
                    screenState = 5;
                }
                break;
            } else {
                screenState = 6;
                break;
            }
        }
        }
    }

    /**
     * Closes the shared input panel and marks it inactive.
     */
    private void closeInput() {
        InputPanel.instance.close();
        InputPanel.instance.active = false;
    }
    /**
     * Shows str in one reused Alert with a 2000 ms timeout on the midlet's display.
     */
    public final void showAlert(String str, int delay) {
        if (alert == null) {
            alert = new Alert("");
        }
        alert.setString(str);
        alert.setTimeout(2000);
        Display.getDisplay(
                GameMIDlet.getInstance()).setCurrent(alert);

    }
    /**
     * Replaces the current display with a new NameInputForm holding prefill and noticeOnEmpty,
     * with this screen as its owner; returnToMenu brings the canvas back.
     */
    private void showDialog(String header, String prefill,
            boolean noticeOnEmpty) {
        dialog = new NameInputForm(this, null, prefill,
                noticeOnEmpty);
        Display.getDisplay(
                GameMIDlet.getInstance()).setCurrent(dialog);
    }

    /**
     * Puts the game canvas back on the display, ending any form shown by showDialog or by the mode
     * 2 branch.
     */
    public final void returnToMenu() {
        Display.getDisplay(GameMIDlet.getInstance())
                .setCurrent(owner.canvas);
    }

    /**
     * Resets the static title and initialized; cinitclone must run again before the list header
     * can be drawn.
     */
    public static void clears() {

        title = null;

        initialized = false;

    }
}
