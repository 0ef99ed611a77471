/*
 * Drives the syringe calibration dialog as a chain of button screens, where each click builds the
 * next screen. Calibrate homes the axes and offers Install, Calibrate or Cancel. Install parks the
 * plunger and then asks whether to calibrate. Calibrate records the plunger position at 100% and
 * then at maximum before offering to save. Background steps run on genericExecutor and scene
 * changes are posted with Platform.runLater; the accessory given to calibrate waits in a field
 * until Yes registers it.
 */
package com.tellaza.calibration;

import com.tellaza.controller.Percentage;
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

public abstract class SyringeAcc extends Visualizer implements Accessory {

	private static final Logger logger = LogManager.getLogger(SyringeAcc.class);

	/**
	 * Returned by getVOLUME whatever syringe type is in use; it is not read from SyringeType.
	 */
	private static final int DEFAULTSYRINGEVOLUME = 10;
	/**
	 * Set by calibrate and cast to SyringeAcc when Yes registers it, so it must be a SyringeAcc or
	 * the save stage fails and handle reports the error.
	 */
	private Accessory syringeAcc;

	/**
	 * Returns default syringe volume.
	 * 
	 * @return DEFAULTSYRINGEVOLUME
	 */
	public int getVOLUME() {
		return DEFAULTSYRINGEVOLUME;
	}

