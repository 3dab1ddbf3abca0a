/*
 * Presents a form that edits the stored Preferences. It loads a Preferences instance when built
 * and fills each widget from it. On Submit it validates the username and password, copies every
 * widget back, saves, and switches the Display to the next screen; Back returns to the previous
 * screen without saving. When file I/O is on it also lists the file system roots through
 * FileSystemRegistry, and if that call fails it turns file I/O off and saves that at once.
 */
package app.setup;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.ui.Alerts;

public final class SetupWizard extends Form implements CommandListener {

    /**
     * These commands are static and shared by every wizard instance; commandAction tells them
     * apart by comparing against these same objects.
     */
    private static Command submitCommand = new Command("Submit", Command.ITEM, 3);
    private static Command backCommand = new Command("Back", Command.EXIT, 1);
    /**
     * Shows the file system roots one per line; it is read-only and is never copied back into the
     * preferences.
     */
    private TextField rootDirectoriesField;
    /**
     * Each wizard has its own widgets: the ones it shows are the ones Submit reads back.
     */
    private TextField usernameField;
    private TextField passwordField;
    private TextField captureParameterField;
    private TextField filePathField;
    /**
     * Order matters: buildForm selects index 0, 1 or 2 by matching these names, and Submit saves
     * the text at the selected index as the brand.
     */
    private static String[] phoneBrands = new String[]{"Sony Ericsson", "Nokia", "Motorola"};
    private ChoiceGroup brandChoice;
    private ChoiceGroup resolutionChoice;
    private ChoiceGroup fileIoChoice;
    private Displayable previousScreen;
    private Display display;
    private Displayable nextScreen;
    private Preferences preferences;

    public SetupWizard(final Display display, final Displayable previousScreen, final Displayable nextScreen) {
        super("Setup Wizard");
        this.display = display;
        this.previousScreen = previousScreen;
        this.nextScreen = nextScreen;
        // Preferences are read from the store here, so the form shows what was last saved, not
        // unsaved changes held in another Preferences instance.
        this.preferences = new Preferences();

        buildForm();

    }

    private void buildForm() {
        usernameField = new TextField("Username", preferences.getUsername(), 128, TextField.ANY);
        // The path field is editable only when file I/O is on. Otherwise it is a read-only prompt
        // with empty text, and Submit saves that empty string as the file path.
        if(preferences.isFileIoEnabled()){

        filePathField = new TextField("File Storage Path: \n(hint: usually c: = internal memory and e: = memory card)",
                                      preferences.getFilePath(), 128,
                                      TextField.ANY);
        } else{

        filePathField = new TextField("Please enable File I/O", "",128,TextField.UNEDITABLE);
        }
        passwordField = new TextField("Password", preferences.getPassword(), 128, TextField.PASSWORD);
        brandChoice = new ChoiceGroup("Phone Brand", ChoiceGroup.EXCLUSIVE, phoneBrands, null);
        captureParameterField = new TextField("Capture Parameter", preferences.getCaptureParameters(),
                                              256, TextField.ANY);
        // A stored brand that matches none of the three names leaves the choice group at its
        // default selection, and Submit then saves that default's name.
        if (preferences.getBrand().equals("Sony Ericsson")) {
            brandChoice.setSelectedIndex(0, true);
        } else if (preferences.getBrand().equals("Nokia")) {
            brandChoice.setSelectedIndex(1,  true);
        } else if (preferences.getBrand().equals("Motorola")) {
            brandChoice.setSelectedIndex(2, true);
        }

        String[] resOption = {"Use Custom Resolution"};
        String[] ioOption = {"Use File I/O to save Images (Require JSR-72 + Restart Application)"};
        resolutionChoice = new ChoiceGroup("Camera Resolution", ChoiceGroup.MULTIPLE, resOption, null);
        fileIoChoice = new ChoiceGroup("File I/O:", ChoiceGroup.MULTIPLE, ioOption, null);
        if (preferences.isCustomResolution()) {
            resolutionChoice.setSelectedIndex(0, true);
        } else {
            resolutionChoice.setSelectedIndex(0, false);
        }

        if (preferences.isFileIoEnabled()) {
            fileIoChoice.setSelectedIndex(0, true);
        } else {
            fileIoChoice.setSelectedIndex(0, false);
        }

        rootDirectoriesField = new TextField("Root Directories:", "", 256, TextField.UNEDITABLE);
        // Throwable is caught so that Errors, not only Exceptions, raised by the file system call
        // end up here. The fallback unchecks the option and persists file I/O as off, so the next
        // build of the form does not try the call again.
        if (preferences.isFileIoEnabled()) {
            try {
                String out = "";
                System.err.println("Did I crashed?");
                Enumeration roots = FileSystemRegistry.listRoots();
                while (roots.hasMoreElements()) {
                    out += roots.nextElement() + "\n";
                }
                rootDirectoriesField.setString(out);
                System.err.println("I guess not?");
            } catch (Throwable ex) {
                Alerts.showError(display, "Error Accessing File System", "File/IO option is disabled. Please restart your application.!!");
                fileIoChoice.setSelectedIndex(0, false);
                preferences.setFileIoEnabled(false);
                preferences.save();
            }
        } else {
            // Replaces the empty field built above with one that reads "Not Found".
            rootDirectoriesField = new TextField("Root Directories:", "Not Found", 256, TextField.UNEDITABLE);
        }
        append(usernameField);
        append(passwordField);
        append(resolutionChoice);
        append(brandChoice);
        append(captureParameterField);
        append(fileIoChoice);
        append(filePathField);
        append(rootDirectoriesField);

        addCommand(submitCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable d) {

        if (command.equals(submitCommand)) {


            // The checks run in order and stop at the first failure: the name guest, then an empty
            // name, then a password under 4 characters. Glog's startup test uses the same guest
            // and length rules, so preferences saved here pass it and the user goes to the camera.
            if (usernameField.getString().equals("guest")) {
                Alerts.showError(display, "Error",
                                 "Invalid Username: 'guest' account is now allowed");
            } else if (usernameField.getString().length() == 0) {
                Alerts.showError(display, "Error",
                                 "Please Enter a username");
            } else if (passwordField.getString().length() < 4) {
                Alerts.showError(display, "Error",
                                 "Invalid password: password is too short");
            } else {
                preferences.setUsername(usernameField.getString());
                preferences.setPassword(passwordField.getString());

                preferences.setCaptureParameters(captureParameterField.getString());
                // Saves the selected label itself; for example, index 1 saves "Nokia", which
                // buildForm later maps back to index 1.
                preferences.setBrand(brandChoice.getString(brandChoice.getSelectedIndex()));
                preferences.setFilePath(filePathField.getString());
                if (resolutionChoice.isSelected(0)) {
                    preferences.setCustomResolution(true);
                } else {
                    preferences.setCustomResolution(false);
                }

                if (fileIoChoice.isSelected(0)) {
                    preferences.setFileIoEnabled(true);
                } else {
                    preferences.setFileIoEnabled(false);
                }

                System.out.println("SAVING!" + usernameField.getString());
                preferences.save();
                display.setCurrent(nextScreen);
            }
        } else if (command.equals(backCommand)) {
            display.setCurrent(previousScreen);
        }
    }
}
