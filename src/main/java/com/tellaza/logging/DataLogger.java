/*
 * Turns chunks of bytes read from the device into text messages and routes them to the process
 * screen. A chunk containing "error:" is reported whole. Other chunks are split into messages at
 * uppercase 'O' and 'K', and each message is matched against a list of step keywords. Keyword
 * steps advance the progress bar, and other text feeds the status label and, depending on verbose
 * mode, the response log. Two lowercase "ok" pairs, counted across chunks, finish the run: the
 * screen is reset and the serial listener is removed. Counters, flags and progress are static, so
 * all instances share them. Parsing buffers live on the calling thread, and screen work is posted
 * with Platform.runLater.
 */
package com.tellaza.logging;

import com.tellaza.command.CommandExecutor;
import com.tellaza.communication.ASSerialPort;
import com.tellaza.controller.DeviceController;
import com.tellaza.controller.MethodController;
import com.tellaza.controller.ProcessController;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.startUp.GUIConfig;
import com.tellaza.utility.Java11Utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DataLogger {
    private static final Logger logger = LogManager.getLogger(DataLogger.class);
    /**
     * Last method header shown, read and written only inside FX-thread tasks; null until the first
     * header arrives, which then selects row 0 of the method grid.
     */
    private String runningMethodName;
    private StringBuilder formattedData;
    /**
     * Status-label text that builds up across messages on the FX thread and is emptied after a
     * message containing "Iteration#".
     */
    private StringBuilder statusData;
    /**
     * The three controllers are looked up once, when the instance is built, so registrations made
     * later are not seen.
     */
    private ProcessController processController = (ProcessController) GUIConfig.getController("Process");
    private DeviceController deviceController = (DeviceController) GUIConfig.getController("Connection");
    private MethodController methodController = (MethodController) GUIConfig.getController("Method");
    /**
     * Number of lowercase "ok" pairs since the last finish; reaching 2 ends the run.
     */
    private static int okCount = 0;
    private static boolean isVerboseOn = false;
    /**
     * True while a lowercase 'o' is held back, waiting to see whether a 'k' follows.
     */
    private static boolean isCharO = false;
    /**
     * Step names are matched whole, trimmed and ignoring case; no two entries are equal ignoring
     * case, so a message matches at most one of them.
     */
    private static final List<String> logExcludedKeywords = Arrays.asList("Rinse", "Pump", "Dispense", "Waste", "S. Rinse", "R. Rinse", "START", "Sample", "Ready waiting");
    /**
     * Progress fraction: it starts at 0.12, each keyword step adds 0.12, and a method header
     * resets it to 0.12.
     */
    private static double progress = 0.12;

    public DataLogger() {
        formattedData = new StringBuilder();
        statusData = new StringBuilder();
    }

    public void logger(final byte[] message) {
        // A chunk containing "error:" is not parsed at all: it is logged and shown in the log and
        // as a notification, and the ok-counting state stays as it was.
        if (isError(message)) {
            logger.fatal("Error " + Arrays.toString(message));
                Platform.runLater(() -> {
                processController.responseDataText.appendText("\n" + new String(message) + "\n");
                GUIWidget.showNotification("Error", "An Error Occurred " + new String(message), GUIWidget.SEVERITY.ERROR);
            });
        } else {
            processMessage(message);
        }
    }

    // holder class: the single instance is created lazily on first access
    private static class LoggerCreator {
        /**
         * Built on the first getLogger call; the public constructor can still make other
         * instances, which share the static state but not the buffers.
         */
        private static final DataLogger logger = new DataLogger();
    }


    public static DataLogger getLogger() {
        return DataLogger.LoggerCreator.logger;
    }

    boolean isError(byte[] message) {
        // The text is decoded with the platform charset and lowercased before the search, so
        // "ERROR:" also matches.
        return new String(message).toLowerCase().contains("error:");
    }

    private void finishProcess() {
        okCount = 0;
        completeProcess();
        resetConnection();
    }

    /**
     * Uppercase 'O' and 'K' separate messages. For example, "RinseOK" flushes "Rinse" at the 'O',
     * then an empty string at the 'K', which the later steps drop.
     */
    private void processMessage(byte[] message) {
        for (byte messageByte : message) {
            if (messageByte == 'O' || messageByte == 'K') {
                formatMessage(formattedData.toString());
                formattedData.setLength(0);
            } else {
                checkOKSequence(messageByte);
            }
        }
    }

    private void completeProcess() {
        // Cleared here, on the reader thread that appends to it, not on the FX thread.
        formattedData.setLength(0);
        Platform.runLater(() -> {
            processController.responseDataText.appendText("\nPROCESS COMPLETE\n\n");
            processController.currentProcessLabel.setText("\t\tPROCESS COMPLETE");
            processController.enableDisableProcessProgressBar(false);
            processController.methodProcessGrid.getSelectionModel().select(null);
            // Clears the name held by the singleton, which is this instance when the singleton
            // does the parsing.
            DataLogger.getLogger().resetMethodName();
            methodController.runMethodButton.setDisable(false);
            deviceController.pauseButton.setDisable(true);
            deviceController.abortButton.setDisable(true);
            deviceController.resumeButton.setDisable(true);
        });
    }

    private void resetConnection() {
        // Blocks the caller for at most 3000 ms while the listener is removed on the device
        // executor and CommandExecutor is then set active; a timeout, interruption or failure is
        // only logged at debug level.
        try {
            CompletableFuture.runAsync(() -> ASSerialPort.getConnector().removeListener(), ExecutorProvider.createDeviceCommunicatorThreadExecutor())
                    .thenRun(() -> CommandExecutor.getCommandExecutor().setActive())
                    .get(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            logger.debug(e.getMessage());
        }
    }

    /**
     * A lowercase 'o' is held back; a following 'k' completes a pair that is counted and left out
     * of the text, and any other byte first restores the held 'o'. So "on" appends "on", while
     * "ok" appends nothing. The flag is static, so a pair split across chunks still counts.
     */
    private void checkOKSequence(byte messageByte) {
        if (messageByte == 'o') {
            isCharO = true;
        } else if (isCharO && messageByte == 'k') {
            okCount++;
            isCharO = false;
            if (okCount == 2) {
                finishProcess();
            }
        } else {
            if (isCharO) {
                formattedData.append('o');
                isCharO = false;
            }
            formattedData.append((char) messageByte);
        }
    }

    private void formatMessage(String formattedData) {
        // Example: with progress at 0.12, " Pump " matches after trimming and moves the bar to
        // 0.24. Only an untrimmed "Waste" jumps to 1.00, and in that case the bar is set twice.
        final long numberOfFoundTokens = logExcludedKeywords.stream().filter(t -> t.equalsIgnoreCase(formattedData.trim())).count();
        if (numberOfFoundTokens != 0) {
            progress = progress + 0.12;
            processController.setProcessProgressBar(progress);
            if (formattedData.equalsIgnoreCase("Waste")) {
                progress = 1.00;
            }
            processController.setProcessProgressBar(progress);
        }
        sendMessageToStatusBar(formattedData, numberOfFoundTokens);

        if (isVerboseOn) {    // verbose is ON, so process all messages with status bar
            processWithVerbose(formattedData, numberOfFoundTokens);
        } else {              // verbose is OFF, so process limited and filtered messages with status bar
            processWithoutVerbose(formattedData, numberOfFoundTokens);
        }
    }

    // verbose is ON, so process all messages with status bar
    private void processWithVerbose(String formattedData, long numberOfFoundTokens) {
        if (!formattedData.equalsIgnoreCase("")) {
            sendMessageToGUI(formattedData);
        }
    }

    // verbose is OFF, so process limited and filtered messages with status bar
    private void processWithoutVerbose(String formattedData, long numberOfFoundTokens) {
        // Only an exactly empty string is dropped; text made of whitespace still reaches the log.
        if (numberOfFoundTokens == 0 && !formattedData.equalsIgnoreCase("")) {
            sendMessageToGUI(formattedData);
        }
    }

    private void sendMessageToStatusBar(String formattedData, long numberOfFoundTokens) {
        // Keyword steps never reach the label. Other text is appended, so pieces pile up until one
        // containing "Iteration#" is shown and then clears the buffer.
        if (numberOfFoundTokens == 0 && !Java11Utils.String_isBlank(formattedData)) {
            Platform.runLater(() -> {
                statusData.append(formattedData);
                processController.currentProcessLabel.setText((statusData + "").trim() + "  ");
                if (formattedData.contains("Iteration#")) {
                    statusData.setLength(0);
                }
            });
        }
    }

    private void sendMessageToGUI(String formattedData) {
        // Text containing "Method" is a header: it restarts progress and opens a log line ending
        // in a tab. The grid selection moves down one row only when the trimmed header differs
        // from the last one, ignoring case.
        if (!formattedData.contains("Method")) {
            Platform.runLater(() -> processController.responseDataText.appendText("  " + formattedData.trim() + "\n"));
        } else {
            // Reset on the reader thread, before the keyword messages that follow add to it.
            progress = 0.12;
            Platform.runLater(() -> {
                processController.setProcessProgressBar(0.00);
                String trimmedText = formattedData.trim();
                processController.responseDataText.appendText("\n" + trimmedText + "\t");
                if (runningMethodName == null) {
                    runningMethodName = trimmedText;
                    processController.methodProcessGrid.getSelectionModel().select(0);
                } else if (!runningMethodName.equalsIgnoreCase(trimmedText)) {
                    runningMethodName = trimmedText;
                    processController.methodProcessGrid.getSelectionModel().select(processController.methodProcessGrid.getSelectionModel().getSelectedIndex() + 1);
                }
            });
        }
    }

    public void setVerboseOnOff(boolean selector) {
        // The flag is static, so this switches verbose mode for every instance.
        isVerboseOn = selector;
    }

    public void resetMethodName() {
        this.runningMethodName = null;
    }
}
