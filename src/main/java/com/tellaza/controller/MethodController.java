/*
 * Keeps a fixed set of device methods in methodList and moves them between the JavaFX editor, the
 * database through MethodService and the device through CommandExecutor. initialize first blocks
 * until the installed syringe is known, then loads or seeds the list and binds combos, fields and
 * grid on the FX thread. Each text field writes its checked value into the method at the combo's
 * selected index when it loses focus. Volumes are typed in mL and stored as percentages of
 * installedSyringe. Device work starts on outPacketThreadPool: save and run rewrite all stored
 * rows and send each method as a packet built by decode, while fetch reads each one back through
 * encode before saving. The code treats a method's list position, its id and the combo index as
 * the same number.
 */
package com.tellaza.controller;

import com.tellaza.calibration.CalibratedAcessories;
import com.tellaza.calibration.SyringeType;
import com.tellaza.command.CommandExecutor;
import com.tellaza.communication.ASSerialPort;
import com.tellaza.communication.PacketSize;
import com.tellaza.core.ASException;
import com.tellaza.core.ContextProvider;
import com.tellaza.executors.ExecutorProvider;
import com.tellaza.gui.GUIWidget;
import com.tellaza.method.OperationMode;
import com.tellaza.method.Target;
import com.tellaza.service.AccessoryService;
import com.tellaza.service.MethodService;
import com.tellaza.startUp.AppConfig;
import com.tellaza.startUp.GUIConfig;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.validation.NumberValidator;
import com.jfoenix.validation.RequiredFieldValidator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;

/**
 * A lazily created Spring controller for the method editor view that is also the DecodableMethod:
 * decode turns a Method into the device packet and encode fills a Method from a packet. Its FXML
 * fields are injected before initialize runs. The handlers read methodList, methodService and
 * installedSyringe, which initialize sets up.
 */
@Controller
@Lazy
public class MethodController implements Initializable,DecodableMethod {
    private static final Logger logger = LogManager.getLogger(MethodController.class);
    /**
     * Read once when the class loads. It sets how many methods are seeded, sent and fetched;
     * saveMethodsToDevice and the fetch loop index methodList from 0 up to this count, so the list
     * must hold at least that many entries.
     */
    private static final int NUMBEROFMETHODS = AppConfig.getNUMBEROFMETHODS();
    /**
     * Static, so shared by every instance. decode replaces it with the Method's map from packet
     * key to value, where a key marks the byte just after its two-byte slot; the empty map created
     * here is never read before that.
     */
    private static  Map<Integer, Integer> getterKeyValue = new HashMap<>(28);
    /**
     * Static and replaced by encode with the Method's map from packet key to setter; here a key
     * marks the first byte of its slot, so encode reads bytes key and key+1.
     */
    private static Map<Integer, Method> setterKeyValue = new HashMap<>(28);
    /**
     * Runs the Spring bean lookups and the list refill in resetFactoryDefaults.
     */
    private Executor genericThreadExecutor;
    /**
     * Starts the device-facing chains of the run, fetch and save handlers; later stages of those
     * chains run on whichever thread completes the stage before them.
     */
    private ExecutorService outPacketThreadPool;
    /**
     * Set by encode to the list entry it fills, so it holds the last method read from the device.
     */
    private com.tellaza.model.Method methodParams;
    private CommandExecutor commandExecutor;
    /**
     * Serial connection obtained once at construction; each button handler checks isConnected
     * before starting device work.
     */
    private ASSerialPort connector = ASSerialPort.getConnector();
    private MethodService methodService;
    /**
     * Converts volumes between the mL shown in fields and the percentages stored in methods. Set
     * from accessory 0 at startup, and from the calibrated syringe volume on each method selection
     * and in reCalcMethodsPercentages, falling back to Syringe10ML when no type matches.
     */
    private SyringeType installedSyringe;
    private AccessoryService accService;
    /**
     * The editable methods. It is replaced by a new list in initialize and by the service's list
     * in getMethodListAsync, and the handlers look entries up by combo index, by id and by link
     * minus one, which agree only while entry i has id i.
     */
    private ObservableList<com.tellaza.model.Method> methodList;
    /**
     * Receives the chain built by getMethodLinksList, which only appends to it, so each caller
     * clears it before rebuilding the grid.
     */
    private ObservableList<com.tellaza.model.Method> methodLinksList;

    @FXML
    private JFXTextField startVialText;

    @FXML
    private JFXTextField endVialText;

    @FXML
    private JFXTextField sampleVolumeText;

    @FXML
    private JFXTextField standardVolumeText;

    @FXML
    private JFXTextField syringeOffsetText;

    @FXML
    private JFXTextField sampleDispenseRateText;

    @FXML
    private JFXTextField rinseVolumeText;

    @FXML
    private JFXTextField rinseFillRateText;

    @FXML
    private JFXTextField sampleFillRateText;

    @FXML
    private JFXTextField auxCloseText;

    @FXML
    private JFXTextField rinseOnesText;

    @FXML
    private JFXTextField rinseTwosText;

    @FXML
    private JFXTextField startDelayText;

    @FXML
    private JFXTextField sampleRinseText;

    @FXML
    private JFXTextField preInjectText;

    @FXML
    private JFXTextField postInjectText;

    @FXML
    private JFXTextField solventInjectsText;

    @FXML
    private JFXTextField postFillDelayText;

    @FXML
    private JFXTextField preAirText;

    @FXML
    private JFXTextField midAirText;

    @FXML
    private JFXTextField postAirText;

    @FXML
    protected JFXTextField methodNameText;

    /**
     * Holds the 1-based position of the method that follows this one in a chain, with 0 ending the
     * chain.
     */
    @FXML
    private JFXTextField linkText;

    @FXML
    private JFXTextField cycleTimeText;

    @FXML
    private JFXTextField repeatText;

