/*
 * Walks an operator through a two-step calibration of one location, driving the axes and saving
 * through settingsController. calibratePoint picks a routine, and each routine chains homing, a
 * stage-1 park and an instruction prompt on genericExecutor, then offers Save and Cancel. Save
 * calls getCurrentPositions, assignCalibrationValues and a save, then homes and parks at stage 2,
 * while the panel switches to a Confirm button. Confirm repeats the read, assign and save, homes,
 * and tears the panel down; Cancel tears it down and homes without saving. The alert pane, its
 * containers and labels, settingsController and genericExecutor are inherited fields shared by
 * every step.
 */
package com.tellaza.calibration;

import com.tellaza.controller.SettingsController;
import com.tellaza.gui.GUIWidget;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Class that is responsible for acquiring step coordinates for all calibration points */
public class PointCalibration extends Visualizer implements Point {

    private static final Logger logger = LogManager.getLogger(PointCalibration.class);

    /** Save calibrated points and params */
    private void saveParamsToDevice(SettingsController settingsController) {
        // A failure is logged, shown to the user and thrown on, so callers skip the homing,
        // parking and success notice that follow a save.
        try {
            settingsController.saveParameters();
        } catch (Exception e){
            logger.fatal("Error during params saving.. " + e.getMessage());
            // This method is called from genericExecutor tasks, so the notification is posted to
            // the JavaFX thread rather than shown directly.
            Platform.runLater(() -> GUIWidget.showNotification("Save", " New calibration values are NOT saved", GUIWidget.SEVERITY.ERROR));
            // Rethrowing e without a throws clause compiles only because saveParameters throws no
            // checked exception, so what propagates is unchecked and fails the enclosing
            // CompletableFuture task.
            throw e;
        }
    }

    /**
     * Sets up step 2. It runs on a genericExecutor thread from the Save handler while the task
     * that saves, homes and parks at stage 2 is also under way.
     */
    private void createConfirmationButtons(CalibrateableLocations calibrateableLocation) {
        FontAwesomeIconView confirmIcon = new FontAwesomeIconView(FontAwesomeIcon.CHECK, "35");
        confirmIcon.setFill(Color.WHITE);
        Button confirmButton = new Button("Confirm", confirmIcon);

        pauseAndDisplayMessage(10000, "Wait homing, and moving back to calibration position");

        // This prompt passes 0 where the waiting messages pass a nonzero first argument, matching
        // the final prompt of each step-1 routine.
        pauseAndDisplayMessage(0, "Use the gold arrows to fully immerse the needle in " + calibrateableLocation.getPointDescription() + " without touching the bottom of the vial. Adjust arrow click movement using Steps selector. Press Confirm when finished.");

        // The two tasks are independent on genericExecutor: the pane closes at once, and the
        // "Saved" notification follows only a save that succeeded.
        confirmButton.setOnAction(event -> {
            // destroyAlertArea posts its own work to the FX thread, so calling it from this
            // executor thread is allowed.
            CompletableFuture.runAsync(() -> {
                destroyAlertArea(); // remove confirmation buttons and message area
                logger.info("Calibration of " + calibrateableLocation.getPointDescription() + " is finished");
            }, genericExecutor);

            CompletableFuture.runAsync(() -> {
                // This uses the same read, assign and save order as the Save handler. A failed
                // save throws out of this task and skips both the Saved notice and the homing.
                settingsController.getCurrentPositions();
                settingsController.assignCalibrationValues(calibrateableLocation);
                saveParamsToDevice(settingsController);
                Platform.runLater(() -> GUIWidget.showNotification("Save", " New Values are Saved ", GUIWidget.SEVERITY.SUCCESS));
                settingsController.allHomeButtonClicked(null); // home after save complete
            },genericExecutor);
        });

        inflateButtonsContainer(confirmButton);
    }

