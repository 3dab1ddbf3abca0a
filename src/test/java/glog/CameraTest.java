package glog;

import static glog.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.setup.Preferences;
import camera.CameraForm;

public class CameraTest {

    private static int state(CameraForm camera) throws Exception {
        // The player is read from a private field by reflection; its state shows whether the
        // camera is running.
        return ((Player) peek(camera, "player")).getState();
    }

    /** Registers, stores a wrong password and these file settings, and starts again on the camera. */
    private static CameraForm refusedUploads(boolean fileIo, String path) throws Exception {
        register("refused" + System.nanoTime());
        Preferences preferences = new Preferences();
        // Registration left the correct password stored. Saving a wrong one makes the server
        // refuse uploads, and start(false) restarts on this store so the camera reads the new
        // settings.
        preferences.setPassword("wrong");
        preferences.setFileIoEnabled(fileIo);
        preferences.setFilePath(path);
        preferences.save();
        start(false);
        return await(CameraForm.class);
    }

    @Test
    public void theViewfinderShowsTheCamerasFrame() throws Exception {
        CameraForm camera = register("viewer" + System.nanoTime());
        // Item 0 is the viewfinder ImageItem built by the player's initDisplayMode.
        assertNotNull(((ImageItem) camera.get(0)).getImage());
        assertEquals(Player.STARTED, state(camera));
    }

    @Test
    public void captureUploadsTheFrameWithItsTag() throws Exception {
        // The apostrophe, accents and # check that the tag reaches the server unchanged.
        String name = "snapper" + System.nanoTime(), tag = "Zoë's café, day #1";
        CameraForm camera = register(name);
        type(camera, "Tag:", tag);
        fire(camera, "Capture");
        // The title is polled because it may change only after fire has returned.
        await("upload", () -> "T:1 U:1 F:0".equals(camera.getTitle()));
        File photos = new File(SERVER, "photos");
        // For each photo, the server writes a .txt holding the user name, a newline and the tag
        // next to a .jpg of the same name. The matching text file leads to the photo, whose bytes
        // must equal the frame.
        for (File text : photos.listFiles()) {
            if (new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).equals(name + "\n" + tag)) {
                File photo = new File(photos, text.getName().replace(".txt", ".jpg"));
                assertArrayEquals(Files.readAllBytes(FRAME.toPath()), Files.readAllBytes(photo.toPath()));
                return;
            }
        }
        throw new AssertionError("no photo tagged " + tag);
    }

    @Test
    public void aRefusedUploadIsTriedTwiceAndCountedAsFailed() throws Exception {
        CameraForm camera = refusedUploads(false, "");
        int before = requests("/upload");
        fire(camera, "Capture");
        await("failure", () -> "T:1 U:0 F:1".equals(camera.getTitle()));
        // Exactly two /upload requests for one capture show that the refused upload is tried once
        // more before it counts as failed.
        assertEquals(before + 2, requests("/upload"));
    }

    @Test
    public void aFailedUploadIsSavedOnThePhoneWithFileIo() throws Exception {
        // The emulator maps the c: root to this folder. The count taken before the capture lets
        // the wait spot the one new file.
        File folder = new File(EMULATOR, "filesystem/c:");
        int saved = folder.list().length;
        CameraForm camera = refusedUploads(true, "c:/");
        fire(camera, "Capture");
        await("saved photo", () -> folder.list().length == saved + 1);
        await("failure", () -> "T:1 U:0 F:1".equals(camera.getTitle()));
        // Every file in the folder must be a .jpg identical to the frame, so the folder may hold
        // only photos of this frame.
        for (File photo : folder.listFiles()) {
            assertTrue(photo.getName().endsWith(".jpg"));
            assertArrayEquals(Files.readAllBytes(FRAME.toPath()), Files.readAllBytes(photo.toPath()));
        }
    }

    @Test
    public void aFailedSaveEndsTheCaptureAfterItsAlert() throws Exception {
        // x:/ is a root the emulator does not have, so saving the refused photo fails.
        CameraForm camera = refusedUploads(true, "x:/");
        int before = requests("/upload");
        fire(camera, "Capture");
        assertTrue(alert().startsWith("Cannot save Image: Error detail: x:/"));
        Thread.sleep(500);
        // Half a second after the alert there is still only one request: after the failed save,
        // the upload is not tried again.
        assertEquals(before + 1, requests("/upload"));
        assertEquals("Exception, Cannot save pictures", camera.getTitle());
    }

    @Test
    public void sleepStopsTheCameraAndWakeUpRestartsIt() throws Exception {
        CameraForm camera = register("sleeper" + System.nanoTime());
        fire(camera, "Sleep");
        // Sleep leaves the player PREFETCHED and replaces Capture and Sleep with Wake Up; Wake Up
        // reverses both.
        assertEquals(Player.PREFETCHED, state(camera));
        assertTrue(command(camera, "Capture") == null && command(camera, "Sleep") == null);
        fire(camera, "Wake Up");
        assertEquals(Player.STARTED, state(camera));
        assertTrue(command(camera, "Capture") != null && command(camera, "Sleep") != null);
        assertTrue(command(camera, "Wake Up") == null);
    }

    @Test
    public void pauseStopsTheCameraAndResumeStartsIt() throws Exception {
        CameraForm camera = register("pauser" + System.nanoTime());
        // pauseApp and startApp are called through the bridge, as the platform would call them.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(Player.PREFETCHED, state(camera));
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(Player.STARTED, state(camera));
    }
}
