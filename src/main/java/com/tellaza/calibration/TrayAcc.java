/*
 * Runs a two-step calibration of the sample 1 tray location. Step 1 homes and parks the axes and
 * asks for the needle guide to sit above the vial. On Save it records the positions, registers the
 * tray, sets the location choices for its vial count and saves. Step 2 asks for the needle to be
 * immersed, and on Confirm it records and saves the positions again. Work runs on genericExecutor,
 * and scene changes go through Platform.runLater.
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

public abstract class TrayAcc extends Visualizer implements Accessory {

	private static final Logger logger = LogManager.getLogger(TrayAcc.class);
	private static final int NUMBEROFROWS = 8;
	private static final int NUMBEROFCOLS = 15;
	/**
	 * Gives 120 vials, which subclasses with another layout replace by overriding
	 * getNumberOfVials.
	 */
	private static final int NUMBEROFVIALS = NUMBEROFROWS * NUMBEROFCOLS;
	/**
	 * Set by calibrateSample1 and cast to TrayAcc on Save, so it must be a TrayAcc instance.
	 */
	private Accessory trayAcc;

	/**
	 * creates calibration panel which will hold the buttons related to
	 * calibration
	 */
	@Override
	void createAlertArea(String calibrationLocation) {
		alertPane = new BorderPane();
		// The message label sits under the heading, and calibrateSample1 later adds a step marker
		// to that heading.
		buttonsContainer = new HBox(10);
		labelsContainer = new VBox(10);
		messageLabel = new Label();
		calibrationPointLabel = new Label(calibrationLocation + " Calibration");
		labelsContainer.getChildren().addAll(calibrationPointLabel, messageLabel);
		alertPane.setTop(labelsContainer);
		alertPane.setCenter(buttonsContainer);
		labelsContainer.setAlignment(Pos.CENTER);
		buttonsContainer.setAlignment(Pos.CENTER);
		settingsController.navigationRoot.setTop(null);
		settingsController.navigationRoot.setTop(alertPane);
	}

	private void createConfirmationButtons() {
		FontAwesomeIconView confirmIcon = new FontAwesomeIconView(FontAwesomeIcon.CHECK, "35");
		confirmIcon.setFill(Color.WHITE);
		Button confirmButton = new Button("Confirm", confirmIcon);
		// This runs in the Save handler's inner task on genericExecutor, and both messages are set
		// before the Confirm button is added.
		pauseAndDisplayMessage(10000, "Wait homing, and moving back to calibration position");
		pauseAndDisplayMessage(0,
				"Use the gold arrows to fully immerse the needle in SAMPLE 1 without touching the bottom of the vial. Adjust arrow click movement using Steps selector. Press Confirm when finished. ");
		// Closing the pane and saving run as two independent tasks. The success notice follows
		// only a save that succeeded.
		confirmButton.setOnAction(event -> {
			CompletableFuture.runAsync(() -> {
				destroyAlertArea();
			}, genericExecutor);
			CompletableFuture.runAsync(() -> {
				// Step 2 reads the positions with the needle now in the vial and assigns them to
				// SAMPLE1 again before saving.
				getAssignCalibrationValues();
				saveParamsToDevice(settingsController);
				Platform.runLater(() -> GUIWidget.showNotification("Save", " New Values are Saved ",
						GUIWidget.SEVERITY.SUCCESS));
				settingsController.allHomeButtonClicked(null);
			}, genericExecutor);
		});
		inflateButtonsContainer(confirmButton);
	}

	private void createSaveCancelButtons() {
		FontAwesomeIconView saveIcon = new FontAwesomeIconView(FontAwesomeIcon.SAVE, "35");
		saveIcon.setFill(Color.WHITE);
		Button saveButton = new Button("Save", saveIcon);
		// The outer task starts an inner one for the step 2 screen, so the screen change and the
		// step 1 save run side by side.
		saveButton.setOnAction(event -> CompletableFuture.runAsync(() -> {
			CompletableFuture.runAsync(() -> {
				Platform.runLater(() -> {
					settingsController.swapImage("v2InImage");
					// A heading ending "Step: 1 of 2" becomes "Step: 2 of 2".
					calibrationPointLabel.setText(calibrationPointLabel.getText().replace("1 of", "2 of"));
				});
				inflateButtonsContainer(null);
				createConfirmationButtons();
			}, genericExecutor);

			getAssignCalibrationValues();
			CalibratedAcessories.setTray((TrayAcc) trayAcc);
			// The vial count is read back through CalibratedAcessories.getTray right after setTray
			// stores this accessory.
			int trayNumberOfVials = CalibratedAcessories.getTray().getNumberOfVials();
			settingsController.assigntoLocationComboValues(trayNumberOfVials);
			saveParamsToDevice(settingsController);
			settingsController.allHomeButtonClicked(null);
		}, genericExecutor).thenRun(() -> CompletableFuture
				.runAsync(() -> settingsController.parkAxisForSample1Calibration(2))));
		FontAwesomeIconView cancelIcon = new FontAwesomeIconView(FontAwesomeIcon.TIMES_CIRCLE, "35");
		cancelIcon.setFill(Color.WHITE);
		Button cancelButton = new Button("Cancel", cancelIcon);
		cancelButton.setOnAction(event -> {
			destroyAlertArea();
			Platform.runLater(() -> GUIWidget.showNotification("Save", " New calibration values are NOT saved",
					GUIWidget.SEVERITY.WARN));
			settingsController.allHomeButtonClicked(null);

		});
		inflateButtonsContainer(saveButton, cancelButton);
	}

	@Override
	void destroyAlertArea() {
		// Queued on the FX thread, so the Confirm task that calls it returns before the pane is
		// removed.
		Platform.runLater(() -> {
			buttonsContainer.getChildren().removeAll(buttonsContainer.getChildren());
			alertPane.getChildren().removeAll(alertPane.getChildren());
			settingsController.navigationRoot.getChildren().remove(alertPane);
			destroyInstructionPanel();
			showConnectionPanel();
		});
	}

	/**
	 * @return 120
	 */
	public int getNumberOfVials() {
		return NUMBEROFVIALS;

	}

	/**
	 * This is for calibrating the sample 1 location of the instrument. After
	 * homing is complete, it performs the calibration steps of sample 1
	 * 
	 * @param trayAcc
	 */
	void calibrateSample1(Accessory trayAcc) {
		this.trayAcc = trayAcc;
		componentVisualizerTemplate("Tray");
		// Appends the marker that the Save handler later rewrites from 1 of to 2 of.
		calibrationPointLabel.setText(calibrationPointLabel.getText() + " - Step: 1 of 2");
		logger.info(" Sample 1 calibration started");

		// The instructions and Save/Cancel appear only after homing and parking return, and the
		// finished log follows that setup, not the user's Save.
		CompletableFuture.runAsync(() -> {
			settingsController.allHomeButtonClicked(null);
			pauseAndDisplayMessage(1000, " Wait...Homing...");
			settingsController.parkAxisForSample1Calibration(1);
			pauseAndDisplayMessage(1500, " Wait...Moving to the calibration position...");
		}, genericExecutor).thenRun(() -> {
			pauseAndDisplayMessage(0,
					"Use the gold arrows to position the needle guide just above but not touching the top of the SAMPLE 1 Vial. Adjust arrow click movement using Steps selector. Press Save to continue to next step. ");
			createSaveCancelButtons();
		}).thenRun(() -> logger.info(" Sample 1 calibration finished"));
	}

	/**
	 * get the current positions and assign them for respect calibration
	 * location.
	 */
	private void getAssignCalibrationValues() {
		// Both steps call this, and each call is followed by a save.
		settingsController.getCurrentPositions();
		settingsController.assignCalibrationValues(CalibrateableLocations.SAMPLE1);
	}

	/**
	 * Saves the calibration parameters through the settings controller. A failure is shown to the
	 * user and thrown on, so the homing, parking and success notice that follow are skipped.
	 * 
	 * @param settingsController
	 */
	private void saveParamsToDevice(SettingsController settingsController) {
		try {
			settingsController.saveParameters();
			logger.info(" Calibration of Sample 1 is Finished");
		} catch (Exception e) {
			logger.warn("Save params to device " + e.getMessage());
			Platform.runLater(() -> GUIWidget.showNotification("Save", " New calibration values are NOT saved",
					GUIWidget.SEVERITY.ERROR));
			throw e;
		}
	}

}
