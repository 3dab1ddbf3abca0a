package glog;

import static glog.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.setup.Preferences;
import camera.CameraForm;
import postcard2.PostcardCanvas;
import postcard2.RecipientForm;
import postcard2.TextMessageForm;
import recorder.AudioRecordForm;
import recorder.VideoRecordForm;

public class PostcardTest {

    /**
     * These are the files the stub player writes on commit by default.
     */
    static final File VIDEO = new File("stubs/media/video.3gp"), AUDIO = new File("stubs/media/audio.wav");

    private static PostcardCanvas open(String name) throws Exception {
        fire(register(name), "Postcard");
        return await(PostcardCanvas.class);
    }

    /** Moves the selection to the menu's item (0 video ... 4 send) with the arrow keys and fires. */
    private static void choose(PostcardCanvas canvas, int item) {
        // Five UP presses, one per menu item, come first so the DOWN count starts from the top
        // item; item 3 then takes three DOWN presses.
        for (int i = 0; i < 5; i++) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        }
        for (int i = 0; i < item; i++) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        }
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    }

    /** Records with Start and Stop on the form the item opens, returns the title Stop shows, then Done. */
    private static String record(PostcardCanvas canvas, int item, Class<? extends Form> type) throws Exception {
        choose(canvas, item);
        Form form = await(type);
        fire(form, "Start");
        // Stop is fired only once the title shows recording, because the stub player writes media
        // on commit only while it is started.
        await("recording", () -> "Recording...".equals(form.getTitle()));
        fire(form, "Stop");
        // The title is read before Done, which leaves the form.
        String title = form.getTitle();
        fire(form, "Done");
        await(PostcardCanvas.class);
        return title;
    }

    private static void complete(PostcardCanvas canvas) throws Exception {
        // The size is in whole kilobytes, by integer division by 1000: a 12,345-byte file shows
        // "Recorded 12kb".
        assertEquals("Recorded " + VIDEO.length() / 1000 + "kb", record(canvas, 0, VideoRecordForm.class));
        assertEquals("Recorded " + AUDIO.length() / 1000 + "kb", record(canvas, 1, AudioRecordForm.class));
        choose(canvas, 2);
        TextMessageForm text = await(TextMessageForm.class);
        // The umlauts, quotes, % and & check that the message reaches the server's properties
        // unchanged.
        type(text, "Message:", "Grüße aus Köln, ça va? 100% \"fun\" & more");
        fire(text, "Done");
        choose(canvas, 3);
        RecipientForm recipient = await(RecipientForm.class);
        type(recipient, "To:", "Zoë O'Neil");
        type(recipient, "Phone Number:", "+1 555 0100");
        type(recipient, "Email Address:", "zoe@example.com");
        fire(recipient, "Done");
        await(PostcardCanvas.class);
    }

    @Test
    public void sendListsEveryMissingPart() throws Exception {
        PostcardCanvas canvas = open("empty" + System.nanoTime());
        choose(canvas, 4);
        // Every part is listed, each followed by a newline, in the order Text Message, Video,
        // Contact Information, Audio.
        assertEquals("Please Complete the PostCard: Text Message is Missing\nVideo is Missing\n"
                + "Contact Information is Missing\nAudio is Missing\n", alert());
    }

    @Test
    public void aCompletePostcardIsSentAndKeptUnderItsId() throws Exception {
        PostcardCanvas canvas = open("sender" + System.nanoTime());
        complete(canvas);
        choose(canvas, 4);
        String sent = alert();
        assertTrue(sent, sent.startsWith("Post Card Sent Successfully: Post card id: "));
        // The id is the text after the alert's last space; the server keeps the video, audio and
        // postcard.properties in a folder of that name.
        File card = new File(SERVER, "postcards/" + sent.substring(sent.lastIndexOf(' ') + 1));
        assertArrayEquals(Files.readAllBytes(VIDEO.toPath()), Files.readAllBytes(new File(card, "video").toPath()));
        assertArrayEquals(Files.readAllBytes(AUDIO.toPath()), Files.readAllBytes(new File(card, "audio").toPath()));
        Properties text = new Properties();
        try (InputStream in = new FileInputStream(new File(card, "postcard.properties"))) {
            text.load(in);
        }
        assertEquals("Zoë O'Neil", text.getProperty("name"));
        assertEquals("+1 555 0100", text.getProperty("phone"));
        assertEquals("zoe@example.com", text.getProperty("email"));
        assertEquals("Grüße aus Köln, ça va? 100% \"fun\" & more", text.getProperty("message"));
    }

    @Test
    public void aRefusedPostcardShowsTheErrorAndCanBeSentAgain() throws Exception {
        PostcardCanvas canvas = open("refused" + System.nanoTime());
        complete(canvas);
        Preferences preferences = new Preferences();
        preferences.setPassword("wrong");
        preferences.save();
        // Only requests to the postcard upload path that are added from here on are compared.
        int before = requests("/upload/uploadmiPostCard.php");
        choose(canvas, 4);
        assertEquals("Sending Failed: Sending Video Error code-1", alert());
        choose(canvas, 4);
        assertEquals("Sending Failed: Sending Video Error code-1", alert());
        // Two sends add exactly two requests to this path, and each shows the same error.
        assertEquals(before + 2, requests("/upload/uploadmiPostCard.php"));
    }

    @Test
    public void videoCanBeRecordedAgainAfterDone() throws Exception {
        PostcardCanvas canvas = open("again" + System.nanoTime());
        // A first recording is finished with Done; the second must again write the full file.
        record(canvas, 0, VideoRecordForm.class);
        assertEquals("Recorded " + VIDEO.length() / 1000 + "kb", record(canvas, 0, VideoRecordForm.class));
    }

    @Test
    public void cleanWhileRecordingLetsTheVideoBeRecordedAgain() throws Exception {
        PostcardCanvas canvas = open("cleaner" + System.nanoTime());
        choose(canvas, 0);
        Form form = await(VideoRecordForm.class);
        fire(form, "Start");
        await("recording", () -> "Recording...".equals(form.getTitle()));
        // Clean while recording must still let the next recording reach the full size.
        fire(form, "Clean");
        assertEquals("Recorded " + VIDEO.length() / 1000 + "kb", record(canvas, 0, VideoRecordForm.class));
    }

    @Test
    public void theCameraOpensThePostcardMenuAndTheKeypointView() throws Exception {
        CameraForm camera = register("screens" + System.nanoTime());
        int items = camera.size();
        fire(camera, "Sift");
        // Sift adds 12 items to the camera form, which the wait detects by the form's size.
        await("keypoint view", () -> camera.size() == items + 12);
        fire(camera, "Postcard");
        await(PostcardCanvas.class);
    }
}
