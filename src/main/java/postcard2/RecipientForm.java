/*
 * Collects the recipient's name, phone number and email address in three text fields. Clear
 * empties all three, and Done returns to the screen passed in. The getters read each field's
 * current text, so PostcardCanvas's Send check and PostcardSender see what is typed at that
 * moment.
 */
package postcard2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the Recipient Information
 */

public final class RecipientForm extends Form implements CommandListener {

	private TextField emailField;

	private TextField nameField;

	private TextField phoneField;

	private static Command clearCommand;

	private static Command doneCommand;

	private Display display;

	private Displayable returnScreen;

	/**
	 * Initializes the Recipient Form.
	 */
	public RecipientForm(Display display, Displayable returnScreen) {
		super("Send to him/her");
		this.display = display;
		this.returnScreen = returnScreen;

		// The commands are static, so each new form replaces them; commandAction matches by
		// identity against the latest pair.
		clearCommand = new Command("Clear", Command.OK, 2);
		doneCommand = new Command("Done", Command.OK, 1);

		// Limits are 128 characters for name and email and 24 for the phone; the PHONENUMBER and
		// EMAILADDR constraints also restrict what can be typed.
		nameField = new TextField("To:", "", 128, TextField.ANY);
		phoneField = new TextField("Phone Number:", "", 24, TextField.PHONENUMBER);
		emailField = new TextField("Email Address:", "", 128, TextField.EMAILADDR);

		addCommand(clearCommand);
		addCommand(doneCommand);

		setCommandListener(this);

		append("Please the recipient's name and email address below");
		append(nameField);
		append(phoneField);
		append(emailField);

	}

	public final String getEmailAddress() {
		return emailField.getString();
	}

	public final String getRecipientName() {
		return nameField.getString();
	}

	public final String getPhoneNumber() {
		return phoneField.getString();
	}

	public final void commandAction(Command c, Displayable d) {

		if (c == clearCommand) {

			nameField.setString("");
			phoneField.setString("");
			emailField.setString("");

		} else if (c == doneCommand) {

			display.setCurrent(returnScreen);

		}
	}
}
