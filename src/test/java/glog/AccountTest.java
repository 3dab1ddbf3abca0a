package glog;

import static glog.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

import app.setup.Preferences;
import app.setup.SetupWizard;
import camera.CameraForm;
import registration.RegisterForm;

public class AccountTest {

    @Test
    public void newRecordStoreStartsOnRegistration() throws Exception {
        start(true);
        await(RegisterForm.class);
    }

    @Test
    public void registeringSavesTheAccountAndTheNextStartShowsTheCamera() throws Exception {
        String name = "Zoë O'Neil " + System.nanoTime();
        start(true);
        RegisterForm form = await(RegisterForm.class);
        type(form, "Username", name);
        type(form, "Password", "pâss word");
        type(form, "Confirm Password", "pâss word");
        type(form, "Email Address", "zoë@example.com");
        fire(form, "Register");
        await(CameraForm.class);

        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(new java.io.File(SERVER, "accounts.properties"))) {
            accounts.load(in);
        }
        assertEquals("pâss word", accounts.getProperty(name + ".password"));
        assertEquals("zoë@example.com", accounts.getProperty(name + ".email"));
        start(false);
        await(CameraForm.class);
    }

    @Test
    public void aTakenNameShowsTheServersReason() throws Exception {
        String name = "taken" + System.nanoTime();
        register(name);
        start(true);
        RegisterForm form = await(RegisterForm.class);
        type(form, "Username", name);
        type(form, "Password", "other");
        type(form, "Confirm Password", "other");
        fire(form, "Register");
        assertEquals("Transaction Error: Username already taken: " + name, alert());
        assertEquals("guest", new Preferences().getUsername());
    }

    @Test
    public void registrationChecksShowTheirAlertAndSendNothing() throws Exception {
        start(true);
        RegisterForm form = await(RegisterForm.class);
        int before = requests("/signup");
        String[][] cases = {{"guest", "secret", "Invalid Username: 'guest' account is now allowed"},
                            {"", "secret", "Please Enter a username"},
                            {"someone", "abc", "Invalid password: password is too short"}};
        for (String[] c : cases) {
            type(form, "Username", c[0]);
            type(form, "Password", c[1]);
            fire(form, "Register");
            assertEquals("Error: " + c[2], alert());
        }
        Thread.sleep(300);
        assertEquals(before, requests("/signup"));
    }

    @Test
    public void wizardChecksAndBackSaveNothing() throws Exception {
        start(true);
        RegisterForm register = await(RegisterForm.class);
        fire(register, "Already A Member");
        SetupWizard wizard = await(SetupWizard.class);
        String[][] cases = {{"guest", "secret", "Invalid Username: 'guest' account is now allowed"},
                            {"", "secret", "Please Enter a username"},
                            {"someone", "abc", "Invalid password: password is too short"}};
        for (String[] c : cases) {
            type(wizard, "Username", c[0]);
            type(wizard, "Password", c[1]);
            fire(wizard, "Submit");
            assertEquals("Error: " + c[2], alert());
        }
        type(wizard, "Password", "secret");
        fire(wizard, "Back");
        assertTrue(await(RegisterForm.class) == register);
        assertEquals("guest", new Preferences().getUsername());
    }

    @Test
    public void settingsTypedOnTheCameraAreSavedAfterThePostcardScreenWasOpened() throws Exception {
        CameraForm camera = register("settings" + System.nanoTime());
        fire(camera, "Postcard");
        await(postcard2.PostcardCanvas.class);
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
        fire(camera, "Settings");
        assertEquals("renamed", field(await(SetupWizard.class), "Username").getString());
    }
}