    /**
     * Sets up step 1's buttons. Both Save tasks are submitted back to back, so unless
     * genericExecutor runs one task at a time, the Confirm prompt can appear while the step-1
     * save, homing and stage-2 parking are still running.
     */
    private void createSaveCancelButtons(CalibrateableLocations calibrateableLocation) {

        FontAwesomeIconView yesIcon = new FontAwesomeIconView(FontAwesomeIcon.CHECK_CIRCLE, "35");
        yesIcon.setFill(Color.WHITE);
        Button saveButton = new Button("Save", yesIcon);
        saveButton.setOnAction(event -> {
            CompletableFuture.runAsync(() -> {
                Platform.runLater(() -> {
                    // The two injection points get one image and every other location gets
                    // another; only the choice of image is made here.
                    if (calibrateableLocation.equals(CalibrateableLocations.GCA) || calibrateableLocation.equals(CalibrateableLocations.GCB)) {
                        settingsController.swapImage("targetInImage"); // animation clue
                    } else {
                        settingsController.swapImage("v10InImage"); // animation clue
                    }
                    // Example: a label ending "Step: 1 of 2" then ends "Step: 2 of 2".
                    // String.replace changes every "1 of", so any such text earlier in the label
                    // would change too.
                    calibrationPointLabel.setText(calibrationPointLabel.getText().replace("1 of", "2 of")); // update step location
                });
                inflateButtonsContainer(null); // remove save/cancel buttons
                createConfirmationButtons(calibrateableLocation);
            },genericExecutor);

            // Parking for step 2 runs only after assign, save and homing finish; thenRun is
            // skipped if that stage throws, as it does when the save fails.
            CompletableFuture.runAsync(() -> {
                settingsController.getCurrentPositions();
                settingsController.assignCalibrationValues(calibrateableLocation);
                saveParamsToDevice(settingsController);
                settingsController.allHomeButtonClicked(null); // home after save complete
            },genericExecutor).thenRun(()-> {
                // thenRun has no executor, so parking runs on the thread that completes the save
                // stage, or on the caller's thread if that stage has already finished.
                settingsController.parkAxisForPointsCalibration(calibrateableLocation, 2); // vertical downwards
            });
        });

        FontAwesomeIconView noIcon = new FontAwesomeIconView(FontAwesomeIcon.TIMES_RECTANGLE, "35");
        noIcon.setFill(Color.WHITE);
        Button cancelButton = new Button("Cancel", noIcon);
        cancelButton.setOnAction(event -> {
            // JavaFX runs this handler on the FX thread, so unlike Save, the homing call below
            // runs there synchronously, while the teardown is only queued.
            destroyAlertArea();
            Platform.runLater(() -> GUIWidget.showNotification("Save", " New calibration values are NOT saved", GUIWidget.SEVERITY.WARN));
            settingsController.allHomeButtonClicked(null);

        });

        inflateButtonsContainer(saveButton, cancelButton);
    }

    /**
     * Step 1 for INJECTION A, which calibratePoint also uses for every location without its own
     * routine. The three stages run in order, each after the previous one returns, and an
     * exception in one stage skips the rest.
     */
    private void calibratePointA() {
        componentVisualizerTemplate("Injection A");
        // The " - Step: 1 of 2" suffix is the text the Save handler later rewrites to "2 of 2".
        calibrationPointLabel.setText(calibrationPointLabel.getText() + " - Step: 1 of 2");

        CompletableFuture.runAsync(() -> {
            settingsController.allHomeButtonClicked(null);
            pauseAndDisplayMessage(2000, " Wait...Homing...");
        },genericExecutor).thenRun(()-> {
            // This parks at stage 1; after saving, the Save handler parks the same location at
            // stage 2.
            settingsController.parkAxisForPointsCalibration(CalibrateableLocations.GCA, 1);
            pauseAndDisplayMessage(3500, " Wait...Moving to the calibration position...");
        }).thenRun(()-> {
            pauseAndDisplayMessage(0, "Use the gold arrows to position the needle guide just above but not touching the top of INJECTION A. Adjust arrow click movement using Steps selector. Press Save to continue to next step.");
            createSaveCancelButtons(CalibrateableLocations.GCA);
        });
    }

    /**
     * Same three-stage sequence as calibratePointA, using the GCB location and its text.
     */
    private void calibratePointB() {
        componentVisualizerTemplate("Injection B");
        calibrationPointLabel.setText(calibrationPointLabel.getText() + " - Step: 1 of 2");

        CompletableFuture.runAsync(() -> {
            settingsController.allHomeButtonClicked(null);
            pauseAndDisplayMessage(2000, " Wait...Homing...");
        },genericExecutor).thenRun(()-> {
            settingsController.parkAxisForPointsCalibration(CalibrateableLocations.GCB, 1);
            pauseAndDisplayMessage(3500, " Wait...Moving to the calibration position...");
        }).thenRun(()-> {
            pauseAndDisplayMessage(0, "Use the gold arrows to position the needle guide just above but not touching the top of INJECTION B. Adjust arrow click movement using Steps selector. Press Save to continue to next step.");
            createSaveCancelButtons(CalibrateableLocations.GCB);
        });
    }

