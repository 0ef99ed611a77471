package com.tellaza.startUp;

import com.tellaza.controller.SidePanelController;
import com.tellaza.core.ASException;
import com.tellaza.core.BootStrap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configuration class for managing JavaFX files
 * This is where all main windows and their contents are configured for the application
 * prior to entering the Controller implementation
 */
public final class GUIConfig {

    // Logger for performing any logging activity from this class.
    private static final Logger logger = LogManager.getLogger(GUIConfig.class);

    /**
     * Sized to the twelve scenes below. HashMap rounds 12 up to 16 buckets with a resize threshold
     * of 16 × 0.75 = 12, so all twelve entries fit without rehashing. Adding a scene means raising
     * this.
     */
    private static final int NUMBEROFSCENES = 12;
    //Maps to be used here to bind a scene to a FXML resource
    private static final Map<String, String> sceneMap = new HashMap<>(NUMBEROFSCENES);


    //Various maps for holding controller objects and Screen(Windows)
    private static Map<String, Object> controllers = new HashMap<>(NUMBEROFSCENES);
    /**
     * These maps are static and shared by every GUIConfig instance, so a second loadWindow
     * overwrites entries under the same names.
     */
    private static Map<String, Node> screens = new HashMap<>(NUMBEROFSCENES);

    //Names for scenes and their FXML files
    //Login scene
    private static final String loginPaneFile = "/view/Login.fxml";
    /**
     * The short names are the keys used by getScreen and getController, for example "Login" in
     * loadWindow and "Side" in the close handler.
     */
    private static final String loginPane = "Login";
    //Change password Scene
    private static final String changePassPane = "ChangePassword";
    private static final String changePassPaneFile = "/view/ChangePassword.fxml";
    //User manager scene
    private static final String userManagerPane = "UserManager";
    private static final String userManagerPaneFile = "/view/UserManager.fxml";
    //Process control scene
    private static final String processPane = "Process";
    private static final String processPaneFile = "/view/Process.fxml";
    //Method control screen
    private static final String methodPane = "Method";
    private static final String methodPaneFile = "/view/Method.fxml";
    //Side panel control screen
    private static final String sidePane = "Side";
    private static final String sidePaneFile = "/view/SidePanelContent.fxml";
    //Basic Side panel content screen
    private static final String basicSidePane = "BasicSide";
    private static final String basicSidePaneFile = "/view/BasicSidePanelContent.fxml";
    //Side navigation scene
    private static final String navigationPane = "Navigation";
    private static final String navigationPaneFile = "/view/SystemSettings.fxml";
    //Raw system values scene
    private static final String rawValuesPane = "RawValues";
    private static final String rawValuesPaneFile = "/view/RawSystemParams.fxml";
    //Firmware Values scene
    private static final String firmwareValuesPane = "Firmware";
    private static final String firmwareValuesPaneFile = "/view/FirmwareValues.fxml";
    //Connection configuration scene
    private static final String connectionPane = "Connection";
    private static final String connectionPaneFile = "/view/Device.fxml";
    //Instructions screen
    private static final String calibrationInstructionsPane = "CalibrationInstructions";
    private static final String calibrationInstructionsPaneFile = "/view/CalibrationInstructions.fxml";

    //Name of the application
    private static final String APPTITLE = "AS 120";
    //Version of the application
    private static final String VERSION = "2.6.0.0";
    //Location of the icon within "resources"
    private static final String ICONLOC = "/images/EST Symbol 02-01.png";


    private static Integer Resolution = 0;

    //Application stage
    private static Stage mainWindow;


    public static Stage getMainWindow() {
        return mainWindow;
    }

    //    This method allows the configuration of the icons on the stage
    private static void setStageIcon(Stage startUpStage) {
        startUpStage.getIcons().add(new Image(BootStrap.class.
                getResourceAsStream(ICONLOC)));
    }

    //Method to bind the scenes to their FXML files
    private void mapScenes() {
        try {
            sceneMap.put(loginPane, loginPaneFile);
            sceneMap.put(changePassPane, changePassPaneFile);
            sceneMap.put(userManagerPane, userManagerPaneFile);
            sceneMap.put(processPane, processPaneFile);
            sceneMap.put(methodPane, methodPaneFile);
            sceneMap.put(basicSidePane, basicSidePaneFile);
            sceneMap.put(sidePane, sidePaneFile);
            sceneMap.put(rawValuesPane, rawValuesPaneFile);
            sceneMap.put(firmwareValuesPane, firmwareValuesPaneFile);
            sceneMap.put(connectionPane, connectionPaneFile);
            sceneMap.put(navigationPane, navigationPaneFile);
            sceneMap.put(calibrationInstructionsPane, calibrationInstructionsPaneFile);
        } catch (Exception ex) {
            logger.fatal("Error during scene mapping " + ex.getMessage());
        }
    }

