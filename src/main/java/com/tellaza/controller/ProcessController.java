/*
 * Drives the process view, which shows a copy of a method grid that cannot be clicked, a log text
 * area, a verbose toggle and a progress bar. cloneMethodGrid resets the log, the DataLogger method
 * name and the selection, then copies the rows in and selects the first one. The verbose switch
 * relabels itself and passes its state to DataLogger. The progress bar starts hidden;
 * setProcessProgressBar posts its value to the FX thread, while enableDisableProcessProgressBar
 * changes visibility on the calling thread.
 */
package com.tellaza.controller;

import com.tellaza.logging.DataLogger;
import com.tellaza.model.Method;
import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.ToggleSwitch;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class ProcessController implements Initializable {

    private static final Logger logger = LogManager.getLogger(ProcessController.class);

    @FXML
    public TextArea responseDataText;
    @FXML
    public JFXButton clearLogButton;
    @FXML
    private ToggleSwitch verboseModeSwitch;
    @FXML
    public Label currentProcessLabel;
    @FXML
    public TableView<Method> methodProcessGrid;
    @FXML
    private ProgressBar processProgressBar;

    /**
     * The event is never read, which lets cloneMethodGrid call this with null.
     */
    @FXML
    void clearLogButtonClicked(ActionEvent event) {
        responseDataText.clear();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The setup runs here on the FX thread, so the progress bar is hidden and the filter,
        // binding and verbose listener exist before initialize returns.
        enableDisableProcessProgressBar(false);
        mouseEventConsumer();
        // The button hides whenever the text area is empty, so it disappears right after a clear.
        clearLogButton.visibleProperty().bind(responseDataText.textProperty().isNotEmpty());
        verboseModeSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> turnOnOffSwitch(newValue));
    }

    // Swallows every mouse event so the process grid cannot be interacted with
    private void mouseEventConsumer() {
        // Event filters run in the capture phase before the table's own handlers, so consuming
        // every mouse event here blocks clicks, presses and drags on rows.
        EventHandler<MouseEvent> handler = MouseEvent::consume;
        methodProcessGrid.addEventFilter(MouseEvent.ANY, handler);
    }

    /**
     * The rows are added as the same Method objects held by the source grid, so both grids share
     * them.
     */
    void cloneMethodGrid(TableView<Method> methodGrid) {
        clearLogButtonClicked(null);
        DataLogger.getLogger().resetMethodName();
        // The selection is cleared before the items are swapped, and then row 0 is selected so the
        // view starts at the first method.
        methodProcessGrid.getSelectionModel().select(null);
        methodProcessGrid.getItems().clear();
        methodProcessGrid.getItems().addAll(methodGrid.getItems());
        methodProcessGrid.getSelectionModel().select(0);
    }

    private void turnOnOffSwitch(final Boolean newValue) {
        // The label text is posted to the FX thread, but the logger flag below is set at once on
        // the calling thread, so logging can switch before the label changes.
        Platform.runLater(() -> {
            if (newValue) {
                verboseModeSwitch.setText("Verbose On");
            } else {
                verboseModeSwitch.setText("Verbose Off");
            }
        });
        DataLogger.getLogger().setVerboseOnOff(newValue);
    }

    public void setProcessProgressBar(final double progress) {
        // This can be called from any thread because the value is applied on the FX thread; a
        // ProgressBar shows 0 to 1 as a fraction, and a negative value as indeterminate.
        Platform.runLater(() ->
                processProgressBar.setProgress(progress));
    }

    public void enableDisableProcessProgressBar(final boolean selector) {
        // Unlike setProcessProgressBar there is no runLater here, so once the bar is on screen
        // callers must already be on the FX thread.
        processProgressBar.setVisible(selector);
    }
}