    /**
     * Same sequence for WASTE1, with its own waiting text.
     */
    private void calibratePointWaste1() {
        componentVisualizerTemplate("Waste 1");
        calibrationPointLabel.setText(calibrationPointLabel.getText() + " - Step: 1 of 2");

        CompletableFuture.runAsync(() -> {
            settingsController.allHomeButtonClicked(null);
            pauseAndDisplayMessage(2000, " Wait...Homing...");
        },genericExecutor).thenRun(()-> {
            settingsController.parkAxisForPointsCalibration(CalibrateableLocations.WASTE1, 1);
            pauseAndDisplayMessage(3500, " Wait...Moving to the Waste 1 Position...");
        }).thenRun(()-> {
            pauseAndDisplayMessage(0, "Use the gold arrows to position the needle guide just above but not touching the top of the WASTE 1 Vial. Adjust arrow click movement using Steps selector. Press Save to continue to next step.");
            createSaveCancelButtons(CalibrateableLocations.WASTE1);
        });
    }

    /**
     * Same sequence for RINSE1.
     */
    private void calibratePointRinse1() {
        componentVisualizerTemplate("Rinse 1");
        calibrationPointLabel.setText(calibrationPointLabel.getText() + " - Step: 1 of 2");

        CompletableFuture.runAsync(() -> {
            settingsController.allHomeButtonClicked(null);
            pauseAndDisplayMessage(2000, " Wait...Homing...");
        },genericExecutor).thenRun(()-> {
            settingsController.parkAxisForPointsCalibration(CalibrateableLocations.RINSE1, 1);
            pauseAndDisplayMessage(3500, " Wait...Moving to Rinse 1 Position...");
        }).thenRun(()-> {
            pauseAndDisplayMessage(0, "Use the gold arrows to position the needle guide just above but not touching the top of the RINSE 1 Vial. Adjust arrow click movement using Steps selector. Press Save to continue to next step.");
            createSaveCancelButtons(CalibrateableLocations.RINSE1);
        });
    }

    /**
     * GCA, SAMPLE1 and SYRINGE all reach the default branch, so calibratePoint(SYRINGE) logs
     * "SYRINGE has started for" and runs the Injection A routine. A null point throws
     * NullPointerException at the log call, before the switch.
     */
    @Override
    public void calibratePoint(CalibrateableLocations point) {
        logger.info(point.getPointDescription() + " has started for");
        switch (point) {
            case GCB: calibratePointB(); break;
            case WASTE1: calibratePointWaste1(); break;
            case RINSE1: calibratePointRinse1();break;
            default: calibratePointA(); break;
        }
    }

    @Override
    void createAlertArea(String calibrationLocation) {
        alertPane = new BorderPane();

        buttonsContainer = new HBox(10);
        labelsContainer = new VBox(10);

        messageLabel = new Label();

        // Example: "Injection A" gives the label "Injection A Calibration".
        calibrationPointLabel = new Label(calibrationLocation + " Calibration");

        labelsContainer.getChildren().addAll(calibrationPointLabel, messageLabel);

        alertPane.setTop(labelsContainer); // note, button container is set dynamically
        alertPane.setCenter(buttonsContainer);

        labelsContainer.setAlignment(Pos.CENTER);
        buttonsContainer.setAlignment(Pos.CENTER);

        settingsController.navigationRoot.setTop(null); // destroy current top
        settingsController.navigationRoot.setTop(alertPane); // set missing top
    }

    /** Remove whole area: buttons, alert pane and instruction panel, then show the connection panel */
    @Override
    void destroyAlertArea(){
        // This is wrapped in runLater because it is called from genericExecutor tasks as well as
        // from the Cancel handler on the FX thread.
        Platform.runLater(()->{
            // Passing each list its own contents to removeAll empties the buttons first and then
            // the pane's children.
            buttonsContainer.getChildren().removeAll(buttonsContainer.getChildren());
            alertPane.getChildren().removeAll(alertPane.getChildren());
            settingsController.navigationRoot.getChildren().remove(alertPane);
            settingsController.navigationRoot.setTop(null); // do it before instruction panel assignment
            destroyInstructionPanel();
            showConnectionPanel();
        });
    }
}