    // Method to load the scenes onto the map and initialise their controllers
    private void loadScenes() {
        try {
            // HashMap iteration order is unspecified, so scenes load in no fixed order. No FXML
            // file may rely on another having loaded first.
            sceneMap.forEach((sceneName, sceneFile) -> {
                try {
                    FXMLLoader screenLoader = new FXMLLoader(getClass().getResource(sceneFile));
                    // Every FXML root must be a Pane. An IOException skips just that scene, which
                    // then has no screen or controller. Any other exception, such as a failed
                    // cast, ends the loop and leaves later scenes unloaded.
                    Pane root = screenLoader.load();
                    addScreen(sceneName, root);
                    Object sceneController = screenLoader.getController();
                    addController(sceneName, sceneController);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception ex) {
            logger.fatal("Error during scene loading " + ex.getMessage());
        }
    }

    /**
     * @param startUpStage the stage used as the main window, showing the login
     *                     border pane
     * @implNote Define various properties to the loaded stage
     * such a default closing setup and their listeners,
     * stage title and icon.
     */
    public void loadWindow(Stage startUpStage) {
        mainWindow = startUpStage;
        this.mapScenes();
        this.loadScenes();
        try {
            // The Login FXML root must be a BorderPane, or the cast fails and the window is never
            // shown.
            BorderPane root = (BorderPane) getScreen("Login");
            Scene scene = new Scene(root);
            startUpStage.setTitle(APPTITLE + "  v"
                    + VERSION);
            //Sets the icons
            setStageIcon(startUpStage);
            //Initializes the scene
            startUpStage.setScene(scene);
            //Initialises the style and the location of the stage
            startUpStage.initStyle(StageStyle.DECORATED);
            startUpStage.centerOnScreen();
            //Sets the stage to be maximized
            startUpStage.setMaximized(true);
            //Configures the window aspect ratio with the screen
            startUpStage.maximizedProperty().addListener((
                    (observable, oldValue, newValue) -> {
                        // Acts only when the window is restored from maximized; maximizing keeps
                        // the platform's own sizing.
                        if (!newValue) {
                            // Resize the restored window relative to the screen bounds
                            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
                            // For a 1920-pixel-wide visual area the restored width is 1920 / 1.1 ≈
                            // 1745.5 pixels; the height is scaled down the same way.
                            startUpStage.setWidth
                                    (primaryScreenBounds.getWidth() / 1.1);
                            startUpStage.setHeight(primaryScreenBounds.getHeight() / 1.1);
                            startUpStage.centerOnScreen();
                        }
                    }));
            // Setting close event to the stage
            startUpStage.setOnCloseRequest(event -> {
                        // Consuming the event keeps the window open, and closing is left to the
                        // Side controller's shutDown. The Side scene must have loaded, since a
                        // missing controller gives null here.
                        event.consume();
                        SidePanelController sidePanelController = (SidePanelController) GUIConfig.getController("Side");
                        sidePanelController.shutDown();
                    }
            );
            startUpStage.show();
        } catch (Exception e) {
            logger.fatal("Error during loading stage " + e.getMessage());
        }
    }

    //Loading controller for the scene
    private void addController(String controllerName, Object controller) {
        controllers.put(controllerName, controller);
    }

    /**
     * @param controllerName name of the controller
     * @return the controller
     */
    public static Object getController(String controllerName) {

        // Returns null for an unknown name and logs only at debug level, so callers must check
        // before casting and using it.
        return Optional.ofNullable(controllers.get(controllerName)).orElseGet(() -> {
            logger.debug("No Controller Found with the name " + controllerName);
            return null;
        });
    }

    //Loading scene onto the window
    private void addScreen(String name, Node screen) {
        screens.put(name, screen);
    }

    /**
     * @param sceneName scene ID
     * @return a computed scene from the map by a name
     */
    public static Node getScreen(String sceneName) {
        // Unlike getController, a missing screen throws ASException rather than returning null.
        return Optional.ofNullable(screens.get(sceneName))
                .orElseThrow(() -> new ASException("Node Not Found"));
    }
}
