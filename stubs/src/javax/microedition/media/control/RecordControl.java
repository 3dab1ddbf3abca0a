/*
 * Stand-in for the phone's camera and microphone recording (MMAPI, JSR-135): MicroEmulator has no
 * RecordControl. Only what the project calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    /** Ends the recording and writes what was recorded into the stream. */
    void commit() throws IOException;
}
