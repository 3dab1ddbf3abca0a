/*
 * Runnable that runs CameraForm.showSiftResults for one form on whatever thread starts it.
 */
package camera;

final class SiftTask implements Runnable
{

    private final CameraForm form;

    SiftTask(CameraForm form)
    {
        this.form = form;
    }

    public final void run()
    {
        CameraForm.showSiftResults(form);
    }
}
