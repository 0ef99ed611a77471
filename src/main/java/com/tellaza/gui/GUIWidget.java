package com.tellaza.gui;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.controlsfx.control.Notifications;

public final class GUIWidget {
    /**
     * Each notification shows its own view of these images, since a node has one parent at a time;
     * only errorImage is resized below, the others keep their file's size.
     */
    private final static ImageView successImage = new ImageView("/images/success.gif");
    private final static ImageView warningImage = new ImageView("/images/warning.gif");
    private final static ImageView errorImage = new ImageView("/images/error.gif");

    static {
        errorImage.setFitWidth(69.0);
        errorImage.setFitHeight(69.0);

    }

    /**
     * Call it on the FX thread, as the callers do through Platform.runLater: the first call loads
     * the images above with the calling thread's class loader, which in the packaged program finds
     * them only on the FX thread. The work is posted to the FX thread, and show() is posted once
     * more, so it runs on a later turn. WARN takes the default branch.
     */
    public static void showNotification(String title, String message, SEVERITY severity) {

        Platform.runLater(() -> {
            Notifications notification = createNotification(title, message);
            switch (severity) {
                case SUCCESS:
                        Platform.runLater(() -> notification.graphic(new ImageView(successImage.getImage()))
                                .show());
                        break;
                case ERROR:
                        ImageView error = new ImageView(errorImage.getImage());
                        error.setFitWidth(errorImage.getFitWidth());
                        error.setFitHeight(errorImage.getFitHeight());
                        Platform.runLater(() -> notification.graphic(error)
                                .show());
                        break;
                case INFO:
                        // INFO uses the library's own information graphic, not one of the images
                        // above.
                        Platform.runLater(notification::showInformation);
                        break;
                default:
                        Platform.runLater(() -> notification.graphic(new ImageView(warningImage.getImage()))
                                .show());
                        break;
            }
        });
    }

    private static Notifications createNotification(String title, String message) {
        return Notifications
                .create()
                .position(Pos.BOTTOM_RIGHT)
                .title(title)
                .text("\t" + message);
    }

    public enum SEVERITY {
        SUCCESS, INFO, WARN, ERROR
    }

    /**
     * Builds the alert without showing it; the caller calls show or showAndWait.
     */
    public static Alert displayParamAlert(String title, String headerText, String context, Alert.AlertType alertType,
                                           StageStyle stageStyle, Modality modality) {
        Alert genericAlert = new Alert(alertType);
        genericAlert.setTitle(title);
        genericAlert.setHeaderText(headerText);
        genericAlert.setContentText(context);
        genericAlert.initModality(modality);
        genericAlert.initStyle(stageStyle);
        return genericAlert;
    }
}
