/*
 * Starts the whole program once and drives its screens the way a user does. Helpers set text
 * fields and call key or click handlers on the JavaFX thread through Program.onFx. Changes that
 * happen later are polled with waitFor until the expected screen becomes the scene root. Before
 * each test the root goes back to the Login screen, so every test starts logged out. The tests
 * share the program's single database, so users saved by one test remain for the others.
 */
package com.tellaza.controller;

import static com.tellaza.Program.field;
import static com.tellaza.Program.onFx;
import static com.tellaza.Program.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellaza.Program;
import com.tellaza.core.ContextProvider;
import com.tellaza.cryptography.Crypto;
import com.tellaza.model.User;
import com.tellaza.service.UserService;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The screens that GUIConfig loads, driven through their controllers as a user drives them.
 */
class ScreensTest {

    private static UserService userService;

    @BeforeAll
    static void startProgram() throws Exception {
        Program.start();
        userService = new ContextProvider().getApplicationContext().getBean(UserService.class);
        // Every login below needs the default accounts, so no test starts until the sudo account
        // can be found.
        waitFor("the default users", () -> userService.getUser("sudo").isPresent());
    }

    @BeforeEach
    void showLogin() throws Exception {
        onFx(() -> {
            // An empty pane is set as root first to clear whatever screen the previous test left
            // there; only then is Login put back as the root.
            root().getScene().setRoot(new BorderPane());
            GUIConfig.getMainWindow().getScene().setRoot((Parent) GUIConfig.getScreen("Login"));
            return null;
        });
    }

    private static Parent root() {
        return GUIConfig.getMainWindow().getScene().getRoot();
    }

