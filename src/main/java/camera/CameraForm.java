/*
 * Shows a live camera view with a tag field and a command menu, and turns menu choices into camera
 * actions. Capture and Sift each start a new thread that takes a snapshot from the shared
 * VideoControl. Capture uploads the snapshot with the tag text; when an upload fails, it either
 * saves the image to a file or tries again, depending on the preferences. Sift appends
 * intermediate keypoint-detection images to the form. Counts of taken, uploaded and failed
 * captures live on the instance and are shown in the title. startCamera must have created the
 * player before any snapshot, and releaseCamera closes it on exit.
 */
package camera;

import postcard.FileSaver;
import postcard.GloggerClient;
import postcard2.PostcardCanvas;
import vision.KeypointDetector;
import app.setup.Preferences;
import app.setup.SetupWizard;
import app.ui.Alerts;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

/**
 * This class contains the UI code for camera application.  It uses the VideoControl
 * class to get the snapshot from device
 */
public final class CameraForm extends Form implements Runnable, CommandListener {

    /**
     * Static, so every CameraForm shares one Preferences object and each new form replaces it; the
     * static capture and sift methods read it directly rather than through the form.
     */
    private static Preferences settings;
    private TextField tagField;
    /**
     * Static and recreated by each constructor; commandAction compares commands by identity, so
     * the instances added to the form must be the ones held here when a command arrives.
     */
    private static Command captureCommand,
                           settingsCommand,
                           sleepCommand,
                           wakeCommand,
                           exitCommand,
                           postcardCommand,
                           siftCommand;
    /**
     * Created once by startCamera and reused on later wake-ups; stays null if createPlayer failed,
     * in which case the stop and release calls throw and their exceptions are swallowed.
     */
    private Player player;
    /**
     * Null when the player offers no VideoControl; a later snapshot then throws
     * NullPointerException, which the general handler in the snapshot methods turns into an alert.
     */
    private VideoControl videoControl;
    private Display display;
    private MIDlet midlet;
    private SetupWizard settingsScreen;

    private GloggerClient client = null;
    /**
     * Only captureAndUpload changes these counters. They feed the "T:.. U:.. F:.." title, e.g. T:3
     * U:2 F:1 after three captures of which two uploaded.
     */
    private int takenCount = 0, uploadedCount = 0, failedCount = 0;

    private PostcardCanvas postcardScreen;
    private KeypointDetector processor;

    public CameraForm(Display display, MIDlet midlet) {
        super("My Camera");
        this.display = display;
        this.midlet = midlet;
        settings = new Preferences();
        tagField = new TextField("Tag:", "", 128, TextField.ANY);
        settingsScreen = new SetupWizard(this.display, this, this);

        /* Check the brand name of the device and set the command buttons accordingly
         */
        if (settings.getBrand().equals("Nokia")){
            captureCommand = new Command("Capture", Command.OK, 1);
            settingsCommand = new Command("Settings", Command.OK, 3);
            sleepCommand = new Command("Sleep", Command.OK, 2);
            wakeCommand = new Command("Wake Up", Command.OK, 2);
            exitCommand = new Command("Exit", Command.CANCEL, 4);
            postcardCommand = new Command("Postcard", Command.OK, 3);
            siftCommand = new Command("Sift", Command.OK, 3);
        } else {
            // Outside Nokia devices, Capture, Sleep and Wake Up use type CANCEL instead of OK, and
            // Settings is labelled Options; the priorities 1 to 4 order the menu with Capture
            // first.
            captureCommand = new Command("Capture", Command.CANCEL, 1);
            settingsCommand = new Command("Options", Command.OK, 3);
            sleepCommand = new Command("Sleep", Command.CANCEL, 2);
            wakeCommand = new Command("Wake Up", Command.CANCEL, 2);
            exitCommand = new Command("Exit", Command.CANCEL, 4);
            postcardCommand = new Command("Postcard", Command.OK, 3);
            siftCommand = new Command("Sift", Command.OK, 3);
        }
        // wakeCommand is not added here; it only appears while the camera sleeps, swapped in and
        // out by commandAction.
        addCommand(captureCommand);
        addCommand(settingsCommand);
        addCommand(exitCommand);
        addCommand(sleepCommand);
        addCommand(postcardCommand);
        addCommand(siftCommand);
        setCommandListener(this);
        // The camera is started before the tag field is appended, so the video item, when there is
        // one, sits above the tag field.
        startCamera();
        append(tagField);
        client = new GloggerClient();
        new Thread(this).start();
    }

    public final void run() {
        // nothing is done in the background thread
    }

