/*
 * Runs the side navigation panel. Four buttons replace the center of the root BorderPane with
 * screens fetched from GUIConfig by name, and the clicked button is highlighted. The exit button
 * opens a context menu with log out and shut down. Log out removes two settings tabs, keeps or
 * clears the login fields depending on remember-me, and puts the login pane back as the scene
 * root. Shut down asks for confirmation and then runs three asynchronous stages in sequence, with
 * the VM stop last.
 */
package com.tellaza.controller;

import com.tellaza.core.BootStrap;
import com.tellaza.gui.GUIWidget;
import com.tellaza.startUp.GUIConfig;
import com.tellaza.startUp.ShutDownApp;
import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SidePanelController implements Initializable, DesignablePane {

    private static final Logger logger = LogManager.getLogger(SidePanelController.class);
    /**
     * Inline style for the highlighted navigation button; the next constant styles the other
     * buttons.
     */
    private static final String selectedButtonStyle = "-fx-background-color:derive(#0085CA, 96%);-fx-font-weight: bold;";
    private static final String unSelectedButtonStyle = "-fx-background-color: #fafafa;";

    @FXML
    private BorderPane root;
    @FXML
    private JFXButton processButton;
    @FXML
    private JFXButton methodButton;
    @FXML
    JFXButton settingsButton;
    @FXML
    JFXButton userManagementButton;
    @FXML
    private JFXButton exitButton;
    @FXML
    private ContextMenu exitContextMenu;

    @FXML
    void contextLogOutClicked(ActionEvent event) {
        logOut();
    }

    /**
     * The settings tabs are removed before the scene root switches to the login pane.
     */
    private void logOut() {
        hideTabs();
        // These casts require GUIConfig to hold a LoginController and a BorderPane under "Login";
        // any other type throws ClassCastException.
        LoginController loginController = (LoginController) GUIConfig.getController("Login");
        BorderPane loginPane = (BorderPane) GUIConfig.getScreen("Login");

        // When remember-me is checked, the username and password stay filled in for the next
        // login.
        if (!loginController.rememberMeCheck.isSelected()) {
            loginController.username.clear();
            loginController.password.clear();
        }
        // The root of the existing scene is replaced, so the same main window is reused and no new
        // stage is opened.
        GUIConfig.getMainWindow().getScene().setRoot(loginPane);
    }

    @FXML
    void contextShutDownClicked(ActionEvent event) {
        shutDown();
    }

    public void shutDown() {

        // The dialog is modal to the whole application and gets the theme stylesheet before it is
        // shown.
        Alert exitDialog = GUIWidget.displayParamAlert("Exit", "Exit The Application", "Do you want to exit the application?", Alert.AlertType.CONFIRMATION, StageStyle.TRANSPARENT, Modality.APPLICATION_MODAL);
        addAlertStyling(exitDialog);
        ((Button) exitDialog.getDialogPane().lookupButton(ButtonType.OK)).setText("Yes");
        ((Button) exitDialog.getDialogPane().lookupButton(ButtonType.CANCEL)).setText("No");
        // showAndWait blocks until the dialog closes. Only OK, relabelled Yes, continues; No or
        // any other way of closing does nothing.
        exitDialog.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    try {
                        // The three tasks run one after another on the common pool, so the VM
                        // exits only after the executors, device and database are closed; join
                        // blocks the calling thread until all complete, and a failure arrives
                        // wrapped and is logged only by its message.
                        terminateExecutors().thenCompose(done -> closeConnections()).thenCompose(done -> terminateJVM()).join();
                    } catch (Exception ex) {
                        // Only the message is logged, with no stack trace. A failure in one stage
                        // skips the stages after it; for example, an error in closeConnections
                        // means terminateJVM never runs.
                        logger.warn(ex.getMessage());
                    }
                });
    }

    @NotNull
    private CompletableFuture<Void> closeConnections() {
        // The device connection is closed before BootStrap.close, inside a single task.
        return CompletableFuture.runAsync(() -> {
            ShutDownApp.closeDeviceConnection();
            new BootStrap().close();
        });
    }

    @NotNull
    private CompletableFuture<Void> terminateExecutors() {
        // Executors are stopped before database connections are closed, inside the first task of
        // the chain.
        return CompletableFuture.runAsync(() -> {
            ShutDownApp.terminateExecutors();
            ShutDownApp.closeDBConnections();
        });
    }

    @NotNull
    private CompletableFuture<Void> terminateJVM() {
        return CompletableFuture.runAsync(ShutDownApp::shutDownVM);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The menu opens at the screen coordinates of the click. addEventHandler adds this handler
        // alongside any others rather than replacing them.
        exitButton.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> exitContextMenu.show(exitButton, event.getScreenX(), event.getScreenY()));
    }

    /**
     * Tabs without an id are skipped and ids are compared ignoring case. findAny removes one tab
     * per id, so if two tabs share "Firmware", one of them stays.
     */
    private void hideTabs() {
        SettingsController navigationController = (SettingsController) GUIConfig.getController("Navigation");
        navigationController.componentsTab.getTabs()
                .stream()
                .filter(tab -> tab.getId() != null)
                .filter(tab -> tab.getId().equalsIgnoreCase("RawValues"))
                .findAny()
                .ifPresent(tab -> navigationController.componentsTab.getTabs().remove(tab));
        navigationController.componentsTab.getTabs()
                .stream()
                .filter(tab -> tab.getId() != null)
                .filter(tab -> tab.getId().equalsIgnoreCase("Firmware"))
                .findAny()
                .ifPresent(tab -> navigationController.componentsTab.getTabs().remove(tab));
    }

    /**
     * Null buttons are skipped. Every other button whose id differs from the clicked one, ignoring
     * case, gets the plain style, and that includes exitButton.
     */
    private void assignSelectedButtonStyle(final JFXButton selectedButton) {

        selectedButton.setStyle(selectedButtonStyle);
        Stream.of(processButton, methodButton, settingsButton, userManagementButton, exitButton)
                .filter(Objects::nonNull)
                .forEach(jfxButton -> {
                    if (!jfxButton.getId().equalsIgnoreCase(selectedButton.getId())) {
                        jfxButton.setStyle(unSelectedButtonStyle);
                    }
                });
    }

    @FXML
    private void sidePanelButtonClicked(final ActionEvent event) {

        // The highlight is applied before the switch, so a button with an unknown id is still
        // highlighted.
        assignSelectedButtonStyle((JFXButton) event.getSource());
        try {
            // Case labels must match the buttons' ids exactly. The default case shows a
            // notification and throws; the catch below logs that as fatal, so nothing escapes the
            // handler.
            switch (((JFXButton) event.getSource()).getId()) {
                case "processButton":
                    // The cast requires each screen's root to be a BorderPane.
                    Parent centerRoot = (BorderPane) GUIConfig.getScreen("Process");
                    // The center is cleared and then set again, so clicking the current button
                    // sets the same screen again after a clear.
                    root.setCenter(null);
                    root.setCenter(centerRoot);
                    break;
                case "methodButton":
                    centerRoot = (BorderPane) GUIConfig.getScreen("Method");
                    root.setCenter(null);
                    root.setCenter(centerRoot);
                    break;
                case "settingsButton":
                    centerRoot = (BorderPane) GUIConfig.getScreen("Navigation");
                    root.setCenter(null);
                    root.setCenter(centerRoot);
                    break;
                case "userManagementButton":
                    centerRoot = (BorderPane) GUIConfig.getScreen("UserManager");
                    root.setCenter(null);
                    root.setCenter(centerRoot);
                    break;
                default:
                    Platform.runLater(() -> GUIWidget.showNotification("Error", " View has not been implemented ", GUIWidget.SEVERITY.ERROR));
                    throw new IllegalArgumentException("View has not been implemented ");
            }
        } catch (Exception e) {
            logger.fatal(e.getMessage(), e);
        }
    }

    @Override
    public void addAlertStyling(final Alert alert) {

        DialogPane dialogPane = alert.getDialogPane();
        // getResource returns null when the stylesheet is missing, and toExternalForm then throws
        // NullPointerException.
        dialogPane.getStylesheets().add(this.getClass().getResource("/css/mainTheme.css").toExternalForm());
    }
}
