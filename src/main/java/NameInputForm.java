/*
 * A form that collects one text value for a RoleListScreen and reports it from commandAction. The
 * first constructor is used either for naming a character or for a labelled field, both capped at
 * 6 characters, and adds a help item stored on the owner. The second constructor builds a plain
 * field with the title, size and constraints the caller gives. The back command and every confirm
 * except the blank-name alert end with returnToMenu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Form;

public final class NameInputForm extends Form implements CommandListener {
	private TextField nameField;
		private RoleListScreen owner;
	private Command confirmCommand;
	private Command backCommand;
	private boolean useDirectSave;
	private String fieldName = null;

	/**
	 * A null name means character-name mode: the field is capped at 6 characters and directSave takes
	 * effect. Otherwise the name becomes the field label and a confirm goes to setInput.
	 */
	public NameInputForm(RoleListScreen owner, String name, String defaultName, boolean directSave) {
				
		super("M\u01a1\u0300i nh\u00e2\u0323p:");
				this.owner = owner;
		
		confirmCommand = new Command("Xác nhận", Command.OK, 1);
		backCommand = new Command("quay lại", Command.CANCEL, 1);		
		
		this.fieldName = name;
		if (this.fieldName == null) {
			this.useDirectSave = directSave;
			nameField = new TextField("Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t:", defaultName, 6, TextField.ANY);
		} else {
			nameField = new TextField(this.fieldName, defaultName, 6, TextField.ANY);
		}
		// The help item is stored on the owner first and read back from it when it is appended
		// below.
		RoleListScreen.setStatusItem(owner, new StringItem("Thuy\u00ea\u0301t minh:", "T\u00ean nh\u00e2n v\u00e2\u0323t kh\u00f4ng th\u00ea\u0309 v\u01b0\u01a1\u0323t qua\u0301 6 ky\u0301 t\u01b0\u0323 (bao g\u00f4\u0300m s\u00f4\u0301, ch\u01b0\u0303, ga\u0323ch ch\u00e2n..)"));

		this.append(nameField);
		this.append(RoleListScreen.getStatusItem(owner));


		addCommand(confirmCommand);
		addCommand(backCommand);

		this.setCommandListener(this);
	}

	public NameInputForm(RoleListScreen owner, String title, String name, int maxSize, int constraints) {
		super(title);

		this.owner = owner;
		confirmCommand = new Command("Xác nhận", Command.OK, 1);
		backCommand = new Command("quay lại", Command.CANCEL, 1);

		// A non-null title sends confirms to setInput rather than into the character-name path.
		this.fieldName = title;

		nameField = new TextField(title, name, maxSize, constraints);
		this.append(nameField);

		addCommand(confirmCommand);
		addCommand(backCommand);

		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == confirmCommand) {
			if (fieldName == null) {
				// Only the blank check trims the text; createRole and roleParams receive the text
				// as typed.
				if (this.nameField.getString().trim().equals("")) {
					this.owner.showAlert("M\u01a1\u0300i nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t!", 2000);
				} else {
					// Direct save creates the role right away with the selected role's id and
					// moves the owner to state -3; otherwise the name is only kept in
					// roleParams[0] for a later step.
					if (useDirectSave) {
						this.owner.owner.createRole(this.nameField.getString(), owner.getSelectedRole().id);
						this.owner.setState((byte) -3, (byte) 0);
					} else {
						this.owner.roleParams[0] = this.nameField.getString();
					}

					this.owner.returnToMenu();
				}
			} else {
								this.owner.setInput(this.nameField.getString().trim());
				this.owner.returnToMenu();
			}
		} else if (command == backCommand) {
						this.owner.returnToMenu();
		}
	}
}
