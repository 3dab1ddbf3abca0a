/*
 * Stand-in for the phone's camera (MMAPI, JSR-135): MicroEmulator has no VideoControl. Only what
 * the project calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_GUI_PRIMITIVE = 0;

    /** Returns the Item that shows the camera's frame. */
    Object initDisplayMode(int mode, Object arg);

    /** Returns the camera's frame as image bytes. */
    byte[] getSnapshot(String imageType) throws MediaException;
}