    private static void logIn(String name, String password) throws Exception {
        LoginController login = (LoginController) GUIConfig.getController("Login");
        onFx(() -> {
            login.username.setText(name);
            login.password.setText(password);
            // Calls the controller's enterPressed handler directly with a synthetic ENTER press
            // and no modifier keys, rather than typing into the scene.
            login.enterPressed(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            return null;
        });
    }

    private static void click(Node node) throws Exception {
        onFx(() -> {
            // A synthesized single primary-button click at 0,0 with no modifier keys and a null
            // pick result, fired at the node so its own click handlers run.
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    @Test
    void loaderLoadsEveryScreenWithItsControllerAndShowsLogin() {
        // Side and BasicSide are both expected to have a SidePanelController. Any name here that
        // getScreen cannot find makes the loop below throw on the null.
        Map<String, Class<?>> controllers = Map.ofEntries(
                Map.entry("Login", LoginController.class), Map.entry("ChangePassword", ChangePasswordController.class),
                Map.entry("UserManager", UserAccountController.class), Map.entry("Process", ProcessController.class),
                Map.entry("Method", MethodController.class), Map.entry("Side", SidePanelController.class),
                Map.entry("BasicSide", SidePanelController.class), Map.entry("Navigation", SettingsController.class),
                Map.entry("RawValues", RawSystemParamsController.class), Map.entry("Firmware", FirmwareValuesController.class),
                Map.entry("Connection", DeviceController.class));
        controllers.forEach((name, type) -> {
            assertInstanceOf(type, GUIConfig.getController(name), name);
            // JavaFX never returns a null style-class list for a node, so this line only fails
            // when getScreen returns no node for the name.
            assertTrue(GUIConfig.getScreen(name).getStyleClass() != null, name);
        });
        // This screen has no controller listed in the map above, so only the type of its root node
        // is checked.
        assertInstanceOf(javafx.scene.layout.VBox.class, GUIConfig.getScreen("CalibrationInstructions"));
        assertTrue(GUIConfig.getMainWindow().isShowing());
        assertSame(GUIConfig.getScreen("Login"), root());
    }

    @Test
    void sudoSeesTheSidePanelAndEachButtonShowsItsScreen() throws Exception {
        logIn("sudo", "sudoUser");
        // A login changes the root only some time after ENTER, so the test polls instead of
        // checking at once.
        waitFor("the side panel", () -> root() == GUIConfig.getScreen("Side"));
        BorderPane side = (BorderPane) root();
        assertSame(GUIConfig.getScreen("Process"), side.getCenter());
        assertSame(GUIConfig.getScreen("Connection"), side.getBottom());
        DeviceController device = (DeviceController) GUIConfig.getController("Connection");
        // The label on the Connection screen is filled in later as well, so it is polled too.
        waitFor("the logged user", () -> "sudo".equals(device.loggedUserLabel.getText()));

        Map<String, String> screens = Map.of("methodButton", "Method", "settingsButton", "Navigation",
                "userManagementButton", "UserManager", "processButton", "Process");
        for (Map.Entry<String, String> button : screens.entrySet()) {
            onFx(() -> {
                ((JFXButton) side.lookup("#" + button.getKey())).fire();
                return null;
            });
            // This is checked as soon as onFx returns, so each button must change the center pane
            // within its own action handler.
            assertSame(GUIConfig.getScreen(button.getValue()), side.getCenter(), button.getKey());
        }
        MethodController method = (MethodController) GUIConfig.getController("Method");
        SettingsController settings = (SettingsController) GUIConfig.getController("Navigation");
        // Sudo gets both of these boxes shown. The basic-user test below expects the opposite for
        // the method box.
        assertTrue(method.runMethodVBox.isVisible());
        assertTrue(settings.rawValuesVBox.isVisible());
    }

    @Test
    void basicUserGetsTheBasicSidePanelAndCannotEditMethods() throws Exception {
        logIn("user", "basicUser");
        waitFor("the basic side panel", () -> root() == GUIConfig.getScreen("BasicSide"));
        // A basic user's panel has neither button at all, so lookup finds nothing, rather than
        // finding a hidden or disabled button.
        assertNull(root().lookup("#settingsButton"));
        assertNull(root().lookup("#userManagementButton"));
        MethodController method = (MethodController) GUIConfig.getController("Method");
        assertFalse(method.runMethodVBox.isVisible());
        assertTrue(method.methodParamsVBox.isDisabled());
    }

    @Test
    void wrongPasswordKeepsTheLoginScreen() throws Exception {
        logIn("sudo", "notThePassword");
        // A refused login leaves no change to wait for, so a fixed sleep gives it time to act
        // before the test checks that Login is still the root.
        Thread.sleep(1500);
        assertSame(GUIConfig.getScreen("Login"), root());
    }

    @Test
    void logOutReturnsToTheLoginScreen() throws Exception {
        logIn("est", "estUser");
        waitFor("the side panel", () -> root() == GUIConfig.getScreen("Side"));
        // Reads the side panel's private context menu by field name.
        ContextMenu exitMenu = field(GUIConfig.getController("Side"), "exitContextMenu");
        onFx(() -> {
            // Its first item is the log-out action. The next check runs at once, so it must return
            // to Login without delay.
            exitMenu.getItems().get(0).fire();
            return null;
        });
        assertSame(GUIConfig.getScreen("Login"), root());
    }

    @Test
    void passwordIsChangedFromTheLoginScreen() throws Exception {
        // Takes the first node with the link style class on the Login screen to be the
        // change-password label.
        Node changePasswordLabel = GUIConfig.getScreen("Login").lookupAll(".link").iterator().next();
        click(changePasswordLabel);
        assertSame(GUIConfig.getScreen("ChangePassword"), root());

        ChangePasswordController changePassword = (ChangePasswordController) GUIConfig.getController("ChangePassword");
        onFx(() -> {
            ((JFXTextField) field(changePassword, "username")).setText("advanced");
            ((JFXPasswordField) field(changePassword, "password")).setText("advancedUser");
            ((JFXPasswordField) field(changePassword, "newPass")).setText("newSecret");
            ((JFXPasswordField) field(changePassword, "confirmNewPass")).setText("newSecret");
            // The save handler is called directly with a null event.
            changePassword.savePassButtonClicked(null);
            return null;
        });
        // The stored password is compared in its encrypted form, which requires Crypto.encrypt to
        // give the same output for the same input each time.
        waitFor("the new password", () -> Crypto.encrypt("newSecret").equals(userService.getUser("advanced").get().getUserPass()));

        // The root is still the ChangePassword screen, so Login is put back before the new
        // password is tried.
        showLogin();
        logIn("advanced", "newSecret");
        waitFor("the side panel", () -> root() == GUIConfig.getScreen("Side"));
    }

    @Test
    void userManagerListsLowerRanksAndSavesANewUser() throws Exception {
        // Creates an ADVANCED account through the service, not through the screen, so this test
        // can log in as that role.
        userService.saveUser(new User("chief", "chiefPass", false, "ADVANCED"));
        logIn("chief", "chiefPass");
        waitFor("the side panel", () -> root() == GUIConfig.getScreen("Side"));
        UserAccountController users = (UserAccountController) GUIConfig.getController("UserManager");
        TableView<User> grid = field(users, "userGrid");
        waitFor("the ranked users", () -> grid.getItems().stream().anyMatch(user -> user.getUserName().equals("chief")));
        // Only the roles ADVANCED and BASIC may appear among the listed users, so the EST and SUDO
        // accounts must not appear for an ADVANCED user.
        assertEquals("[ADVANCED, BASIC]", grid.getItems().stream().map(User::getUserRole).distinct().sorted()
                .collect(Collectors.toList()).toString());

        onFx(() -> {
            ((JFXTextField) field(users, "username")).setText("tech");
            ((JFXPasswordField) field(users, "password")).setText("techPass");
            ((JFXComboBox<String>) field(users, "roleCombo")).getSelectionModel().select("BASIC");
            users.saveButtonClicked(null);
            return null;
        });
        waitFor("the new user", () -> userService.getUser("tech").isPresent());
        assertEquals("BASIC", userService.getUser("tech").get().getUserRole());

        // The new BASIC account must be able to log in with the password given on the screen and
        // must get the basic panel.
        showLogin();
        logIn("tech", "techPass");
        waitFor("the basic side panel", () -> root() == GUIConfig.getScreen("BasicSide"));
    }
}
