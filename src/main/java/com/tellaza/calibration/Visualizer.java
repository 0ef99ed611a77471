/*
 * Abstract base for calibration screens that puts a subclass-built alert area and a shared
 * instruction panel into the navigation controller's calibration area. componentVisualizerTemplate
 * fixes the setup order: it fills the controller and executor fields, lets the subclass build its
 * alert widgets, docks the instructions on the right, tags the widgets with CSS classes and
 * removes the connection panel. The alert widgets used by applyStyleSheets and
 * inflateButtonsContainer must be created by createAlertArea first. Label and button changes go
 * through Platform.runLater, so callers may run off the JavaFX thread.
 */
package com.tellaza.calibration;

import com.tellaza.command.CommandExecutor;
import com.tellaza.controller.SettingsController;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.startUp.GUIConfig;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

abstract class Visualizer {

  /**
   * These four fields stay null until initControllers runs inside componentVisualizerTemplate.
   */
  protected SettingsController settingsController;
  protected Executor genericExecutor;
  protected CommandExecutor commandExecutor;
  protected Executor commandExecutorPool;
  /**
   * Expected to be built by the subclass in createAlertArea, together with the container and label
   * fields below.
   */
  protected BorderPane alertPane;

  protected HBox buttonsContainer;
  protected VBox labelsContainer;
  protected Label messageLabel;
  protected Label calibrationPointLabel;

  abstract void createAlertArea(String calibrationLocation);

  abstract void destroyAlertArea();

  /**
   * Dereferences alertPane and both labels, so it must run after createAlertArea has assigned
   * them.
   */
  void applyStyleSheets() {
    alertPane.getStyleClass().add("calibrationPane");
    messageLabel.getStyleClass().add("positionLabels");
    calibrationPointLabel.getStyleClass().add("positionLabels");
  }

  private void initControllers() {
    settingsController = (SettingsController) GUIConfig.getController("Navigation");
    genericExecutor = ExecutorProvider.createGenericThreadExecutor();
    commandExecutorPool = ExecutorProvider.createDeviceCommunicatorThreadExecutor();
    commandExecutor = CommandExecutor.getCommandExecutor();
  }

  void createInstructionArea() {
    VBox instructionsPane = (VBox) GUIConfig.getScreen("CalibrationInstructions");
    settingsController.calibrationArea.setRight(instructionsPane);
  }

  /**
   * Final so subclasses cannot reorder the steps; applyStyleSheets comes after createAlertArea
   * because it styles the widgets that method creates.
   */
  final void componentVisualizerTemplate(String calibrationLocation) {
    initControllers();
    createAlertArea(calibrationLocation);
    createInstructionArea();
    applyStyleSheets();
    hideConnectionPanel();
  }

  /**
   * Replaces the container's contents on the JavaFX thread; a call with no buttons only clears it,
   * and an explicit null array also only clears it because ofNullable skips the add.
   */
  void inflateButtonsContainer(Button... buttons) {
    Platform.runLater(
        () -> {
          buttonsContainer.getChildren().removeAll(buttonsContainer.getChildren());
          Optional.ofNullable(buttons)
              .ifPresent(
                  containerButtons -> {
                    buttonsContainer.getChildren().addAll(buttons);
                    Stream.of(buttons)
                        .forEach(button -> button.getStyleClass().add("calibrationButton"));
                  });
        });
  }

  /**
   * Blocks the caller for about duration milliseconds, because join waits for the sleep on
   * genericExecutor. An empty message leaves the label unchanged. A null message fails inside the
   * task, and join's resulting exception is caught and printed.
   */
  void pauseAndDisplayMessage(int duration, final String message) {
    try {
      CompletableFuture.runAsync(
              () -> {
                try {
                  if (!message.isEmpty())
                    Platform.runLater(() -> messageLabel.setText(message));
                  TimeUnit.MILLISECONDS.sleep(duration);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              },
              genericExecutor)
          .join();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Clears the bottom of the side panel; showConnectionPanel restores it from the "Connection"
   * screen.
   */
  void hideConnectionPanel() {
    BorderPane sidePanelRoot = (BorderPane) GUIConfig.getScreen("Side");
    sidePanelRoot.setBottom(null);
  }

  void showConnectionPanel() {
    BorderPane sidePanelRoot = (BorderPane) GUIConfig.getScreen("Side");
    BorderPane bottomRoot = (BorderPane) GUIConfig.getScreen("Connection");
    sidePanelRoot.setBottom(bottomRoot);
  }

  /**
   * Undoes createInstructionArea by clearing the right side of the calibration area.
   */
  void destroyInstructionPanel() {
    settingsController.calibrationArea.setRight(null);
  }
}