    /**
     * Creates and starts the camera player on first use, otherwise restarts it.
     */
    public final void startCamera() {
        try {
            if (player == null) {
                player = Manager.createPlayer("capture://video");
                player.realize();
                videoControl = (VideoControl) player.getControl("VideoControl");
                if (videoControl != null) {
                    // On MIDP, USE_GUI_PRIMITIVE with a null argument returns an LCDUI Item, which
                    // is appended to show the viewfinder on this form.
                    append((Item) videoControl.initDisplayMode(
                            VideoControl.USE_GUI_PRIMITIVE, null));
                }
                player.start();
            } else {
                // Later calls reuse the player stopped by stopCamera and only prefetch and restart
                // it, so no second video item is appended.
                player.prefetch();
                player.start();
            }
        } catch (Exception ex) {
            // Failures are only printed to the console; no alert is shown and the form stays up.
            System.out.println("Exception: " + ex.toString());
        }

    }

    public final void stopCamera() {
        try {

            // Any exception, including a NullPointerException when no player exists, is ignored,
            // so Sleep always goes on to swap the commands.
            player.stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Each step has its own try, so a failing stop or deallocate does not keep close from running;
     * only a failing close is reported to the user.
     */
    public final void releaseCamera() {
        try {
            player.stop();
        } catch (Exception ex) {
        }
        try {
            player.deallocate();
        } catch (Exception ex) {
        }
        try {
            player.close();
        } catch (Exception ex) {
            Alerts.showMessage(display, "Error", ex.toString());
        }
    }

    /**
     * Capture and Sift hand their work to new threads so this callback returns at once; the other
     * commands run on the calling thread. Exit releases the camera before notifyDestroyed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == captureCommand) {
            new Thread(new CaptureTask(this)).start();
        } else if (command == exitCommand) {
            releaseCamera();
            midlet.notifyDestroyed();
        } else if (command == settingsCommand) {
            display.setCurrent(settingsScreen);
        } else if (command == sleepCommand) {
            // Sleep removes Capture while the player is stopped and offers Wake Up, which restores
            // both commands after restarting the camera.
            stopCamera();
            removeCommand(captureCommand);
            removeCommand(sleepCommand);
            addCommand(wakeCommand);
        } else if (command == wakeCommand) {
            startCamera();
            addCommand(captureCommand);
            addCommand(sleepCommand);
            removeCommand(wakeCommand);
        } else if (command == postcardCommand) {
            // A new PostcardCanvas is built on every selection rather than reused.
            postcardScreen = new PostcardCanvas(display, this, midlet);
            display.setCurrent(postcardScreen);
        } else if (command == siftCommand) {
            new Thread(new SiftTask(this)).start();
        }
    }

    /**
     * Takes one snapshot and uploads it with the current tag text. An upload return of 0 counts as
     * uploaded. With file saving on, the first failure is counted and the image is written to a
     * file; with it off, up to two uploads are tried before counting a failure. A
     * SecurityException from the snapshot, as when camera permission is refused, gets its own
     * alert.
     */
    static void captureAndUpload(CameraForm form) {
        byte[] snapshot = null;
        int retry = 2;
        try {
            form.setTitle("Taking Image...");
            String params;
            // Parameters longer than five characters are passed to getSnapshot; shorter ones fall
            // back to null, the device default. For example, "encoding=jpeg" (13 characters) is
            // used, while "" or "jpeg" (4) is not.
            if ((params = settings.getCaptureParameters()).length() > 5) {
                snapshot = form.videoControl.getSnapshot(params);
            } else {
                snapshot = form.videoControl.getSnapshot(null);
            }
            if (snapshot.length == 0) {
                Alerts.showError(form.display, "Empty Image Received...", "Please check the capture parameter or restart the application.");
                return;
            }
            if (snapshot == null) {
                Alerts.showError(form.display, "Null Image Received...", "Please check the capture parameter or restart the application.");
                return;
            }
            // Counted as taken before any upload attempt, so the taken count includes captures
            // that later fail.
            form.takenCount++;
            form.setTitle("T:" + form.takenCount + " U:" + form.uploadedCount + " F:" + form.failedCount);
            int i = 0;
            // a failed upload only counts as a try when file saving is off
            while (i < retry) {
                // upload the image to glogger
                int ret = form.client.upload(snapshot, form.tagField.getString());
                // The raw return code shows only until the counters overwrite the title.
                form.setTitle("Transaction Done: " + ret);
                if (ret == 0) {
                    form.uploadedCount++;
                    form.setTitle("T:" + form.takenCount + " U:" + form.uploadedCount + " F:" + form.failedCount);
                    return;
                } else {
                    // With file saving on, a failed upload is counted as failed and the save,
                    // or its alert when it throws, ends the method.
                    if (settings.isFileIoEnabled()) {
                        form.failedCount++;
                        form.setTitle("T:" + form.takenCount + " U:" + form.uploadedCount + " F:" + form.failedCount);
                        new FileSaver();

                        /* Get current time */
                        Calendar cal = Calendar.getInstance();
                        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded,
                        // so 9:05 becomes "9_5" in the name, and the millisecond part keeps
                        // captures taken in the same second apart.
                        cal.setTime(new Date());
                        int year = cal.get(Calendar.YEAR),
                        month = cal.get(Calendar.MONTH) + 1,
                        date = cal.get(Calendar.DATE),
                        hour = cal.get(Calendar.HOUR_OF_DAY),
                        minute = cal.get(Calendar.MINUTE),
                        second = cal.get(Calendar.SECOND),
                        millisecond = cal.get(Calendar.MILLISECOND);

                        /* Construct unique filename based on date and time */
                        String filename = year + "_" + month + "_" + date + "_" + hour + "_" + minute + "_" + second + "_" + millisecond + ".jpg";
                        // The trimmed path is joined to the filename directly, so it must already
                        // end with a separator.
                        String path = settings.getFilePath().trim();
                        try {
                            FileSaver.writeFile(snapshot, path
                                    + filename);
                            return;
                        } catch (Exception exep) {
                            form.setTitle("Exception, Cannot save pictures");
                            Alerts.showError(form.display, "Cannot save Image", "Error detail: " + path + filename + "\n" + exep.toString());
                            return;
                        }
                    } else {
                        // Without file saving, each failed upload uses one of the two tries. After
                        // that the capture is counted as failed.
                        i++;
                    }
                }
            }
            // Reached only when file saving is off and both tries returned a non-zero code.
            form.failedCount++;
            form.setTitle("T:" + form.takenCount + " U:" + form.uploadedCount + " F:" + form.failedCount);
        } catch (java.lang.SecurityException se) {
            form.setTitle("Security Exception!");
            Alerts.showError(form.display, "Cannot Take Image", "Please check the permission settings for multimedia \n" + "Error detail: " + se.toString());
        } catch (Exception ex) {
            form.setTitle("Exception, Cannot take pictures");
            Alerts.showError(form.display, "Cannot Take Image", "Please check the capture parameter or make sure you grant the application the . \n" + "Error detail: " + ex.toString());
        }
    }

    /**
     * Takes a snapshot the same way as captureAndUpload, runs keypoint detection on it, and
     * appends the input and five derived images, each under a text label. Nothing is removed
     * first, so each run adds its images below earlier results.
     */
    static void showSiftResults(CameraForm form) {
        byte[] snapshot = null;
        try {
            form.setTitle("Taking Image...");
            String params;
            if ((params = settings.getCaptureParameters()).length() > 5) {
                snapshot = form.videoControl.getSnapshot(params);
            } else {
                snapshot = form.videoControl.getSnapshot(null);
            }

            if (snapshot.length == 0) {
                Alerts.showError(form.display, "Empty Image Received...", "Please check the capture parameter or restart the application.");
                return;
            }
            if (snapshot == null) {
                Alerts.showError(form.display, "Null Image Received...", "Please check the capture parameter or restart the application.");
                return;
            }

            form.setTitle("Sift...");
            // sift it!
            form.processor = new KeypointDetector(snapshot);
            form.processor.detectKeypoints();
            form.append("\nInput Image\n");
            form.append(KeypointDetector.getImage());

            Image lowImage = form.processor.getLowChannelImage();
            form.append("\nGaussian Blurred Image: sigma=sqrt(2)\n");
            form.append(lowImage);

            Image highImage = form.processor.getHighChannelImage();
            form.append("\nGaussian Blurred Image: sigma=2\n");
            form.append(highImage);

            Image dogImage = form.processor.getDifferenceOfGaussianImage();
            form.append("\nDifference of Gaussian\n");
            form.append(dogImage);

            Image angleImage = form.processor.getOrientationImage();
            form.append("\nAngle Image\n");
            form.append(angleImage);

            form.append("\nGradient Image\n");
            Image magnitudeImage = form.processor.getMagnitudeImage();
            form.append(magnitudeImage);
        } catch (java.lang.SecurityException se) {
            form.setTitle("Security Exception!");
            Alerts.showError(form.display, "Cannot Take Image", "Please check the permission settings for multimedia \n" + "Error detail: " + se.toString());
        } catch (Exception ex) {
            form.setTitle("Exception, Cannot take pictures");
            Alerts.showError(form.display, "Cannot Take Image", "Please check the capture parameter or make sure you grant the application the . \n" + "Error detail: " + ex.toString());
        }
    }
}
