/*
 * MIDlet entry point that builds one camera form for the app's lifetime. On each start it reads
 * the saved preferences to choose between registration and the camera; pausing stops the camera
 * and destroying releases it.
 */
package main;

import camera.CameraForm;

import registration.RegisterForm;

import app.setup.Preferences;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Glog extends MIDlet {

    private Display display;
    private CameraForm cameraForm;


    /**
     * Default constructor
     */
    public Glog() {
        display = Display.getDisplay(this);
        cameraForm = new CameraForm(display, this);
    }

    public void startApp() {
        Preferences pref = new Preferences();

        // A new Preferences is read on every start, including a resume after pause, so settings
        // saved in the meantime take effect. The guest account or a password under 4 characters
        // sends the user to registration first.
        if (pref.getUsername().equals("guest") || pref.getPassword().length() < 4) {
            display.setCurrent(new RegisterForm(display, cameraForm));
        } else {
            cameraForm.startCamera();
            display.setCurrent(cameraForm);
        }
    }

    public void pauseApp() {
        cameraForm.stopCamera();
    }

    /** Destroy must cleanup everything not handled by the garbage collector. */
    public void destroyApp(boolean unconditional) {
        cameraForm.releaseCamera();
        cameraForm = null;

    }
}
