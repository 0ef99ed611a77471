/*
 * Runs the user-accounts screen. A table lists the users whose role ranks at or below the
 * logged-in user's role, and the form mirrors the selected row for the add, save, update and
 * delete actions. Database work runs on a generic executor, and results reach the UI through
 * Platform.runLater. initialize blocks until the UserService bean is fetched and then builds the
 * grid. processUserGridOperations must set the logged-in user before any list loads, because the
 * rank filter reads that user's role. The selected and logged-in users are static fields shared by
 * all instances.
 */
package com.tellaza.controller;

import com.tellaza.core.ASException;
import com.tellaza.core.ContextProvider;
import com.tellaza.cryptography.Crypto;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.model.Role;
import com.tellaza.model.User;
import com.tellaza.model.UserManager;
import com.tellaza.service.UserService;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class UserAccountController implements Initializable, DesignableLogin, DesignablePane {

    private static final Logger logger = LogManager.getLogger(UserAccountController.class);

    private UserService userService;
    private Executor genericThreadExecutor = ExecutorProvider.createGenericThreadExecutor();
    private ObservableList<User> userList;
    /**
     * Set by the grid's selection listener and mouse handler, and changed in place by updateUser.
     */
    private static User currentSelectedUser;
    /**
     * Must be set before any list loads; listOfLowerRankUsers dereferences its role.
     */
    private static User currentLoggedInUser;

    @FXML
    private TableView<User> userGrid;
    @FXML
    private JFXComboBox<String> roleCombo;
    @FXML
    private JFXTextField username;
    @FXML
    private JFXPasswordField password;

    @FXML
    void addNewUserButtonClicked(final MouseEvent event) {

        // This only resets the form, with the role defaulting to BASIC; nothing is written until
        // Save is clicked.
        username.clear();
        password.clear();
        roleCombo.getSelectionModel().select("BASIC");
        username.requestFocus();
    }

    @FXML
    void saveButtonClicked(final MouseEvent event) {

        // Validation runs on the executor, and an ASException arrives in handle as throwable. On
        // success, create, save, reload and refresh run as one chain joined inside handle, so an
        // executor thread waits on it rather than the FX thread.
        CompletableFuture.runAsync(this::validateFields, genericThreadExecutor)
                .handle((result, throwable) -> {

                    if (throwable != null) {
                        Platform.runLater(() ->
                                GUIWidget.showNotification("Error", " Invalid Credentials ", GUIWidget.SEVERITY.ERROR));
                    } else {
                        // saveUser's return value is ignored, so the grid reloads even when the
                        // name already existed and nothing was saved.
                        CompletableFuture.supplyAsync(this::createUserFromFields, genericThreadExecutor)
                                .thenApply(this::saveUser)
                                .thenCompose(res -> getUserList(userService))
                                .thenAccept(this::inflateUserGrid).join();
                    }
                    return null;
                });
    }

    @FXML
    void deleteButtonClicked(final MouseEvent event) {

        Alert alert = GUIWidget.displayParamAlert("Delete", "Delete ", "Do you want to delete the user?", Alert.AlertType.CONFIRMATION, StageStyle.TRANSPARENT, Modality.APPLICATION_MODAL);
        addAlertStyling(alert);
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {

                    // deleteUser's early exits, for the last user or invalid credentials, return
                    // normally, so they also reach the reload branch; only the "does not exist"
                    // exception reaches the error branch.
                    CompletableFuture.runAsync(this::deleteUser, genericThreadExecutor)
                            .handle((result, throwable) -> {

                                if (throwable != null) {
                                    Platform.runLater(() -> GUIWidget.showNotification("Error", " The User Does Not Exists ", GUIWidget.SEVERITY.ERROR));
                                    logger.fatal(throwable.getMessage());
                                } else {
                                    // This reassigns the userList field and applies the same rank
                                    // filter as getUserList, but does not fall back to the basic
                                    // user when the list is empty.
                                    CompletableFuture.supplyAsync(() -> userList = userService.fetchAllUsers(), genericThreadExecutor)
                                            .thenApply(userList -> FXCollections.observableList(listOfLowerRankUsers(userList)))
                                            .thenApply(this::inflateUserGrid);
                                }
                                return null;
                            });

                });
    }

    @FXML
    void updateButtonClicked(final MouseEvent event) {

        CompletableFuture.runAsync(this::validateFields, genericThreadExecutor)
                .handle((result, throwable) -> {

                    if (throwable != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Invalid Credentials ", GUIWidget.SEVERITY.ERROR));
                    } else {
                        // runAsync is given no executor here, so the update runs on the common
                        // pool instead of genericThreadExecutor.
                        CompletableFuture.runAsync(this::updateUser)
                                .thenCompose(res -> getUserList(userService))
                                .thenAccept(this::inflateUserGrid).join();
                    }
                    return null;
                });
    }

    @Override
    public void initialize(final URL location, final ResourceBundle resources) {

        // join blocks the FX thread until the bean lookup finishes, so userService is set before
        // any button handler can run.
        getUserService().join();
        assignGrid();
    }

    @Override
    public void invalidCredentialsFocus() {

        // Callers include executor threads, so the colour changes are posted to the FX thread.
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
    public void addAlertStyling(final Alert alert) {

        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(this.getClass().getResource("/css/mainTheme.css").toExternalForm());
    }

    private void deleteUser() {

        // Checks run in this order: user count, then form credentials, then lookup by name. With a
        // single account in the database, deletion is refused even when the credentials are valid.
        long numberOfUserInDB = getNumberOfUsers();
        String userName = username.getText();
        String userPass = password.getText();

        if (numberOfUserInDB < 2) {
            displayErrorMsg("Cannot delete the last user account ");
            return;
        }

        if (!Fieldsvalidator.isUsernamePasswordValid(userName, userPass)) {
            displayErrorMsg("Invalid Credentials");
            invalidCredentialsFocus();
            return;
        }

        // The user to delete is found by the name typed in the form, not by the grid selection.
        final Optional<User> maybeUser = userService.getUser(userName);
        if (maybeUser.isPresent()) {
            userService.deleteUserById(maybeUser.get().getId());
            Platform.runLater(() ->
                    GUIWidget.showNotification("Delete", "The User " + userName + " is deleted ", GUIWidget.SEVERITY.ERROR));
            return;
        }
        // Reaches deleteButtonClicked's handle as a throwable and shows the "does not exist"
        // notification there.
        throw new ASException("The user does not exists");
    }

    private User createUserFromFields() {

        String userName = username.getText();
        String userPass = password.getText();
        final String userRole = roleCombo.getSelectionModel().getSelectedItem();
        boolean defaultUser = false;

        // New accounts are never default users; the User constructor stores the password encrypted.
        return new User(userName, userPass, defaultUser, userRole);
    }

    private void inflateComponents(final User selectedUser) {

        // A null selection, for example after clearSelection, leaves the fields unchanged.
        Optional.ofNullable(selectedUser).ifPresent(user -> {
            this.username.setText(user.getUserName());
            // The field receives the stored password value; updateUser compares against it to tell
            // whether the password was edited.
            this.password.setText(user.getUserPass());
            this.roleCombo.setValue(user.getUserRole());
        });
    }

    private long getNumberOfUsers() {
        return userService.fetchNumberOfUsers();
    }

    private void displayErrorMsg(final String errorMessage) {
        Platform.runLater(() ->
                GUIWidget.showNotification("Error", errorMessage, GUIWidget.SEVERITY.ERROR));
    }

    /**
     * Entry point for a logged-in user: it records the user, then loads and shows the filtered
     * list; a failure is only logged.
     */
    void processUserGridOperations(final User user) {

        currentLoggedInUser = user;
        getUserList(userService)
                .thenAccept(this::inflateUserGrid)
                .exceptionally(ex -> {
                    logger.fatal(ex.getMessage());
                    return null;
                });
    }

    private final CompletableFuture<UserService> getUserService() {

        // The field is assigned inside the supplier, so userService is set by the time the future
        // completes.
        return CompletableFuture.supplyAsync(() ->
                        userService = new ContextProvider().getApplicationContext().getBean(UserService.class)
                , genericThreadExecutor);
    }

    /**
     * Duplicates are detected by user name; an existing name gets an error notification and no
     * write.
     */
    private final CompletableFuture<Void> saveUser(User user) {

        final String userName = user.getUserName();
        final Optional<User> maybeExistingUser = userService.getUser(userName);

        if (maybeExistingUser.isPresent()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", "The User " + maybeExistingUser.get().getUserName() + " Already Exists ", GUIWidget.SEVERITY.ERROR));
        } else {
            userService.saveUser(user);
            Platform.runLater(() ->
                    GUIWidget.showNotification("Save", "The User " + user.getUserName() + " Saved ", GUIWidget.SEVERITY.SUCCESS));
        }
        return null;
    }

    /**
     * The colours are reset to blue first, so an earlier red state clears on the next attempt.
     * Invalid input throws ASException, which fails the runAsync future that calls this.
     */
    private final CompletableFuture<Void> validateFields() {
        validCredentialsFocus();
        if (!Fieldsvalidator.isUsernamePasswordValid(username.getText(), password.getText())) {
            Platform.runLater(() -> username.requestFocus());
            invalidCredentialsFocus();
            throw new ASException("Invalid Credentials");
        }
        return null;
    }

    /**
     * Requires a selected row, because currentSelectedUser is null until one is picked. Example:
     * if the password field still holds the stored value, the two strings match and it is saved
     * unchanged; if "abc" is typed in, it differs and is encrypted before the save.
     */
    private final CompletableFuture<Void> updateUser() {

        String userName = username.getText();
        String userPass = password.getText();
        final String userRole = roleCombo.getSelectionModel().getSelectedItem();

        currentSelectedUser.setUserName(userName);
        currentSelectedUser.setUserRole(userRole);

        // Only encrypt when the password field no longer holds the stored value
        if (!currentSelectedUser.getUserPass().equals(userPass))
            currentSelectedUser.setUserPass(Crypto.encrypt(userPass));

        userService.saveUser(currentSelectedUser);
        return null;
    }

    private final CompletableFuture<Void> inflateUserGrid(ObservableList<User> userList) {

        Platform.runLater(() -> {
            // The selection is cleared first, so selecting below fires the listener even when the
            // index is the same as before.
            if (!userGrid.getSelectionModel().isEmpty()) {
                userGrid.getSelectionModel().clearSelection();
            }
            // An empty list leaves the previous rows on screen.
            if (!userList.isEmpty()) {
                userGrid.setItems(userList);
                // Selecting the last row fires the selection listener, which fills the form with
                // that user.
                userGrid.getSelectionModel().select(userList.size() - 1);
            }
        });
        return null;
    }

    private final CompletableFuture<ObservableList<User>> getUserList(final UserService userService) {

        return CompletableFuture.supplyAsync(() -> {
            userList = userService.fetchAllUsers();
            // When the database has no users, one basic user from UserManager is shown in the
            // grid; it is not saved here.
            if (userList.isEmpty()) {
                userList = FXCollections.observableList(Arrays.asList(UserManager.basicUser()));
            }
            return userList = FXCollections.observableList(listOfLowerRankUsers(userList));
        }, genericThreadExecutor);
    }

    private final List<User> listOfLowerRankUsers(final List<User> userList) {

        // Role.valueOf throws for an unknown role name. Example: if the logged-in role has id 2,
        // users whose role ids are 1 or 2 are kept and those with 3 are dropped.
        List<User> filteredUserList = userList
                .stream()
                .filter(user -> Role.valueOf(user.getUserRole()).getUserRoleID() <= Role.valueOf(currentLoggedInUser.getUserRole()).getUserRoleID())
                .collect(Collectors.toList());

        // The combo is rebuilt from the roles of the visible users, each role once, in first-seen
        // order, so a role nobody holds is not offered.
        Platform.runLater(() -> {
            roleCombo.getItems().clear();
            filteredUserList.forEach(user -> {
                if (!roleCombo.getItems().contains(user.getUserRole()))
                    roleCombo.getItems().addAll(user.getUserRole());
            });
        });
        return Optional.of(filteredUserList).orElseThrow(() -> new ASException("The Ranked List Is Empty"));
    }

    private final CompletableFuture<Void> assignGrid() {

        userGrid.setEditable(false);
        int prefRowWidth = 100;

        TableColumn idCol = new TableColumn("Id");
        idCol.setCellValueFactory(new PropertyValueFactory("ID"));
        idCol.setVisible(false);

        TableColumn nameCol = new TableColumn("User Name");
        nameCol.setCellValueFactory(new PropertyValueFactory("userName"));

        TableColumn passwordCol = new TableColumn("Password");
        passwordCol.setCellValueFactory(new PropertyValueFactory("userPass"));
        nameCol.setPrefWidth(200);

        TableColumn userRoleCol = new TableColumn("Role");
        userRoleCol.setCellValueFactory(new PropertyValueFactory("userRole"));
        userRoleCol.setPrefWidth(200);

        // Only the name and role columns are shown.
        userGrid.getColumns().setAll(nameCol, userRoleCol);

        // The grid is wrapped in a 350-wide scroll pane with a 550-high viewport, and scroll bars
        // appear only when the content overflows.
        ScrollPane gridScrollBar = new ScrollPane(userGrid);
        gridScrollBar.setPrefWidth(350);
        gridScrollBar.setPrefViewportHeight(550);
        gridScrollBar.setPrefViewportHeight(550);
        gridScrollBar.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        gridScrollBar.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        // Keeps currentSelectedUser and the form in step with every selection change, including
        // the one inflateUserGrid makes.
        userGrid.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                validCredentialsFocus();
                currentSelectedUser = userGrid.getSelectionModel().getSelectedItem();
                inflateComponents(currentSelectedUser);
            }
        });

        // A press on the row that is already selected does not fire the listener, so this handler
        // reloads the form from that row and drops any unsaved edits.
        userGrid.setOnMousePressed(event -> {
            validCredentialsFocus();
            currentSelectedUser = userGrid.getSelectionModel().getSelectedItem();
            inflateComponents(currentSelectedUser);
        });
        return null;
    }
}
