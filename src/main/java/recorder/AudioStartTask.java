/*
 * Runs one Start of audio recording off the command thread. It discards the previous recording,
 * starts a new one into a fresh buffer and sets the form's title, showing any exception as an
 * alert.
 */
package recorder;

import app.ui.Alerts;

import javax.microedition.lcdui.Form;

final class AudioStartTask implements Runnable {
	private final Form form;
	private final AudioRecordForm recorder;

	AudioStartTask(AudioRecordForm recordForm, Form form) {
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
			Alerts.showError(AudioRecordForm.getDisplay(recorder), "Dead Capture", e.toString());
		}
	}
}
