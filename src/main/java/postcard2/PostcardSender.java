/*
 * Uploads a finished postcard on its own thread in two steps. First it sends the video with the
 * recipient details and message, then the audio tagged with the id the video upload returned.
 * Inputs come from the canvas's forms and credentials from Preferences. Progress is reported
 * through the canvas's statusMessage, its sending flag and alerts, and sending is cleared on each
 * path out of run.
 */
package postcard2;

import app.setup.Preferences;
import postcard.PostcardUploader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import app.ui.Alerts;

final class PostcardSender implements Runnable {
	private final PostcardCanvas canvas;

	PostcardSender(PostcardCanvas postcard) {
		this.canvas = postcard;
	}

	public final void run() {
		// All inputs are read once at the start, so edits made on the forms during the upload do
		// not reach the server.
		byte[] videoByte = canvas.videoForm.getRecordedBytes();
		byte[] audioByte = canvas.audioForm.getRecordedBytes();

		String to_email = canvas.recipientForm.getEmailAddress();
		String to_name = canvas.recipientForm.getRecipientName();
		
		String messageText = canvas.textForm.getMessage();
		String to_phone = canvas.recipientForm.getPhoneNumber();

		PostcardUploader uploader = new PostcardUploader();

		Preferences pref = new Preferences();

		canvas.statusMessage = "Sending...";
		canvas.sending = true;
		canvas.repaint();

		String url = "https://www.postcard.example/upload/uploadmiPostCard.php";

		// Send Video
		String result;

		result = uploader.sendVideoPostcard(videoByte, url, pref.getUsername(), pref.getPassword(), to_name, to_email, to_phone, messageText);

		try {

			// The trimmed reply must parse as an integer. A negative value is an error code, and a
			// parse failure is treated the same way. A value of 0 or more is kept as the postcard
			// id; for example, a reply of "42" lets the audio upload run tagged with it.
			int error = Integer.parseInt(result.trim());

			if (error < 0) {
				canvas.statusMessage = "Uploaded failed: " + result;
				canvas.repaint();
				Alerts.showError(canvas.display, "Sending Failed", "Sending Video Error code" + result);
				canvas.sending = false;
				return;
			} else {
				canvas.statusMessage = "Uploading Audio: " + result;
				canvas.repaint();
			}

		} catch (Exception e) {
			canvas.statusMessage = "Uploaded failed: " + result;
			canvas.repaint();
			Alerts.showError(canvas.display, "Sending Failed", "Error code" + result);
			canvas.sending = false;
			return;
		}

		// Send Audio, tagged with the postcard id returned for the video
		String audioResult = uploader.sendAudioPostcard(audioByte, url, pref.getUsername(), pref.getPassword(), result);

		try {

			int error = Integer.parseInt(audioResult);

			if (error < 0) {
				canvas.statusMessage = "Uploaded failed: " + error;
				canvas.repaint();
				Alerts.showError(canvas.display, "Sending Failed", "Error code" + error);
				canvas.sending = false;
				return;
			} else {
				canvas.statusMessage = "Upload Successfully: " + result;
				canvas.repaint();
				
				Alert msg = new Alert("Post Card Sent Successfully");
				// Alert.FOREVER keeps the confirmation on screen until the user dismisses it.
				msg.setTimeout(Alert.FOREVER);
				msg.setType(AlertType.CONFIRMATION);
				msg.setString("Post card id: " + result);
				canvas.display.setCurrent(msg);
			}

		} catch (Exception e) {
			canvas.statusMessage = "Uploaded failed: " + result;
			canvas.repaint();
			Alerts.showError(canvas.display, "Sending Failed", "Error code" + result);
			canvas.sending = false;
			return;
		}

		// Reached only after both uploads succeed and the confirmation alert has been shown.
		canvas.sending = false;
		canvas.statusMessage = "Postcard sent: " + result;
		canvas.repaint();

	}
}
