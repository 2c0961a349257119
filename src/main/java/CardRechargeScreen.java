/*
 * Shows a recharge form loaded from a UI resource, with the account field filled from
 * Res.accountInfo[0] and an empty card number field. Key -6 with a non-empty card number sends
 * command 470 carrying that number and turns the busy indicator on. The server's 470 reply turns
 * it off and sets phase to 1 or 2, which paints a dialog with the reply text until key -7 returns
 * to the game screen. In phase 0 keys go to the view first; in other phases only -7 is handled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CardRechargeScreen implements Screen {

	static {
		Static.regClass(11);
		cinitclone();
	}

	private Game host;
	private SceneView view;
	/**
	 * These two are only compared inside setPhase. After cinitclone they are 0 and 1, but after
	 * clears both are 0, so setPhase would then take the busy branch for either value.
	 */
	private static byte idlePhase;
	private static byte activePhase;
	/**
	 * 0 means editing, 1 a success reply and 2 a failure reply; any non-zero value makes paint
	 * draw the dialog.
	 */
	private byte phase = 0;
	private String pendingText = "";
	/**
	 * Set to -1 here and again in enter, so the bodies of paint and handleKey run.
	 */
	private byte state = -1;
	public static void clears() {
		idlePhase = 0;
		activePhase = 0;
	}

	public CardRechargeScreen(Game host) {
		this.host = host;
		buildView();
	}

	public final void paint(Graphics g) {
		if (state == -1) {
			Ui.drawTitle("Ta\u0300i khoa\u0309n na\u0323p", g);
			Ui.drawSoftKeys("Na\u0323p the\u0309", "quay l\u1ea1i", g);
			if (view != null) {
				view.paint(g);
				if (phase != 0) {
					Ui.drawDialog(g, pendingText, (byte) 1);
				}
			}

		}
	}

	public final void handleKey(int keyCode) {
		if (state == -1) {
			if (view == null) {
				host.showScreen(Game.SETTINGS, true);
				return;
			}
			// cards[0] is element 2, the account field, and cards[1] is element 3, the card number
			// field.
			TextInputElement[] cards = new TextInputElement[2];
			for (int i = 0; i < cards.length; i++) {
				cards[i] = getCard(i + 2);
			}

			if (phase == 0) {
				// The view sees the key first, so typing and soft-key selection are applied before
				// the key is acted on here; view.reset below then clears the selection again.
				view.handleKey(keyCode);


				if (keyCode == -6) {
					if (cards[1].text.equals("")) {
						host.showMessage("M\u01a1\u0300i nh\u00e2\u0323p s\u00f4\u0301 the\u0309!");
					} else {
						String cardNumber = cards[1].text;
						setPhase(activePhase);
						// The shared output buffer is emptied so the packet holds only the card
						// number string.
						host.output.reset();
						host.output.writeString(cardNumber);
						host.connection.send(470, host.output.toByteArray());
					}
				} else if (keyCode == -7) {
					// Starting at 1 keeps the prefilled account text in cards[0]; only the card
					// number is cleared.
					for (int i = 1; i < cards.length; i++) {
						cards[i].text = "";
						TextInputElement.resetInput();
					}
					host.showScreen(Game.gameScreen, true);
				} else if (keyCode == Canvas.KEY_POUND && view.currentId == 2) {
					// With focus on id 2, index currentId - 2 is 0, so '#' flips the account
					// field's mode between 0 and 1 and switches the global input mode to match.
					cards[view.currentId - 2].mode = (byte) (1 - cards[view.currentId - 2].mode);
					if (cards[view.currentId - 2].mode == 0) {

						InputMode.instance.applyPrimary();
					} else {
						InputMode.instance.applySecondary();
					}
				}
				if (view != null) {
					view.reset();
				}

			} else if (phase == 1) {
				if (keyCode == -7) {
					// Phases 1 and 2 react the same way: -7 closes the dialog, leaves the screen
					// and clears the card number.
					phase = 0;

					host.showScreen(Game.gameScreen, true);
					for (int i = 1; i < cards.length; i++) {
						cards[i].text = "";
						TextInputElement.resetInput();
					}
				}
			} else if (phase == 2) {
				if (keyCode == -7) {
					phase = 0;

					host.showScreen(Game.gameScreen, true);
					for (int i = 1; i < cards.length; i++) {
						cards[i].text = "";
						TextInputElement.resetInput();
					}
				}
			}

		}
	}

	public final void onMessage(int cmd) {
		switch (cmd) {
			case 470: {
				// The busy state is ended before the reply is read. The reply is read as a byte
				// and then a string, and that order must match what the server sends.
				setPhase(idlePhase);
				byte result = host.input.readByte();
				String message = host.input.readString();
				// Only a result of 1 counts as success; any other byte gives phase 2.
				if (result == 1) {
					phase = 1;
					pendingText = message;
				} else {
					phase = 2;
					pendingText = message;
				}
			}
			break;

		}
	}

	/**
	 * Each call builds a fresh SceneView, so enter replaces the view built by the constructor.
	 * Setting tabState to 2 before loading keeps it at 2, because readElements only changes
	 * tabState from -1, 0 or 1.
	 */
	private void buildView() {
		view = new SceneView();
		view.tabState = 2;
		view.loadFromResource("/data/ui/card_recharge.bin");

		// Elements 0 and 1 are expected to be LabelBlocks; only their first label text is
		// replaced.
		LabelBlock col0 = getPanel(0);
		col0.labels[0] = "Ta\u0300i khoa\u0309n:";
		LabelBlock col1 = getPanel(1);
		col1.labels[0] = "S\u00f4\u0301 the\u0309:";

		TextInputElement card = getCard(2);
		card.setText(Res.accountInfo[0], true);
	}

	private TextInputElement getCard(int i) {
		return (TextInputElement) view.getElement((byte) i);
	}

	private LabelBlock getPanel(int i) {
		return (LabelBlock) view.getElement((byte) i);
	}

	public final void release() {
		if (view != null) {
			view.clearAll();
		}
		host = null;
	}

	/**
	 * Any value other than activePhase hides the indicator and clears the busy flag.
	 */
	private void setPhase(byte newPhase) {
		if (newPhase == activePhase) {
			Res.setBusy(true);
			LoadingIndicator.visible = true;
			LoadingIndicator.restart();
		} else {
			Res.setBusy(false);
			LoadingIndicator.visible = false;
		}
	}

	public final void enter() 
	{
		state=-1;
		if (state == -1)
		{
			buildView();
		}
	}
	public static void cinitclone()
	{	
		idlePhase = 0;
		activePhase = 1;
	}
}
