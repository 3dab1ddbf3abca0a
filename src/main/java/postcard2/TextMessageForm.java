/*
 * Holds the postcard's text message in one field of up to 512 characters. Clear empties it, Done
 * returns to the screen passed in, and getMessage returns the current text, which PostcardCanvas
 * treats as missing when empty.
 */
package postcard2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the text message of the postcard.
 */

public final class TextMessageForm extends Form implements CommandListener {

	private TextField messageField;

	private static Command clearCommand;

	private static Command doneCommand;

	private Display display;

	private Displayable returnScreen;

	/**
	 * Initializes the Text Message Form.
	 */
	public TextMessageForm(Display display, Displayable returnScreen) {
		super("Send a Text Message");
		this.display = display;
		this.returnScreen = returnScreen;

		// Each new form replaces these static commands, and commandAction compares against the
		// latest ones by identity.
		clearCommand = new Command("Clear", Command.OK, 2);
		doneCommand = new Command("Done", Command.OK, 1);

		messageField = new TextField("Message:", "", 512, TextField.ANY);

		addCommand(clearCommand);
		addCommand(doneCommand);

		setCommandListener(this);

		append("Please Enter your Message in the Box.(512 characters max)");
		append(messageField);
	}

	public final String getMessage() {
		return messageField.getString();
	}

	public final void commandAction(Command c, Displayable d) {

		if (c == clearCommand) {

			messageField.setString("");

		} else if (c == doneCommand) {

			display.setCurrent(returnScreen);

		}
	}
}
