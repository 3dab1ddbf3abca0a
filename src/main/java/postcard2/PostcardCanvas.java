/*
 * Draws the postcard's main menu and routes key presses to it. Six options are held in selected
 * and highlighted by paint: 0 Video, 1 Voice, 2 Text, 3 To, 4 Send and 5 Exit. keyPressed moves
 * the selection, and select shows one of the four forms or exits the MIDlet. Each form is built
 * with this canvas as the screen it returns to. Send checks that every form holds content, then
 * hands the work to a PostcardSender thread, which reads the forms through this object's package
 * fields and reports back through statusMessage, sending and repaint.
 */
package postcard2;

import app.ui.Alerts;
import recorder.AudioRecordForm;
import recorder.VideoRecordForm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class PostcardCanvas extends Canvas {

	private Image banner, stamp;

	/**
	 * paint draws the normal icon for the selected option and the grey one for every other option.
	 */
	private Image voiceIcon, videoIcon, textIcon, contactIcon;

	private Image voiceIconGrey, videoIconGrey, textIconGrey, contactIconGrey;

	/**
	 * Red line of text shown above the bottom bar; select and the sender thread both write it, and
	 * it appears on the next repaint.
	 */
	String statusMessage = "";

	Display display;

	private MIDlet midlet;

	/**
	 * Index of the highlighted option; keyPressed keeps it within 0..5.
	 */
	private int selected = 0;

	TextMessageForm textForm;

	RecipientForm recipientForm;

	VideoRecordForm videoForm;

	AudioRecordForm audioForm;

	/**
	 * Set when Send starts PostcardSender and cleared when it ends; while true, Send only shows a
	 * wait message.
	 */
	volatile boolean sending = false;

	/**
	 * Initializes the Post Card Canvas.
	 * 
	 * @param display
	 * @param returnScreen
	 */
	public PostcardCanvas(Display display, Displayable returnScreen, MIDlet midlet) {

		this.display = display;

		this.midlet = midlet;

		// Images load first and the forms after them, so a failure at any step leaves every later
		// field null. The error is logged and shown, but the constructor still completes.
		try {
			banner = Image.createImage("/postcard/banner.png");

			voiceIcon = Image.createImage("/postcard/main/icon_voice.png");
			textIcon = Image.createImage("/postcard/main/icon_text.png");

			stamp = Image.createImage("/postcard/stamp.png");
			videoIcon = Image.createImage("/postcard/main/icon_video.png");
			contactIcon = Image.createImage("/postcard/main/icon_contact.png");

			voiceIconGrey = Image.createImage("/postcard/main/icon_voice_grey.png");
			textIconGrey = Image.createImage("/postcard/main/icon_text_grey.png");

			videoIconGrey = Image.createImage("/postcard/main/icon_video_grey.png");
			contactIconGrey = Image.createImage("/postcard/main/icon_contact_grey.png");

			// Each form gets this canvas as its return screen, so its Done command comes back
			// here.
			textForm = new TextMessageForm(display, this);
			videoForm = new VideoRecordForm(display, this);
			audioForm = new AudioRecordForm(display, this);
			recipientForm = new RecipientForm(display, this);

		} catch (Exception ex) {
			System.out.println("Cannot Load Images..." + ex.toString());
			Alerts.showError(display, "Cannot Load Images.", "Check the Icon Locations" + ex.toString());
		}
		
		//full screen while the mobile device supports it
		setFullScreenMode(true);
	}

	protected final void paint(Graphics g) {

		// Initialize the drawing color
		g.setColor(0xFFFFFF);

		// Draw a white area
		g.fillRect(0, 0, getWidth(), getHeight());

		g.drawImage(banner, 5, 5, Graphics.TOP | Graphics.LEFT);

		g.drawImage(stamp, getWidth() - 5, 0, Graphics.TOP | Graphics.RIGHT);

		// draw Selectable Options
		if (selected == 0) {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0x000000);

			// The left column starts at x=10 with icons at y 60, 120 and 180. Every label sits
			// just right of the video icon's width, so the three labels line up even if the icons
			// differ in width.
			g.drawImage(videoIcon, 10, 60, Graphics.TOP | Graphics.LEFT);
			g.drawString("Video", 10 + videoIcon.getWidth(), 60, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.setColor(0x000000);

			g.drawImage(videoIconGrey, 10, 60, Graphics.TOP | Graphics.LEFT);
			g.drawString("Video", 10 + videoIcon.getWidth(), 60, Graphics.TOP | Graphics.LEFT);

		}

		// The To option sits in the right column: its icon is right-aligned 5 px from the edge at
		// y=60, and its label is drawn just below the icon.
		if (selected == 3) {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0x000000);
			g.drawString("To:", getWidth() - contactIcon.getWidth(), 60 + contactIcon.getHeight(), Graphics.RIGHT | Graphics.TOP);
			g.drawImage(contactIcon, getWidth() - 5, 60, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.setColor(0x000000);

			g.drawString("To:", getWidth() - contactIcon.getWidth(), 60 + contactIcon.getHeight(), Graphics.RIGHT | Graphics.TOP);
			g.drawImage(contactIconGrey, getWidth() - 5, 60, Graphics.TOP | Graphics.RIGHT);

		}

		if (selected == 1) {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0x000000);

			g.drawString("Voice", 10 + videoIcon.getWidth(), 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(voiceIcon, 10, 120, Graphics.TOP | Graphics.LEFT);
		} else {

			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.setColor(0x000000);

			g.drawString("Voice", 10 + videoIcon.getWidth(), 120, Graphics.TOP | Graphics.LEFT);
			g.drawImage(voiceIconGrey, 10, 120, Graphics.TOP | Graphics.LEFT);
		}

		if (selected == 2) {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0x000000);

			g.drawString("Text", 10 + videoIcon.getWidth(), 180, Graphics.TOP | Graphics.LEFT);
			g.drawImage(textIcon, 10, 180, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			g.setColor(0x000000);

			g.drawString("Text", 10 + videoIcon.getWidth(), 180, Graphics.TOP | Graphics.LEFT);

			g.drawImage(textIconGrey, 10, 180, Graphics.TOP | Graphics.LEFT);

		}

		// Send and Exit sit in the bottom-left and bottom-right corners; when not selected they
		// are drawn in a dark grey instead of black.
		if (selected == 4) {
			g.setColor(0x000000);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

			// The drawings of the selected text
			g.drawString("Send", 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.setColor(0x033333);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

			g.drawString("Send", 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		}

		if (selected == 5) {
			g.setColor(0x000000);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

			// The drawings of the selected text
			g.drawString("Exit", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			g.setColor(0x033333);
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

			g.drawString("Exit", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		}

		// draw Separate line
		Font largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		g.setFont(largeFont);
		g.setColor(0x000000);
		// Two one-pixel horizontal lines sit one large-font height plus 3 and 4 px above the
		// bottom; on a 320 px tall screen with a 20 px font they are at y=297 and y=296. The two
		// vertical lines, at the contact icon's width plus 25 and 26 px from the right edge, run
		// from below the stamp down to that bar.
		g.drawLine(0, getHeight() - largeFont.getHeight() - 3, getWidth(), getHeight() - largeFont.getHeight() - 3);
		g.drawLine(0, getHeight() - largeFont.getHeight() - 3 - 1, getWidth(), getHeight() - largeFont.getHeight() - 3 - 1);
		g.drawLine(getWidth() - contactIcon.getWidth() - 26, stamp.getHeight() + 5, getWidth() - contactIcon.getWidth() - 26,
				getHeight() - largeFont.getHeight() - 3);
		g.drawLine(getWidth() - contactIcon.getWidth() - 25, stamp.getHeight() + 5, getWidth() - contactIcon.getWidth() - 25,
				getHeight() - largeFont.getHeight() - 3);

		// Draw the status message
		Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(smallFont);
		g.setColor(0xFF0000);

		// The status text's bottom edge is at height minus the large font height minus 4. That is
		// the same y as the upper separator line (296 in the example above).
		g.drawString(statusMessage, 0, getHeight() - largeFont.getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);

	}

	/**
	 * Digit, star and pound keys leave the selection unchanged. Every other key is mapped to a
	 * game action, and both paths end in a repaint.
	 */
	public final void keyPressed(int keyCode) {

		switch (keyCode) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		case '*':
		case '#':
			break;
		default:
			int action = 0;

			try {
				// getGameAction may reject a key code the device does not map; such keys are
				// logged and the switch ends without a selection change.
				action = getGameAction(keyCode);
			} catch (Exception ex) {
				System.err.println("Invalid KeyCode: " + keyCode);
				break;
			}

			// UP and LEFT step back and DOWN and RIGHT step forward through the same 0-5 order,
			// clamped at both ends. From Exit (5), DOWN makes 6 and Math.min brings it back to 5;
			// from Video (0), UP makes -1 and Math.max gives 0.
			if (action == UP) {

				selected = Math.max(0, --selected);
			}

			else if (action == DOWN) {
				selected = Math.min(5, ++selected);

			}

			else if (action == LEFT) {

				selected = Math.max(0, --selected);

			}

			else if (action == RIGHT) {
				selected = Math.min(5, ++selected);

			}

			else if (action == FIRE) {
				// FIRE acts on whichever option is highlighted at that moment.
				select();

			}

			// Key code -6 is the soft key that sends the postcard
			if (keyCode == -6) {
				// This check runs after the game-action branch, so this key moves the highlight to
				// Send and triggers it whatever action it also mapped to.
				selected = 4;
				select();

			}

			repaint();
			break;
		}
		// Call the repaint to update the screen
		repaint();

	}

	// show a form depending on option selected

	private void select() {
		// Options 0-3 show a form, 4 validates and sends, and 5 ends the application.
		switch (selected) {
		case 0:
			// The audio capture is stopped before the video capture starts, and case 1 does the
			// reverse, so at most one of the two capture players is left running.
			if (audioForm.isRecording())
				audioForm.stopCapture();

			if (!videoForm.isRecording())
				videoForm.startCapture();

			display.setCurrent(videoForm);

			break;
		case 1:
			if (videoForm.isRecording())
				videoForm.stopCapture();

			if (!audioForm.isRecording())
				audioForm.startCapture();

			display.setCurrent(audioForm);
			break;
		case 2:
			display.setCurrent(textForm);
			break;
		case 3:
			display.setCurrent(recipientForm);
			break;
		case 4:
			// The postcard is complete only when the text, recipient name and email are non-empty
			// and both recordings hold at least one byte. A discarded recording returns null and a
			// never-recorded one an empty array, and both count as missing. The phone number is
			// not checked.
			if (textForm.getMessage().equals("") || videoForm.getRecordedBytes() == null || videoForm.getRecordedBytes().length == 0 || recipientForm.getEmailAddress().equals("")
					|| recipientForm.getRecipientName().equals("") || audioForm.getRecordedBytes() == null || audioForm.getRecordedBytes().length == 0) {
				// The postcard is not ready to be sent, Show dialog

				String message = "";

				// Each missing part adds its own line; for example, empty text and no audio give
				// "Text Message is Missing\nAudio is Missing\n".
				if (textForm.getMessage().equals("")) {
					message += "Text Message is Missing\n";
				}

				if (videoForm.getRecordedBytes() == null || videoForm.getRecordedBytes().length == 0) {
					message += "Video is Missing\n";
				}

				if (recipientForm.getEmailAddress().equals("") || recipientForm.getRecipientName().equals("")) {
					message += "Contact Information is Missing\n";
				}

				if (audioForm.getRecordedBytes() == null || audioForm.getRecordedBytes().length == 0) {
					message += "Audio is Missing\n";
				}

				System.out.println(message);
				Alerts.showError(display, "Please Complete the PostCard", message);

			} else {
				// A second Send while a sender thread is still running only sets the wait message,
				// which keyPressed repaints after select returns.
				if (sending) {
					statusMessage = "Please Wait...";
					break;
				}

				statusMessage = "Start Sending Postcard...";
				// sending is set here, before the thread starts, so a Send pressed before the
				// thread runs already sees it. PostcardSender clears it on each of its exit paths.
				sending = true;
				new Thread(new PostcardSender(this)).start();
				statusMessage = "";
				repaint();
			}

			break;
		case 5:
			// Exit the application.
			System.out.println("Trying to exit the application...");
			this.midlet.notifyDestroyed();

			break;

		default:
			break;
		}
	}
}
