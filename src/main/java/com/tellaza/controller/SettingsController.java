/*
 * Drives a JavaFX settings and calibration screen for a device on a serial link. Holding an arrow
 * repeats step commands on a scheduler until the arrow is released. Home buttons and typed targets
 * move the axes, and captured label positions are written into the shared SystemParams object.
 * Device work is queued on commandExecutorPool, UI setup on genericThreadExecutor, and label
 * updates go through Platform.runLater. encode and decode map packet byte offsets to reflective
 * setters and getters, so params flow from device to database to screen and back. Syncing and
 * calibrating need initialize's service lookups and database loads to have finished first.
 */
package com.tellaza.controller;

import com.tellaza.calibration.CalibrateableLocations;
import com.tellaza.calibration.CalibratedAcessories;
import com.tellaza.calibration.CalibrationLimits;
import com.tellaza.calibration.PointCalibration;
import com.tellaza.calibration.Syringe100ML;
import com.tellaza.calibration.Syringe10ML;
import com.tellaza.calibration.Syringe25ML;
import com.tellaza.calibration.Syringe50ML;
import com.tellaza.calibration.Syringe5ML;
import com.tellaza.calibration.SyringeAcc;
import com.tellaza.calibration.Tray120;
import com.tellaza.calibration.Tray96;
import com.tellaza.calibration.TrayAcc;
import com.tellaza.calibration.WasteAccessory;
import com.tellaza.command.CommandExecutor;
import com.tellaza.command.Directions;
import com.tellaza.communication.ASSerialPort;
import com.tellaza.core.ASException;
import com.tellaza.core.ContextProvider;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.model.Accessories;
import com.tellaza.model.FirmwareValuesProvider;
import com.tellaza.model.SystemParams;
import com.tellaza.service.AccessoryService;
import com.tellaza.service.ParamService;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class SettingsController implements Initializable, DecodableSystemParam, DesignablePane {

    private static final Logger logger = LogManager.getLogger(SettingsController.class);
    /**
     * Maps plain names to images for swapImage, with keys such as "syringeImage" or
     * "targetOnImage" as passed from calibrateButtonClicked. The static initializer below fills it
     * once.
     */
    private final static HashMap<String, Image> calibrationImages = new HashMap<>();
    private final static Image v2InImage = new Image("/images/v2In.png");
    private final static Image v2OnImage = new Image("/images/v2On.png");
    private final static Image v10InImage = new Image("/images/v10In.png");
    private final static Image v10OnImage = new Image("/images/v10On.png");
    private final static Image targetInImage = new Image("/images/targetIn.png");
    private final static Image targetOnImage = new Image("/images/targetOn.png");
    private final static Image syringe100Image = new Image("/images/syringe100.png");
    private final static Image syringeMaxImage = new Image("/images/syringeMax.png");
    private final static Image syringeImage = new Image("/images/syringe.png");
    /**
     * Keeps only the low 8 bits before a value is narrowed to a byte. A step count of 200 becomes
     * 0xC8, which reads as -56 as a signed byte but is sent with the same bit pattern. A vial
     * number of 300 would become 44.
     */
    private static final int MASK = 0x0ff;
    private static final int STOPBIT = 0x20;
    private static final byte MAXNUMBEROFSTEPS = (byte) 0xff;
    /**
     * Pressed and released arrow images that the press and release handlers swap in. The plunger
     * arrows reuse the y images.
     */
    private static final Image yUpPressed = new Image("/images/yUpPressed.png");
    private static final Image yUpReleased = new Image("/images/yUp.png");
    private static final Image yDownPressed = new Image("/images/yDownPressed.png");
    private static final Image yDownReleased = new Image("/images/yDown.png");
    private static final Image xUpPressed = new Image("/images/xUpPressed.png");
    private static final Image xUpReleased = new Image("/images/xUp.png");
    private static final Image xDownPressed = new Image("/images/xDownPressed.png");
    private static final Image xDownReleased = new Image("/images/xDown.png");
    private static final Image zUpPressed = new Image("/images/zUpPressed.png");
    private static final Image zUpReleased = new Image("/images/zUp.png");
    private static final Image zDownPressed = new Image("/images/zDownPressed.png");
    private static final Image zDownReleased = new Image("/images/zDown.png");
    /**
     * Both groups are static, so every controller instance shares one tray selection and one
     * syringe selection. The radios join them in assignToggleAndArrowEvents, and
     * calibrateButtonClicked and the assign*Type methods read and set them.
     */
    private static final ToggleGroup trayToggleGroup = new ToggleGroup();
    private static final ToggleGroup syringesToggleGroup = new ToggleGroup();
    //  Executor used for the commands sent to the device; each task calls setActive on the command executor first
    private ExecutorService commandExecutorPool;
    //  Repeats the navigation commands while an arrow is held down
    private ScheduledExecutorService navigationExecutor;
    //  Executor for the GUI tasks of this controller
    private Executor genericThreadExecutor;
    /**
     * Shared device command executor and serial connector, both taken from their singletons in the
     * constructor. Port timeouts on connector are global state: each device call below raises them
     * while it runs, and resetPortTimeout restores the default.
     */
    private CommandExecutor commandExecutor;
    private ASSerialPort connector;
    private ParamService paramService;
    private AccessoryService accService;
    /**
     * Working copy of the system params. initialize loads it from the database, and a device read
     * or a factory preset can replace it. encode and the calibration setters change it in place,
     * and sendSystemParams pushes it back.
     */
    private SystemParams activeSystemParams;
    /**
     * Stored accessory record holding the syringe and tray type. fetchAccFromDB loads it and
     * sendSystemParams saves it.
     */
    private Accessories activeCalibration;
    //  Maps each param's byte offset in the packet to its system param value
    private Map<Integer, Integer> getterKeyValue = new HashMap<>(36);
    //  Maps each param's byte offset in the packet to its respective setter method
    private Map<Integer, Method> setterKeyValues = new HashMap<>(36);
    //  Current position labels
    @FXML
    private Label plungerPosLabel;
    @FXML
    private Label verticalPosLabel;
    @FXML
    private Label frontBackPosLabel;
    @FXML
    private Label rightLeftPosLabel;
    //  Calibration move axis N steps fields
    @FXML
    private JFXTextField plungerMoveText;
    @FXML
    private JFXTextField verticalMoveText;
    @FXML
    private JFXTextField fbMoveText;
    @FXML
    private JFXTextField rlMoveText;
    /**
     * Step count sent with each repeated jog command. inflateCombos fills it from Steps and
     * selects the fourth entry at start. The press handlers unbox its value, so it must hold one.
     */
    @FXML
    private JFXComboBox<Integer> stepCombo;
    //    axes combo boxes for calibration
    @FXML
    private JFXComboBox<String> axisCombo;
    /**
     * Percentages of the calibrated 100% plunger position; see bindPlungerPercentageCombo.
     */
    @FXML
    public JFXComboBox<Integer> plungerPercentageCombo;
    /**
     * Holds the WasteAccessory names followed by the vial numbers 1..n, filled by
     * assigntoLocationComboValues. bindLocationCombos moves to whichever entry is chosen.
     */
    @FXML
    public JFXComboBox<String> toLocationCombo;
    //    calibration points combo box
    @FXML
    public JFXComboBox<String> calibrationPointCombo;
    //    up and down arrows for calibration
    @FXML
    private ImageView yUp;
    @FXML
    private ImageView yDown;
    @FXML
    private ImageView xUp;
    @FXML
    private ImageView xDown;
    @FXML
    private ImageView zDown;
    @FXML
    private ImageView zUp;
    @FXML
    private ImageView plungerUp;
    @FXML
    private ImageView plungerDown;
    @FXML
    public BorderPane navigationRoot;
    /**
     * Its right side shows the calibration picture that swapImage replaces.
     */
    @FXML
    public BorderPane calibrationArea;
    @FXML
    VBox rawValuesVBox;
    /**
     * firmwareButtonClicked and rawValuesClicked add their tabs to this pane and tell them apart
     * by the ids "Firmware" and "RawValues".
     */
    @FXML
    TabPane componentsTab;

    // tray type radios
    @FXML
    private JFXRadioButton tray96Radio;
    @FXML
    private JFXRadioButton tray120Radio;

    //   Syringe types radios
    @FXML
    private JFXRadioButton syringe5ml;
    @FXML
    private JFXRadioButton syringe10ml;
    @FXML
    private JFXRadioButton syringe25ml;
    @FXML
    private JFXRadioButton syringe50ml;
    @FXML
    private JFXRadioButton syringe100ml;

    /**
     * Fetches the singletons and creates three executors. navigationExecutor is not final because
     * each release shuts it down and the next press replaces it with a fresh scheduler.
     */
    public SettingsController() {
        this.connector = ASSerialPort.getConnector();
        this.commandExecutor = CommandExecutor.getCommandExecutor();
        this.commandExecutorPool = ExecutorProvider.createDeviceCommunicatorThreadExecutor();
        this.navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
        this.genericThreadExecutor = ExecutorProvider.createGenericThreadExecutor();

    }

    static {
        // Runs once at class load, after the static image fields above have been created, so the
        // map receives real images.
        initImagesMap();
    }

    /**
     * Jogs with plungerUpDownPressed in the NEGATIVE direction for as long as the arrow is held.
     * The first stage marks the executor active on the command pool. The second recreates the
     * scheduler if a release shut it down, sets the timeouts and schedules the command every 1 ms.
     * join makes the FX thread wait until the repetition is scheduled, not until it ends.
     */
    @FXML
    void plungerDownPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        plungerDown.setImage(yDownPressed);
        // thenRun runs on the pool thread that finished setActive, or on the FX thread if
        // setActive had already finished when the stage was attached.
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            // A scheduler that has been shut down rejects new work, so a press after any release
            // needs a new scheduler.
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            // The 400/100 timeouts stay in effect for the whole jog; the release handler puts the
            // default back.
            connector.setPortTimeouts(400, 100);
            byte direction = Directions.getDirectionEnumMap(Directions.NEGATIVE);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.plungerUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Stops the repetition started by the press handler and restores the port timeout. The work is
     * queued on the command pool and awaited for at most 1000 ms. If it does not finish in time, a
     * TimeoutException leaves the handler and the positions are not refreshed. Once the connection
     * has dropped, only the repetition is stopped.
     */
    @FXML
    void plungerDownReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        // Even without a connection the scheduler is shut down, so a repetition started before the
        // link dropped does not keep running.
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        plungerDown.setImage(yDownReleased);
        CompletableFuture.runAsync(() -> {
            // Shutting the scheduler down is what ends the repetition; the next press builds a new
            // one.
            Optional.of(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool).get(1000, TimeUnit.MILLISECONDS);
        // Reads all four axes with short timeouts, so the labels show where the jog stopped.
        getCurrentPositions();
    }

    /**
     * Mirrors plungerDownPressedEvent but sends POSITIVE and shows the plunger-up pressed image.
     * The same 400/100 timeouts and 1 ms repetition apply.
     */
    @FXML
    void plungerUpPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        plungerUp.setImage(yUpPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.POSITIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.plungerUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Stops the plunger-up repetition the same way plungerDownReleasedEvent does. It waits up to
     * 1000 ms for the shutdown and timeout reset, then refreshes the positions.
     */
    @FXML
    void plungerUpReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        plungerUp.setImage(yUpReleased);
        CompletableFuture.runAsync(() -> {
            Optional.of(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool).get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * Jogs with xUpDownPressed in the POSITIVE direction while held. The x, y and z arrows follow
     * the plunger's press pattern; only the command and the direction differ.
     */
    @FXML
    void xDownPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        xDown.setImage(xDownPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.POSITIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.xUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Ends the x-down repetition. If the 1000 ms wait on the command pool expires, the
     * TimeoutException leaves this handler before getCurrentPositions runs.
     */
    @FXML
    void xDownReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        xDown.setImage(xDownReleased);
        CompletableFuture.runAsync(() -> {
            Optional.of(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool).get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * x-up sends NEGATIVE, the reverse of xDownPressedEvent.
     */
    @FXML
    void xUpPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        xUp.setImage(xUpPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.NEGATIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.xUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Same stop-and-refresh sequence for the x-up arrow.
     */
    @FXML
    void xUpReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        xUp.setImage(xUpReleased);
        CompletableFuture.runAsync(() -> {
            Optional.of(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool).get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * Jogs with yUpDownPressed. The up arrow sends NEGATIVE and the down arrow POSITIVE, the same
     * pairing as x.
     */
    @FXML
    void yUpPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        yUp.setImage(yUpPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.NEGATIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.yUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Stops the y-up jog, restores the default timeout on the command pool and then reads the
     * positions.
     */
    @FXML
    void yUpReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        yUp.setImage(yUpReleased);
        CompletableFuture.runAsync(() -> {
            Optional.of(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool)
                .get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * y-down sends POSITIVE with the same step byte and 1 ms period as y-up.
     */
    @FXML
    void yDownPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        yDown.setImage(yDownPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.POSITIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.yUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Ends the y-down jog and refreshes the four position labels once the shutdown task has
     * finished within 1000 ms.
     */
    @FXML
    void yDownReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        yDown.setImage(yDownReleased);
        CompletableFuture.runAsync(() -> {
            Optional.ofNullable(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool)
                .get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * Jogs with zUpDownPressed in the POSITIVE direction while the z-down arrow is held.
     */
    @FXML
    void zDownPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        zDown.setImage(zDownPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.POSITIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.zUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Stops the z-down repetition and then refreshes the positions.
     */
    @FXML
    void zDownReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        zDown.setImage(zDownReleased);
        CompletableFuture.runAsync(() -> {
            Optional.ofNullable(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool)
                .get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * z-up sends NEGATIVE, the reverse of zDownPressedEvent.
     */
    @FXML
    void zUpPressedEvent(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        zUp.setImage(zUpPressed);
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool).thenRun(() -> {
            if (navigationExecutor.isShutdown()) {
                navigationExecutor = ExecutorProvider.createScheduledThreadExecutor();
            }
            connector.setPortTimeouts(400, 100);
            byte numberOfSteps = (byte) (stepCombo.getValue() & MASK);
            byte direction = Directions.getDirectionEnumMap(Directions.NEGATIVE);
            try {
                navigationExecutor
                        .scheduleAtFixedRate(() -> {
                            if (!commandExecutor.zUpDownPressed(numberOfSteps, direction)) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                            }
                        }, 0, 1, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).join();
    }

    /**
     * Stops the z-up repetition and then refreshes the positions.
     */
    @FXML
    void zUpReleasedEvent(MouseEvent event) throws InterruptedException, ExecutionException, TimeoutException {
        if (!connector.isConnected()) {
            navigationExecutor.shutdown();
            return;
        }
        zUp.setImage(zUpReleased);
        CompletableFuture.runAsync(() -> {
            Optional.ofNullable(navigationExecutor)
                    .ifPresent(ExecutorService::shutdown);
            connector.resetPortTimeout();
        }, commandExecutorPool)
                .get(1000, TimeUnit.MILLISECONDS);
        getCurrentPositions();
    }

    /**
     * Homes the right-left axis with a 16000 ms timeout, after first calling
     * verticalHomeButtonClicked, which blocks until its own homing is done. handle restores the
     * default timeout on success and on failure and turns a failure into a notice. join therefore
     * returns normally, and the calling thread waits for the full homing.
     */
    @FXML
    void rightLeftHomeButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
//        home the vertical axis before the right-left axis
        verticalHomeButtonClicked(null);
        CompletableFuture
                .runAsync(commandExecutor::setActive, commandExecutorPool)
                .thenRun(() -> {
                    connector.setPortTimeouts(16000, 16000);
                    if (!commandExecutor.LRHome()) {
                        // A false reply becomes an exception so that handle takes the error
                        // branch.
                        throw new ASException("Error Occurred");
                    }
                })
                .handle((result, ex) -> {
                    connector.resetPortTimeout();
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    return null;
                }).join();
        // After homing, the four position reads are started with short timeouts. The allOf result
        // is not awaited here; the default timeout comes back once all four have finished.
        connector.setPortTimeouts(50, 20);
        CompletableFuture.allOf(this.getCurrentYAxisLocation(),
                this.getCurrentXAxisLocation(),
                this.getCurrentZAxisLocation(),
                this.getCurrentPlungerLocation()).thenRun(connector::resetPortTimeout);
    }

    /**
     * Homes the front-back axis with a 5000 ms timeout. Unlike right-left, it does not home
     * vertical first, but the "Front Back" entry in axisCombo moves vertical to 0 before calling
     * it.
     */
    @FXML
    void frontBackHomeButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture
                .runAsync(commandExecutor::setActive, commandExecutorPool)
                .thenRun(() -> {
                    connector.setPortTimeouts(5000, 5000);
                    if (!commandExecutor.FBHome()) {
                        throw new ASException("Error Occurred");
                    }
                })
                .handle((result, ex) -> {
                    connector.resetPortTimeout();
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Command ", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    return null;
                }).join();
        // Switches to the short 50/20 timeouts for the four position reads. resetPortTimeout runs
        // once all four have finished, and this method does not wait for them.
        connector.setPortTimeouts(50, 20);
        CompletableFuture.allOf(this.getCurrentYAxisLocation(),
                this.getCurrentXAxisLocation(),
                this.getCurrentZAxisLocation(),
                this.getCurrentPlungerLocation()).thenRun(connector::resetPortTimeout);
    }

    /**
     * Starts calibration for the point chosen in calibrationPointCombo and shows the matching
     * picture. The case labels must equal the CalibrateableLocations descriptions that
     * inflateCombos puts into the combo. Any other text shows a notice and throws ASException out
     * of this handler.
     */
    @FXML
    void calibrateButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Connection", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }

        String selectedCalibrationPoint = calibrationPointCombo.getSelectionModel().getSelectedItem();
        if (selectedCalibrationPoint != null) {
            switch (selectedCalibrationPoint) {
                case "SYRINGE":
                    // With no syringe chosen only a warning appears, yet the syringe picture is
                    // still swapped below. The tray case returns first instead.
                    if (syringesToggleGroup.getSelectedToggle() == null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Syringe", " Select a syringe type", GUIWidget.SEVERITY.WARN));
                    } else {
                        JFXRadioButton selectedSyringeType = getSelectedSyringe(syringesToggleGroup);
                        startSyringeCalibration(selectedSyringeType);
                    }
                    this.swapImage("syringeImage");
                    break;
                case "SAMPLE 1":
                    if (trayToggleGroup.getSelectedToggle() == null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Tray", " Select a tray type", GUIWidget.SEVERITY.WARN));
                        return;
                    }
                    JFXRadioButton selectedTrayType = (JFXRadioButton) trayToggleGroup.getSelectedToggle();
                    startTrayCalibration(selectedTrayType);
                    this.swapImage("v2OnImage");
                    break;
                case "INJECTION A":
                    // INJECTION A and B map to GCA and GCB, the same names used by
                    // parkAxisForPointsCalibration and assignCalibrationValues.
                    PointCalibration calibrateGCA = new PointCalibration();
                    calibrateGCA.calibratePoint(CalibrateableLocations.GCA);
                    this.swapImage("targetOnImage");
                    break;
                case "INJECTION B":
                    PointCalibration calibrateGCB = new PointCalibration();
                    calibrateGCB.calibratePoint(CalibrateableLocations.GCB);
                    this.swapImage("targetOnImage");
                    break;
                case "WASTE 1":
                    PointCalibration calibrateWaste1 = new PointCalibration();
                    calibrateWaste1.calibratePoint(CalibrateableLocations.WASTE1);
                    this.swapImage("v10OnImage");
                    break;
                case "RINSE 1":
                    PointCalibration calibrateRinse1 = new PointCalibration();
                    calibrateRinse1.calibratePoint(CalibrateableLocations.RINSE1);
                    this.swapImage("v10OnImage");
                    break;
                default:
                    Platform.runLater(() -> GUIWidget.showNotification("Calibration", " No Match Found", GUIWidget.SEVERITY.ERROR));
                    throw new ASException("Not invented yet");
            }
        } else {
            Platform.runLater(() -> GUIWidget.showNotification("Calibration", " Select the calibration point", GUIWidget.SEVERITY.WARN));
        }
    }

    /**
     * Homes the vertical axis with an 8500 ms timeout and blocks the calling thread until it is
     * done. rightLeftHomeButtonClicked calls it directly, and so does the axisCombo listener from
     * genericThreadExecutor, so the wait is not always on the FX thread.
     */
    @FXML
    void verticalHomeButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture
                .runAsync(commandExecutor::setActive, commandExecutorPool)
                .thenRun(() -> {
                    connector.setPortTimeouts(8500, 8500);
                    if (!commandExecutor.verticalHome()) {
                        throw new ASException("Error Occurred");
                    }
                })
                .handle((result, ex) -> {
                    connector.resetPortTimeout();
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    return null;
                }).join();
        connector.setPortTimeouts(50, 20);
        CompletableFuture.allOf(this.getCurrentYAxisLocation(),
                this.getCurrentXAxisLocation(),
                this.getCurrentZAxisLocation(),
                this.getCurrentPlungerLocation()).thenRun(connector::resetPortTimeout);
    }

    /**
     * Homes the plunger with a 4000 ms timeout, using the same block-then-refresh pattern as
     * verticalHomeButtonClicked.
     */
    @FXML
    public void plungerHomeButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture
                .runAsync(commandExecutor::setActive, commandExecutorPool)
                .thenRun(() -> {
                    connector.setPortTimeouts(4000, 4000);
                    if (!commandExecutor.plungerHome()) {
                        throw new ASException("Error Occurred");
                    }
                })
                .handle((result, ex) -> {
                    connector.resetPortTimeout();
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    return null;
                }).join();
        connector.setPortTimeouts(50, 20);
        CompletableFuture.allOf(this.getCurrentYAxisLocation(),
                this.getCurrentXAxisLocation(),
                this.getCurrentZAxisLocation(),
                this.getCurrentPlungerLocation()).thenRun(connector::resetPortTimeout);
    }

    /**
     * Homes all axes with a 30000 ms timeout. Unlike the single-axis buttons, this chain is not
     * joined, so the handler returns at once. Positions are read only after a successful homing,
     * and with the default timeout, since handle has just reset it.
     */
    @FXML
    public void allHomeButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        // supplyAsync is used because setActive returns a value, which thenApply passes through
        // unchanged.
        CompletableFuture.supplyAsync(commandExecutor::setActive, commandExecutorPool)
                .thenApply(result -> {
                    connector.setPortTimeouts(30000, 30000);
                    if (!commandExecutor.allHome()) {
                        throw new ASException("Error Occurred");
                    }
                    return result;
                })
                .handle((result, ex) -> {
                    connector.resetPortTimeout();
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    CompletableFuture.allOf(this.getCurrentYAxisLocation(),
                            this.getCurrentXAxisLocation(),
                            this.getCurrentZAxisLocation(),
                            this.getCurrentPlungerLocation());
                    return null;
                });
    }

    /**
     * Reads the vertical, right-left, front-back and plunger positions on the command pool with
     * 50/20 timeouts and restores the default once all four are done. It returns before the reads
     * finish. Each read already turns its own failure into a notice, so ex here is set only if one
     * of those handlers itself throws.
     */
    public void getCurrentPositions() {
        connector.setPortTimeouts(50, 20);
        try {
            CompletableFuture.allOf(this.getCurrentYAxisLocation(),
                    this.getCurrentXAxisLocation(),
                    this.getCurrentZAxisLocation(),
                    this.getCurrentPlungerLocation()
            ).handle((result, ex) -> {
                connector.resetPortTimeout();
                if (ex != null) {
                    logger.fatal("Error during fetching current positions" + ex.getCause());
                    Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR));
                    return null;
                }
                return null;
            });
        } catch (Exception e) {
            // Catches only errors raised while the chain is being built; failures of the reads
            // arrive in handle.
            logger.fatal(e.getMessage());
        }
    }

    /**
     * saveParameters blocks until the push has finished, so it runs on genericThreadExecutor
     * instead of the FX thread. The success notice follows a push that succeeded; a failed one
     * shows sendSystemParams' error notice instead.
     */
    @FXML
    public void saveParamsToDeviceClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        // If saveParameters throws, the success notice below is skipped, and the exception stays
        // in this future, which nothing waits on.
        CompletableFuture.runAsync(() -> {
            saveParameters();
            Platform.runLater(() -> GUIWidget.showNotification("Save", " New calibration values are saved", GUIWidget.SEVERITY.SUCCESS));
        }, genericThreadExecutor);
    }

    /**
     * Loads the firmware values into their screen and shows them in a "Firmware" tab. The work
     * runs on genericThreadExecutor, and tab changes are sent to the FX thread. Only one of the
     * Firmware and RawValues tabs is kept, since adding one removes the other. If the tab already
     * exists, select(2) picks the third tab by position, not the tab that was found.
     */
    @FXML
    void firmwareButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture.runAsync(() -> {
            FirmwareValuesController firmwareValuesController = (FirmwareValuesController) GUIConfig.getController("Firmware");
            firmwareValuesController.assignParamsToTextFields();
            // Tabs without an id are filtered out before the case-insensitive id match, so getId
            // is never dereferenced when it is null.
            Optional<Tab> maybeFirmwareTab = componentsTab.getTabs().stream().filter(firmwareTab -> firmwareTab.getId() != null).filter(firmwareTab -> firmwareTab.getId().equalsIgnoreCase("Firmware")).findAny();
//                  if firmware values tab already exist navigate to its location rather than create a new one
            if (maybeFirmwareTab.isPresent()) {
                Platform.runLater(() -> componentsTab.getSelectionModel().select(2));
            } else {
                VBox firmwareScene = (VBox) GUIConfig.getScreen("Firmware");
                Tab firmwareTab = new Tab("Firmware File Parameters", firmwareScene);
                firmwareTab.setId("Firmware");
                Platform.runLater(() -> {
                    componentsTab.getTabs().add(firmwareTab);
                    componentsTab.getSelectionModel().select(firmwareTab);
                });
                Optional<Tab> maybeRawValuesTab = componentsTab.getTabs().stream().filter(rawValuesTab -> rawValuesTab.getId() != null).filter(rawValuesTab -> rawValuesTab.getId().equalsIgnoreCase("RawValues")).findAny();
//                  if there is similar tabs within the same tab pane remove it to avoid duplication
                if (maybeRawValuesTab.isPresent()) {
                    // The removal is queued with runLater after the add above, and the FX thread
                    // runs them in that order.
                    Platform.runLater(() -> componentsTab.getTabs().remove(maybeRawValuesTab.get()));
                }
            }
        }, genericThreadExecutor);
    }

    /**
     * Mirrors firmwareButtonClicked for the "RawValues" tab. It fills the tab from
     * getActiveParams, shows or selects it, and removes the Firmware tab. If activeSystemParams is
     * still null, that null is handed to the raw values screen.
     */
    @FXML
    void rawValuesClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture.runAsync(() -> {
            RawSystemParamsController rawParamsController = (RawSystemParamsController) GUIConfig.getController("RawValues");
            rawParamsController.assignParamsToTextFields(this.getActiveParams());
            Optional<Tab> maybeRawValuesTab = componentsTab.getTabs().stream().filter(rawValuesTab -> rawValuesTab.getId() != null).filter(rawValuesTab -> rawValuesTab.getId().equalsIgnoreCase("RawValues")).findAny();
//                  if raw param tab already exist navigate to its location rather than create a new one
            if (maybeRawValuesTab.isPresent()) {
                Platform.runLater(() -> componentsTab.getSelectionModel().select(2));
            } else {
                VBox rawValuesScene = (VBox) GUIConfig.getScreen("RawValues");
                Tab rawValuesTab = new Tab("System Parameters", rawValuesScene);
                rawValuesTab.setId("RawValues");
                Platform.runLater(() -> {
                    componentsTab.getTabs().add(rawValuesTab);
                    componentsTab.getSelectionModel().select(rawValuesTab);
                });
                Optional<Tab> maybeFirmwareTab = componentsTab.getTabs().stream().filter(firmwareTab -> firmwareTab.getId() != null).filter(firmwareTab -> firmwareTab.getId().equalsIgnoreCase("Firmware")).findAny();
//                  if there is similar tabs within the same tab pane remove it to avoid duplication
                if (maybeFirmwareTab.isPresent()) {
                    Platform.runLater(() -> componentsTab.getTabs().remove(maybeFirmwareTab.get()));
                }
            }
        }, genericThreadExecutor);
    }

    /**
     * Asks for confirmation, then replaces activeSystemParams with a factory preset chosen by
     * firmware version and pushes it. A separate task resets the stored methods. Both start
     * together, and neither waits on the other.
     */
    @FXML
    void resetDefaultsButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        // showAndWait blocks the FX thread until the dialog closes. Only the OK button, relabelled
        // Yes, continues; closing the dialog or pressing No does nothing.
        this.confirmReset().showAndWait()
                .filter(choice -> choice == ButtonType.OK)
                .ifPresent(choice -> {
                    // Factory initialization and raw type update
                    CompletableFuture.runAsync(() -> commandExecutor.setActive(), commandExecutorPool)
                            .thenRun(() -> {
                                String firmwareVersion = commandExecutor.getFirmwareVersion();
                                Optional.ofNullable(firmwareVersion)
                                        .ifPresent(version -> {
                                            // The exact strings "5.01" and "5.02" select their
                                            // presets, compared case-insensitively, and any other
                                            // version falls back to the 445 preset. A null version
                                            // skips the whole block: activeSystemParams stays
                                            // unchanged, yet handle still shows the success
                                            // notice.
                                            if (version.equalsIgnoreCase("5.01")) {
                                                FirmwareValuesProvider provider501 = new FirmwareValuesProvider();
                                                activeSystemParams = provider501.create501Params();
                                            } else if (version.equalsIgnoreCase("5.02")) {
                                                FirmwareValuesProvider provider502 = new FirmwareValuesProvider();
                                                activeSystemParams = provider502.create502Params();
                                            } else {
                                                FirmwareValuesProvider provider445 = new FirmwareValuesProvider();
                                                activeSystemParams = provider445.create445Params();
                                            }
                                            RawSystemParamsController rawValuesController = (RawSystemParamsController) GUIConfig.getController("RawValues");
                                            rawValuesController.assignParamsToTextFields(activeSystemParams);
                                            // sendSystemParams is not awaited here. The success
                                            // notice can therefore appear before the push ends,
                                            // and a failed push shows only its own error notice.
                                            sendSystemParams();
                                        });
                            })
                            .handle((result, exception) -> {
                                if (exception != null) {
                                    logger.warn("Error during method fetching operation " + exception.getMessage());
                                    Platform.runLater(() -> GUIWidget.showNotification("Error", " An Error Occurred ", GUIWidget.SEVERITY.ERROR));
                                } else {
                                    Platform.runLater(() -> GUIWidget.showNotification("Factory Defaults", "Factory settings are applied ", GUIWidget.SEVERITY.SUCCESS));
                                }
                                return null;
                            });

                    // Starts on genericThreadExecutor whatever the outcome of the param chain
                    // above.
                    CompletableFuture.runAsync(() -> {
                        MethodController methodController = (MethodController) GUIConfig.getController("Method");
//                      reset all methods happens here
                        methodController.resetFactoryDefaults();
                    }, genericThreadExecutor);

                });
    }

    /**
     * Reads params from the device into activeSystemParams, stores them and shows them; see
     * getSystemParamsFromDevice. The handler returns before the read finishes.
     */
    @FXML
    void getParamsFromDeviceClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        this.getSystemParamsFromDevice();
    }

    /**
     * Runs directly on the FX thread, unlike the tab handlers, which move their work to
     * genericThreadExecutor.
     */
    @FXML
    void loadFirmValsButtonClicked(MouseEvent event) {
        if (!connector.isConnected()) {
            Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        FirmwareValuesController firmwareValuesController = (FirmwareValuesController) GUIConfig.getController("Firmware");
        firmwareValuesController.loadFirmwareFile();
    }


    /**
     * This method preloads the images in memory by adding it into a HashMap
     */
    private static void initImagesMap() {
        calibrationImages.put("v2InImage", v2InImage);
        calibrationImages.put("v2OnImage", v2OnImage);
        calibrationImages.put("v10InImage", v10InImage);
        calibrationImages.put("v10OnImage", v10OnImage);
        calibrationImages.put("targetInImage", targetInImage);
        calibrationImages.put("targetOnImage", targetOnImage);
        calibrationImages.put("syringe100Image", syringe100Image);
        calibrationImages.put("syringeMaxImage", syringeMaxImage);
        calibrationImages.put("syringeImage", syringeImage);
    }

    /**
     * This method binds the action of focus in and out to a selection of text within the field
     */
    private void bindAxisNStepTextFields() {
        // Each listener fires both when the field gains focus and when it loses it. selectAll is
        // queued with runLater, so it runs after the focus change has been handled and leaves the
        // whole number selected for retyping.
        plungerMoveText.focusedProperty().addListener((ops, old, newVal) -> Platform.runLater(() -> plungerMoveText.selectAll()));
        verticalMoveText.focusedProperty().addListener((ops, old, newVal) -> Platform.runLater(() -> verticalMoveText.selectAll()));
        fbMoveText.focusedProperty().addListener((ops, old, newVal) -> Platform.runLater(() -> fbMoveText.selectAll()));
        rlMoveText.focusedProperty().addListener((ops, old, newVal) -> Platform.runLater(() -> rlMoveText.selectAll()));
    }

    /**
     * Installs the Enter-key handlers on the four move fields; initialize runs this on
     * genericThreadExecutor.
     */
    private void setUpAxisTextMovements() {
        moveRLNSteps();
        moveFBNSteps();
        moveVerticalNSteps();
        movePlungerNSteps();
    }

    /**
     * This method uses the predefined movement vars to park the axis for sample 1/ containers movement during collection of sample 1 points
     */
    public void parkAxisForSample1Calibration(int stepNumber) {
        // Queues moves to the stored sample 1 position: right-left (56), front-back (53) and,
        // except on step 1, vertical (54). Three position reads follow. Nothing here waits,
        // because sendMoveAxisCommand only submits to commandExecutorPool, so the order in which
        // the commands reach the device depends on that pool.
        this.sendMoveAxisCommand(activeSystemParams.getPositionSample1RL(), (byte) 56);
        this.sendMoveAxisCommand(activeSystemParams.getPositionSample1FB(), (byte) 53);
        if (stepNumber != 1)
            this.sendMoveAxisCommand(activeSystemParams.getPositionSample1Vert(), (byte) 54);
        this.getCurrentXAxisLocation();
        this.getCurrentYAxisLocation();
        this.getCurrentZAxisLocation();
    }

    /**
     * Same for sample1 but for points calibration and move axes
     */
    public void parkAxisForPointsCalibration(CalibrateableLocations point, int stepNumber) {
        // GCA and GCB use the target A and B positions, and RINSE1 uses its own. Every other
        // point, WASTE1 included, falls to the waste 1 position. The axis codes and the step-1
        // rule match parkAxisForSample1Calibration.
        switch (point) {
            case GCA:
                this.sendMoveAxisCommand(activeSystemParams.getPositionTargetARL(), (byte) 56);
                this.sendMoveAxisCommand(activeSystemParams.getPositionTargetAFB(), (byte) 53);
                if (stepNumber != 1)
                    this.sendMoveAxisCommand(activeSystemParams.getPositionTargetAVert(), (byte) 54);
                break;
            case GCB:
                this.sendMoveAxisCommand(activeSystemParams.getPositionTargetBRL(), (byte) 56);
                this.sendMoveAxisCommand(activeSystemParams.getPositionTargetBFB(), (byte) 53);
                if (stepNumber != 1)
                    this.sendMoveAxisCommand(activeSystemParams.getPositionTargetBVert(), (byte) 54);
                break;
            case RINSE1:
                this.sendMoveAxisCommand(activeSystemParams.getPositionRinse1RL(), (byte) 56);
                this.sendMoveAxisCommand(activeSystemParams.getPositionRinse1FB(), (byte) 53);
                if (stepNumber != 1)
                    this.sendMoveAxisCommand(activeSystemParams.getPositionRinse1Vert(), (byte) 54);
                break;
            default:
                this.sendMoveAxisCommand(activeSystemParams.getPositionWaste1RL(), (byte) 56);
                this.sendMoveAxisCommand(activeSystemParams.getPositionWaste1FB(), (byte) 53);
                if (stepNumber != 1)
                    this.sendMoveAxisCommand(activeSystemParams.getPositionWaste1Vert(), (byte) 54);
        }
        // The plunger position is not read here because none of these moves involves the plunger.
        this.getCurrentXAxisLocation();
        this.getCurrentYAxisLocation();
        this.getCurrentZAxisLocation();
    }

    /**
     * This method takes the value entered for and axis and sends it schedules it for sending to send the move axis command
     * Axis codes: 53 front-back, 54 vertical, 55 plunger, 56 right-left.
     *
     * @param targetLocation The received vale to move to
     * @param axis           axis code to be sent
     */
    public void sendMoveAxisCommand(int targetLocation, byte axis) {
        // Raises the timeouts to 8000/50 for the move and converts the target to bytes with
        // ControllerHelper.intByteConverter. resetPortTimeout sits inside thenRun, so it runs only
        // when moveNSteps returns normally. Callers get nothing back to wait on, so a position
        // read they queue next is ordered only by the pool.
        CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool)
                .thenRun(() -> {
                    connector.setPortTimeouts(8000, 50);
                    commandExecutor.moveNSteps(ControllerHelper.intByteConverter(targetLocation), axis);
                    connector.resetPortTimeout();
                })
                .handle((result, ex) -> {
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", "Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR));
                        logger.fatal("Error during move to N steps " + ex.getMessage());
                        return null;
                    }
                    return null;
                });
    }

    /**
     * This method uses keypress event to send the move plunger command,
     * At first it checks  the upper limit then sends the command
     */
    private void movePlungerNSteps() {
        // Every key press starts work on genericThreadExecutor, but only Enter acts. Non-numeric
        // text makes parseInt throw inside that work, so nothing is sent and no notice appears.
        // The check is strictly greater-than: a value equal to PLUNGERUPPER is sent, a larger one
        // is refused and the text reselected. Only the upper limit is checked.
        plungerMoveText.setOnKeyPressed(keyEvent -> CompletableFuture.runAsync(() -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                int targetLocation = Integer.parseInt(plungerMoveText.getText());
                if (targetLocation > CalibrationLimits.PLUNGERUPPER.getLimit()) {
                    Platform.runLater(() -> {
                        plungerMoveText.selectAll();
                        GUIWidget.showNotification("Error", "Cannot Exceed The Upper Limit", GUIWidget.SEVERITY.ERROR);
                    });
                } else {
                    this.sendMoveAxisCommand(targetLocation, (byte) 55);
                    this.getCurrentPlungerLocation();
                }
            }
        }, genericThreadExecutor));
    }

    /**
     * Same as the above methods but for the other axes
     */
    private void moveVerticalNSteps() {
        // The vertical move uses code 54 and VERTICALUPPER, and refreshes only the vertical label
        // through getCurrentYAxisLocation.
        verticalMoveText.setOnKeyPressed(keyEvent -> CompletableFuture.runAsync(() -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                int targetLocation = Integer.parseInt(verticalMoveText.getText());
                if (targetLocation > CalibrationLimits.VERTICALUPPER.getLimit()) {
                    Platform.runLater(() -> {
                        verticalMoveText.selectAll();
                        GUIWidget.showNotification("Error", "Cannot Exceed The Upper Limit", GUIWidget.SEVERITY.ERROR);
                    });
                } else {
                    this.sendMoveAxisCommand(targetLocation, (byte) 54);
                    this.getCurrentYAxisLocation();
                }
            }
        }, genericThreadExecutor));
    }

    /**
     * Same as the above methods but moves the vertical axis to zero before moving to the target location
     */
    private void moveFBNSteps() {
        // Queues vertical to 0 and then front-back (code 53) to the target, and does not wait for
        // either. The front-back label is refreshed through getCurrentZAxisLocation, which reads
        // the FB position.
        fbMoveText.setOnKeyPressed(keyEvent -> CompletableFuture.runAsync(() -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                int targetLocation = Integer.parseInt(fbMoveText.getText());
                if (targetLocation > CalibrationLimits.FRONTBACKUPPER.getLimit()) {
                    Platform.runLater(() -> {
                        fbMoveText.selectAll();
                        GUIWidget.showNotification("Error", "Cannot Exceed The Upper Limit", GUIWidget.SEVERITY.ERROR);
                    });
                } else {
                    this.sendMoveAxisCommand(0, (byte) 54);
                    this.getCurrentYAxisLocation();
                    this.sendMoveAxisCommand(targetLocation, (byte) 53);
                    this.getCurrentZAxisLocation();
                }
            }
        }, genericThreadExecutor));
    }

    /**
     * Same as the above methods but moves the vertical axis to zero before moving to the target location
     */
    private void moveRLNSteps() {
        // Right-left uses code 56 and RIGHTLEFTUPPER. Its label is refreshed through
        // getCurrentXAxisLocation, which reads the LR position.
        rlMoveText.setOnKeyPressed(keyEvent -> CompletableFuture.runAsync(() -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                int targetLocation = Integer.parseInt(rlMoveText.getText());
                if (targetLocation > CalibrationLimits.RIGHTLEFTUPPER.getLimit()) {
                    Platform.runLater(() -> {
                        rlMoveText.selectAll();
                        GUIWidget.showNotification("Error", "Cannot Exceed The Upper Limit", GUIWidget.SEVERITY.ERROR);
                    });
                } else {
                    this.sendMoveAxisCommand(0, (byte) 54);
                    this.getCurrentYAxisLocation();
                    this.sendMoveAxisCommand(targetLocation, (byte) 56);
                    this.getCurrentXAxisLocation();
                }
            }
        }, genericThreadExecutor));
    }

    /**
     * join() keeps the order: method percentages are recalculated only after the params have been
     * pushed. A failed push makes join() throw, so the recalculation is skipped and the caller
     * sees the failure.
     */
    public void saveParameters() {
        this.sendSystemParams().join();
        // The recalculation runs on genericThreadExecutor and is not awaited; its failures are
        // only logged.
        CompletableFuture.runAsync(() -> {
            MethodController methodController = (MethodController) GUIConfig.getController("Method");
            methodController.reCalcMethodsPercentages();
        }, genericThreadExecutor).handle((result, throwable) -> {
            if (throwable != null) {
                logger.fatal("Error during save params. " + throwable.getMessage());
                return null;
            }
            return null;
        });
    }

    /**
     * This method swap the image from the preloaded map by the requested name of the image.
     *
     * @param imageName The image name received to be used for image location within the map
     */
    public void swapImage(String imageName) {
        // Refills the map if it is empty. An unknown name is ignored, and the current picture
        // stays.
        if (calibrationImages.isEmpty()) {
            initImagesMap();
        }

        Optional.ofNullable(calibrationImages.get(imageName))
                .ifPresent(foundImage -> {
                    // The right node of calibrationArea must be a VBox whose first child is an
                    // ImageView; anything else fails the casts.
                    VBox imageViewer = (VBox) calibrationArea.getRight();
                    ((ImageView) imageViewer.getChildren().get(0)).setImage(foundImage);
                });
    }

    /**
     * This method is invoked when a tray calibration is needed
     * //TODO should refactor to shorted implementation ..duplicated code
     */
    private void startTrayCalibration(JFXRadioButton selectedTrayType) {
        // Chosen by the radio's fx:id. tray120Radio and any other id both start a 120 tray
        // calibration. Each instance is passed to its own calibrate method.
        switch (selectedTrayType.getId()) {
            case "tray96Radio":
                TrayAcc calibrate96 = new Tray96();
                calibrate96.calibrate(calibrate96);
                break;
            case "tray120Radio":
            default:
                TrayAcc calibrate120 = new Tray120();
                calibrate120.calibrate(calibrate120);
                break;
        }
    }

    /**
     * This method is invoked in case of syringe calibration needed
     * //TODO should refactor to shorted implementation ..duplicated code within it
     */
    private void startSyringeCalibration(JFXRadioButton selectedSyringeType) {
        // Matched by the radio's fx:id. An unknown id falls back to the 10 ml syringe, the same as
        // syringe10ml.
        switch (selectedSyringeType.getId()) {
            case "syringe10ml":
                SyringeAcc calibrateSyringe10ml = new Syringe10ML();
                calibrateSyringe10ml.calibrate(calibrateSyringe10ml);
                break;
            case "syringe5ml":
                SyringeAcc calibrateSyringe5ml = new Syringe5ML();
                calibrateSyringe5ml.calibrate(calibrateSyringe5ml);
                break;
            case "syringe25ml":
                SyringeAcc calibrateSyringe25ml = new Syringe25ML();
                calibrateSyringe25ml.calibrate(calibrateSyringe25ml);
                break;
            case "syringe50ml":
                SyringeAcc calibrateSyringe50ml = new Syringe50ML();
                calibrateSyringe50ml.calibrate(calibrateSyringe50ml);
                break;
            case "syringe100ml":
                SyringeAcc calibrateSyringe100ml = new Syringe100ML();
                calibrateSyringe100ml.calibrate(calibrateSyringe100ml);
                break;
            default:
                SyringeAcc calibrateSyringe10ml1 = new Syringe10ML();
                calibrateSyringe10ml1.calibrate(calibrateSyringe10ml1);
                break;
        }
    }

    /**
     * This method assigns the toggle groups of the radios and consumes the click events of the arrows
     */
    private void assignToggleAndArrowEvents() {
        // Runs on genericThreadExecutor. Consuming the click event stops it from bubbling to
        // parent nodes. Jogging is driven by the separate press and release handlers, so a plain
        // click on an arrow triggers nothing beyond them.
        CompletableFuture.runAsync(() -> {
            tray96Radio.setToggleGroup(trayToggleGroup);
            tray120Radio.setToggleGroup(trayToggleGroup);
            syringe5ml.setToggleGroup(syringesToggleGroup);
            syringe10ml.setToggleGroup(syringesToggleGroup);
            syringe25ml.setToggleGroup(syringesToggleGroup);
            syringe50ml.setToggleGroup(syringesToggleGroup);
            syringe100ml.setToggleGroup(syringesToggleGroup);
            yDown.setOnMouseClicked(MouseEvent::consume);
            yUp.setOnMouseClicked(MouseEvent::consume);
            xUp.setOnMouseClicked(MouseEvent::consume);
            xDown.setOnMouseClicked(MouseEvent::consume);
            zUp.setOnMouseClicked(MouseEvent::consume);
            zDown.setOnMouseClicked(MouseEvent::consume);
            plungerUp.setOnMouseClicked(MouseEvent::consume);
            plungerDown.setOnMouseClicked(MouseEvent::consume);
        }, genericThreadExecutor);
    }

    /**
     * This methods fills the step, plunger percentage, axis and calibration point combo boxes
     * //TODO should refactor especially the values of the enums and their type.
     */
    private void inflateCombos() {
        // Each list keeps its enum's declaration order, which fixes the combo order and the
        // meaning of the indexes selected below.
        List<Integer> steps = Arrays.stream(Steps.values()).map(Steps::getStep).collect(Collectors.toList());
        List<Integer> plungerPercentages = Arrays.stream(Percentage.values()).map(Percentage::getPercentage).collect(Collectors.toList());
        List<String> axisPositions = Arrays.stream(Axis.values()).map(Axis::getAxisCode).collect(Collectors.toList());
        List<String> calibrationPoints = Arrays.stream(CalibrateableLocations.values()).map(CalibrateableLocations::getPointDescription).collect(Collectors.toList());
        stepCombo.getItems().addAll(steps);
        plungerPercentageCombo.getItems().addAll(plungerPercentages);
        axisCombo.getItems().addAll(axisPositions);
        calibrationPointCombo.getItems().addAll(calibrationPoints);
        // Index 3 makes the fourth Steps value the default jog step, and index 0 selects the first
        // calibration point. Items are added on the calling thread, while the selection is set on
        // the FX thread.
        Platform.runLater(() -> {
            stepCombo.getSelectionModel().select(3);
            calibrationPointCombo.getSelectionModel().select(0);
        });
    }

    /**
     * Rebuilds the list on the FX thread: all WasteAccessory descriptions come first, then the
     * vial numbers as text. For example, 96 vials add "1" to "96" after the waste entries. A count
     * of zero or below adds no vials. bindLocationCombos relies on vial entries being all digits
     * and waste entries not.
     */
    public void assigntoLocationComboValues(int numberOfVials) {
        Platform.runLater(() -> {
            toLocationCombo.getItems().clear();
            toLocationCombo.getItems().addAll(Arrays.stream(WasteAccessory.values()).map(WasteAccessory::getAccessoryDescription).collect(Collectors.toList()));
            IntStream.rangeClosed(1, numberOfVials)
                    .forEach(vialNumber -> toLocationCombo.getItems().add(String.valueOf(vialNumber)));
        });
    }


    /**
     * This method takes the current position (x,y,z)and assign it to the correct struct that will be used as a reference
     * of new movements
     */
    public void assignCalibrationValues(CalibrateableLocations calibrationPoint) {
        // Captures the current label positions into the params for the given point. The labels
        // must hold integers, as written by the position reads or "0"; otherwise valueOf throws
        // before the null check below. The new values stay in memory and reach the database and
        // device only through sendSystemParams.
        int rightLeftPos = Integer.valueOf(rightLeftPosLabel.textProperty().getValue());
        int frontBackPosition = Integer.valueOf(frontBackPosLabel.textProperty().getValue());
        int verticalPos = Integer.valueOf(verticalPosLabel.textProperty().getValue());
        if (activeSystemParams == null) {
            throw new ASException("No Active Param is Found");
        }
        switch (calibrationPoint) {
            case GCA:
                activeSystemParams.setPositionTargetAVert(verticalPos);
                activeSystemParams.setPositionTargetARL(rightLeftPos);
                activeSystemParams.setPositionTargetAFB(frontBackPosition);
                break;
            case GCB:
                activeSystemParams.setPositionTargetBVert(verticalPos);
                activeSystemParams.setPositionTargetBRL(rightLeftPos);
                activeSystemParams.setPositionTargetBFB(frontBackPosition);
                break;
            case WASTE1:
                activeSystemParams.setPositionWaste1Vert(verticalPos);
                activeSystemParams.setPositionWaste1RL(rightLeftPos);
                activeSystemParams.setPositionWaste1FB(frontBackPosition);
                // WASTE1 also sets the second waste position with the same vertical and right-left
                // values and the front-back value reduced by WASTEVIALDISTANCE, e.g. 4000 minus
                // that distance. RINSE1 sets its second position the same way.
                activeSystemParams.setPositionWaste2Vert(verticalPos);
                activeSystemParams.setPositionWaste2RL(rightLeftPos);
                activeSystemParams.setPositionWaste2FB(frontBackPosition - CalibrationLimits.WASTEVIALDISTANCE.getLimit());
                break;
            case RINSE1:
                activeSystemParams.setPositionRinse1Vert(verticalPos);
                activeSystemParams.setPositionRinse1RL(rightLeftPos);
                activeSystemParams.setPositionRinse1FB(frontBackPosition);
                activeSystemParams.setPositionRinse2Vert(verticalPos);
                activeSystemParams.setPositionRinse2RL(rightLeftPos);
                activeSystemParams.setPositionRinse2FB(frontBackPosition - CalibrationLimits.WASTEVIALDISTANCE.getLimit());
                break;
            case SAMPLE1:
                activeSystemParams.setPositionSample1Vert(verticalPos);
                activeSystemParams.setPositionSample1RL(rightLeftPos);
                activeSystemParams.setPositionSample1FB(frontBackPosition);
                break;
            // Only GCA, GCB, WASTE1, RINSE1 and SAMPLE1 are handled; any other location throws.
            default:
                throw new ASException("Option is not implemented ");
        }
        // Also publishes the updated params to CalibratedAcessories.
        CalibratedAcessories.setSystemParams(activeSystemParams);
    }

    /**
     * Stores the current plunger label as the 100% plunger step count that
     * bindPlungerPercentageCombo scales from.
     */
    public void assignPlunger100CalibrationValue() {
        if (activeSystemParams == null) {
            throw new ASException("No Active Param is Found");
        }
        int plunger100 = Integer.valueOf(plungerPosLabel.getText());
        activeSystemParams.setSteps100PctTrPlunger(plunger100);
    }

    /**
     * Stores the current plunger label as the maximum plunger step count. Like the 100% value, it
     * is saved only when params are sent.
     */
    public void assignPlungerMaxCalibrationValue() {
        if (activeSystemParams == null) {
            throw new ASException("No Active Param is Found");
        }
        int plungerMax = Integer.valueOf(plungerPosLabel.getText());
        activeSystemParams.setStepsMaxTrPlunger(plungerMax);
    }

    /**
     * Resets the value of the axes label to 0
     */
    private void resetPositionFields() {
        plungerPosLabel.setText("0");
        verticalPosLabel.setText("0");
        frontBackPosLabel.setText("0");
        rightLeftPosLabel.setText("0");
    }

    /**
     * This method moves the plunger to the selected percentage of its 100% position
     */
    private void bindPlungerPercentageCombo() {
        // Clearing the selection each time the list opens lets a repeat pick of the same
        // percentage fire the listener. The clear itself fires it with null, hence the null check.
        plungerPercentageCombo.addEventHandler(ComboBox.ON_SHOWN, event -> plungerPercentageCombo.getSelectionModel().clearSelection());
        plungerPercentageCombo.getSelectionModel().selectedItemProperty().addListener((ops, old, newVal) -> {
            if (newVal != null) {
                if (!connector.isConnected()) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
                    return;
                }
                int selectedPercentage = plungerPercentageCombo.getSelectionModel().getSelectedItem();
                // Uses integer division. With a 100% position of 3000 steps, 50% gives 1500, and
                // 33% gives 990 (3000 × 33 = 99000, then / 100). Targets above PLUNGERUPPER are
                // refused. initialize binds this listener after the params load.
                int targetLocation = (activeSystemParams.getSteps100PctTrPlunger() * selectedPercentage) / 100;
                if (targetLocation > CalibrationLimits.PLUNGERUPPER.getLimit()) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Cannot Exceed Upper Limit ", GUIWidget.SEVERITY.ERROR));
                    return;
                }
                this.sendMoveAxisCommand(targetLocation, (byte) 55);
                this.getCurrentPlungerLocation();
            }
        });
    }

    /**
     * Tray type 96 selects Tray96, and 120 or any other value selects Tray120. The chosen tray is
     * published to CalibratedAcessories, its radio is selected, and the location combo is refilled
     * with its vial count.
     */
    private void assignTrayType(Accessories calibratedAccessories) {
        int trayType = calibratedAccessories.getTrayType();
        switch (trayType) {
            case 96:
                TrayAcc trayAcc96 = new Tray96();
                CalibratedAcessories.setTray(trayAcc96);
                tray96Radio.setSelected(true);
                this.assigntoLocationComboValues(trayAcc96.getNumberOfVials());
                break;
            case 120:
            default:
                TrayAcc trayAcc120 = new Tray120();
                CalibratedAcessories.setTray(trayAcc120);
                tray120Radio.setSelected(true);
                this.assigntoLocationComboValues(trayAcc120.getNumberOfVials());
                break;
        }
    }

    /**
     * Syringe types 5, 25, 50 and 100 map to their syringe classes; 10 and any other value give
     * the 10 ml syringe.
     */
    private void assignSyringeType(Accessories accessories) {
        int syringeType = accessories.getSyringeType();
        switch (syringeType) {
            case 5:
                CalibratedAcessories.setSyring(new Syringe5ML());
                syringe5ml.setSelected(true);
                break;
            case 25:
                CalibratedAcessories.setSyring(new Syringe25ML());
                syringe25ml.setSelected(true);
                break;
            case 50:
                CalibratedAcessories.setSyring(new Syringe50ML());
                syringe50ml.setSelected(true);
                break;
            case 100:
                CalibratedAcessories.setSyring(new Syringe100ML());
                syringe100ml.setSelected(true);
                break;
            default:
                CalibratedAcessories.setSyring(new Syringe10ML());
                syringe10ml.setSelected(true);
                break;
        }
    }

    /**
     * This method separates the text and numerical values of the tray location combo and move to either waste/rinse position
     * or to a target vial number in within the method tray.
     */
    private void bindLocationCombos() {
        // The ON_SHOWN handlers clear each selection when its list opens, so picking the same
        // entry again still fires the listeners, which therefore ignore null.
        calibrationPointCombo.addEventHandler(ComboBox.ON_SHOWN, event -> calibrationPointCombo.getSelectionModel().clearSelection());
        axisCombo.addEventHandler(ComboBox.ON_SHOWN, event -> axisCombo.getSelectionModel().clearSelection());
        // Choosing an axis homes it on genericThreadExecutor, where the home methods' join blocks
        // that worker rather than the FX thread. "All" and any unmatched text home every axis.
        // "Front Back" first queues vertical to 0 and then homes front-back.
        axisCombo.getSelectionModel().selectedItemProperty().addListener((observer, oldValue, newValue) -> {
            CompletableFuture.runAsync(() -> {
                if (newValue != null) {
                    switch (newValue) {
                        case "Front Back":
                            this.sendMoveAxisCommand(0, (byte) 54);
                            this.getCurrentYAxisLocation();
                            this.frontBackHomeButtonClicked(null);
                            break;
                        case "Right Left":
                            this.rightLeftHomeButtonClicked(null);
                            break;
                        case "Vertical":
                            this.verticalHomeButtonClicked(null);
                            break;
                        case "Plunger":
                            this.plungerHomeButtonClicked(null);
                            break;
                        case "All":
                        default:
                            this.allHomeButtonClicked(null);
                            break;
                    }
                }
            }, genericThreadExecutor);
        });
        toLocationCombo.addEventHandler(ComboBox.ON_SHOWN, event -> toLocationCombo.getSelectionModel().clearSelection());
        toLocationCombo.getSelectionModel().selectedItemProperty().addListener((observer, oldValue, newValue) -> {
            if (newValue != null) {
                if (!connector.isConnected()) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
                    return;
                }
                // Moves to the chosen location with 7000/100 timeouts; handle resets them on
                // success and on failure.
                CompletableFuture.runAsync(commandExecutor::setActive, commandExecutorPool)
                        .thenRun(() -> {
                            connector.setPortTimeouts(7000, 100);
                            // All-digit text is a vial number masked to a byte, e.g. "12" sends
                            // 12. Other text is matched case-insensitively against the
                            // WasteAccessory descriptions; no match sends nothing and raises no
                            // error. A false reply throws, so handle shows the notice.
                            boolean targetPoint = newValue.chars().allMatch(Character::isDigit);
                            if (targetPoint) {
                                if (!commandExecutor.moveToLocation((byte) ((Integer.valueOf(newValue)) & MASK))) {
                                    throw new ASException("Unsuccessful Operation ");
                                }
                            } else {
                                Arrays.stream(WasteAccessory.values())
                                        .filter(value -> value.getAccessoryDescription().equalsIgnoreCase(newValue))
                                        .findAny()
                                        .ifPresent(wasteAccLocation -> {
                                            if (!commandExecutor.moveToLocation(wasteAccLocation.getAccessoryCode())) {
                                                throw new ASException("Unsuccessful Operation ");
                                            }
                                        });
                            }
                            // These four reads are queued from inside the move and are not
                            // awaited.
                            this.getCurrentXAxisLocation();
                            this.getCurrentYAxisLocation();
                            this.getCurrentZAxisLocation();
                            this.getCurrentPlungerLocation();
                        })
                        .handle((result, ex) -> {
                            connector.resetPortTimeout();
                            if (ex != null) {
                                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR));
                                return null;
                            }
                            return null;
                        });
            }
        });
    }

    /**
     * Part of the reset factory defaults method showing an alert dialog requesting confirmation of the reset operation
     */
    private Alert confirmReset() {
        // Builds an application-modal, transparent confirmation dialog.
        Alert resetConfirmation = GUIWidget.displayParamAlert("Factory Defaults",
                "Factory Defaults",
                "Do you want to restore the factory defaults?",
                Alert.AlertType.CONFIRMATION,
                StageStyle.TRANSPARENT,
                Modality.APPLICATION_MODAL);
        // Styling is added first. The OK and CANCEL buttons are then only relabelled Yes and No,
        // so Yes still returns ButtonType.OK, which is what resetDefaultsButtonClicked filters on.
        addAlertStyling(resetConfirmation);
        ((Button) resetConfirmation.getDialogPane().lookupButton(ButtonType.OK)).setText("Yes");
        ((Button) resetConfirmation.getDialogPane().lookupButton(ButtonType.CANCEL)).setText("No");
        return resetConfirmation;
    }

    /**
     * Returns null when no syringe is selected; calibrateButtonClicked checks for that before
     * calling.
     */
    private JFXRadioButton getSelectedSyringe(ToggleGroup syringesToggleGroup) {
        return (JFXRadioButton) syringesToggleGroup.getSelectedToggle();
    }

    /**
     * @return The current active params within the controller.
     */
    SystemParams getActiveParams() {
        return this.activeSystemParams;
    }

    /**
     * Replaces the object that encode, decode, the calibration setters and sendSystemParams all
     * work on. It does not update the copy published to CalibratedAcessories.
     */
    void setActiveParams(SystemParams systemParams) {
        this.activeSystemParams = systemParams;
    }

    /**
     * @return The current accessories in use (Tray type  /Syringe type )
     */
    private Accessories getActiveAccessories() {
        return this.activeCalibration;
    }

    /**
     * Implementation of the Initializable interface method which initialize the controller by calling a series of methods concurrently.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Text-field setup, toggle and arrow setup, and combo filling each run on
        // genericThreadExecutor without waiting for one another. Two database chains run alongside
        // them: accessories then assignAccessories, and system params then the combo bindings.
        // exceptionally turns a failure into null, which the next stage receives. The method
        // returns at once, and the lookups finish later.
        CompletableFuture.runAsync(() -> {
            setUpAxisTextMovements();
            bindAxisNStepTextFields();
        }, genericThreadExecutor);
        assignToggleAndArrowEvents();
        this.getAccService()
                .thenCompose(this::fetchAccFromDB)
                .exceptionally(exception -> {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", " Error During Database Sync ", GUIWidget.SEVERITY.ERROR));
                    logger.warn(exception.getMessage());
                    return null;
                })
                .thenCompose(this::assignAccessories);
        this.getParamService()
                .thenCompose(this::fetchSysParamsFromDB)
                .exceptionally(exception -> {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", " Error During Database Sync ", GUIWidget.SEVERITY.ERROR));
                    logger.warn(exception.getMessage());
                    return null;
                })
                .thenCompose(this::initPlungerLocationCombos);
        this.assignCombos();
    }

    /**
     * Implementation of the DecodabelParam interfcae method which uses reflection for ease of calling the setterValues method with its respective
     * value read from its respective packet location.
     */
    @Override
    public SystemParams encode(byte[] packet) {
        // Fills activeSystemParams in place from a device packet. Each setter is keyed by an
        // offset, and its value is built from the bytes three and two places before it: key 10
        // reads packet[7] and packet[8]. A setter that fails to invoke is printed and skipped
        // while the rest still run. The packet must reach offset key - 2 for every key, or
        // indexing throws.
        if (activeSystemParams == null) {
            throw new ASException("No Active Param is Found");
        }
        // The setter map is fetched from the params on every call and replaces the field.
        this.setterKeyValues = activeSystemParams.readValueSetters();
        setterKeyValues.keySet()
                .stream()
                .forEach(key -> {
                    try {
                        setterKeyValues.get(key)
                                .invoke(activeSystemParams, ControllerHelper
                                        .castAndComposeBytes(
                                                packet[key - 3],
                                                packet[key - 2]
                                        ));
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                });
        return activeSystemParams;
    }

    /**
     * Implementation of the same interface but for constructing the setter packet and send it back after reading the value from
     * each param and set the value on its byte position
     */
    @Override
    public byte[] decode(byte[] packet) {
        // Works in reverse of encode: each getter's value is written as two bytes into the same
        // two positions of the given packet, changing it in place. Key 10 writes bytes[0] to
        // packet[7] and bytes[1] to packet[8]. Offsets with no getter keep the bytes already
        // there.
        if (activeSystemParams == null) {
            throw new ASException("No Active Param is Found");
        }
        this.getterKeyValue = activeSystemParams.readValueGetters();
        getterKeyValue.keySet()
                .stream()
                .forEach(key -> {
                    byte[] bytes = ControllerHelper.intByteConverter(getterKeyValue.get(key));
                    packet[key - 3] = bytes[0];
                    packet[key - 2] = bytes[1];
                });
        return Optional.ofNullable(packet)
                .orElseThrow(() -> new ASException("Error Array Copy"));
    }

    @Override
    public void addAlertStyling(Alert alert) {
        // Loads /css/mainTheme.css from the classpath onto the dialog pane.
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(this.getClass().getResource("/css/mainTheme.css").toExternalForm());
    }

    /**
     * Fills the combos on genericThreadExecutor. A failure shows a notice and is logged, and the
     * returned future still completes normally.
     */
    private final CompletableFuture<Void> assignCombos() {
        return CompletableFuture
                .runAsync(this::inflateCombos, genericThreadExecutor)
                .handle((result, throwable) -> {
                    if (throwable != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " An exception Occurred ", GUIWidget.SEVERITY.ERROR));
                        logger.warn(throwable.getMessage());
                        return null;
                    }
                    return null;
                });
    }

    /**
     * Reached after the params load in initialize. Binds the location, axis and percentage
     * listeners on genericThreadExecutor without waiting for them.
     */
    private final CompletableFuture<Void> initPlungerLocationCombos(SystemParams activeParam) {
        CompletableFuture.runAsync(() -> {
            bindLocationCombos();
            bindPlungerPercentageCombo();
        }, genericThreadExecutor);
        return null;
    }

    /**
     * Looks up the ParamService bean and also stores it in paramService, which sendSystemParams
     * and getSystemParamsFromDevice use later. The field stays null until this completes.
     */
    private final CompletableFuture<ParamService> getParamService() {
        return CompletableFuture.supplyAsync(() -> this.paramService = new ContextProvider().getApplicationContext().getBean(ParamService.class), genericThreadExecutor);
    }

    /**
     * Looks up the AccessoryService bean and stores it in accService, which sendSystemParams needs
     * to save accessories.
     */
    private final CompletableFuture<AccessoryService> getAccService() {
        return CompletableFuture.supplyAsync(() -> this.accService = new ContextProvider().getApplicationContext().getBean(AccessoryService.class), genericThreadExecutor);
    }

    /**
     * Loads param record 1, makes it active and publishes it to CalibratedAcessories. supplyAsync
     * without an executor runs on the common ForkJoinPool.
     */
    private final CompletableFuture<SystemParams> fetchSysParamsFromDB(ParamService paramService) {
        return CompletableFuture.supplyAsync(() -> {
            this.activeSystemParams = paramService.getParam(1);
            CalibratedAcessories.setSystemParams(this.activeSystemParams);
            return this.activeSystemParams;
        });
    }

    /**
     * Loads accessory record 0 as activeCalibration, also on the common pool.
     */
    private final CompletableFuture<Accessories> fetchAccFromDB(AccessoryService accService) {
        return CompletableFuture.supplyAsync(() -> this.activeCalibration = accService.getAccessories(0));
    }

    /**
     * Reads a packet from the device, fills activeSystemParams from it with encode, saves it and
     * shows it on the raw values screen. A failed step skips the rest and shows an error;
     * otherwise a sync notice appears. The returned future completes normally in both cases.
     */
    private final CompletableFuture<Void> getSystemParamsFromDevice() {
        return CompletableFuture
                .supplyAsync(commandExecutor::setActive, commandExecutorPool)
                .thenApply(result -> this.encode(commandExecutor.getSystemParams()))
                .thenApply(params -> {
                    activeSystemParams = params;
                    paramService.saveParam(activeSystemParams);
                    return activeSystemParams;
                })
                .thenAccept(params -> {
                    RawSystemParamsController rawValuesController = (RawSystemParamsController) GUIConfig.getController("RawValues");
                    rawValuesController.assignParamsToTextFields(params);
                })
                .handle((result, throwable) -> {
                    if (throwable != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " An exception Occurred ", GUIWidget.SEVERITY.ERROR));
                        logger.warn("Error during fetching operation " + throwable.getMessage());
                    } else {
                        Platform.runLater(() -> GUIWidget.showNotification("Sync", " Sync is Successful ", GUIWidget.SEVERITY.SUCCESS));
                    }
                    return null;
                });
    }

    /**
     * Order matters here. First the accessory choice and the params are stored in the database.
     * Then the device's current packet is read, decode patches the mapped offsets, and the packet
     * is sent back. Because of this, bytes this controller has no getter for keep the device's own
     * values. CalibratedAcessories must already hold a syringe and a tray, and activeCalibration
     * must be loaded. Any failure skips the later steps and ends in the error notification, and the
     * returned future then completes exceptionally, so callers that wait on it see the failure.
     */
    final CompletableFuture<Void> sendSystemParams() {
        return CompletableFuture
                .supplyAsync(commandExecutor::setActive, commandExecutorPool)
                .thenApply(result -> {
                    // Syringe volume and tray vial count are stored as the type numbers that
                    // assignSyringeType and assignTrayType switch on at the next start.
                    activeCalibration.setSyringeType(CalibratedAcessories.getSyring().getVOLUME());
                    activeCalibration.setTrayType(CalibratedAcessories.getTray().getNumberOfVials());
                    accService.saveAccessories(activeCalibration);
                    paramService.saveParam(activeSystemParams);
                    return result;
                })
                .thenApply(params -> this.decode(commandExecutor.getSystemParams()))
//                send the built packet to the device
                .thenAccept(receivedParams -> commandExecutor.sendSystemParams(receivedParams))
                .handle((result, throwable) -> {
                    if (throwable != null) {
                        logger.fatal("Error during push operation " + throwable.getMessage());
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " An exception Occurred ", GUIWidget.SEVERITY.ERROR));
                        throw new CompletionException(throwable);
                    }
                    return null;
                });
    }

    /**
     * Reads the vertical position on the command pool and writes it to verticalPosLabel on the FX
     * thread, but only when it is numeric. A failure shows a notice, and the future completes with
     * null either way.
     */
    private final CompletableFuture<Void> getCurrentYAxisLocation() {
        return CompletableFuture
                .supplyAsync(commandExecutor::getVerticalPosition, commandExecutorPool)
                .handle((result, ex) -> {
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    if (Fieldsvalidator.isNumeric(result)) {
                        Platform.runLater(() -> verticalPosLabel.setText(result + ""));
                    }
                    return null;
                });
    }

    /**
     * Same pattern for the right-left position, written to rightLeftPosLabel.
     */
    private final CompletableFuture<Void> getCurrentXAxisLocation() {
        return CompletableFuture
                .supplyAsync(commandExecutor::getLRPosition, commandExecutorPool)
                .handle((result, ex) -> {
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    if (Fieldsvalidator.isNumeric(result)) {
                        Platform.runLater(() -> rightLeftPosLabel.setText(result + ""));
                    }
                    return null;
                });
    }

    /**
     * Same pattern for the front-back position, written to frontBackPosLabel.
     */
    private final CompletableFuture<Void> getCurrentZAxisLocation() {
        return CompletableFuture
                .supplyAsync(commandExecutor::getFBPosition, commandExecutorPool)
                .handle((result, ex) -> {
                    if (ex != null) {
                        Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR));
                        return null;
                    }
                    if (Fieldsvalidator.isNumeric(result)) {
                        Platform.runLater(() -> frontBackPosLabel.setText(result + ""));
                    }
                    return null;
                });
    }

    /**
     * Returns the parsed position when it is numeric and 0 otherwise. On failure the label is also
     * set to "0" on the FX thread along with the notice.
     */
    public final CompletableFuture<Integer> getCurrentPlungerLocation() {
        return CompletableFuture
                .supplyAsync(commandExecutor::getPlungerPosition, commandExecutorPool)
                .handle((result, ex) -> {
                    if (ex != null) {
                        logger.fatal("Exception during current plunger location0 " + ex.getCause());
                        Platform.runLater(() -> {
                            Platform.runLater(() -> plungerPosLabel.setText("0"));
                            GUIWidget.showNotification("Error", " Unsuccessful Operation ", GUIWidget.SEVERITY.ERROR);
                        });
                        return 0;
                    }
                    if (Fieldsvalidator.isNumeric(result)) {
                        Platform.runLater(() -> plungerPosLabel.setText(result + ""));
                        return Integer.parseInt(result);
                    }
                    return 0;
                });
    }

    /**
     * Applies the stored tray and syringe types. See assignTrayType and assignSyringeType.
     */
    private final CompletionStage<Void> assignAccessories(Accessories accessories) {
        // Sets the tray first, then the syringe; each updates its radio and CalibratedAcessories.
        assignTrayType(accessories);
        assignSyringeType(accessories);
        return null;
    }

}
