/*
 * Static helpers that put an alert with a title and message on the given Display, and showError
 * also marks the alert as an error. FOREVER keeps each alert on screen until the user dismisses
 * it.
 */
package app.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class Alerts {

    private Alerts() {
    }

    public static void showMessage(final Display display, final String title,
                                   final String message) {
        Alert alert = new Alert(title);
        alert.setTimeout(Alert.FOREVER);
        alert.setString(message);
        display.setCurrent(alert);
    }

    public static void showError(final Display display, final String title,
                                 final String message) {
        Alert alert = new Alert(title);
        alert.setTimeout(Alert.FOREVER);
        alert.setType(AlertType.ERROR);
        alert.setString(message);

        display.setCurrent(alert);
    }
}
