package postcard;

import app.setup.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Client of the photo-log server at the stored server URL: signs up new accounts and uploads
 * photos with a tag under the stored account.
 */
public final class GloggerClient {

    /**
     * Returns the server's reply, which starts with "Transaction Success" when the account was
     * made and otherwise tells why not; null when there is no answer.
     */
    public static String signUp(String username, String password, String confirm, String email, String clientInfo) {
        return post(new Preferences().getServerUrl() + "/signup",
                    new String[]{username, password, confirm, email, clientInfo}, new byte[0]);
    }

    /**
     * Returns 0 when the server kept the image, its error code when it refused it, and -1 when
     * there is no answer.
     */
    public final int upload(byte[] image, String tag) {
        // Read on every upload, so the account saved last is the one sent.
        Preferences preferences = new Preferences();
        String reply = post(preferences.getServerUrl() + "/upload",
                            new String[]{preferences.getUsername(), preferences.getPassword(), tag}, image);
        try {
            return Integer.parseInt(reply.trim());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Posts the number of fields, each field as UTF, then the data, and returns the reply's text;
     * null when the request fails.
     */
    static String post(String url, String[] fields, byte[] data) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            DataOutputStream out = connection.openDataOutputStream();
            out.writeShort(fields.length);
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i]);
            }
            out.write(data);
            out.close();

            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                reply.write(b);
            }
            in.close();
            return new String(reply.toByteArray(), "UTF-8");
        } catch (Exception ex) {
            System.out.println("Post to " + url + " failed: " + ex);
            return null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