    @FXML
    protected JFXComboBox<String> targetCombo;

    @FXML
    protected JFXComboBox<String> modeCombo;

    @FXML
    private TableView<com.tellaza.model.Method> methodGrid;

    /**
     * A single validator instance, attached to every numeric text field in
     * assignTextNumberValidator.
     */
    @FXML
    private NumberValidator methodNumberValidator;

    /**
     * A single instance shared by every text field, the name field included.
     */
    @FXML
    private RequiredFieldValidator emptyFieldValidator;

    /**
     * Lists method names in methodList order; its selected index chooses the method each field
     * listener edits and the method number the run handler sends.
     */
    @FXML
    private JFXComboBox<String> methodIdCombo;

    @FXML
    JFXButton saveMethodFromTexts;

    @FXML
    JFXButton fetchMethodsButton;

    /**
     * Disabled in initialize and again in bindConnectionButtons once a run starts.
     */
    @FXML
    public JFXButton runMethodButton;


    @FXML
    VBox runMethodVBox;

    @FXML
    VBox methodParamsVBox;

    /**
     * Only creates the executors and fetches the command executor; the FXML fields are still null
     * here, so all UI setup waits for initialize.
     */
    public MethodController() {
        this.genericThreadExecutor = ExecutorProvider.createGenericThreadExecutor();
        this.outPacketThreadPool = ExecutorProvider.createDeviceCommunicatorThreadExecutor();
        this.commandExecutor = CommandExecutor.getCommandExecutor();
        this.methodLinksList = FXCollections.observableArrayList();

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Created here so the field is non-null until getMethodListAsync replaces it with the
        // loaded list.
        methodList = FXCollections.observableArrayList();
        runMethodButton.setDisable(true);
        // join blocks the FX thread until the accessory service is found and installedSyringe is
        // set, so the grid columns and field conversions bound afterwards already have a syringe.
        getAccService().thenCompose(this::fetchAccFromDB).join();
        // Validators are attached before any listener can call validate().
        assignTextNumberValidator();
        // Loads methods from the database, seeding defaults when it is empty, then binds the UI on
        // the FX thread. A failure anywhere in the chain is only logged.
        getMethodService().thenCompose(this::getMethodListAsync).thenApplyAsync(this::processMethodGridOperations, Platform::runLater).
                exceptionally(ex -> {
                    logger.fatal("Error during method list fetch "+ex.getMessage());
                    return null;
                });

    }

