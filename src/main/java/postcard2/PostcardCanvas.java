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

/**
 * Main postcard screen; it owns the four input forms, which return here when done, and the sender
 * reads them directly.
 */
public final class PostcardCanvas extends Canvas {

	private Image banner, stamp;

	private Image voiceIcon, videoIcon, textIcon, contactIcon;

	private Image voiceIconGrey, videoIconGrey, textIconGrey, contactIconGrey;

	String statusMessage = "";

	Display display;

	private MIDlet midlet;

	/**
	 * Menu position, 0 to 5: 0 video, 1 voice, 2 text, 3 recipient, 4 send, 5 exit.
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

		// Images and forms are built in one try, so a failed image load also leaves the later
		// forms unset.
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

	protected final void paint(Graphics pbs) {

		// Initialize the drawing color
		pbs.setColor(0xFFFFFF);

		// Draw a white area
		pbs.fillRect(0, 0, getWidth(), getHeight());

		// The layout uses fixed offsets: options at y 60, 120 and 180 on the left, the recipient
		// column on the right.
		pbs.drawImage(banner, 5, 5, Graphics.TOP | Graphics.LEFT);

		pbs.drawImage(stamp, getWidth() - 5, 0, Graphics.TOP | Graphics.RIGHT);

		// draw Selectable Options
		if (selected == 0) {
			// Selected options use a large bold font and the coloured icon; the others use a
			// medium plain font and the grey icon.
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			pbs.setColor(0x000000);

			pbs.drawImage(videoIcon, 10, 60, Graphics.TOP | Graphics.LEFT);
			pbs.drawString("Video", 10 + videoIcon.getWidth(), 60, Graphics.TOP | Graphics.LEFT);
		} else {
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			pbs.setColor(0x000000);

			pbs.drawImage(videoIconGrey, 10, 60, Graphics.TOP | Graphics.LEFT);
			pbs.drawString("Video", 10 + videoIcon.getWidth(), 60, Graphics.TOP | Graphics.LEFT);

		}

		if (selected == 3) {
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			pbs.setColor(0x000000);
			pbs.drawString("To:", getWidth() - contactIcon.getWidth(), 60 + contactIcon.getHeight(), Graphics.RIGHT | Graphics.TOP);
			pbs.drawImage(contactIcon, getWidth() - 5, 60, Graphics.TOP | Graphics.RIGHT);
		} else {
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			pbs.setColor(0x000000);

			pbs.drawString("To:", getWidth() - contactIcon.getWidth(), 60 + contactIcon.getHeight(), Graphics.RIGHT | Graphics.TOP);
			pbs.drawImage(contactIconGrey, getWidth() - 5, 60, Graphics.TOP | Graphics.RIGHT);

		}

		if (selected == 1) {
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			pbs.setColor(0x000000);

			pbs.drawString("Voice", 10 + videoIcon.getWidth(), 120, Graphics.TOP | Graphics.LEFT);
			pbs.drawImage(voiceIcon, 10, 120, Graphics.TOP | Graphics.LEFT);
		} else {

			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			pbs.setColor(0x000000);

			pbs.drawString("Voice", 10 + videoIcon.getWidth(), 120, Graphics.TOP | Graphics.LEFT);
			pbs.drawImage(voiceIconGrey, 10, 120, Graphics.TOP | Graphics.LEFT);
		}

		if (selected == 2) {
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
			pbs.setColor(0x000000);

			pbs.drawString("Text", 10 + videoIcon.getWidth(), 180, Graphics.TOP | Graphics.LEFT);
			pbs.drawImage(textIcon, 10, 180, Graphics.TOP | Graphics.LEFT);
		} else {
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
			pbs.setColor(0x000000);

			pbs.drawString("Text", 10 + videoIcon.getWidth(), 180, Graphics.TOP | Graphics.LEFT);

			pbs.drawImage(textIconGrey, 10, 180, Graphics.TOP | Graphics.LEFT);

		}

		if (selected == 4) {
			pbs.setColor(0x000000);
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

			// The drawings of the selected text
			pbs.drawString("Send", 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		} else {
			// Unselected Send and Exit labels use a dimmer colour instead of a grey icon.
			pbs.setColor(0x033333);
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

			pbs.drawString("Send", 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		}

		if (selected == 5) {
			pbs.setColor(0x000000);
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));

			// The drawings of the selected text
			pbs.drawString("Exit", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			pbs.setColor(0x033333);
			pbs.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

			pbs.drawString("Exit", this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		}

		// draw Separate line
		Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		pbs.setFont(f);
		pbs.setColor(0x000000);
		// Two adjacent lines make a 2-pixel separator above the bottom labels, 3 pixels above the
		// large font's height.
		pbs.drawLine(0, getHeight() - f.getHeight() - 3, getWidth(), getHeight() - f.getHeight() - 3);
		pbs.drawLine(0, getHeight() - f.getHeight() - 3 - 1, getWidth(), getHeight() - f.getHeight() - 3 - 1);
		// Two-pixel vertical divider 25 to 26 pixels left of the contact icon column, from below
		// the stamp down to the separator.
		pbs.drawLine(getWidth() - contactIcon.getWidth() - 26, stamp.getHeight() + 5, getWidth() - contactIcon.getWidth() - 26,
				getHeight() - f.getHeight() - 3);
		pbs.drawLine(getWidth() - contactIcon.getWidth() - 25, stamp.getHeight() + 5, getWidth() - contactIcon.getWidth() - 25,
				getHeight() - f.getHeight() - 3);

		// Draw the status message
		Font ft = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		pbs.setFont(ft);
		pbs.setColor(0xFF0000);

		// The status text sits just above the separator, in a small red font.
		pbs.drawString(statusMessage, 0, getHeight() - f.getHeight() - 4, Graphics.BOTTOM | Graphics.LEFT);

	}

	public final void keyPressed(int i) {

		// Digit, star and pound keys are ignored before game-action mapping.
		switch (i) {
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
				// The game action values 1, 6, 2, 5 and 8 equal Canvas.UP, DOWN, LEFT, RIGHT and
				// FIRE.
				action = getGameAction(i);
			} catch (Exception ex) {
				System.err.println("Invalid KeyCode: " + i);
				break;
			}

			// Action = 1 means the up key
			if (action == 1) {

				// Clamped: at 0, up gives max(0, -1) = 0; down at 5 stays 5.
				selected = Math.max(0, --selected);
			}

			// Action = 6 means the down key
			else if (action == 6) {
				selected = Math.min(5, ++selected);

			}

			// Action = 2 means the left key
			else if (action == 2) {

				selected = Math.max(0, --selected);

			}

			// Action = 5 means the right key
			else if (action == 5) {
				selected = Math.min(5, ++selected);

			}

			// Action = 8 means the middle key , Select
			else if (action == 8) {
				select();

			}

			// Key code -6 is the soft key that sends the postcard
			if (i == -6) {
				// The soft key jumps straight to Send and runs its checks.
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
		switch (selected) {
		case 0:
			// Only one capture player runs at a time: audio capture is stopped before video
			// capture starts.
			if (audioForm.isRecording())
				audioForm.stopCapture();

			if (!videoForm.isRecording())
				videoForm.startCapture();

			display.setCurrent(videoForm);

			break;
		case 1:
			// Mirror of case 0: video capture stops before audio capture starts.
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
			// Sending needs a message, recorded video and audio of nonzero length, a name and an
			// email; the phone number is optional.
			if (textForm.getMessage().equals("") || videoForm.getRecordedBytes() == null || videoForm.getRecordedBytes().length == 0 || recipientForm.getEmailAddress().equals("")
					|| recipientForm.getRecipientName().equals("") || audioForm.getRecordedBytes() == null || audioForm.getRecordedBytes().length == 0) {
				// The postcard is not ready to be sent, Show dialog

				Display disp = display;

				// Lists every missing part, one per line, not only the first.
				String message = "";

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
				String title = "Please Complete the PostCard";
				Alerts.showError(disp, title, message);

			} else {
				// Blocks a second concurrent upload while PostcardSender is running.
				if (sending) {
					statusMessage = "Please Wait...";
					break;
				}

				statusMessage = "Start Sending Postcard...";
				sending = true;
				Thread t = new Thread(new PostcardSender(this));
				t.start();
				statusMessage = "";
				repaint();
			}

			break;
		case 5:
			// Exit the application.
			System.out.println("Trying to exit the application...");
			// Tells the platform the MIDlet has ended; this call does not invoke destroyApp.
			this.midlet.notifyDestroyed();

			break;

		default:
			break;
		}
	}
}
