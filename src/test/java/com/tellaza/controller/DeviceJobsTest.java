/*
 * Drives the application's screens against DeviceStandIn over a pseudo-terminal, through
 * CommandExecutor and ASSerialPort. @BeforeAll starts the program, looks up the controllers and
 * connects. The tests then run in a fixed order and depend on one another: they share the one
 * connection, the method list and the active system parameters, and later tests rely on values
 * that earlier ones saved or on the device being idle. Most steps act on the FX thread through
 * onFx and then poll with waitFor, because device work finishes asynchronously.
 */
package com.tellaza.controller;

import static com.tellaza.Program.field;
import static com.tellaza.Program.onFx;
import static com.tellaza.Program.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellaza.Program;
import com.tellaza.StandIn;
import com.tellaza.calibration.CalibrationLimits;
import com.tellaza.communication.ASSerialPort;
import com.tellaza.core.ContextProvider;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.model.Method;
import com.tellaza.service.ConnService;
import com.tellaza.service.MethodService;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.controlsfx.control.ToggleSwitch;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The device jobs, from the program's screens through CommandExecutor and ASSerialPort to the
 * robot stand-in on a pseudo-terminal.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceJobsTest {

    /**
     * Set once in connect() and shared by every ordered test; standIn is closed after the last
     * one.
     */
    private static StandIn standIn;
    private static DeviceController device;
    private static SettingsController settings;
    private static MethodController methods;
    private static ProcessController process;

    @BeforeAll
    static void connect() throws Exception {
        Program.start();
        standIn = new StandIn();
        device = (DeviceController) GUIConfig.getController("Connection");
        settings = (SettingsController) GUIConfig.getController("Navigation");
        methods = (MethodController) GUIConfig.getController("Method");
        process = (ProcessController) GUIConfig.getController("Process");
        // Before the connection the run button must be disabled and all ten methods loaded, so
        // that connect() starts from a known state.
        waitFor("the method list", () -> methods.runMethodButton.isDisabled() && methodList().size() == 10);
        waitFor("the system params", () -> settings.getActiveParams() != null);

        JFXComboBox<String> ports = field(device, "portCombo");
        ToggleSwitch connection = field(device, "connectionSwitch");
        // The port is added and selected, and the switch set on, inside the same FX task that
        // delivers the click. Whatever reacts to the click therefore already sees the chosen port
        // and the switch in the on state.
        onFx(() -> {
            ports.getItems().add(standIn.port());
            ports.getSelectionModel().select(standIn.port());
            connection.setSelected(true);
            click(connection);
            return null;
        });
        // Waiting until the run button is enabled as well means the screens have reacted to the
        // connection, not only the port.
        waitFor("the connection", () -> ASSerialPort.getConnector().isConnected() && !methods.runMethodButton.isDisabled());
    }

    @AfterAll
    static void stopStandIn() {
        standIn.close();
    }

    /**
     * Builds a synthesized primary-button MOUSE_CLICKED with a click count of 1 and delivers it
     * straight to the node. No real pointer or window focus is needed, but the call must run on
     * the FX thread.
     */
    private static void click(Node node) {
        node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /**
     * The field is read again on every call, so a list the controller replaces is seen. Before the
     * list exists it returns an empty list, so the size check in connect() does not fail on null.
     */
    private static List<Method> methodList() {
        try {
            List<Method> list = field(methods, "methodList");
            return list == null ? List.of() : list;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String label(String name) {
        return ((Label) fieldOf(name)).getText();
    }

    /**
     * The device counts as idle when the executor returned by this call reports no active task.
     * Tests wait for this before stalling the device or asserting values that a fetch may still be
     * writing.
     */
    private static boolean deviceIsIdle() {
        return ExecutorProvider.createDeviceCommunicatorThreadExecutor().getActiveCount() == 0;
    }

    private static String log() {
        return process.responseDataText.getText();
    }

    /** Whether a notification showing this text is on screen. */
    private static boolean notified(String text) {
        // Searches every window that has a scene, and does so on the FX thread because the window
        // list and nodes belong to it.
        try {
            return onFx(() -> Window.getWindows().stream().filter(window -> window.getScene() != null)
                    .anyMatch(window -> shows(window.getScene().getRoot(), text)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean shows(Node node, String text) {
        // String.valueOf turns a null text into "null" instead of failing, so empty labels are
        // simply skipped. The search then descends through each Parent's children.
        if (node instanceof Labeled && String.valueOf(((Labeled) node).getText()).contains(text)) {
            return true;
        }
        return node instanceof Parent && ((Parent) node).getChildrenUnmodifiable().stream().anyMatch(child -> shows(child, text));
    }

    @Test
    @Order(1)
    void connectingReadsTheFirmwareAndSavesTheConnection() throws Exception {
        Label firmware = field(device, "firmwareLabel");
        waitFor("the firmware version", () -> "5.02".equals(firmware.getText()));
        ConnService connService = new ContextProvider().getApplicationContext().getBean(ConnService.class);
        waitFor("the saved connection", () -> connService.getSavedConnections().stream()
                .anyMatch(saved -> standIn.port().equals(saved.getPortName())));
    }

    @Test
    @Order(2)
    void jogMoveAndHomeChangeThePositions() throws Exception {
        // Holds y-down for about 100 ms and then releases it, which jogs the vertical axis.
        onFx(() -> {
            settings.yDownPressedEvent(null);
            return null;
        });
        Thread.sleep(100);
        onFx(() -> {
            settings.yDownReleasedEvent(null);
            return null;
        });
        waitFor("the jogged vertical position", () -> !"0".equals(label("verticalPosLabel")));
        // The jogged position is expected to be a whole multiple of 50.
        assertEquals(0, Integer.parseInt(label("verticalPosLabel")) % 50);

        moveTo(1500, (byte) 56, "rightLeftPosLabel");

        onFx(() -> {
            settings.verticalHomeButtonClicked(null);
            return null;
        });
        waitFor("the homed vertical position", () -> "0".equals(label("verticalPosLabel")));
        // Homing the vertical axis must leave the right-left position at the 1500 set just before.
        assertEquals("1500", label("rightLeftPosLabel"));
    }

    private static Object fieldOf(String name) {
        try {
            return field(settings, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Order(3)
    void systemParamsAreSavedToAndReadFromTheDevice() throws Exception {
        settings.getActiveParams().setPositionWaste1FB(1234);
        settings.getActiveParams().setPositionWaste1RL(4321);
        settings.getActiveParams().setMotorRatePlunger(8000);
        // join blocks until the send has finished. The two waste values are then zeroed locally,
        // so the values seen afterwards can only have come back from the device.
        settings.sendSystemParams().join();
        settings.getActiveParams().setPositionWaste1FB(0);
        settings.getActiveParams().setPositionWaste1RL(0);

        onFx(() -> {
            settings.getParamsFromDeviceClicked(null);
            return null;
        });
        RawSystemParamsController raw = (RawSystemParamsController) GUIConfig.getController("RawValues");
        JFXTextField waste1FB = field(raw, "waste1FB");
        // Waits on the raw-values screen's text field, which only shows 1234 once the read-back
        // has reached the screens.
        waitFor("the params read back", () -> "1234".equals(waste1FB.getText()));
        assertEquals(4321, settings.getActiveParams().getPositionWaste1RL());
        assertEquals(8000, settings.getActiveParams().getMotorRatePlunger());

        onFx(() -> {
            // Choosing WASTE 1 moves to the stored waste position, so both position labels must
            // show the values sent above.
            settings.toLocationCombo.getSelectionModel().select("WASTE 1");
            return null;
        });
        waitFor("the move to waste 1", () -> "1234".equals(label("frontBackPosLabel")));
        assertEquals("4321", label("rightLeftPosLabel"));
    }

    @Test
    @Order(4)
    void savedMethodsAreFetchedBackFromTheDevice() throws Exception {
        // The method is saved with target B and last vial 4, and then changed locally. Only a
        // fetch from the device can bring those values back.
        Method first = methodList().get(0);
        first.setLastVial(4);
        first.setTarget("B");
        first.setOperationMode("Local");
        onFx(() -> {
            methods.saveMethodFromTextsClicked(null);
            return null;
        });
        MethodService methodService = new ContextProvider().getApplicationContext().getBean(MethodService.class);
        waitFor("the saved methods", () -> methodService.getMethodList().stream()
                .anyMatch(method -> method.getId() == 0 && method.getLastVial() == 4));

        first.setLastVial(99);
        first.setTarget("A");
        onFx(() -> {
            methods.fetchMethodsButtonClicked(null);
            return null;
        });
        waitFor("the fetched method", () -> "B".equals(methodList().get(0).getTarget()));
        // The target can be updated before the fetch has finished, so the remaining fields are
        // checked only once the device is idle.
        waitFor("the end of the fetch", DeviceJobsTest::deviceIsIdle);
        assertEquals(4, methodList().get(0).getLastVial());
        assertEquals("Local", methodList().get(0).getOperationMode());
        assertEquals("Method 1", methodList().get(0).getMethodName());
    }

    @Test
    @Order(5)
    void methodRunFollowsTheLinksToProcessComplete() throws Exception {
        // Method 1 runs vials 1 to 2 twice and links to the second method, which runs vial 5 and
        // links nowhere. The log must therefore show both iterations, then Method 2 and vial 5,
        // and never vial 3.
        Method first = methodList().get(0);
        first.setFirstVial(1);
        first.setLastVial(2);
        first.setRepeats(2);
        first.setMethodLink(2);
        Method second = methodList().get(1);
        second.setFirstVial(5);
        second.setLastVial(5);
        second.setMethodLink(0);
        JFXComboBox<String> methodIds = field(methods, "methodIdCombo");
        onFx(() -> {
            // Selecting another index first makes the selection change to index 0 even if it was
            // already selected.
            methodIds.getSelectionModel().select(1);
            methodIds.getSelectionModel().select(0);
            methods.runMethodButtonClicked(null);
            return null;
        });
        waitFor("the end of the run", () -> log().contains("PROCESS COMPLETE"));
        assertEquals(2, process.methodProcessGrid.getItems().size());
        assertTrue(log().contains("Method 1"));
        assertTrue(log().contains("Iteration#2"));
        assertTrue(log().indexOf("Method 2") > log().indexOf("Iteration#2"));
        assertTrue(log().contains("Vial 5"));
        assertFalse(log().contains("Vial 3"));
        waitFor("the run button", () -> !methods.runMethodButton.isDisabled());
    }

    @Test
    @Order(6)
    void runIsPausedResumedAndAborted() throws Exception {
        Method first = methodList().get(0);
        first.setFirstVial(1);
        // Two hundred vials keep the run going long enough to pause, resume and abort it.
        first.setLastVial(200);
        first.setRepeats(1);
        first.setMethodLink(0);
        onFx(() -> {
            methods.runMethodButtonClicked(null);
            return null;
        });
        waitFor("the run", () -> log().contains("Vial 2"));
        onFx(() -> {
            device.pauseButtonClicked(null);
            return null;
        });
        waitFor("the pause", () -> log().contains("PROCESS PAUSED"));
        // The first 300 ms lets work already under way finish. After that the log must not grow at
        // all for 700 ms while paused.
        Thread.sleep(300);
        String paused = log();
        Thread.sleep(700);
        assertEquals(paused, log());

        onFx(() -> {
            device.resumeButtonClicked(null);
            return null;
        });
        // At least 40 new characters show that the run really continued after resume.
        waitFor("the resumed run", () -> log().length() > paused.length() + 40);
        onFx(() -> {
            device.abortButtonClicked(null);
            return null;
        });
        waitFor("the abort", () -> log().contains("PROCESS ABORTED"));
        assertFalse(log().contains("PROCESS COMPLETE"));
        // Both the empty process grid and the disabled pause button show that the abort reset the
        // screens, not just the log.
        assertTrue(onFx(() -> process.methodProcessGrid.getItems().isEmpty()));
        assertTrue(device.pauseButton.isDisabled());
    }

    /** Moves the axis to a position and waits until its label shows it. */
    private static void moveTo(int position, byte axis, String label) throws Exception {
        // Position requests are sent only when polled, so each poll asks for the current positions
        // and sleeps 100 ms before comparing the label. An interruption during the sleep is
        // recorded again on the thread instead of being swallowed.
        settings.sendMoveAxisCommand(position, axis);
        waitFor(label + " at " + position, () -> {
            settings.getCurrentPositions();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return String.valueOf(position).equals(label(label));
        });
    }

    private static Button wizardButton(String text) {
        // The calibration wizard sits in the top of navigationRoot as a BorderPane. Any other top
        // means no wizard is shown, so the result is null.
        if (!(settings.navigationRoot.getTop() instanceof BorderPane)) {
            return null;
        }
        // Finds nodes with the "button" style class and returns the first whose text matches
        // exactly, or null if there is none.
        return settings.navigationRoot.getTop().lookupAll(".button").stream()
                .map(Button.class::cast).filter(button -> text.equals(button.getText())).findFirst().orElse(null);
    }

    private static void confirmTheSecondStep() throws Exception {
        waitFor("the confirm step", () -> wizardButton("Confirm") != null);
        onFx(() -> {
            wizardButton("Confirm").fire();
            return null;
        });
        // The wizard has finished when the top of navigationRoot is cleared.
        waitFor("the end of the calibration", () -> settings.navigationRoot.getTop() == null);
    }

    private static void calibrate(String point) throws Exception {
        onFx(() -> {
            settings.calibrationPointCombo.getSelectionModel().select(point);
            settings.calibrateButtonClicked(null);
            return null;
        });
    }

    @Test
    @Order(7)
    void pointCalibrationStoresTheCurrentPosition() throws Exception {
        // Saving RINSE 1 at front-back 2000 also sets RINSE 2 front-back to 2000 less the waste
        // vial distance.
        calibrate("RINSE 1");
        waitFor("the calibration save button", () -> wizardButton("Save") != null);
        moveTo(2000, (byte) 53, "frontBackPosLabel");
        moveTo(3000, (byte) 56, "rightLeftPosLabel");
        onFx(() -> {
            wizardButton("Save").fire();
            return null;
        });
        waitFor("the calibrated rinse 2", () -> settings.getActiveParams().getPositionRinse2FB() == 2000 - CalibrationLimits.WASTEVIALDISTANCE.getLimit());
        assertEquals(2000, settings.getActiveParams().getPositionRinse1FB());
        assertEquals(3000, settings.getActiveParams().getPositionRinse1RL());
        confirmTheSecondStep();
    }

    @Test
    @Order(8)
    void aCalibrationWhoseSaveFailsSaysSoInsteadOfSaved() throws Exception {
        calibrate("WASTE 1");
        waitFor("the calibration save button", () -> wizardButton("Save") != null);
        onFx(() -> {
            wizardButton("Save").fire();
            return null;
        });
        waitFor("the confirm step", () -> wizardButton("Confirm") != null);
        // The device is stalled only after all saving work has finished, so it is the Confirm step
        // alone that meets a device that gives no answer.
        waitFor("the end of the device work", DeviceJobsTest::deviceIsIdle);
        standIn.stall();
        try {
            onFx(() -> {
                wizardButton("Confirm").fire();
                return null;
            });
            waitFor("the notice that nothing was saved", () -> notified("New calibration values are NOT saved"));
            assertFalse(notified("New Values are Saved"));
        } finally {
            // Resumed in finally, so that the later tests still have a device that answers even
            // when an assertion fails.
            standIn.answer();
        }
        waitFor("the end of the calibration", () -> settings.navigationRoot.getTop() == null);
        // Leaves time for any device work still in flight after the stall to settle before the
        // next test.
        Thread.sleep(500);
    }

    @Test
    @Order(9)
    void trayCalibrationStoresSample1AndTheTrayVials() throws Exception {
        onFx(() -> {
            ((javafx.scene.control.RadioButton) field(settings, "tray96Radio")).setSelected(true);
            return null;
        });
        calibrate("SAMPLE 1");
        waitFor("the tray save button", () -> wizardButton("Save") != null);
        moveTo(3900, (byte) 53, "frontBackPosLabel");
        onFx(() -> {
            wizardButton("Save").fire();
            return null;
        });
        waitFor("the calibrated sample 1", () -> settings.getActiveParams().getPositionSample1FB() == 3900);
        // The list holds 6 entries plus 96 vial locations once the tray calibration has been
        // applied.
        waitFor("the 96 vial locations", () -> settings.toLocationCombo.getItems().size() == 6 + 96);
        confirmTheSecondStep();
    }

    @Test
    @Order(10)
    void syringeCalibrationStoresThePlungerSteps() throws Exception {
        Method first = methodList().get(0);
        // The method volumes are set before switching from the 10 µL syringe to the 25 µL one, so
        // the rescaling checked below can be seen.
        first.setSampleVolume(50);
        Method second = methodList().get(1);
        second.setSampleVolume(100);
        onFx(() -> {
            ((javafx.scene.control.RadioButton) field(settings, "syringe25ml")).setSelected(true);
            return null;
        });
        calibrate("SYRINGE");
        waitFor("the syringe choices", () -> wizardButton("Calibrate") != null);
        onFx(() -> {
            click(wizardButton("Calibrate"));
            return null;
        });
        waitFor("the 100% step", () -> wizardButton("Confirm") != null);
        // The plunger position confirmed at the first step becomes the 100% step count, and the
        // position confirmed next becomes the maximum step count.
        moveTo(3000, (byte) 55, "plungerPosLabel");
        onFx(() -> {
            click(wizardButton("Confirm"));
            return null;
        });
        waitFor("the stored 100% step", () -> settings.getActiveParams().getSteps100PctTrPlunger() == 3000);
        moveTo(4000, (byte) 55, "plungerPosLabel");
        // The pause lets the position reach the controller before Confirm reads it.
        Thread.sleep(200);
        onFx(() -> {
            click(wizardButton("Confirm"));
            return null;
        });
        waitFor("the save question", () -> wizardButton("Yes") != null);
        assertEquals(4000, settings.getActiveParams().getStepsMaxTrPlunger());
        onFx(() -> {
            click(wizardButton("Yes"));
            return null;
        });
        waitFor("the end of the calibration", () -> settings.navigationRoot.getTop() == null);
        // 50% and 100% of the 10 µL syringe are 5 and 10 µL, which are 20% and 40% of 25 µL.
        waitFor("the volumes kept for the 25 µL syringe", () -> first.getSampleVolume() == 20 && second.getSampleVolume() == 40);
        waitFor("the end of the device work", DeviceJobsTest::deviceIsIdle);
    }

    @Test
    @Order(11)
    void factoryResetGivesTheMethodListItsDefaultNames() throws Exception {
        JFXComboBox<String> methodIds = field(methods, "methodIdCombo");
        onFx(() -> {
            methodList().get(0).setMethodName("Alpha");
            methodIds.getItems().set(0, "Alpha");
            methodIds.getSelectionModel().select(0);
            return null;
        });
        // Called directly from the test thread, not through onFx. The names are then checked in
        // both the combo and the editor field.
        methods.resetFactoryDefaults();
        waitFor("the default names", () -> "Method 1".equals(methodIds.getItems().get(0)));
        JFXTextField name = field(methods, "methodNameText");
        waitFor("the first method in the editor", () -> "Method 1".equals(name.getText()));
        waitFor("the end of the device work", DeviceJobsTest::deviceIsIdle);
    }

    @Test
    @Order(12)
    void switchingTheConnectionOffDisconnects() throws Exception {
        ToggleSwitch connection = field(device, "connectionSwitch");
        waitFor("the end of the device work", DeviceJobsTest::deviceIsIdle);
        // The jog is started and the switch turned off in the same FX task, so the disconnect
        // happens while a jog is still in progress.
        onFx(() -> {
            settings.yDownPressedEvent(null);
            connection.setSelected(false);
            click(connection);
            return null;
        });
        Label firmware = field(device, "firmwareLabel");
        waitFor("the disconnection", () -> !ASSerialPort.getConnector().isConnected() && "NA".equals(firmware.getText()));
        onFx(() -> {
            settings.yDownReleasedEvent(null);
            return null;
        });
        // After disconnecting, the navigation executor is shut down even though a jog was running
        // at the time.
        assertTrue(((ScheduledExecutorService) field(settings, "navigationExecutor")).isShutdown());
        waitFor("the disabled run button", () -> methods.runMethodButton.isDisabled());
    }
}
