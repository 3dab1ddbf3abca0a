/*
 * Thread that sends one sign-up request built from the RegisterForm fields and device string, then
 * shows the outcome. The form's title tracks progress. On success the account is saved and the
 * previous screen returns; otherwise an alert shows the reply.
 */
package registration;

import postcard.GloggerClient;
import app.ui.Alerts;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

final class ServerConnector extends Thread {

    private final Form form;
    private final Display display;
    private final RegisterForm registerForm;

    ServerConnector(RegisterForm registerForm, Form form, Display display) {
        this.registerForm = registerForm;
        this.form = form;
        this.display = display;
    }

    public final void run() {
        form.setTitle("Connecting to Server...");
        String result = GloggerClient.signUp(RegisterForm.getUsernameField().getString(),
                RegisterForm.getPasswordField().getString(),
                RegisterForm.getConfirmField().getString(),
                RegisterForm.getEmailField().getString(),
                "GloggerLite" + RegisterForm.getDeviceInfo(registerForm));
        form.setTitle("Transaction Completed...");
        // A null reply is treated as no answer at all; success needs the reply to start with
        // "Transaction Success", so "OK Transaction Success" goes to the error branch and is shown
        // as is.
        if (result == null) {
            Alerts.showError(RegisterForm.getDisplay(registerForm), "Transaction Error", "Dead?");
        } else if (result.indexOf("Transaction Success") == 0) {
            // save username and password to the settings
            RegisterForm.saveAccount(registerForm);
            form.setTitle("Transaction Success");
            // Control goes back to the screen given to RegisterForm, not to the registration form
            // itself.
            display.setCurrent(RegisterForm.getPreviousScreen(registerForm));
        } else {
            Alerts.showError(RegisterForm.getDisplay(registerForm), "Transaction Error", result);
        }
    }
}
