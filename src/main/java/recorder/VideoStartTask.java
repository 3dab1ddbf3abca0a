/*
 * Runs one Start of video recording off the command thread. It discards the previous recording,
 * starts a new one into a fresh buffer and sets the form's title, showing any exception as an
 * alert.
 */
package recorder;

import app.ui.Alerts;

import javax.microedition.lcdui.Form;

final class VideoStartTask implements Runnable {
	private final Form form;
	private final VideoRecordForm recorder;

	VideoStartTask(VideoRecordForm recordForm, Form form) {
		this.recorder = recordForm;
		this.form = form;

	}

	public final void run() {
		try {
			// Discarding first commits any recording still running and leaves buffer null, so
			// startRecording begins with an empty buffer.
			recorder.discardBuffer();
			recorder.startRecording();
			form.setTitle("Recording...");
		} catch (Exception e) {
			Alerts.showError(VideoRecordForm.getDisplay(recorder), "Dead Capture", e.toString());
		}
	}
}
