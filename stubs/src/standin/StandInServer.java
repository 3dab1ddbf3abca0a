/*
 * Stand-in for the photo-log server (http://www.photolog.example) and the postcard server
 * (https://www.postcard.example/upload/uploadmiPostCard.php), which can't be had. One small server
 * on 127.0.0.1 that does their work: accounts, photos and postcards kept in the folder it is
 * started with. A hosts file given to the client JVM (-Djdk.net.hosts.file=stubs/hosts) points both
 * names here; the HTTPS key is made by the JDK's keytool as server.p12 in that folder, which the
 * client trusts with -Djavax.net.ssl.trustStore.
 *
 * Each request carries a count, that many UTF strings, then the bytes of the photo, video or audio.
 * Run: java -cp glog-1.0-stubs.jar standin.StandInServer FOLDER (it listens on ports 80 and 443)
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StandInServer {

    private static final String KEY_PASSWORD = "standin";

    private final File folder;
    private final File accountsFile;
    private final Properties accounts = new Properties();

    private StandInServer(File folder) throws IOException {
        this.folder = folder;
        this.accountsFile = new File(folder, "accounts.properties");
        if (accountsFile.exists()) {
            try (InputStream in = new FileInputStream(accountsFile)) {
                accounts.load(in);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]));
    }

    /** Serves http on 127.0.0.1:80 and https on 127.0.0.1:443, keeping what arrives in folder. */
    public static void start(File folder) throws Exception {
        folder.mkdirs();
        StandInServer server = new StandInServer(folder);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(folder)));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", server::handle);
            s.start();
        }
        System.out.println("Stand-in server on 127.0.0.1:80 and :443, folder " + folder);
    }

    private static SSLContext sslContext(File folder) throws Exception {
        File keys = new File(folder, "server.p12");
        if (!keys.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=www.postcard.example",
                    "-ext", "san=dns:www.postcard.example,dns:www.photolog.example", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", KEY_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keys);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, KEY_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, KEY_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            String[] fields = new String[in.readShort()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = in.readUTF();
            }
            byte[] data = readAll(in);
            if (path.equals("/signup")) {
                reply = signUp(fields[0], fields[1], fields[2], fields[3]);
            } else if (path.equals("/upload")) {
                reply = uploadPhoto(fields[0], fields[1], fields[2], data);
            } else if (path.equals("/upload/uploadmiPostCard.php")) {
                reply = postcard(fields, data);
            } else {
                reply = "Unknown path " + path;
            }
        } catch (IOException | RuntimeException ex) {
            reply = "Bad request: " + ex;
        }
        try (Writer log = new FileWriter(new File(folder, "access.log"), true)) {
            log.write(path + " -> " + reply + "\n");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String signUp(String username, String password, String confirm, String email) throws IOException {
        if (accounts.containsKey(username + ".password")) {
            return "Username already taken: " + username;
        }
        if (!password.equals(confirm)) {
            return "Password and confirmation differ";
        }
        accounts.setProperty(username + ".password", password);
        accounts.setProperty(username + ".email", email);
        try (OutputStream out = new FileOutputStream(accountsFile)) {
            accounts.store(out, "Stand-in server accounts");
        }
        return "Transaction Success: account " + username + " created";
    }

    private boolean known(String username, String password) {
        return password.equals(accounts.getProperty(username + ".password"));
    }

    /** Keeps the photo as photos/N.jpg with its tag in photos/N.txt; 0 when accepted, 1 when refused. */
    private String uploadPhoto(String username, String password, String tag, byte[] image) throws IOException {
        if (!known(username, password)) {
            return "1";
        }
        File photos = new File(folder, "photos");
        photos.mkdirs();
        int n = photos.list().length / 2 + 1;
        Files.write(new File(photos, n + ".jpg").toPath(), image);
        Files.write(new File(photos, n + ".txt").toPath(), (username + "\n" + tag).getBytes(StandardCharsets.UTF_8));
        return "0";
    }

    /**
     * "video": keeps the video, recipient and message under a new id in postcards/ID and answers the
     * id. "audio": keeps the audio with an existing id of the same account and answers that id.
     * -1: wrong account; -2: unknown id.
     */
    private String postcard(String[] fields, byte[] data) throws IOException {
        if (!known(fields[1], fields[2])) {
            return "-1";
        }
        File postcards = new File(folder, "postcards");
        postcards.mkdirs();
        if (fields[0].equals("video")) {
            String id = String.valueOf(postcards.list().length + 1);
            File card = new File(postcards, id);
            card.mkdirs();
            Properties text = new Properties();
            text.setProperty("from", fields[1]);
            text.setProperty("name", fields[3]);
            text.setProperty("email", fields[4]);
            text.setProperty("phone", fields[5]);
            text.setProperty("message", fields[6]);
            try (OutputStream out = new FileOutputStream(new File(card, "postcard.properties"))) {
                text.store(out, "Postcard " + id);
            }
            Files.write(new File(card, "video").toPath(), data);
            return id;
        }
        String id = fields[3].trim();
        File card = new File(postcards, id);
        if (id.isEmpty() || id.contains("/") || id.contains(".") || !card.isDirectory()) {
            return "-2";
        }
        Properties text = new Properties();
        try (InputStream in = new FileInputStream(new File(card, "postcard.properties"))) {
            text.load(in);
        }
        if (!fields[1].equals(text.getProperty("from"))) {
            return "-2";
        }
        Files.write(new File(card, "audio").toPath(), data);
        return id;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
