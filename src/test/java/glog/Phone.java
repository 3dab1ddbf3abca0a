package glog;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import camera.CameraForm;
import main.Glog;
import registration.RegisterForm;
import standin.StandInServer;

/**
 * Runs the real MIDlet in MicroEmulator's Headless mode in this JVM, with the stand-ins, and acts
 * as its user through the current screen. The stand-in server runs once, in target/test-server.
 */
final class Phone {

    static final File SERVER = new File("target/test-server");
    static final File EMULATOR = new File(System.getProperty("user.home"), ".microemulator");
    static final File FRAME = new File("stubs/media/frame.jpg");
    private static boolean serving;
    private static Alert lastAlert;

    /** Starts the MIDlet as the phone does; fresh starts it on a new record store. */
    static Glog start(boolean fresh) throws Exception {
        if (!serving) {
            delete(SERVER);
            StandInServer.start(SERVER);
            serving = true;
            new File(EMULATOR, "filesystem/c:").mkdirs();
        }
        if (fresh) {
            delete(new File(EMULATOR, "suite-null"));
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", "main.Glog"});
        return (Glog) MIDletBridge.getCurrentMIDlet();
    }

    /** On a new record store, fills the registration form and fires Register. */
    static void signUp(String username, String password, String email) throws Exception {
        start(true);
        RegisterForm form = await(RegisterForm.class);
        type(form, "Username", username);
        type(form, "Password", password);
        type(form, "Confirm Password", password);
        type(form, "Email Address", email);
        fire(form, "Register");
    }

    /** Signs a new user up and returns the camera that registration shows. */
    static CameraForm register(String username) throws Exception {
        signUp(username, "secret", "");
        return await(CameraForm.class);
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            Displayable now = current();
            fail("no " + what + "; showing " + now.getTitle() + (now instanceof Alert ? ": " + ((Alert) now).getString() : ""));
        }
    }

    static <T> T await(Class<T> screen) throws InterruptedException {
        await(screen.getSimpleName(), () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** The next alert shown, as "title: text". */
    static String alert() throws InterruptedException {
        await("alert", () -> current() instanceof Alert && current() != lastAlert);
        lastAlert = (Alert) current();
        return lastAlert.getTitle() + ": " + lastAlert.getString();
    }

    /** The command with this label on the screen, or null. */
    static Command command(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    static void fire(Displayable screen, String label) throws Exception {
        Command command = command(screen, label);
        if (command == null) {
            fail("no command " + label + " on " + screen.getTitle());
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
    }

    static TextField field(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && form.get(i).getLabel().startsWith(label)) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no field " + label + " on " + form.getTitle());
    }

    static void type(Form form, String label, String text) {
        field(form, label).setString(text);
    }

    /** A private field of the project's object, as the user sees its effect. */
    static Object peek(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** How many requests for this path reached the stand-in server. */
    static int requests(String path) throws Exception {
        File log = new File(SERVER, "access.log");
        return !log.exists() ? 0 : (int) Files.readAllLines(log.toPath()).stream().filter(l -> l.startsWith(path + " ")).count();
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
