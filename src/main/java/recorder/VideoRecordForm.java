package recorder;

import app.setup.Preferences;
import app.setup.SetupWizard;
import app.ui.Alerts;
import postcard.PostcardUploader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

/**
 * Form for recording the Video.
 */
public final class VideoRecordForm extends Form implements CommandListener {

	/**
	 * Static, yet reassigned by each constructor; commandAction matches by reference, so these
	 * must be the objects added here.
	 */
	private static Command startCommand;

	private static Command stopCommand;

	private static Command replayCommand;

	private static Command doneCommand;

	private static Command cleanCommand;

	private Player player;

	private VideoControl videoControl;

	private RecordControl recordControl;

	private Display display;

	/**
	 * True from each capture start until stopCapture; it tracks the capture player, not
	 * RecordControl recording.
	 */
	private boolean recording = false;

	private RecordBuffer buffer;

	private Displayable returnScreen;

	/**
	 * Initializes the Video Record Form.
	 */
	public VideoRecordForm(Display display, Displayable returnScreen) {
		super("Record a Video");
		this.display = display;
		this.returnScreen = returnScreen;

		Preferences preferences = new Preferences();
		SetupWizard wiz = new SetupWizard(display, this, this);

		stopCommand = new Command("Stop", Command.OK, 2);
		startCommand = new Command("Start", Command.OK, 1);
		replayCommand = new Command("Replay", Command.OK, 3);
		doneCommand = new Command("Done", Command.OK, 4);
		cleanCommand = new Command("Clean", Command.OK, 5);

		addCommand(startCommand);
		addCommand(stopCommand);
		addCommand(replayCommand);
		addCommand(doneCommand);
		addCommand(cleanCommand);

		setCommandListener(this);

		new PostcardUploader();
		// Create a new Buffer
		buffer = new RecordBuffer();

		append("Instructions:\n" + "Start - Record a Video\n" + "Stop - Stop and Save Video.\n" + "Done - Back to Menu\n"
				+ "Clean - Discard Captured Video\n");

	}

	/**
	 * The first call picks a capture locator by the brand from Preferences, then builds the player
	 * and its controls.
	 */
	public final void startCapture() {
		// Initialize the capturing device.
		Preferences preferences;
		try {
			if (player == null) {
				preferences = new Preferences();
				// Setup the capture options
				// ==========================================
				// Pick the capture locator depending on the device brand.
				if (preferences.getBrand().equals("Nokia")) {
					player = Manager.createPlayer("capture://video");

				} else if (preferences.getBrand().equals("Motorola")) {
					// This brand gets an explicit raw format: RGB565 at 160x120.
					player = Manager.createPlayer("capture://video?encoding=rgb565&width=160&height=120");
				} else if (preferences.getBrand().equals("Sony Ericsson")) {
					player = Manager.createPlayer("capture://audio_video");

				} else {
					player = Manager.createPlayer("capture://video");

				}

				player.realize();
				videoControl = (VideoControl) player.getControl("VideoControl");
				recordControl = (RecordControl) player.getControl("RecordControl");

				// The viewfinder item is shown only when the player offers a VideoControl.
				if (videoControl != null) {
					append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
				}
				player.start();

				recording = true;

			} else {
				player.prefetch();
				player.start();
				recording = true;

			}

		} catch (Exception e) {
			Alerts.showError(display, "Dead Init", e.toString());
			System.out.println("Exception: " + e.toString());
		}
	}

	public final void stopCapture() {
		// Stop and deallocate the media; the player is kept, so startCapture can restart it.
		try {
			// Each step has its own try so a failing stop does not skip deallocate; only
			// deallocate failures are shown.
			player.stop();
			recording = false;
		} catch (Exception e) {
		}
		try {
			player.deallocate();
			recording = false;
		} catch (Exception e) {
			Alerts.showMessage(display, "Error", e.toString());

		}
	}

	public final boolean isRecording() {
		return recording;
	}

	/**
	 * Start Recording of Video. Use with thread for this operation.
	 */
	public final void startRecording() {
		try {
			// Create a new Buffer
			if (buffer == null) {
				buffer = new RecordBuffer();
			}

			// Needs startCapture to have set recordControl; a buffer nulled by discardBuffer is
			// replaced first.
			recordControl.setRecordStream(buffer);
			recordControl.startRecord();

		} catch (Exception e) {
			Alerts.showError(display, "Dead Start", e.toString() + "\n" + e.getMessage());
		}
	}

	/**
	 * Removes anything recorded.
	 */
	public final void discardBuffer() {
		if (buffer != null) {
			// A recording still in progress writes into this buffer: end it before the release.
			try {
				recordControl.commit();
			} catch (Exception e) {
			}
			buffer.release();
		}
		// Null marks the recording as discarded; getRecordedBytes then returns null and
		// startRecording allocates anew.
		buffer = null;

		System.gc();
	}

	/**
	 * Returns the recorded byte array [] of video, or null if it was discarded.
	 * 
	 * @return byte[]
	 */
	public final byte[] getRecordedBytes() {
		if (buffer == null) {
			return null;
		}
		return buffer.toByteArray();
	}

	public final void commandAction(Command c, Displayable d) {

		if (c == startCommand) {

			// Start a new Thread
			new Thread(new VideoStartTask(this, this)).start();

		} else if (c == stopCommand) {

			try {
				// commit ends recording and flushes captured data into the buffer before its size
				// is read.
				recordControl.commit();
				// Integer division: 25,600 bytes shows as "Recorded 25kb".
				setTitle("Recorded " + (buffer.size() / 1000) + "kb");
			} catch (Exception e) {
				Alerts.showError(display, "Dead Stop", e.toString() + "\n" + e.getMessage());
			}

		} else if (c == replayCommand) {
			setTitle("Not Supported Yet");

		} else if (c == cleanCommand) {

			setTitle("Video Removed");
			discardBuffer();

		} else if (c == doneCommand) {

			stopCapture();
			display.setCurrent(returnScreen);

		}
	}

	static Display getDisplay(VideoRecordForm form) {
		return form.display;
	}

}