    /**
     * Starts a run of the method selected in the combo. After the connection check it prepares the
     * device, saves every method to the database and to the device, turns verbose output on, hands
     * the link chain to the process view, starts the run and then registers the connector's
     * listener. Any failed stage skips the rest and shows one error.
     */
    @FXML
    void runMethodButtonClicked(MouseEvent event) {
        if(!connector.isConnected())
        {
            Platform.runLater(()->GUIWidget.showNotification("Error"," Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture.runAsync(() -> {
            // Stale input is dropped and the executor is activated before any command of this
            // chain is sent.
            connector.discardBytes();
            commandExecutor.setActive();
            // bindConnectionButtons changes FX controls, so it is queued on the FX thread.
            Platform.runLater(this::bindConnectionButtons);
        },outPacketThreadPool).
                thenRun(()-> {
            // The database is written before the device, so a database failure stops the chain
            // before anything is sent or run.
            saveMethodsToDB();
            saveMethodsToDevice();
        }).thenRun(commandExecutor::setVerboseOn).thenRun(()->{
            // The process view receives a copy of the current link chain, which it uses to show
            // progress. Both views change on the FX thread, ahead of any message of the run.
            ProcessController processController = (ProcessController) GUIConfig.getController("Process");
            Platform.runLater(() -> {
                processController.cloneMethodGrid(methodGrid);
                processController.enableDisableProcessProgressBar(true);
            });
            // The combo's selected index is sent as the method number, the same number
            // saveMethodsToDevice used for that list position.
            int indexOfMethod = methodIdCombo.getSelectionModel().getSelectedIndex();
            commandExecutor.runMethod(indexOfMethod);
        }).thenRun(()->{
                // Registered only after runMethod has returned.
                connector.addListener();
        }).exceptionally(ex->{
            Platform.runLater(()->GUIWidget.showNotification("Error", "An Error Occurred", GUIWidget.SEVERITY.ERROR));
            logger.fatal(ex.getMessage());
            return null;
        });

    }

    /**
     * Reads every method from the device into methodList and then rewrites the database from it.
     * On success it selects the last name and then the first, so the combo's value listener fires
     * even when the first was already selected, and the fields reload from the fetched values.
     */
    @FXML
    void fetchMethodsButtonClicked(MouseEvent event) {
        if(!connector.isConnected())
        {
            Platform.runLater(()->GUIWidget.showNotification("Error"," Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture.runAsync(commandExecutor::setActive,outPacketThreadPool).thenRun(()->{
            for(int i= 0;i<NUMBEROFMETHODS;++i)
            {
                // encode fills the existing list entry in place and returns it, so set puts the
                // same object back at the position given by its id.
                com.tellaza.model.Method castedMethod = this.encode(commandExecutor.getMethod(i));
                methodList.set(castedMethod.getId(),castedMethod);
            }
        }).thenRun(this::saveMethodsToDB).handle((result,throwable)->{
            if(throwable!=null)
            {
                Platform.runLater(()->GUIWidget.showNotification("Error", " An Error Occurred ", GUIWidget.SEVERITY.ERROR));
                logger.warn("Error during method fetching operation "+throwable.getMessage());
            }
            else {
                Platform.runLater(()-> GUIWidget.showNotification("Sync", "Sync is Successful ", GUIWidget.SEVERITY.SUCCESS));
                Platform.runLater(()->{
                    methodIdCombo.getSelectionModel().select(methodIdCombo.getItems().size() - 1);
                    methodIdCombo.getSelectionModel().select(0);
                });
            }
            return null;
        });

    }

    /**
     * Moves the selection one step down. With no selection the index is -1 and the first entry is
     * selected; at the last entry the requested index lies past the end, and JavaFX's selection
     * model ignores it.
     */
    @FXML
    void incMethodNumButtonClicked(MouseEvent event) {
        int index =
                methodIdCombo.getSelectionModel().getSelectedIndex();
        if (index < methodList.size()) {
            methodIdCombo.getSelectionModel().select(index + 1);
        }
    }

    /**
     * Stops at the first entry; with no selection the index is -1 and nothing happens.
     */
    @FXML
    void decMethodNumButtonClicked(MouseEvent event) {
        int index =
                methodIdCombo.getSelectionModel().getSelectedIndex();
        if (index > 0) {
            methodIdCombo.getSelectionModel().select(index - 1);
        }
    }

    /**
     * Saves all methods to the database and then to the device. The event is not read, so
     * resetFactoryDefaults and reCalcMethodsPercentages call this with null. After a successful
     * save it selects the last name and then the one selected before, so the value listener
     * reloads the fields from the saved list.
     */
    @FXML
    void saveMethodFromTextsClicked(MouseEvent event) {

        if(!connector.isConnected())
        {
            Platform.runLater(()->GUIWidget.showNotification("Error"," Not connected to the device", GUIWidget.SEVERITY.ERROR));
            return;
        }
        CompletableFuture.runAsync(()->commandExecutor.setActive(), outPacketThreadPool).thenRun(this::saveMethodsToDB).thenRun(this::saveMethodsToDevice)
                .handle((result,throwable)->{
                    if(throwable!=null)
                    {
                        logger.warn("Error during method fetching operation "+throwable.getMessage());
                        Platform.runLater(()->GUIWidget.showNotification("Error", " An Error Occurred ", GUIWidget.SEVERITY.ERROR));
                    }
                    else {
                        Platform.runLater(()->
                        {
                            int indexOfSelected = methodIdCombo.getSelectionModel().getSelectedIndex();
                            methodIdCombo.getSelectionModel().select(methodIdCombo.getItems().size() - 1);
                            methodIdCombo.getSelectionModel().select(indexOfSelected);
                        });
                    }
                    return null;
                });

    }

    /**
     * Looks up AccessoryService from the Spring context on genericThreadExecutor and keeps it in
     * accService before passing it on.
     */
    private final CompletableFuture<AccessoryService> getAccService()
    {
        return CompletableFuture.supplyAsync(()-> {
            accService = new ContextProvider().getApplicationContext().getBean(AccessoryService.class);
            return accService;
        }, genericThreadExecutor);
    }
    /**
     * Runs on the default async pool, since no executor is given, and sets installedSyringe from
     * the service.
     */
    private final CompletableFuture<Void> fetchAccFromDB(AccessoryService accService)
    {

        return CompletableFuture.runAsync(()-> findSyringeTypeViaService(accService));
    }
    /**
     * Same lookup pattern as getAccService; the stored methodService is the one saveMethodsToDB
     * uses later.
     */
    private final CompletableFuture<MethodService> getMethodService() {
        return CompletableFuture.supplyAsync(() -> {
            methodService = new ContextProvider().getApplicationContext().getBean(MethodService.class);
            return methodService;
        }, genericThreadExecutor);
    }

    /**
     * Replaces methodList with the service's list on the default async pool. An empty database
     * gets NUMBEROFMETHODS seeded defaults, which are saved at once so the next start loads them.
     */
    private final CompletableFuture<ObservableList<com.tellaza.model.Method>> getMethodListAsync(MethodService methodService) {
        return CompletableFuture.supplyAsync(() -> {
            methodList = methodService.getMethodList();
            if (methodList.isEmpty()) {
                methodList = manuallyFillUpMethodList();
                methodService.saveAll(methodList);
            }
            return methodList;
        });
    }

    /**
     * Clears methodList in place and fills it with fresh defaults whose id equals their position
     * and whose names count from 1: entry 0 is named "Method 1" and entry 2 "Method 3". It returns
     * the same list object.
     */
    private ObservableList<com.tellaza.model.Method> manuallyFillUpMethodList() {
        methodList.clear();
        IntStream.range(0, NUMBEROFMETHODS).forEach(i -> {
            com.tellaza.model.Method method = createDefaultMethod();
            method.setId(i);
            method.setMethodName("Method " + (i + 1));
            methodList.add(method);
        });
        return methodList;
    }

    /**
     * Runs on the FX thread, because initialize gives Platform::runLater as its executor. It binds
     * the combos and fields, gives both this grid and the process view's grid columns converted
     * with installedSyringe, and fills this grid with the chain that starts at the first method.
     * The parameter is the list getMethodListAsync stored in the field, and null is returned.
     */
    private final CompletableFuture<Void> processMethodGridOperations(final ObservableList<com.tellaza.model.Method> methodList) {
        bindMethodCombos();
        bindTextFields();
        ControllerHelper.setMethodGridColumns(methodGrid,installedSyringe);
        ProcessController processController = (ProcessController) GUIConfig.getController("Process");
        ControllerHelper.setMethodGridColumns(processController.methodProcessGrid,installedSyringe);
        // Cleared first because getMethodLinksList appends.
        methodLinksList.clear();
        methodGrid.getItems().clear();
        // get(0) throws on an empty list, so the default method only stands in for a null first
        // entry.
        methodGrid.getItems().addAll(getMethodLinksList(Optional.ofNullable(methodList.get(0)).orElse(this.createDefaultMethod())));
        methodGrid.refresh();
        return null;
    }

    /**
     * Fills an existing list entry from a device packet. The first two bytes give the method
     * number, which must match an id in methodList. Each setter key then selects two bytes that
     * are composed into an int, except keys 42 and 46, which carry coded text. The filled entry is
     * returned and also left in methodParams.
     */
    @Override
    public com.tellaza.model.Method encode(byte[] packet) {
        if (packet == null) {
            // A null packet shows a notification and ends in ASException, which fails the calling
            // chain.
            Platform.runLater(() -> GUIWidget.showNotification("Error", "Corrupted Data ", GUIWidget.SEVERITY.ERROR));
            throw new ASException("No Data Returned");
            }
        int methodNumber = ControllerHelper.castAndComposeBytes(packet[0],packet[1]);
        // The entry is looked up by id and then by indexOf, so the object filled is the one
        // already in the list.
        Optional<com.tellaza.model.Method> maybeMethod =  Optional.of(methodParams = methodList.get(methodList.indexOf(findMethodById(methodNumber).get())));
        if(maybeMethod.isPresent())
        {
           setterKeyValue = maybeMethod.get().readValueSetters();
           setterKeyValue.keySet().forEach(key->{
               try {
                   // For a key k other than 42 and 46, the setter gets the int composed from bytes
                   // k and k+1; keys 42 and 46 get a string from extractStringValues.
                   if(key!=42&&key!=46)
                       setterKeyValue.get(key).invoke(methodParams,ControllerHelper.castAndComposeBytes(packet[key],packet[key+1]));
                   else
                       setterKeyValue.get(key).invoke(methodParams,extractStringValues(key,packet));
               } catch (IllegalAccessException  | InvocationTargetException | IllegalArgumentException e) {
                   // A setter that rejects its argument is only logged, so the remaining keys are
                   // still applied.
                   logger.fatal("Fail silently for type mismatch "+e.getCause());
               }
           });

        }
        else
            throw new ASException("No Method is Found with Id "+methodNumber);
        return methodParams;
    }
    /**
     * Builds the packet sent for one method. Each getter key k puts the value's two bytes at k-2
     * and k-1, so with k = 4 they land at positions 2 and 3. Bytes that no key reaches stay 0, and
     * the packet length comes from PacketSize.METHODDELIVERED.
     */
    @Override
    public byte[] decode(com.tellaza.model.Method method) {
        byte[] packet = new byte[PacketSize.METHODDELIVERED.getExpectedNumberOfBytes()];
        if(method==null)
            throw new ASException("No Active method is Found");
        getterKeyValue = method.readValueGetters();
        getterKeyValue.keySet().forEach(key-> {
            byte [] bytes = ControllerHelper.intByteConverter(getterKeyValue.get(key));
            packet[key-2] = bytes[0];
            packet[key-1] = bytes[1];
        });
        return packet;
    }

    /**
     * The name only has to be non-empty; every other text field must also pass the number
     * validator. These are the checks that validate() reports in the focus listeners.
     */
    private void assignTextNumberValidator() {
        methodNameText.getValidators().add(emptyFieldValidator);
        linkText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        startVialText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        endVialText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        sampleVolumeText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        standardVolumeText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        syringeOffsetText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        sampleDispenseRateText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        rinseVolumeText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        rinseFillRateText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        sampleFillRateText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        auxCloseText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        rinseOnesText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        rinseTwosText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        startDelayText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        sampleRinseText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        preInjectText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        postInjectText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        solventInjectsText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        postFillDelayText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        preAirText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        midAirText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        postAirText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        cycleTimeText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
        repeatText.getValidators().addAll(methodNumberValidator, emptyFieldValidator);
    }

    /**
     * Attaches focus listeners that move typed values into methodList. On any focus change a text
     * field selects its text on a later pulse. On focus loss it takes the method at the combo's
     * selected index, then either restores the stored value with an error when the check fails, or
     * writes the parsed value back with set.
     */
    private void bindTextFields() {
        linkText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> linkText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Empty or non-digit text reads as -1, which the checks below refuse.
                int methodLinkedTo = linkText.validate() && Fieldsvalidator.isNumeric(linkText.getText()) ? Integer.valueOf(linkText.textProperty().getValue()) : -1;
                // A link of 0 skips every check. Otherwise the text must validate, isLinkedToValid
                // must accept the number, isLinkRecursive must return true for this id and the
                // number, and isLinkCyclic must return false for this id and the target's own
                // link. The checks run left to right, so the target entry is only read after
                // isLinkedToValid passes.
                if (methodLinkedTo != 0 && (!linkText.validate() || !Fieldsvalidator.isLinkedToValid(methodLinkedTo) || !Fieldsvalidator.isLinkRecursive(method.getId(), methodLinkedTo) || Fieldsvalidator.isLinkCyclic(method.getId(), methodList.get(methodLinkedTo - 1).getMethodLink()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    linkText.textProperty().setValue(String.valueOf(method.getMethodLink()));
                } else {
                    // The grid is rebuilt so it shows the chain from this method with its new
                    // link.
                    method.setMethodLink(Integer.parseInt(linkText.getText()));
                    methodList.set(index, method);
                    methodGrid.getItems().clear();
                    methodLinksList.clear();
                    methodGrid.getItems().addAll(getMethodLinksList(method));
                    methodGrid.refresh();
                }

            }
        });
        startVialText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> startVialText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // The first vial must pass isVialNumValid and must not exceed the last vial's
                // text. Typing 5 while the last vial shows 3 is refused, and the stored first vial
                // returns.
                if (!startVialText.validate() || !Fieldsvalidator.isVialNumValid(Integer.valueOf(startVialText.textProperty().getValue())) || Integer.valueOf(startVialText.textProperty().getValue()) > Integer.valueOf(endVialText.textProperty().getValue())) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    startVialText.textProperty().setValue(String.valueOf(method.getFirstVial()));
                } else {
                    method.setFirstVial(Integer.parseInt(startVialText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        endVialText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> endVialText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Mirrors the first-vial check: the last vial may not be below the first vial's
                // text.
                if (!endVialText.validate() || !Fieldsvalidator.isVialNumValid(Integer.valueOf(endVialText.textProperty().getValue())) || Integer.valueOf(endVialText.textProperty().getValue()) < Integer.valueOf(startVialText.textProperty().getValue())) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    endVialText.textProperty().setValue(String.valueOf(method.getLastVial()));
                } else {
                    method.setLastVial(Integer.parseInt(endVialText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        sampleVolumeText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> sampleVolumeText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // The typed mL goes through isVolumeValid before conversion. What is stored is
                // installedSyringe's percentage, and a refused entry shows the stored percentage
                // converted back to mL.
                if (!sampleVolumeText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(sampleVolumeText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    sampleVolumeText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getSampleVolume())));
                } else {
                    method.setSampleVolume(installedSyringe.convertMLPercentage(Integer.parseInt(sampleVolumeText.getText())));
                    methodList.set(index, method);
                }
            }
        });
        standardVolumeText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> standardVolumeText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!standardVolumeText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(standardVolumeText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    standardVolumeText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getStdVolume())));
                } else {
                    method.setStdVolume(installedSyringe.convertMLPercentage(Integer.parseInt(standardVolumeText.getText())));
                    methodList.set(index, method);
                }
            }
        });
        syringeOffsetText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> syringeOffsetText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Checked with isOffsetValid and stored as typed, with no syringe conversion.
                if (!syringeOffsetText.validate() || !Fieldsvalidator.isOffsetValid(Integer.valueOf(syringeOffsetText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    syringeOffsetText.textProperty().setValue(String.valueOf(method.getSyringeOffset()));
                } else {
                    method.setSyringeOffset(Integer.parseInt(syringeOffsetText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        sampleDispenseRateText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> sampleDispenseRateText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // The rate shares isVolumeValid with the volumes but is stored as typed, not
                // converted to a percentage.
                if (!sampleDispenseRateText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(sampleDispenseRateText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    sampleDispenseRateText.textProperty().setValue(String.valueOf(method.getSampleDispenseRate()));
                } else {
                    method.setSampleDispenseRate(Integer.parseInt(sampleDispenseRateText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        rinseVolumeText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> rinseVolumeText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!rinseVolumeText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(rinseVolumeText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    rinseVolumeText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getRinseVolume())));
                } else {
                    method.setRinseVolume(installedSyringe.convertMLPercentage(Integer.parseInt(rinseVolumeText.getText())));
                    methodList.set(index, method);
                }
            }
        });
        rinseFillRateText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> rinseFillRateText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!rinseFillRateText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(rinseFillRateText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    rinseFillRateText.textProperty().setValue(String.valueOf(method.getRinseFillRate()));
                } else {
                    method.setRinseFillRate(Integer.parseInt(rinseFillRateText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        sampleFillRateText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> sampleFillRateText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!sampleFillRateText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(sampleFillRateText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    sampleFillRateText.textProperty().setValue(String.valueOf(method.getSampleFillRate()));
                } else {
                    method.setSampleFillRate(Integer.parseInt(sampleFillRateText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        auxCloseText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> auxCloseText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Checked with isAuxValid, the same range check used for the start delay and the
                // cycle time.
                if (!auxCloseText.validate() || !Fieldsvalidator.isAuxValid(Integer.valueOf(auxCloseText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    auxCloseText.textProperty().setValue(String.valueOf(method.getAuxRelayCloseDelay()));
                } else {
                    method.setAuxRelayCloseDelay(Integer.parseInt(auxCloseText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        rinseOnesText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> rinseOnesText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Both rinse counts are checked with isOffsetValid and stored as typed.
                if (!rinseOnesText.validate() || !Fieldsvalidator.isOffsetValid(Integer.valueOf(rinseOnesText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    rinseOnesText.textProperty().setValue(String.valueOf(method.getRinseOnes()));
                } else {
                    method.setRinseOnes(Integer.parseInt(rinseOnesText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        rinseTwosText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> rinseTwosText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!rinseTwosText.validate() || !Fieldsvalidator.isOffsetValid(Integer.valueOf(rinseTwosText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    rinseTwosText.textProperty().setValue(String.valueOf(method.getRinseTwos()));
                } else {
                    method.setRinseTwos(Integer.parseInt(rinseTwosText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        startDelayText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> startDelayText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!startDelayText.validate() || !Fieldsvalidator.isAuxValid(Integer.valueOf(startDelayText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    startDelayText.textProperty().setValue(String.valueOf(method.getStartDelay()));
                } else {
                    method.setStartDelay(Integer.parseInt(startDelayText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        sampleRinseText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> sampleRinseText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!sampleRinseText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(sampleRinseText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    // This field edits the method's solvent washes value.
                    sampleRinseText.textProperty().setValue(String.valueOf(method.getSolventWashes()));
                } else {
                    method.setSolventWashes(Integer.parseInt(sampleRinseText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        preInjectText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> preInjectText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!preInjectText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(preInjectText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    // The pre-inject field edits the pre-dwell time and the post-inject field the
                    // post-dwell time, and both are checked with isVolumeValid.
                    preInjectText.textProperty().setValue(String.valueOf(method.getPreDwellTime()));
                } else {
                    method.setPreDwellTime(Integer.parseInt(preInjectText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        postInjectText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> postInjectText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!postInjectText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(postInjectText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    postInjectText.textProperty().setValue(String.valueOf(method.getPostDwellTime()));
                } else {
                    method.setPostDwellTime(Integer.parseInt(postInjectText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        solventInjectsText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> solventInjectsText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Only the attached validators apply here; there is no range check before parsing.
                if (!solventInjectsText.validate()) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    solventInjectsText.textProperty().setValue(String.valueOf(method.getSolventInjects()));
                } else {
                    method.setSolventInjects(Integer.parseInt(solventInjectsText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        postFillDelayText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> postFillDelayText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // Like solvent injects, this value is checked only by the attached validators.
                if (!postFillDelayText.validate()) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    postFillDelayText.textProperty().setValue(String.valueOf(method.getPostFillDelayTime()));
                } else {
                    method.setPostFillDelayTime(Integer.parseInt(postFillDelayText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        preAirText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> preAirText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!preAirText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(preAirText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    // The three air volumes follow the sample volume pattern: typed in mL and
                    // stored as a percentage of installedSyringe.
                    preAirText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getPreFillAir())));
                } else {
                    method.setPreFillAir(installedSyringe.convertMLPercentage(Integer.parseInt(preAirText.getText())));
                    methodList.set(index, method);
                }
            }
        });
        midAirText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> midAirText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!midAirText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(midAirText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    midAirText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getMidFillAir())));
                } else {
                    method.setMidFillAir(installedSyringe.convertMLPercentage(Integer.parseInt(midAirText.getText())));
                    methodList.set(index, method);
                }
            }
        });
        postAirText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> postAirText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!postAirText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(postAirText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    postAirText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getPostFillAir())));
                } else {
                    method.setPostFillAir(installedSyringe.convertMLPercentage(Integer.parseInt(postAirText.getText())));
                    methodList.set(index, method);
                }
            }
        });
        methodNameText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> methodNameText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                // An empty name is refused before the duplicate check, and the return skips that
                // check.
                if (!methodNameText.validate()) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Name Cannot Be Empty ", GUIWidget.SEVERITY.ERROR));
                    methodNameText.textProperty().setValue(method.getMethodName());
                    return;
                }
                // A name that differs only in case or surrounding spaces is left unchanged, since
                // the comparison trims the text and ignores case.
                if (!method.getMethodName().equalsIgnoreCase(methodNameText.getText().trim())) {
                    // Names must stay unique ignoring case, because the method combo finds methods
                    // by name. The name is compared as it is stored, trimmed.
                    Optional<com.tellaza.model.Method> maybeMethod = methodList.stream().filter(method1 -> method1.getMethodName().equalsIgnoreCase(methodNameText.getText().trim())).findFirst();
                    if (maybeMethod.isPresent()) {
                        methodNameText.textProperty().setValue(method.getMethodName());
                        Platform.runLater(() -> GUIWidget.showNotification("Error", "Two Methods Cannot Have The Same Name ", GUIWidget.SEVERITY.ERROR));
                        methodNameText.setText(method.getMethodName());
                    } else {
                        method.setMethodName(methodNameText.getText().trim());
                        methodList.set(index, method);
                        // The value is cleared first so the value listener sees null and skips
                        // while the items are swapped; select(index) then sets the new name, and
                        // the listener reloads the fields.
                        methodIdCombo.valueProperty().set(null);
                        methodIdCombo.getItems().removeAll(methodIdCombo.getItems());
                        methodIdCombo.getItems().addAll(methodList.stream().map(com.tellaza.model.Method::getMethodName).collect(Collectors.toCollection(ArrayList::new)));
                        methodIdCombo.getSelectionModel().select(index);
                    }
                }
            }
        });
        cycleTimeText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> cycleTimeText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!cycleTimeText.validate() || !Fieldsvalidator.isAuxValid(Integer.valueOf(cycleTimeText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    cycleTimeText.textProperty().setValue(String.valueOf(method.getCycleTime()));
                } else {
                    method.setCycleTime(Integer.parseInt(cycleTimeText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        repeatText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> repeatText.selectAll());
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                if (!repeatText.validate() || !Fieldsvalidator.isVolumeValid(Integer.valueOf(repeatText.textProperty().getValue()))) {
                    Platform.runLater(() -> GUIWidget.showNotification("Error", "Invalid Input ", GUIWidget.SEVERITY.ERROR));
                    repeatText.textProperty().setValue(String.valueOf(method.getRepeats()));
                } else {
                    method.setRepeats(Integer.parseInt(repeatText.getText()));
                    methodList.set(index, method);
                }
            }
        });
        // The target is stored as the selected string, without any check.
        targetCombo.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                method.setTarget(targetCombo.getSelectionModel().getSelectedItem());
                methodList.set(index, method);
            }
        });
        // The operation mode is stored as the selected string in the same way.
        modeCombo.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                int index = methodIdCombo.getSelectionModel().getSelectedIndex();
                com.tellaza.model.Method method = Optional.of(methodList.get(index)).orElse(createDefaultMethod());
                method.setOperationMode(modeCombo.getSelectionModel().getSelectedItem());
                methodList.set(index, method);
            }
        });
    }

    /**
     * Fetches the controller registered as Connection, enables its abort and pause buttons and
     * disables run. It changes FX controls, so its caller queues it on the FX thread.
     */
    private void bindConnectionButtons()
    {
        DeviceController deviceController = (DeviceController) GUIConfig.getController("Connection");
        deviceController.abortButton.setDisable(false);
        deviceController.pauseButton.setDisable(false);
        runMethodButton.setDisable(true);
    }

    /**
     * Fills the target and mode combos, lists the method names, and installs the listener that
     * loads the selected method into every field and the grid.
     */
    private void bindMethodCombos() {
        targetCombo.getItems().setAll(FXCollections.observableSet(Target.getTargetSet()));
        modeCombo.getItems().setAll(FXCollections.observableSet(OperationMode.getModeMap()));
        // Selects the second mode as the initial choice; a method's own mode replaces it once a
        // method is selected.
        modeCombo.getSelectionModel().select(1);
        methodIdCombo.getItems().addAll(methodList.stream().map(com.tellaza.model.Method::getMethodName).collect(Collectors.toCollection(ArrayList::new)));
        // Fires only when the value changes. It re-reads the syringe from the calibrated volume,
        // finds the method by name ignoring case, rebuilds the link grid and writes each field,
        // converting the six volumes to mL.
        methodIdCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                findSyringeTypeViaML(CalibratedAcessories.getSyring().getVOLUME());
                Optional<com.tellaza.model.Method> methodForName = Optional.of(methodList.stream().filter(method1 -> method1.getMethodName().equalsIgnoreCase(newValue)).findFirst()).orElseThrow(() -> new ASException("Cannot find the method"));
                // The method is then taken from the list at the position given by its id.
                com.tellaza.model.Method method = Optional.of(methodList.get(methodForName.get().getId())).orElse(createDefaultMethod());
                methodGrid.getItems().clear();
                methodLinksList.clear();
                methodGrid.getItems().addAll(getMethodLinksList(Optional.ofNullable(method).orElse(this.createDefaultMethod())));
                methodGrid.refresh();
                linkText.textProperty().setValue(String.valueOf(method.getMethodLink()));
                auxCloseText.textProperty().setValue(String.valueOf(method.getAuxRelayCloseDelay()));
                cycleTimeText.textProperty().setValue(String.valueOf(method.getCycleTime()));
                startVialText.textProperty().setValue(String.valueOf(method.getFirstVial()));
                endVialText.textProperty().setValue(String.valueOf(method.getLastVial()));
                midAirText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getMidFillAir())));
                postInjectText.textProperty().setValue(String.valueOf(method.getPostDwellTime()));
                postAirText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getPostFillAir())));
                methodNameText.textProperty().setValue(method.getMethodName());
                postFillDelayText.textProperty().setValue(String.valueOf(method.getPostFillDelayTime()));
                preInjectText.textProperty().setValue(String.valueOf(method.getPreDwellTime()));
                preAirText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getPreFillAir())));
                repeatText.textProperty().setValue(String.valueOf(method.getRepeats()));
                rinseFillRateText.textProperty().setValue(String.valueOf(method.getRinseFillRate()));
                rinseOnesText.textProperty().setValue(String.valueOf(method.getRinseOnes()));
                rinseTwosText.textProperty().setValue(String.valueOf(method.getRinseTwos()));
                rinseVolumeText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getRinseVolume())));
                sampleDispenseRateText.textProperty().setValue(String.valueOf(method.getSampleDispenseRate()));
                sampleFillRateText.textProperty().setValue(String.valueOf(method.getSampleFillRate()));
                sampleVolumeText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getSampleVolume())));
                solventInjectsText.textProperty().setValue(String.valueOf(method.getSolventInjects()));
                sampleRinseText.textProperty().setValue(String.valueOf(method.getSolventWashes()));
                startDelayText.textProperty().setValue(String.valueOf(method.getStartDelay()));
                standardVolumeText.textProperty().setValue(String.valueOf(installedSyringe.convertPercentageML(method.getStdVolume())));
                syringeOffsetText.textProperty().setValue(String.valueOf(method.getSyringeOffset()));
                targetCombo.setValue(method.getTarget());
                modeCombo.setValue(method.getOperationMode());
                }
        });
        // Queued for a later FX pulse, so the first method loads after processMethodGridOperations
        // has finished setting up the columns.
        Platform.runLater(() -> {
            methodIdCombo.getSelectionModel().select(0);
        });
    }

    /**
     * Appends the method, then follows its link, a 1-based position, until it reaches a link of 0.
     * Example: method 1 with link 3 and method 3 with link 0 give [method 1, method 3]. An
     * exception, such as a link past the end of the list, is logged, and the chain built so far is
     * returned. Callers must clear methodLinksList first.
     */
    private ObservableList<com.tellaza.model.Method> getMethodLinksList(com.tellaza.model.Method method) {
        try {
            if (method.getMethodLink() != 0) {
                methodLinksList.add(method);
                return getMethodLinksList(methodList.get(method.getMethodLink() - 1));
            } else {
                methodLinksList.add(method);
            }
        } catch (Exception e) {
            logger.fatal("Error during method links creation " + e.getMessage());
        }
        return methodLinksList;
    }
    /**
     * Sends entries 0 to NUMBEROFMETHODS-1, using the position as the method number and decode to
     * build each packet.
     */
    private void saveMethodsToDevice() {
        for (int i=0;i< NUMBEROFMETHODS;++i)
         {
             byte [] castedMethod = this.decode(methodList.get(i));
             commandExecutor.sendMethod(i,castedMethod);
         }
    }
    /**
     * Deletes every stored method and saves the whole list, so the database mirrors the current
     * list.
     */
    private void saveMethodsToDB()
    {
        methodService.deleteAll();
        methodService.saveAll(methodList);
    }
    /**
     * Resets the in-memory list to defaults, gives the method combo the default names, and then
     * goes through the normal save path. Without a connection, only the in-memory list and the
     * combo are reset.
     */
    void resetFactoryDefaults() {
        // Refills the existing list object on genericThreadExecutor.
        CompletableFuture.runAsync(this::manuallyFillUpMethodList, genericThreadExecutor)
                .thenRunAsync(() -> {
                    // Clearing the value first makes select(0) a real change, so the value
                    // listener reloads the fields even if the first entry was already selected.
                    methodIdCombo.valueProperty().set(null);
                    methodIdCombo.getItems().setAll(methodList.stream().map(com.tellaza.model.Method::getMethodName).collect(Collectors.toList()));
                    methodIdCombo.getSelectionModel().select(0);
                }, Platform::runLater)
                .thenRun(() -> saveMethodFromTextsClicked(null));
    }
    /**
     * At key 46, turns the composed number into "Local" for 0 and "Remote" for anything else. At
     * key 42 it gives "None" for 0, "B", "a_and_B", "A_plus_b" or "a_plus_B" for 2 to 5, and "A"
     * for any other value, 1 included. Any other key gives an empty string.
     */
    private String extractStringValues(int key ,byte[] packet)
    {   String returnString = "";
        int composedBytes = ControllerHelper.castAndComposeBytes(packet[key],packet[key+1]);
        if(key == 46)
        {
            switch (composedBytes)
            {
                case 0:returnString ="Local";
                    break;
                default:returnString ="Remote";
                    break;
            }
        }
        else if(key == 42)
        switch (composedBytes)
        {
            case 0:returnString ="None";
                break;
            // default matches only numbers that have no case of their own, wherever it stands in
            // the switch.
            default:returnString ="A";
                break;
            case 2:returnString ="B";
                break;
            case 3:returnString ="a_and_B";
                break;
            case 4:returnString ="A_plus_b";
                break;
            case 5:returnString ="a_plus_B";
                break;
        }
        return returnString;
    }

    /**
     * Picks the first SyringeType whose code in getSyringeTypeMap equals the syringe type of
     * accessory 0, and falls back to Syringe10ML when none matches.
     */
    private void findSyringeTypeViaService(AccessoryService accService)
    {
        Optional<Map.Entry<SyringeType, Integer>> maybeFoundSyringe = SyringeType.getSyringeTypeMap().entrySet().stream().
                filter(syringeTypeIntegerEntry -> syringeTypeIntegerEntry.getValue() == accService.getAccessories(0).getSyringeType()).findFirst();
        if (maybeFoundSyringe.isPresent())
        installedSyringe = maybeFoundSyringe.get().getKey();
        else
            installedSyringe = SyringeType.Syringe10ML;
    }

    /**
     * Makes the same match against the map using a syringe volume in mL, with the same Syringe10ML
     * fallback.
     */
    private void findSyringeTypeViaML(int syringeML)
    {
        Optional<Map.Entry<SyringeType, Integer>> maybeFoundSyringe = SyringeType.getSyringeTypeMap().entrySet().stream().
                filter(syringeTypeIntegerEntry -> syringeTypeIntegerEntry.getValue() == syringeML).findFirst();
        if (maybeFoundSyringe.isPresent())
            installedSyringe = maybeFoundSyringe.get().getKey();
        else
            installedSyringe = SyringeType.Syringe10ML;
    }

    /**
     * Returns the first method whose id matches as an Optional, which is empty when none does.
     * encode calls get() on it, so an unknown id ends encode with NoSuchElementException.
     */
    private Optional<com.tellaza.model.Method> findMethodById(int methodNumber)
    {

        return Optional.of(methodList.stream().filter(method -> method.getId() ==methodNumber).findFirst()).orElseThrow(()->new ASException("No Id Found"));
    }

    /**
     * Called after the syringe changes. It re-reads the syringe, recalculates every method from
     * the syringe it was shown with, reloads the editor through the last-then-first selection jump
     * and saves through the normal save path, which needs a connection.
     */
    void reCalcMethodsPercentages()
    {
        // Kept so the old percentages can be turned back into mL.
        SyringeType previousSyringe = installedSyringe;
        findSyringeTypeViaML(CalibratedAcessories.getSyring().getVOLUME());
        // When the type is unchanged no method is converted, but the editor still reloads and the
        // save still runs.
        if (previousSyringe != installedSyringe) {
            methodList.forEach(method -> reCalcPercentages(method, previousSyringe));
            // The grid cells convert with the syringe given here, so they show the new one too.
            Platform.runLater(() -> ControllerHelper.setMethodGridColumns(methodGrid, installedSyringe));
        }
        // Selecting the last entry first makes selecting the first a change, so the listener
        // refills the fields with the converted values.
        Platform.runLater(() -> {
            methodIdCombo.getSelectionModel().select(methodIdCombo.getItems().size() - 1);
            methodIdCombo.getSelectionModel().select(0);
        });
        saveMethodFromTextsClicked(null);
    }

    /**
     * Converts the method's own six volumes, in mL of the previous syringe, into percentages of
     * installedSyringe and writes them into the given method.
     */
    private com.tellaza.model.Method reCalcPercentages(com.tellaza.model.Method method, SyringeType previousSyringe)
    {
        // Each line reads the stored percentage, turns it into mL with the previous syringe and
        // then back into a percentage of installedSyringe, so the mL amount is what carries over.
        // Rates, counts and delays are left alone, and the returned method is the one passed in.
        method.setPreFillAir(installedSyringe.convertMLPercentage(previousSyringe.convertPercentageML(method.getPreFillAir())));
        method.setMidFillAir(installedSyringe.convertMLPercentage(previousSyringe.convertPercentageML(method.getMidFillAir())));
        method.setPostFillAir(installedSyringe.convertMLPercentage(previousSyringe.convertPercentageML(method.getPostFillAir())));
        method.setRinseVolume(installedSyringe.convertMLPercentage(previousSyringe.convertPercentageML(method.getRinseVolume())));
        method.setStdVolume(installedSyringe.convertMLPercentage(previousSyringe.convertPercentageML(method.getStdVolume())));
        method.setSampleVolume(installedSyringe.convertMLPercentage(previousSyringe.convertPercentageML(method.getSampleVolume())));
        return method;
    }

    /**
     * Builds a new default method on each call, with id 0 and the name "Method".
     * manuallyFillUpMethodList overwrites both, and the other callers use it as a fallback for a
     * missing entry. The arguments follow the Method constructor's order.
     */
    private com.tellaza.model.Method createDefaultMethod() {
        return new com.tellaza.model.Method(0, "Method", 1, 120, 1, 1, 0, 35, 85, 0, 10, 1, 1, 85, 85, 0, 0, 0, 0, 0, 0, 0, "A", 0, "Remote", 0, 0, 0);
    }
}
