/*
 * Collects a username, password, confirmation and email for a new account, and builds a string of
 * device system properties. Register checks the username and password length, then hands off to a
 * ServerConnector thread. That thread reads the fields through the package-level static accessors
 * and saves the account on success. Already A Member opens the settings screen instead. The text
 * fields are static, so the accessors return those of the most recently constructed form.
 */
package registration;

import postcard.GloggerClient;
import app.setup.Preferences;
import app.setup.SetupWizard;
import app.ui.Alerts;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 *  This class implements a Form Interface to ask user for username and password
 *  and then sign them up to Glogger.
 */
public final class RegisterForm extends Form implements CommandListener {

    /**
     * Static, so all instances share one pair of commands.
     */
    private static Command registerCommand = new Command("Register", Command.OK, 1),
                           alreadyMemberCommand = new Command("Already A Member", Command.EXIT, 1);
    /**
     * Replaced by each constructor; ServerConnector reads them through the static getters, not
     * through a form instance.
     */
    private static TextField usernameField,
                             passwordField,
                             confirmField,
                             emailField;
    /**
     * Starts empty through the instance initializer below and is filled by collectDeviceInfo at
     * the end of construction.
     */
    private String deviceInfo;
    private Display display;
    private Displayable previousScreen;
    private GloggerClient client;
    private Preferences settings;
    private SetupWizard settingsScreen;
    private static final String[] categoryNames = {"CLDC&MIDP", "Optional packages", "MMAPI", "Bluetooth API", "FileConnection API", "WMA", "SATSA", "Other"};
    private static final String[] microeditionKeys = {"microedition.profiles", "microedition.configuration", "microedition.locale", "microedition.platform", "microedition.encoding", "microedition.commports", "microedition.hostname", "microedition.jtwi.version"};

    {
        deviceInfo = "";
    }

    public RegisterForm (Display display, Displayable previousScreen) {
        super("Create New Account");

        this.display = display;
        this.previousScreen = previousScreen;
        settings = new Preferences();
        settingsScreen = new SetupWizard(this.display, this, previousScreen);
        client = new GloggerClient();

        usernameField = new TextField("Username", "", 128, TextField.ANY);
        passwordField = new TextField("Password", "", 128, TextField.ANY);
        confirmField  = new TextField("Confirm Password", "", 128, TextField.ANY);
        emailField    = new TextField("Email Address", "", 128, TextField.EMAILADDR);

        this.append("Welcome to Glogger! You can register here or if you already have an account, please select \"Already A Member\"");
        this.append(usernameField);
        this.append(passwordField);
        this.append(confirmField);
        this.append(emailField);

        this.addCommand(registerCommand);
        this.addCommand(alreadyMemberCommand);
        this.setCommandListener(this);

        // Runs last, so deviceInfo is complete before the form can be shown and Register can start
        // the connector.
        collectDeviceInfo();
    }

    /**
     *  Validates the input and signs up, or shows the settings screen for existing members.
     */
    public final void commandAction(Command comm, Displayable disp) {
        if (comm.equals(registerCommand)) {
            // An exact, case-sensitive match, so "Guest" passes. The checks stop at the first
            // failure; the confirm and email fields are not compared or validated here and go to
            // the server as typed.
            if (usernameField.getString().equals("guest")) {
                Alerts.showError(this.display, "Error", "Invalid Username: 'guest' account is now allowed");
                return;
            } else if (usernameField.getString().length() == 0) {
                Alerts.showError(this.display, "Error", "Please Enter a username");
                return;
            }
            // A three-character password such as "abc" is rejected; four characters are accepted.
            if (passwordField.getString().length() < 4) {
                Alerts.showError(this.display, "Error", "Invalid password: password is too short");
                return;
            }
            // The network call runs on its own thread. This form is passed both as the
            // registration source and as the form whose title shows progress.
            new ServerConnector(this, this, display).start();
        } else if (comm.equals(alreadyMemberCommand)) {
            display.setCurrent(settingsScreen);
        }
    }

    /**
     * Appends "CLDC:" followed by each microedition property with no separators, then "MMAPI:"
     * followed by each MMAPI property prefixed with "CLDC". A property the device lacks returns
     * null, which string concatenation writes as "null", so a missing first value gives
     * "CLDC:null".
     */
    private void collectDeviceInfo() {
        deviceInfo += "CLDC:";
        for (int i = 0; i < microeditionKeys.length; i++) {
            deviceInfo += System.getProperty(microeditionKeys[i]);
        }
        deviceInfo += "MMAPI:";
        for (int i = 0; i < mmapiKeys.length; i++) {
            deviceInfo += "CLDC" + System.getProperty(mmapiKeys[i]);
        }
    }

    /**
     * Package-level static accessors let ServerConnector read the shared fields and per-form state
     * without a reference to the fields themselves.
     */
    static TextField getUsernameField() {
        return usernameField;
    }

    static TextField getPasswordField() {
        return passwordField;
    }

    static TextField getConfirmField() {
        return confirmField;
    }

    static TextField getEmailField() {
        return emailField;
    }

    static String getDeviceInfo(RegisterForm form) {
        return form.deviceInfo;
    }

    static Display getDisplay(RegisterForm form) {
        return form.display;
    }

    /**
     * Stores the username and password currently in the static fields into this form's Preferences
     * and persists them; ServerConnector calls it only after a successful sign-up.
     */
    static void saveAccount(RegisterForm form) {
        form.settings.setUsername(usernameField.getString());
        form.settings.setPassword(passwordField.getString());
        form.settings.save();
    }

    static Displayable getPreviousScreen(RegisterForm form) {
        return form.previousScreen;
    }
    
    /**
     * Being static final, these arrays are set when the class loads, before any constructor calls
     * collectDeviceInfo, even though they are declared below it.
     */
    private static final String[] mmapiKeys = {"supports.mixing", "supports.audio.capture", "supports.video.capture", "supports.recording", "audio.encodings", "video.encodings", "video.snapshot.encodings", "streamable.contents"};
    private static final String[] bluetoothKeys = {"bluetooth.api.version", "bluetooth.l2cap.receiveMTU.max", "bluetooth.connected.devices.max", "bluetooth.connected.inquiry", "bluetooth.connected.page", "bluetooth.connected.inquiry.scan", "bluetooth.connected.page.scan", "bluetooth.master.switch", "bluetooth.sd.trans.max", "bluetooth.sd.attr.retrievable.max"};
    private static final String[] fileConnKeys = {"fileconn.dir.photos", "fileconn.dir.videos", "fileconn.dir.tones", "fileconn.dir.memorycard", "fileconn.dir.private", "fileconn.dir.photos.name", "fileconn.dir.videos.name", "fileconn.dir.tones.name", "fileconn.dir.memorycard.name", "file.separator"};
    private static final String[] otherKeys = {"wireless.messaging.sms.smsc"};
    private static final String[] smartcardKeys = {"microedition.smartcardslots"};
    private static final String[] nokiaKeys = {"com.nokia.mid.dateformat", "com.nokia.mid.timeformat", "com.nokia.network.access", "com.nokia.mid.imei"};
    private static final String[] unknowKeys = {"microedition.media.version", "microedition.pim.version", "microedition.io.file.FileConnection.version", "microedition.m3g.version", "microedition.location.version", "microedition.global.version", "microedition.chapi.version", "microedition.sip.version"};
}
