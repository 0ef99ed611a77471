/*
 * Drives the change-password screen. initialize blocks until the UserService bean has been fetched
 * from the Spring context on a worker thread, then makes all four fields select their text on
 * focus changes. Saving validates the fields, looks the user up on genericThreadExecutor, compares
 * the encrypted old password with the stored one and, if both new entries match, stores the
 * encrypted new password and clears the form. Because the lookup and comparison run off the JavaFX
 * thread, every UI change is posted back with Platform.runLater.
 */
package com.tellaza.controller;

import com.tellaza.core.ContextProvider;
import com.tellaza.cryptography.Crypto;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.model.User;
import com.tellaza.service.UserService;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ChangePasswordController implements Initializable,DesignableLogin, DesignablePane {

    private static final Logger logger = LogManager.getLogger(ChangePasswordController.class);

    /**
     * Assigned asynchronously by getUserService. initialize joins that future, so the field is set
     * before any button handler can run.
     */
    private UserService userService;

    /**
     * Worker executor for the bean lookup and the user search, which keeps blocking work off the
     * JavaFX thread.
     */
    private Executor genericThreadExecutor = ExecutorProvider.createGenericThreadExecutor();

    @FXML
    private JFXTextField username;

    @FXML
    private JFXPasswordField newPass;

    @FXML
    private JFXPasswordField confirmNewPass;

    @FXML
    private JFXPasswordField password;


    /**
     * Checks the username against each of the three password fields; failure on any pair turns the
     * focus colour red, notifies the user and returns false, so no lookup starts. The notification
     * is posted one runLater step later than the focus request, so focus moves first.
     */
    private boolean areCredentialFieldsValid(){
          String uname = username.getText();
          String pass = password.getText();
          String newpass = newPass.getText();
          String confirmPass = confirmNewPass.getText();
        if(!Fieldsvalidator.isUsernamePasswordValid(uname,pass) ||
                !Fieldsvalidator.isUsernamePasswordValid(uname,newpass)||
                !Fieldsvalidator.isUsernamePasswordValid(uname,confirmPass)){
            invalidCredentialsFocus();
            Platform.runLater(
                   () -> {
                       Platform.runLater(() -> GUIWidget.showNotification("Error"," Invalid Credentials", GUIWidget.SEVERITY.ERROR));
                       username.requestFocus();
                   }
            );
            return false;
        }
        return true;
    }

    @FXML
    private void cancelChangePassButtonClicked(MouseEvent mouseEvent){
           BorderPane loginPane = (BorderPane) GUIConfig.getScreen("Login");
           GUIConfig.getMainWindow()
                    .getScene().setRoot(loginPane);
    }

    @FXML
    public void savePassButtonClicked(MouseEvent mouseEvent){
        if(areCredentialFieldsValid()){
            // Read here on the FX thread because the lambdas below run on a worker thread.
            String uname = username.getText();
            CompletableFuture
                        .supplyAsync(
                                () ->  userService.getUser(uname),
                                genericThreadExecutor
                        )
                        .thenAccept(
                                userFound -> {
                                    // Runs on the worker thread with an Optional from the user
                                    // service, and only an existing user goes on to the password
                                    // checks.
                                    if(userFound.isPresent())
                                        compareAndProcessPasswords(userFound.get());
                                  else
                                    Platform.runLater(() -> GUIWidget.showNotification("Error","The user "+uname+"does not exist ", GUIWidget.SEVERITY.ERROR));
                      }
                )
                        .exceptionally(ex -> {
                            logger.warn("Error during password change " + ex.getMessage());
                            Platform.runLater(() -> GUIWidget.showNotification("Error", " An Error Occurred ", GUIWidget.SEVERITY.ERROR));
                            return null;
                        });
        }
    }

      /**
       * Runs on the executor thread and reads the field text directly. The old password is checked
       * first, by string equality between Crypto.encrypt of the typed value and the stored value,
       * so a correct password only matches if encrypt gives the same output for the same input. A
       * null stored password throws at equals and ends up in exceptionally.
       */
      private void compareAndProcessPasswords(User user) {
          String pword = password.getText();

          String encryptedpword = Crypto.encrypt(pword);

          String foundUserPass = user.getUserPass();

          if (!foundUserPass.equals(encryptedpword)){
              logger.warn("Incorrect Password " + user.getUserName());
             Platform.runLater(() -> GUIWidget.showNotification("Error", " Incorrect Password", GUIWidget.SEVERITY.ERROR));
            }
          else {
              String newpword = newPass.getText();
              String confirmnewpword = confirmNewPass.getText();
              if (!newpword.equals(confirmnewpword)) {
                  logger.warn("Passwords Do Not Match " + user.getUserName());
                 Platform.runLater(() -> GUIWidget.showNotification("Error", " Passwords Do Not Match", GUIWidget.SEVERITY.ERROR));
              } else {
                  // The new password is encrypted the same way, so later comparisons against it
                  // succeed.
                  String encryptednewpword = Crypto.encrypt(newpword);
                  user.setUserPass(encryptednewpword);
                  // Saved before the success notice. If saveUser throws, the generic error appears
                  // and the fields keep their contents.
                  userService.saveUser(user);
                  logger.info("Password Updated " + user.getUserName());
                  Platform.runLater(() -> GUIWidget.showNotification("Password", "Password Updated", GUIWidget.SEVERITY.INFO));
                  // Clearing is posted to the FX thread, and focus returns to username for a fresh
                  // entry.
                  Platform.runLater(() -> {
                      username.clear();
                      password.clear();
                      newPass.clear();
                      confirmNewPass.clear();
                      username.requestFocus();
                  });
              }
          }
      }

    /**
     * join blocks the FX thread until the bean is fetched. If that lookup fails, the exception
     * escapes initialize wrapped in CompletionException, and the fields are never bound.
     */
    public void initialize(URL location, ResourceBundle resources){
             getUserService().join();
             bindTextFields();

    }

    /**
     * Each field selects its whole text whenever its focus changes, on both gain and loss because
     * newValue is not checked. The selection is deferred with runLater so it applies after focus
     * handling. The method returns null rather than a future, and initialize ignores the value.
     */
    private final CompletableFuture<Void> bindTextFields(){
             username.focusedProperty().addListener(
                    (observable, oldValue, newValue) ->
                            Platform.runLater(() -> username.selectAll())
            );

           password.focusedProperty().addListener(
                    (observable, oldValue, newValue) ->
                            Platform.runLater(() -> password.selectAll())
            );

        newPass.focusedProperty().addListener(
                (observable, oldValue, newValue) ->
                        Platform.runLater(() -> newPass.selectAll())
        );

        confirmNewPass.focusedProperty().addListener(
                (observable, oldValue, newValue) ->
                        Platform.runLater(() -> confirmNewPass.selectAll())
        );
        return null;
    }

    /**
     * Builds a new ContextProvider on each call; the future completes once userService has been
     * assigned.
     */
    private final CompletableFuture<Void> getUserService(){
        return CompletableFuture
                .runAsync(
                        () ->
                               userService = new ContextProvider().getApplicationContext().getBean(UserService.class),
                        genericThreadExecutor
                );
    }

    @Override
    public void invalidCredentialsFocus() {
        Platform.runLater(() -> {
            username.setFocusColor(Color.RED);
            password.setFocusColor(Color.RED);
        });
    }

    @Override
    public void validCredentialsFocus() {
        Platform.runLater(() -> {
            username.setFocusColor(Color.BLUE);
            password.setFocusColor(Color.BLUE);
        });
    }

    @Override
    public void addAlertStyling(Alert alert) {
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(getClass().getResource("/css/mainTheme.css").toExternalForm());

    }
}
