/*
 * Runnable that runs CameraForm.captureAndUpload for one form on whatever thread starts it.
 */
package camera;

final class CaptureTask implements Runnable {

    private final CameraForm form;

    CaptureTask(CameraForm form) {
        this.form = form;
    }

    public final void run() {
        CameraForm.captureAndUpload(form);
    }
}
