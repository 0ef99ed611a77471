/*
 * Backs the device-connection pane as a lazily created Spring component: it fills the port and
 * baud selectors, restores a saved connection, and drives connect, disconnect, pause, resume and
 * abort of the serial device. Blocking serial work runs in CompletableFuture chains on a
 * command-executor pool, and every widget change is sent back to the FX thread through
 * Platform.runLater. The static currentConnection holds the port and baud in use; it is replaced
 * by the first saved setting at start-up and written back through ConnService after each
 * successful connect. Pause stores the process label text so resume can restore it, and abort
 * removes the connector listener that resume re-adds. The Method and Process controllers are
 * reached through GUIConfig to toggle the run button and write process text.
 */
package com.tellaza.controller;

import com.tellaza.command.CommandExecutor;
import com.tellaza.communication.ASSerialPort;
import com.tellaza.communication.Baud;
import com.tellaza.core.ContextProvider;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.model.Connection;
import com.tellaza.service.ConnService;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.ToggleSwitch;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeviceController implements Initializable {
	private static final Logger logger =  LogManager.getLogger(DeviceController.class);
	
	/**
	 * Static, so shared by every instance; each construction replaces it with an empty Connection,
	 * and assignConnSettings may swap it for a saved one.
	 */
	private static Connection currentConnection;
	/**
	 * Runs the serial operations (connect, disconnect, pause, resume, abort) off the FX thread.
	 */
	private ThreadPoolExecutor commandExecutorPool;
	/**
	 * Runs the ConnService bean lookup, the default-list fill and the connection-switch handler.
	 */
	private Executor genericThreadExecutor;
	private ASSerialPort connector;
	private CommandExecutor commandExecutor;
	private ConnService connService;
	
	/**
	 * Process label text captured by pause; resume restores it and then sets this back to null, so
	 * a second resume leaves the label unchanged.
	 */
	private String currentProcessLabelMessage = null;

	@FXML
	private JFXComboBox<String> portCombo;
	@FXML
	private JFXComboBox<Integer> baudCombo;
	@FXML
	private ToggleSwitch connectionSwitch;
	@FXML
	private Label firmwareLabel;
	@FXML
	JFXButton refreshPorts;
	@FXML
	public JFXButton pauseButton;
	@FXML
	public JFXButton abortButton;
	@FXML
	public JFXButton resumeButton;
	@FXML
	Label loggedUserLabel;



	/**
	 * As a Lazy component this is built only when first requested; the command executor and serial
	 * connector come from their static getters, while two executors are created here.
	 */
	public DeviceController() {
		this.commandExecutorPool = ExecutorProvider.createDeviceCommunicatorThreadExecutor();
		this.commandExecutor = CommandExecutor.getCommandExecutor();
		this.connector = ASSerialPort.getConnector();
		this.genericThreadExecutor = ExecutorProvider.createGenericThreadExecutor();
		
		DeviceController.currentConnection = new Connection();
	}

	@FXML
	void refreshPortsButtonClicked(MouseEvent event) {
		// The port list is replaced on the FX thread, and select(0) picks the first port reported.
		Platform.runLater( ()-> {
			portCombo.getItems().removeAll(portCombo.getItems());
			portCombo.getItems().setAll(FXCollections.observableList(ASSerialPort.getAvailablePorts()));
			portCombo.getSelectionModel().select(0);
		});
		
	}

	@FXML // Resume function button clicked
	void resumeButtonClicked(MouseEvent event) {
		// Each button handler checks the connector first; when no device is connected it only
		// shows an error and leaves every button as it was.
		if (!connector.isConnected()) {
			Platform.runLater(
					() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
			return;
		}
		// While a resumed process runs, pause and abort are enabled, resume is disabled and the
		// method run button stays disabled.
		this.abortButton.setDisable(false);
		this.pauseButton.setDisable(false);
		this.resumeButton.setDisable(true);

		MethodController methodController = (MethodController) GUIConfig.getController("Method");
		methodController.runMethodButton.setDisable(true);

		// Only after resume returns is the listener re-added and the process text updated; if
		// resume throws, the thenRun stage is skipped and exceptionally shows a warning.
		CompletableFuture.runAsync(this.commandExecutor::resume, this.commandExecutorPool).thenRun(() -> {
			connector.addListener();
			Platform.runLater(() -> {
				ProcessController processController = (ProcessController) GUIConfig.getController("Process");
				processController.responseDataText.appendText("\n PROCESS RESUMING\n");
				// A null saved label means pause stored nothing, so the label keeps its current
				// text.
				Optional.ofNullable(this.currentProcessLabelMessage).ifPresent( currentProcessLabelMessage ->  processController.currentProcessLabel.setText(currentProcessLabelMessage));
				this.currentProcessLabelMessage = null;
			});

		}).exceptionally(ex -> {
			Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation",
					GUIWidget.SEVERITY.WARN));
			return null;
		});
	}

	// Abort the device, then ping it until it responds and switch verbose mode off.
	private void abortAndEstablishConnection() {
		// The 4 s wait follows a successful abort; verbose mode is turned off only if the later
		// ping succeeds, otherwise the method returns without notice.
		if(tryAbort()){
			try {
				TimeUnit.MILLISECONDS.sleep(4000);
			} catch (InterruptedException ex){
				// An interrupt only ends the wait early and is logged; the ping still runs.
				logger.debug(ex.getMessage());
			}
			if(pingDevice()){
				this.commandExecutor.setVerboseOff();
			}
		}
	}

	/**
	 * Calls abort at most 11 times, one first call plus ten retries 50 ms apart, discarding
	 * pending bytes before each, so it waits about 500 ms in total and returns the last result.
	 */
	private boolean tryAbort(){
		this.connector.discardBytes();
		int abortCounter = 10;
		boolean isAborted = this.commandExecutor.abort();
		while (!isAborted && abortCounter > 0) {
			this.connector.discardBytes();
			--abortCounter;
			try {
				TimeUnit.MILLISECONDS.sleep(50);
			} catch (InterruptedException e) {
				logger.debug(e.getMessage());
			}
			isAborted = this.commandExecutor.abort();
		}
		return isAborted;
	}

	/**
	 * One initial testConnection plus up to 80 retries 50 ms apart, about 4 s at most; returns
	 * whether the last test succeeded.
	 */
	private boolean pingDevice(){
		int numberOfAttempts = 80;
		boolean isActivated = this.commandExecutor.testConnection();
		while (!isActivated && numberOfAttempts > 0) {
			try {
				TimeUnit.MILLISECONDS.sleep(50);
			} catch (InterruptedException ex) {
				logger.debug(ex.getMessage());
			}
			isActivated = this.commandExecutor.testConnection();
			--numberOfAttempts;
		}
		return isActivated;
	}

	@FXML
	void abortButtonClicked(MouseEvent event) {
		if (!connector.isConnected()) {
			 Platform.runLater(
					() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
			return;
		}
		// All three process buttons are disabled and the run button re-enabled at once, before the
		// device has answered, and the progress bar is switched off.
		this.abortButton.setDisable(true);
		this.pauseButton.setDisable(true);
		this.resumeButton.setDisable(true);
		MethodController methodController = (MethodController) GUIConfig.getController("Method");
		methodController.runMethodButton.setDisable(false);

		ProcessController processController = (ProcessController) GUIConfig.getController("Process");
		processController.enableDisableProcessProgressBar(false);

		// Order matters: the aborted message is queued and the listener removed first, then the
		// executor is marked not active, given 1 s, stale bytes are discarded and the
		// abort-then-ping sequence runs.
		CompletableFuture.runAsync(() -> {
			this.castCompleteMsgGUI();
			connector.removeListener();

		},this.commandExecutorPool).thenRun(() -> {
			try {
				commandExecutor.setActiveNOK();
				TimeUnit.MILLISECONDS.sleep(1000);
				connector.discardBytes();
				abortAndEstablishConnection();

			} catch (InterruptedException ex){
				// An interrupt during the 1 s wait skips discardBytes and the abort sequence.
				logger.debug(ex.getMessage());
			}
		}).exceptionally(ex -> {
			// An exception from either stage arrives here, is logged as fatal and shown as an
			// error notice.
			logger.fatal(ex.getMessage());
			Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation",
					GUIWidget.SEVERITY.ERROR));
			return null;
		});
	}

	/**
	 * Wraps the Process pane changes in runLater, so it can be called from a pool thread.
	 */
	private void castCompleteMsgGUI(){
		Platform.runLater(() -> {
			ProcessController processController = (ProcessController) GUIConfig.getController("Process");
			processController.responseDataText.appendText("\nPROCESS ABORTED\n");
			processController.currentProcessLabel.setText("\t\tPROCESS ABORTED");
			processController.methodProcessGrid.getItems().clear();
		});
	}

	@FXML
	void pauseButtonClicked(MouseEvent event) {
		if (!connector.isConnected()) {
			Platform.runLater(
					() -> GUIWidget.showNotification("Error", " Not connected to the device", GUIWidget.SEVERITY.ERROR));
			return;
		}

		// After pause, abort and resume are enabled, pause is disabled and the run button stays
		// disabled.
		this.abortButton.setDisable(false);
		this.pauseButton.setDisable(true);
		this.resumeButton.setDisable(false);

		MethodController methodController = (MethodController) GUIConfig.getController("Method");
		methodController.runMethodButton.setDisable(true);

		// The first stage clears input, resets the port timeout, waits 200 ms and clears again;
		// only then is pause sent, with bytes discarded on both sides of it.
		CompletableFuture.runAsync(() -> {
			connector.discardBytes();
			connector.resetPortTimeout();
			try {
				TimeUnit.MILLISECONDS.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connector.discardBytes();
		},this.commandExecutorPool).thenRun(()->{
			connector.discardBytes();
			this.commandExecutor.pause();
			connector.discardBytes();
			Platform.runLater(() -> {
				ProcessController processController = (ProcessController) GUIConfig.getController("Process");
				processController.responseDataText.appendText("\nPROCESS PAUSED\n");
				// The label text is read before it is overwritten, so resumeButtonClicked can put
				// it back.
				this.currentProcessLabelMessage = processController.currentProcessLabel.getText();
				processController.currentProcessLabel.setText("\t\t   PROCESS PAUSED");
			});

		}).exceptionally(ex -> {
			logger.fatal(ex.getMessage());
			Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation",
					GUIWidget.SEVERITY.ERROR));
			return null;
		});

	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The lists are filled before the switch is bound, and the saved-setting restore finishes
		// later, asynchronously.
		initBaudAndPort();
		bindComponents();
	}

	/**
	 * Each call does a fresh bean lookup on the generic executor and also stores the result in the
	 * connService field.
	 */
	private final CompletableFuture<ConnService> getConnService(){
		return CompletableFuture.supplyAsync(()-> {
			this.connService = new ContextProvider().getApplicationContext().getBean(ConnService.class);
			return this.connService;
		}, this.genericThreadExecutor);
	}

	private final CompletableFuture<ObservableList<Connection>> fetchConnSetting(ConnService connService){
		// supplyAsync without an executor runs on the ForkJoinPool common pool.
		return CompletableFuture.supplyAsync(connService::getSavedConnections);
	}

	/**
	 * Runs on the FX thread through initBaudAndPort. With no saved settings it selects baud index
	 * 1 and port index 0 and records both; otherwise the first saved entry becomes
	 * currentConnection, its baud is selected only if Baud's map holds that value, and its port
	 * only if an available port matches ignoring case, falling back to indexes 1 and 0. Example: a
	 * saved port no longer attached leaves the first listed port selected, while currentConnection
	 * keeps the saved name until the next connect.
	 */
	private final CompletableFuture<Void> assignConnSettings(ObservableList<Connection> connectionSettings){
		if(connectionSettings.size() == 0) {
			this.baudCombo.getSelectionModel().select(1);
			this.portCombo.getSelectionModel().select(0);
			DeviceController.currentConnection.setPortName(this.portCombo.getSelectionModel().getSelectedItem());
			DeviceController.currentConnection.setBaudRate(this.baudCombo.getSelectionModel().getSelectedItem());
		} else {
			DeviceController.currentConnection = connectionSettings.get(0);
			Optional<Integer> maybeBaudRate = Baud.getBaudMap().values().stream().filter(baud-> baud.intValue() == DeviceController.currentConnection.getBaudRate()).findFirst();
			if(maybeBaudRate.isPresent())
				this.baudCombo.getSelectionModel().select(maybeBaudRate.get());
			else
				this.baudCombo.getSelectionModel().select(1);

			Optional<String> maybePort = ASSerialPort.getAvailablePorts().stream().filter(port-> port.equalsIgnoreCase(DeviceController.currentConnection.getPortName())).findFirst();
			if(maybePort.isPresent())
				this.portCombo.getSelectionModel().select(maybePort.get());
			else
				this.portCombo.getSelectionModel().select(0);
		}
		return null;
	}
	
	private void bindComponents(){
		// The switch cannot be used while no port value is set.
		connectionSwitch.disableProperty().bind(portCombo.valueProperty().isNull());
		// The choice runs on the generic executor, and each attempt then hands the serial work on
		// to the command pool.
		connectionSwitch.setOnMouseClicked(event -> CompletableFuture.runAsync(() ->{
				if (connectionSwitch.isSelected()) {
					this.attemptToConnect();
				} else {
					this.attemptToDisconnect();
				}
		},this.genericThreadExecutor));
	}

	private void attemptToDisconnect(){
		// If terminateConnection completes, the firmware label returns to NA, the switch is forced
		// off and the run button disabled.
		CompletableFuture.runAsync(this.connector::terminateConnection,this.commandExecutorPool).thenRun(()->{
			// terminateConnection itself shows the disconnect notice once the port has closed.
			Platform.runLater(() -> {
				this.firmwareLabel.setText("NA");
			});
			Platform.runLater(() -> {
				connectionSwitch.setSelected(false);
				connectionSwitch.textProperty().setValue("Disconnected");
				MethodController methodController = (MethodController) GUIConfig.getController("Method");
				methodController.runMethodButton.setDisable(true);
			});
		});
	}

	private void attemptToConnect(){
		// The selections are read on the pool thread when the task runs, and success is judged
		// afterwards by isConnected rather than by a result from connectToDevice.
		CompletableFuture.runAsync(()->	this.connector.connectToDevice(portCombo.getSelectionModel().getSelectedItem(),
				baudCombo.getSelectionModel().getSelectedItem()),this.commandExecutorPool).thenRun(()->{
			if(ASSerialPort.getConnector().isConnected()) {
				Platform.runLater(() -> {
					GUIWidget.showNotification("Connection", " Connected to the device", GUIWidget.SEVERITY.SUCCESS);
					this.saveCurrentConnection();

					MethodController methodController = (MethodController) GUIConfig.getController("Method");
					methodController.runMethodButton.setDisable(false);

					// getFirmwareVersion is called on the FX thread inside runLater.
					this.firmwareLabel.setText(commandExecutor.getFirmwareVersion());
					this.connectionSwitch.setSelected(true);
					this.connectionSwitch.textProperty().setValue("Connected");

				});
			}else{
				Platform.runLater(()-> {
					connectionSwitch.setSelected(false);
					connectionSwitch.textProperty().setValue("Disconnected");
				});
			}
		});
	}

	/**
	 * Copies the current selections into the shared currentConnection; the save then happens on
	 * the generic executor and does not block the caller.
	 */
	private void saveCurrentConnection(){
		DeviceController.currentConnection.setPortName(this.portCombo.getSelectionModel().getSelectedItem());
		DeviceController.currentConnection.setBaudRate(this.baudCombo.getSelectionModel().getSelectedItem());

		this.getConnService().thenAccept(connService -> {
			connService.saveSetting(DeviceController.currentConnection);
			logger.debug("Saved new connection values " +
			DeviceController.currentConnection.getBaudRate() + " " + DeviceController.currentConnection.getPortName());
		});

	}
	
	private void initBaudAndPort(){
		// join blocks until both lists are filled, so the selections made afterwards have items to
		// pick from.
		CompletableFuture.runAsync(this::assignDefaultValues, this.genericThreadExecutor).join();
		// Bean lookup, then saved connections, then assignConnSettings, the last step passed to
		// Platform::runLater as its executor so selection happens on the FX thread.
		this.getConnService().thenCompose(this::fetchConnSetting).thenAcceptAsync(this::assignConnSettings, Platform::runLater);
	}

	private void assignDefaultValues(){
	      	// Baud values appear in the map's iteration order; ports as ASSerialPort reports them.
	      	baudCombo.getItems().setAll(FXCollections.observableArrayList(Baud.getBaudMap().values()));
	      	portCombo.getItems().setAll(FXCollections.observableList(ASSerialPort.getAvailablePorts()));
	}
	
}
