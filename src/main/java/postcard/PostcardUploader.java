package postcard;

/**
 * Sends a postcard to the postcard server in two requests: the video with the recipient and the
 * message, whose reply is the new postcard id, then the audio tagged with that id.
 */
public final class PostcardUploader {

    /**
     * Returns the server's reply: the postcard id, or a negative error code; null when there is
     * no answer.
     */
    public final String sendVideoPostcard(byte[] video, String url, String username, String password,
                                          String toName, String toEmail, String toPhone, String message) {
        return GloggerClient.post(url, new String[]{"video", username, password, toName, toEmail, toPhone, message},
                                  video);
    }

    /**
     * Returns the server's reply: not negative when the audio was kept with the postcard, else a
     * negative error code; null when there is no answer.
     */
    public final String sendAudioPostcard(byte[] audio, String url, String username, String password,
                                          String postcardId) {
        return GloggerClient.post(url, new String[]{"audio", username, password, postcardId}, audio);
    }
}
