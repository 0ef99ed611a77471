/*
 * Backs the login screen. At start it looks up UserService, ensures default users exist and then
 * pre-fills the fields from the stored user marked as default. A login attempt passes a length
 * check, fetches the user by name on the generic executor and compares passwords; on success it
 * sets the device pane's user label, sets up the user manager, applies role-based visibility,
 * records the remember-me choice and makes the side panel, holding the process and connection
 * panes, the window root. userService is static and is set once the lookup in initialize
 * completes.
 */
package com.tellaza.controller;

import com.tellaza.authentication.AdvancedUser;
import com.tellaza.authentication.BasicUser;
import com.tellaza.authentication.ESTUser;
import com.tellaza.core.ContextProvider;
import com.tellaza.cryptography.Crypto;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.model.User;
import com.tellaza.service.UserService;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.time.LocalTime;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DialogPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class LoginController implements Initializable, DesignablePane {
    private static final Logger logger = LogManager.getLogger(LoginController.class);
    private static UserService userService;
    private Executor genericThreadExecutor;
    @FXML
    JFXTextField username;
    @FXML
    JFXPasswordField password;
    @FXML
    JFXCheckBox rememberMeCheck;

    public LoginController() {
        this.genericThreadExecutor = ExecutorProvider.createGenericThreadExecutor();
    }

    @FXML
    void enterPressed(KeyEvent event) {
        // Enter takes the same path as the login button, passing null since the handler never
        // reads its event.
        if (event.getCode().equals(KeyCode.ENTER)) {
            this.handleLoginButtonAction(null);
        }
    }

    @FXML
    private void changePassLabelClicked(MouseEvent mouseEvent) {
        // Replaces the whole scene root, as switchMainScreen does after login.
        BorderPane changePasswordPane = (BorderPane) GUIConfig.getScreen("ChangePassword");
        GUIConfig.getMainWindow().getScene().setRoot(changePasswordPane);
    }

    @FXML
    private void handleLoginButtonAction(ActionEvent event) {
        final String uname = username.getText();
        final String pword = password.getText();


        // check for dictionary
        if (!Fieldsvalidator.isUsernamePasswordValid(uname, pword)) {
            // A failed length check is logged with the entered name and ends the attempt before
            // any user lookup.
            logger.fatal("Dictionary check is failed for the user " + uname);
            Platform.runLater(() -> GUIWidget.showNotification("Login", "Dictionary check is failed", GUIWidget.SEVERITY.ERROR));
            return;
        }

        // getUser yields an Optional; authenticateUser continues on the executor thread, which is
        // why its UI work goes through Platform.runLater.
        CompletableFuture.supplyAsync(() -> userService.getUser(uname), this.genericThreadExecutor).thenAccept(userFound -> {
            if (userFound.isPresent()) {
                this.authenticateUser(userFound.get());
            } else {
                Platform.runLater(() -> GUIWidget.showNotification("Error", " The user does not exist", GUIWidget.SEVERITY.ERROR));
            }
        });

    }

    @FXML
    private void handleCancelButtonAction(ActionEvent event) {
        SidePanelController sidePanelController = (SidePanelController) GUIConfig.getController("Side");
        sidePanelController.shutDown();
    }

    private final CompletableFuture<Void> checkAddDefaultUser() {
        // Runs on the ForkJoinPool common pool, not the generic executor.
        return CompletableFuture.supplyAsync(() -> {
            new UserAccountOperations().addDefaultUsers();
            return null;
        });
    }

    private final CompletableFuture<Void> isUserRemembered() {
        return CompletableFuture.supplyAsync(() -> {
            // Takes the first stored user flagged as default and puts its stored password value
            // itself into the password field; with no such user the fields stay empty.
            userService.fetchAllUsers().stream().filter(User::getDefaultUser).findFirst().ifPresent(user -> Platform.runLater(() -> {
                username.setText(user.getUserName());
                password.setText(user.getUserPass());
                rememberMeCheck.selectedProperty().setValue(true);
            }));
            return null;
        });
    }

    private final CompletableFuture<Void> bindTextFields() {
        // Any focus change, gained or lost, selects all text, deferred until after the focus
        // event.
        username.focusedProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> username.selectAll()));
        password.focusedProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> password.selectAll()));
        return null;
    }

    private final CompletableFuture<Void> getUserService() {
        return CompletableFuture.runAsync(() -> LoginController.userService = new ContextProvider().getApplicationContext().getBean(UserService.class), this.genericThreadExecutor);
    }

    /**
     * With remember checked, every stored user's default flag is cleared and saved before this
     * user is flagged, so this user becomes the one pre-filled at next start; unchecked, only this
     * user's flag is cleared.
     */
    private void saveAsDefaultUser(User user, boolean rememberChecked) {
        if (rememberChecked) {
            ObservableList<User> updatedUserList = userService.fetchAllUsers();
            updatedUserList.stream().filter(User::getDefaultUser).forEach(u -> u.setDefaultUser(false));
            userService.saveAll(updatedUserList);
        }
        user.setDefaultUser(rememberChecked);
        userService.saveUser(user);
    }

    private void assignUserVisibilities(User user){
        // SUDO and EST share the ESTUser rights; any unknown role falls through to BasicUser.
        // Matching here is case-sensitive.
        switch (user.getUserRole()) {
            case "SUDO":
            case "EST":
                new UserAuthorizer().authorize(new ESTUser(), false);
                break;
            case "ADVANCED":
                new UserAuthorizer().authorize(new AdvancedUser(), false);
                break;
            case "BASIC":
            default:
                new UserAuthorizer().authorize(new BasicUser(), false);
                break;
        }
    }

    private void switchMainScreen(User user){
        Platform.runLater(() -> {
            BorderPane sidePanelRoot = (BorderPane) GUIConfig.getScreen("Side");
            // BASIC is compared ignoring case here, selecting the BasicSide screen instead of
            // Side.
            sidePanelRoot = user.getUserRole().equalsIgnoreCase("BASIC") ? (BorderPane) GUIConfig.getScreen("BasicSide") : sidePanelRoot;

            BorderPane centerRoot = (BorderPane) GUIConfig.getScreen("Process");
            BorderPane bottomRoot = (BorderPane) GUIConfig.getScreen("Connection");
            // The process pane goes in the centre and the connection pane at the bottom before the
            // side panel becomes the root.
            sidePanelRoot.setBottom(bottomRoot);
            sidePanelRoot.setCenter(centerRoot);

            Stage mainWindow = GUIConfig.getMainWindow();
            mainWindow.getScene().setRoot(sidePanelRoot);
        });
    }

    /**
     * For a non-default user the typed text is encrypted and must equal the stored value. For a
     * default user either the encrypted input or the raw field text may match, because
     * isUserRemembered fills the field with the stored value itself. Both success branches run the
     * same steps in the same order: session, remember flag, log, screen switch.
     */
    private void authenticateUser(User user){
        final String pword = password.getText();
        final String foundUserPass = user.getUserPass();

        final String encryptedPass = Crypto.encrypt(pword);
        if (!user.getDefaultUser()) {
            if (foundUserPass.equals(encryptedPass)) {
                this.applyUserSession(user);
                saveAsDefaultUser(user, rememberMeCheck.isSelected());
                logger.info("Logged in as " + user.getUserName() + " " + LocalTime.now());
                this.switchMainScreen(user);
            } else {
                logger.warn("Incorrect Password " + user.getUserName());
                Platform.runLater(() -> GUIWidget.showNotification("Error", " Incorrect Password", GUIWidget.SEVERITY.ERROR));
            }
        } else if (!foundUserPass.equals(pword) && !foundUserPass.equals(encryptedPass)) {
            logger.warn("Incorrect Password " + user.getUserName());
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Incorrect Password", GUIWidget.SEVERITY.ERROR));
        } else {
            this.applyUserSession(user);
            saveAsDefaultUser(user, rememberMeCheck.isSelected());
            logger.info("Logged in as " + user.getUserName() + " " + LocalTime.now());
            this.switchMainScreen(user);
        }

    }

    private void applyUserSession(User user) {
        // The DeviceController is registered under "Connection", the same key switchMainScreen
        // uses for the bottom pane.
        DeviceController deviceController = (DeviceController) GUIConfig.getController("Connection");
        Platform.runLater(() -> deviceController.loggedUserLabel.setText(user.getUserName()));

        UserAccountController userAccountController = (UserAccountController) GUIConfig.getController("UserManager");
        // The user manager grid is prepared for this user before role visibilities are applied.
        userAccountController.processUserGridOperations(user);

        this.assignUserVisibilities(user);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Listeners attach synchronously; the lookup chain that follows is started but not
        // awaited, so initialize returns before the fields are pre-filled.
        bindTextFields();
        // Each step waits for the one before, so the remembered user is looked up only after the
        // default users are in place.
        this.getUserService().thenCompose(done -> checkAddDefaultUser()).thenCompose(done -> isUserRemembered());
    }

    @Override
    public void addAlertStyling(Alert alert) {
        DialogPane dialogPane = alert.getDialogPane();
        // The stylesheet is resolved from the classpath root and added to the alert's own dialog
        // pane.
        dialogPane.getStylesheets().add(this.getClass().getResource("/css/mainTheme.css").toExternalForm());
    }
}
