package postcard;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Saves bytes on the phone through the file connection API (JSR-75).
 */
public final class FileSaver {

    /**
     * Creates the file at path, a root followed by a name (e.g. "c:/photo.jpg"), and writes the
     * data into it. Errors reach the caller.
     */
    public static void writeFile(byte[] data, String path) throws IOException {
        FileConnection file = (FileConnection) Connector.open("file:///" + path);
        try {
            if (!file.exists()) {
                file.create();
            }
            OutputStream out = file.openOutputStream();
            out.write(data);
            out.close();
        } finally {
            file.close();
        }
    }
}
