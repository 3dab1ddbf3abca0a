/*
 * Stand-in for the phone's camera and microphone: a capture player (MMAPI, JSR-135) whose frame,
 * video and sound come from the files named by the system properties camera.frame, camera.video
 * and microphone.audio (defaults in stubs/media).
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl, RecordControl {

    private final boolean video;
    private int state = UNREALIZED;
    private OutputStream recordStream;
    private boolean recording;

    CapturePlayer(boolean video) {
        this.video = video;
    }

    private static byte[] media(String property, String file) {
        try {
            return Files.readAllBytes(new File(System.getProperty(property, "stubs/media/" + file)).toPath());
        } catch (IOException ex) {
            throw new IllegalStateException("No media for " + property + ": " + ex);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    public void realize() {
        checkOpen();
        state = Math.max(state, REALIZED);
    }

    public void prefetch() {
        checkOpen();
        state = Math.max(state, PREFETCHED);
    }

    public void start() {
        checkOpen();
        state = STARTED;
    }

    public void stop() {
        checkOpen();
        state = Math.min(state, PREFETCHED);
    }

    public void deallocate() {
        checkOpen();
        state = Math.min(state, REALIZED);
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }

    public Control getControl(String type) {
        checkOpen();
        if (type.endsWith("RecordControl") || (video && type.endsWith("VideoControl"))) {
            return this;
        }
        return null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Object initDisplayMode(int mode, Object arg) {
        byte[] frame = media("camera.frame", "frame.jpg");
        return new ImageItem(null, Image.createImage(frame, 0, frame.length), Item.LAYOUT_CENTER, "camera");
    }

    /**
     * imageType is ignored: this stub always returns the frame file's bytes, whereas MMAPI encodes
     * the snapshot in the format that imageType names.
     */
    public byte[] getSnapshot(String imageType) {
        checkOpen();
        return media("camera.frame", "frame.jpg");
    }

    /** As on the phone, a recording must be committed before it gets another stream. */
    public void setRecordStream(OutputStream stream) {
        if (recording) {
            throw new IllegalStateException("Recording in progress");
        }
        recordStream = stream;
    }

    public void startRecord() {
        if (recordStream == null) {
            throw new IllegalStateException("No record stream");
        }
        recording = true;
    }

    /** Only a started player records. */
    public void commit() throws IOException {
        if (recording && state == STARTED) {
            recordStream.write(video ? media("camera.video", "video.3gp") : media("microphone.audio", "audio.wav"));
        }
        recording = false;
        recordStream = null;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return video ? "video/3gpp" : "audio/x-wav";
    }

    public void setLoopCount(int count) {
    }

    /**
     * Listeners are dropped, so no player events are ever delivered, unlike MMAPI, which reports
     * events such as STARTED and STOPPED to added listeners.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }
}
