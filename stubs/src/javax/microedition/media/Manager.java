/*
 * Stand-in for the phone's camera and microphone: MMAPI's Manager (JSR-135), ahead of
 * MicroEmulator's on the class path, whose createPlayer gives no capture player. Only what the
 * project calls.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

    private Manager() {
    }

    /** Opens capture://video (with or without parameters), capture://audio_video or capture://audio. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://")) {
            throw new MediaException("Only capture is stood in: " + locator);
        }
        return new CapturePlayer(locator.startsWith("capture://video") || locator.startsWith("capture://audio_video"));
    }
}