	/**
	 * creates calibration panel which will hold the buttons related to
	 * calibration
	 */
	@Override
	void createAlertArea(String calibrationLocation) {
		// Builds a new pane on each call, with the heading and message stacked on top and the
		// buttons centered; given "Syringe" the heading reads "Syringe Calibration".
		alertPane = new BorderPane();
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

	@Override
	void destroyAlertArea() {
		// Teardown is queued on the FX thread, so it can be called from executor threads too, but
		// it has not happened yet when this method returns.
		Platform.runLater(() -> {
			buttonsContainer.getChildren().removeAll(buttonsContainer.getChildren());
			alertPane.getChildren().removeAll(alertPane.getChildren());
			settingsController.navigationRoot.getChildren().remove(alertPane);
			settingsController.navigationRoot.setTop(null);
			// Finish, Cancel, No and the end of Yes all arrive here, so this is the state every
			// exit leaves the screen in.
			destroyInstructionPanel();
			showConnectionPanel();
		});
	}

	/**
	 * Shown after an install: Calibrate enters the same 100% step as the first screen, while
	 * Finish warns that the syringe is uncalibrated and closes the dialog.
	 */
	private void getCalibrationDecision() {
		Platform.runLater(() -> {
			FontAwesomeIconView calibrateImage = new FontAwesomeIconView(FontAwesomeIcon.WRENCH, "35");
			calibrateImage.setFill(Color.WHITE);
			Button calibrateButton = new Button("Calibrate", calibrateImage);
			calibrateButton.setOnMouseClicked(event -> {
				settingsController.swapImage("syringe100Image");
				calibrateSyringe();
			});

			FontAwesomeIconView cancelImage = new FontAwesomeIconView(FontAwesomeIcon.CHECK_SQUARE, "35");
			cancelImage.setFill(Color.WHITE);
			Button cancelButton = new Button("Finish", cancelImage);
			cancelButton.setOnMouseClicked(event -> {
				GUIWidget.showNotification("Syringe", " New syringe is NOT calibrated", GUIWidget.SEVERITY.WARN);
				destroyAlertArea();
			});
			inflateButtonsContainer(calibrateButton, cancelButton);
		});
	}

	private void calibrateSyringe() {
		// The first stage only queues clearing of the buttons; thenRun posts the 100% instruction
		// and then starts two independent tasks, one building Confirm and one selecting 100% in
		// the combo, with no order between them.
		CompletableFuture
				.runAsync(() -> Platform.runLater(() -> buttonsContainer.getChildren()
						.removeAll(buttonsContainer.getChildren())), genericExecutor).thenRun(() -> {
					Platform.runLater(() -> pauseAndDisplayMessage(1,
							"Use the small gold arrows to adjust the SYRINGE to 100% of volume. Adjust arrow click movement using Steps selector.  Press Confirm when finished."));
					CompletableFuture.runAsync(this::createPlunger100Button, genericExecutor);
					CompletableFuture.runAsync(this::goToPlunger100Percent, genericExecutor);
				});
	}

	private void createPlunger100Button() {
		FontAwesomeIconView confirmButtonImage = new FontAwesomeIconView(FontAwesomeIcon.CHECK, "35");
		confirmButtonImage.setFill(Color.WHITE);
		Button confirmButton = new Button("Confirm", confirmButtonImage);
		confirmButton.setOnMouseClicked(event -> {
			settingsController.swapImage("syringeMaxImage");
			pauseAndDisplayMessage(1, "Saving...");
			// join holds this FX click handler until the location is read and assigned as the 100%
			// value, so the max instruction and its button appear only after that.
			CompletableFuture.runAsync(this::getSave100Value, genericExecutor).join();
			pauseAndDisplayMessage(1,
					"Use the small gold arrows to adjust the SYRINGE to maximum of volume within the max range. Adjust arrow click movement using Steps selector. Press Confirm when finished.");
			createPlungerMaxButton();
		});
		inflateButtonsContainer(confirmButton);
	}

	/**
	 * Confirm homes the axes again, reports the install and moves on to the calibrate-or-finish
	 * choice.
	 */
	private void createInstallFinishButton() {
		FontAwesomeIconView confirmImage = new FontAwesomeIconView(FontAwesomeIcon.CHECK, "35");
		confirmImage.setFill(Color.WHITE);
		Button confirmButton = new Button("Confirm", confirmImage);
		inflateButtonsContainer(confirmButton);

		confirmButton.setOnMouseClicked(event -> {
			pauseAndDisplayMessage(1, "Do you want to calibrate the new syringe ?");
			settingsController.allHomeButtonClicked(null);
			GUIWidget.showNotification("Calibration", " Installed new syringe", GUIWidget.SEVERITY.SUCCESS);
			getCalibrationDecision();
		});
		inflateButtonsContainer(confirmButton);
	}

	private void createInstallCalibrateButtons() {
		FontAwesomeIconView installImage = new FontAwesomeIconView(FontAwesomeIcon.COGS, "35");
		installImage.setFill(Color.WHITE);
		Button installButton = new Button("Install", installImage);
		installButton.setOnMouseClicked(event -> {
			// The three choices are cleared at once, and the axis moves run on genericExecutor so
			// the click handler returns right away.
			buttonsContainer.getChildren().removeAll(buttonsContainer.getChildren());
			CompletableFuture.runAsync(() -> {
				pauseAndDisplayMessage(1, "Wait...Parking...");
				// Two moves are sent in this order, to 0 with byte 56 and then to the PLUNGERPARK
				// limit with byte 54; the install text and Confirm follow only after both calls
				// return.
				settingsController.sendMoveAxisCommand(0, (byte) 56);
				settingsController.sendMoveAxisCommand(CalibrationLimits.PLUNGERPARK.getLimit(), (byte) 54);
				pauseAndDisplayMessage(1,
						"Use arrow keys to install or access SYRINGE holder. Manually adjust to zero and confirm, when finished");
				createInstallFinishButton();
			}, genericExecutor);
		});

		FontAwesomeIconView calibrateImage = new FontAwesomeIconView(FontAwesomeIcon.WRENCH, "35");
		calibrateImage.setFill(Color.WHITE);
		Button calibrateButton = new Button("Calibrate", calibrateImage);
		calibrateButton.setOnMouseClicked(event -> {
			settingsController.swapImage("syringe100Image");
			calibrateSyringe();
		});

		FontAwesomeIconView cancelImage = new FontAwesomeIconView(FontAwesomeIcon.TIMES_CIRCLE, "35");
		cancelImage.setFill(Color.WHITE);
		Button cancelButton = new Button("Cancel", cancelImage);
		cancelButton.setOnMouseClicked(event -> Platform.runLater(() -> {
			destroyAlertArea();
			GUIWidget.showNotification("Calibration", " Operation Cancelled", GUIWidget.SEVERITY.WARN);
		}));
		inflateButtonsContainer(installButton, calibrateButton, cancelButton);
	}

	/**
	 * Posted to the FX thread because it is called straight from the 100% Confirm handler. Its own
	 * Confirm stores the maximum position with the same join before offering Yes or No.
	 */
	private void createPlungerMaxButton() {
		Platform.runLater(() -> {
			FontAwesomeIconView confirmButtonImage = new FontAwesomeIconView(FontAwesomeIcon.CHECK, "35");
			confirmButtonImage.setFill(Color.WHITE);
			Button confirmButton = new Button("Confirm", confirmButtonImage);
			confirmButton.setOnMouseClicked(event -> {
				pauseAndDisplayMessage(1, "Saving...");
				CompletableFuture.runAsync(this::getSaveMaxValue, genericExecutor).join();
				pauseAndDisplayMessage(1, "Do you want to save new calibration values now?");
				createSaveCancelButtons();
			});
			inflateButtonsContainer(confirmButton);
		});
	}

	/**
	 * Any exception thrown while registering or saving is printed and thrown on from thenRun, so
	 * the handle stage reports it as an error.
	 */
	private void createSaveCancelButtons() {
		FontAwesomeIconView saveButtonImage = new FontAwesomeIconView(FontAwesomeIcon.CHECK_CIRCLE, "35");
		saveButtonImage.setFill(Color.WHITE);
		Button saveButton = new Button("Yes", saveButtonImage);
		// The first stage clears the buttons and shows the saving text; registering and saving run
		// only as the next stage.
		saveButton.setOnMouseClicked(event -> CompletableFuture.runAsync(() -> {
			Platform.runLater(() -> buttonsContainer.getChildren().removeAll(buttonsContainer.getChildren()));
			pauseAndDisplayMessage(500, "Saving...");
		}, genericExecutor).thenRun(() -> {
			try {
				CalibratedAcessories.setSyring((SyringeAcc) syringeAcc);
				settingsController.saveParameters();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}).handle((res, ex) -> {
			if (ex != null) {
				Platform.runLater(() -> GUIWidget.showNotification("Calibration", " An error occurred",
						GUIWidget.SEVERITY.ERROR));
				logger.fatal(" Error during syringe calibration " + ex.getMessage());
			}
			destroyAlertArea();
			settingsController.allHomeButtonClicked(null);
			return null;
		}));

		FontAwesomeIconView cancelButtonImage = new FontAwesomeIconView(FontAwesomeIcon.TIMES_RECTANGLE, "35");

		cancelButtonImage.setFill(Color.WHITE);
		Button noButton = new Button("No", cancelButtonImage);
		// No neither registers the syringe nor calls saveParameters.
		noButton.setOnMouseClicked(event -> {
			Platform.runLater(() -> GUIWidget.showNotification("Save", " New calibration values are NOT saved",
					GUIWidget.SEVERITY.WARN));
			destroyAlertArea();
			settingsController.allHomeButtonClicked(null);
		});
		inflateButtonsContainer(saveButton, noButton);
	}

	/**
	 * Initiates syringe calibration.
	 */
	@Override
	public void calibrate(Accessory syringeAcc) {
		this.syringeAcc = syringeAcc;
		logger.info("Plunger calibration has started ");
		componentVisualizerTemplate("Syringe");
		// Homing runs off the FX thread; the choice buttons appear only after that stage ends.
		CompletableFuture.runAsync(() -> {
			settingsController.allHomeButtonClicked(null);
			pauseAndDisplayMessage(1000, " Wait...Homing...");
		}, genericExecutor).thenRun(() -> {
			pauseAndDisplayMessage(1, "Select an operation to continue");
			createInstallCalibrateButtons();
		});
	}

	/**
	 * This function is for getting the position after user confirmation and
	 * saving the value as maximum plunger volume.
	 */

	private void getSaveMaxValue() {
		// join makes the location read finish before the maximum value is assigned;
		// getSave100Value follows the same order.
		settingsController.getCurrentPlungerLocation().join();
		settingsController.assignPlungerMaxCalibrationValue();
	}

	/**
	 * Saves the value of plunger location with respect to 100% of its total
	 * volume.
	 */
	private void getSave100Value() {
		settingsController.getCurrentPlungerLocation().join();
		settingsController.assignPlunger100CalibrationValue();
	}

	/**
	 * Selects 100% in the plunger percentage combo box.
	 */
	void goToPlunger100Percent() {
		Platform.runLater(() -> {
			// Clearing first means select still changes the selection when 100% was already
			// chosen.
			settingsController.plungerPercentageCombo.getSelectionModel().clearSelection();
			settingsController.plungerPercentageCombo.getSelectionModel().select(Percentage.HUNDRED.getPercentage());
		});
	}

}
