package glog;

import static glog.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.setup.Preferences;
import app.setup.SetupWizard;
import camera.CameraForm;
import registration.RegisterForm;

public class AccountTest {

    @Test
    public void newRecordStoreStartsOnRegistration() throws Exception {
        // start(true) deletes the emulator's suite-null record store, so the MIDlet finds no saved
        // account.
        start(true);
        await(RegisterForm.class);
    }

    @Test
    public void registeringSavesTheAccountAndTheNextStartShowsTheCamera() throws Exception {
        // The accented letters and apostrophe check that the fields survive the UTF round trip to
        // the server; the nanoTime suffix keeps the name unused.
        String name = "Zoë O'Neil " + System.nanoTime();
        signUp(name, "pâss word", "zoë@example.com");
        await(CameraForm.class);
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(new File(SERVER, "accounts.properties"))) {
            accounts.load(in);
        }
        assertEquals("pâss word", accounts.getProperty(name + ".password"));
        assertEquals("zoë@example.com", accounts.getProperty(name + ".email"));
        // start(false) keeps the record store, so seeing the camera again shows that the account
        // saved at registration is read back at startup.
        start(false);
        await(CameraForm.class);
    }

    @Test
    public void aTakenNameShowsTheServersReason() throws Exception {
        String name = "taken" + System.nanoTime();
        // register signs the name up first, so the second sign-up meets a name that is already
        // taken.
        register(name);
        signUp(name, "other", "");
        assertEquals("Transaction Error: Username already taken: " + name, alert());
        // The second sign-up ran on a fresh store, and a refused sign-up leaves the default
        // "guest" there.
        assertEquals("guest", new Preferences().getUsername());
    }

    /** Each of the three account checks shows its alert on the form's command. */
    private static void checkAccount(Form form, String command) throws Exception {
        // Each row holds a username, a password and the alert text, which is matched exactly as
        // the form shows it; "abc" shows that a three-letter password is too short.
        String[][] cases = {{"guest", "secret", "Invalid Username: 'guest' account is now allowed"},
                            {"", "secret", "Please Enter a username"},
                            {"someone", "abc", "Invalid password: password is too short"}};
        for (String[] c : cases) {
            type(form, "Username", c[0]);
            type(form, "Password", c[1]);
            fire(form, command);
            // alert() waits for an Alert other than the last one seen, so each case must raise its
            // own alert.
            assertEquals("Error: " + c[2], alert());
        }
    }

    @Test
    public void registrationChecksShowTheirAlertAndSendNothing() throws Exception {
        start(true);
        // Only the /signup lines added to the server's access log after this count are compared.
        int before = requests("/signup");
        checkAccount(await(RegisterForm.class), "Register");
        // This pause gives a request that is still under way time to reach the log before the
        // count is compared.
        Thread.sleep(300);
        assertEquals(before, requests("/signup"));
    }

    @Test
    public void wizardChecksAndBackSaveNothing() throws Exception {
        start(true);
        RegisterForm register = await(RegisterForm.class);
        fire(register, "Already A Member");
        SetupWizard wizard = await(SetupWizard.class);
        checkAccount(wizard, "Submit");
        type(wizard, "Password", "secret");
        // Back must return the very same RegisterForm instance (==) and leave "guest" stored, even
        // though a valid password was typed.
        fire(wizard, "Back");
        assertTrue(await(RegisterForm.class) == register);
        assertEquals("guest", new Preferences().getUsername());
    }

    @Test
    public void fileIoIsTurnedOffOnAPhoneWithoutTheFileApi() throws Exception {
        start(true);
        Preferences preferences = new Preferences();
        preferences.setUsername("nofileapi");
        preferences.setFileIoEnabled(true);
        preferences.save();
        String emulator = "";
        // The last class-path entry containing "microemulator-" is kept. The child JVM gets only
        // that jar and target/classes.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            emulator = entry.contains("microemulator-") ? entry : emulator;
        }
        // The same phone started in another JVM, without microemu-jsr-75 on its class path.
        Process phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"), "-cp", "target/classes" + File.pathSeparator + emulator,
                "org.microemu.app.Headless", "--rms", "file", "--appclassloader", "system", "main.Glog").inheritIO().start();
        try {
            // The child shares user.home and therefore the record store. It is polled for up to
            // 300 × 50 ms = 15 s until it has saved the same user with file I/O turned off.
            await("file I/O off", () -> {
                Preferences saved = new Preferences();
                return saved.getUsername().equals("nofileapi") && !saved.isFileIoEnabled();
            });
        } finally {
            // Destroying the process in finally keeps a failed wait from leaving the child phone
            // running.
            phone.destroy();
        }
    }

    @Test
    public void settingsTypedOnTheCameraAreSavedAfterThePostcardScreenWasOpened() throws Exception {
        CameraForm camera = register("settings" + System.nanoTime());
        fire(camera, "Postcard");
        await(postcard2.PostcardCanvas.class);
        // fire calls commandAction directly, so Settings works on the camera form even while the
        // postcard canvas is the current screen.
        fire(camera, "Settings");
        SetupWizard wizard = await(SetupWizard.class);
        type(wizard, "Username", "renamed");
        type(wizard, "Password", "secret");
        type(wizard, "Capture Parameter", "encoding=png");
        fire(wizard, "Submit");
        await(CameraForm.class);
        Preferences saved = new Preferences();
        assertEquals("renamed", saved.getUsername());
        assertEquals("encoding=png", saved.getCaptureParameters());
        // Reopening Settings must show the saved name, not the values the wizard was first built
        // with.
        fire(camera, "Settings");
        assertEquals("renamed", field(await(SetupWizard.class), "Username").getString());
    }
}
