/*
 * Drives a JavaFX panel of numeric text fields that edit one SystemParams object, and saves or
 * loads that object as a pretty-printed JSON file. initialize adds digit-only validation and
 * select-on-focus listeners to every field, while assignParamsToTextFields separately links the
 * fields to the params. Five fields show a stored value divided by 32 through their own
 * TextFormatters and store the typed value times 32; the other fields bind one to one. Loading
 * parses a file into a new params object, hands it to the raw values and settings controllers, and
 * then rebinds this panel to it. Saving serializes the current object through the same Gson
 * instance that loading uses.
 */
package com.tellaza.controller;

import com.tellaza.gui.GUIWidget;
import com.tellaza.model.SystemParams;
import com.tellaza.startUp.GUIConfig;
import com.tellaza.utility.Java11Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jfoenix.controls.JFXTextField;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hildan.fxgson.FxGson;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Controller class for the firmware values template. It holds the logic behind the firmware values panel.
 * Create a firmware file (JSON) and save it in chosen directory in the PC.
 * Load a firmware file from the PC and place its values to text fields and to raw parameters (they are one set).
 */
@Component
@Lazy
public class FirmwareValuesController implements Initializable {
    private static final Logger logger = LogManager.getLogger(FirmwareValuesController.class);
    /**
     * parameters that are ratios have division to be usable by firmware
     */
    private static final int PARAMDIVISOR = 32;
    /**
     * Matches one or more ASCII digits across the whole text, so empty text, a minus sign or a
     * decimal point fails; \Z still lets a single trailing line terminator through.
     */
    private static final String POSITIVENUMBERSREGEX = "\\A[0-9]+\\Z";
    /**
     * createFirmwareDir creates this folder, and both file dialogs open in it; the trailing
     * separator is part of the string.
     */
    private static final String defaultFileLocation = "C:\\Acme Labs\\AS120\\firmware\\";
    //system params object used also in other controllers
    private SystemParams systemParams;
    /**
     * Looked up by key in the constructor; after a load it receives the new params object and is
     * asked to send it.
     */
    private SettingsController settingsController;
    /**
     * Receives the loaded params object before this panel is rebound, so both panels work on the
     * same instance.
     */
    private RawSystemParamsController rawValuesController;
    /**
     * Serializes and parses with the same settings, so a file saved here reads back the same set
     * of fields.
     */
    private Gson firmwareFXGson;

    /**
     * Holds the last JSON text read from a file or produced by paramstoJson; jsontoParams parses
     * this field instead of taking an argument.
     */
    private String systemParamsJson;

    /**
     * One converter shared by every bidirectional binding and every TextFormatter below; how it
     * treats text that is not a number is up to ControllerHelper.
     */
    private StringConverter<Number> stringConverter = ControllerHelper.stringConverter();

    /**
     * Each scaled field has its own formatter, because a TextFormatter can be attached to only one
     * control at a time. Its value is the number shown, which is the stored value divided by 32.
     */
    private final TextFormatter<Number> divisorFormatterfinalFB = new TextFormatter<>(stringConverter);
    private final TextFormatter<Number> divisorFormatterfinalRL = new TextFormatter<>(stringConverter);
    private final TextFormatter<Number> divisorFormatterfinalVertical = new TextFormatter<>(stringConverter);
    private final TextFormatter<Number> divisorFormatterfinalPlunger = new TextFormatter<>(stringConverter);
    private final TextFormatter<Number> divisorFormatterplungerInitial = new TextFormatter<>(stringConverter);

    /**
     * FXMLLoader injects these by fx:id; they are still null in the constructor and can be used
     * only from initialize on.
     */
    @FXML
    private JFXTextField sample1Vertical;

    @FXML
    private JFXTextField rinse2Vertical;

    @FXML
    private JFXTextField waste2Vertical;

    @FXML
    private JFXTextField waste1Vertical;

    @FXML
    private JFXTextField rinse1Vertical;

    @FXML
    private JFXTextField targetAVertical;

    @FXML
    private JFXTextField targetBVertical;

    /**
     * The same seven position fields again, for the RL-suffixed params, bound one to one without
     * scaling.
     */
    @FXML
    private JFXTextField sample1RL;

    @FXML
    private JFXTextField rinse2RL;

    @FXML
    private JFXTextField waste2RL;

    @FXML
    private JFXTextField waste1RL;

    @FXML
    private JFXTextField rinse1RL;

    @FXML
    private JFXTextField targetARL;

    @FXML
    private JFXTextField targetBRL;

    /**
     * The same seven position fields for the FB-suffixed params, also bound one to one.
     */
    @FXML
    private JFXTextField sample1FB;

    @FXML
    private JFXTextField rinse2FB;

    @FXML
    private JFXTextField waste2FB;

    @FXML
    private JFXTextField waste1FB;

    @FXML
    private JFXTextField rinse1FB;

    @FXML
    private JFXTextField targetAFB;

    @FXML
    private JFXTextField targetBFB;

    /**
     * Shown through divisorFormatterfinalFB, so it displays motorRateFB divided by 32.
     */
    @FXML
    private JFXTextField finalFB;

    @FXML
    private JFXTextField fbInitial;

    @FXML
    private JFXTextField fbAcc;

    @FXML
    private JFXTextField finalRL;

    @FXML
    private JFXTextField rlInitial;

    @FXML
    private JFXTextField rlAcc;

    /**
     * finalPlunger and plungerInitial are both scaled by 32 through their formatters.
     */
    @FXML
    private JFXTextField finalPlunger;

    @FXML
    private JFXTextField plungerInitial;

    @FXML
    private JFXTextField plungerAcc;

    @FXML
    private JFXTextField finalVertical;

    /**
     * Bound one to one, without scaling, to motorInitialRateVertProperty.
     */
    @FXML
    private JFXTextField plungerVertical;

    @FXML
    private JFXTextField verticalAcc;

    @FXML
    private JFXTextField verticalLiftAcc;

    /**
     * Both plunger step limits are bound one to one in assignParamsToTextFields.
     */
    @FXML
    private JFXTextField max100PlungerStep;

    @FXML
    private JFXTextField maxPlungerStep;

    //Constructor that initiate fields
    public FirmwareValuesController() {
        // Starts from a new SystemParams with whatever defaults that class sets; a file load
        // replaces this object.
        this.systemParams = new SystemParams();
        // Both controllers are fetched once, here, by key, so this panel keeps using whichever
        // ones were registered under Navigation and RawValues when it was built.
        this.settingsController = (SettingsController) GUIConfig.getController("Navigation");
        this.rawValuesController = (RawSystemParamsController) GUIConfig.getController("RawValues");
        // Only @Expose-annotated fields are written or read. FxGson's full builder turns JavaFX
        // property fields into plain JSON values and back, and pretty printing spreads the output
        // over indented lines.
        this.firmwareFXGson = FxGson.fullBuilder().excludeFieldsWithoutExposeAnnotation()
            .setPrettyPrinting()
            .create();
    }

    /**
     * Create firmware
     * @param event
     */
    @FXML
    void createFirmValuesButtonClicked(MouseEvent event) {
        // Needs no state beyond the current params, so a save can run at any time after binding.
        createFirmwareFile();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The setup runs here on the FX thread, so the listeners exist before initialize returns.
        // Parameter bindings are not made here; they come from assignParamsToTextFields.
        bindTextFieldsValidation();
        // Select-on-focus handling does not depend on the bindings, so it can be set up before any
        // params are linked.
        bindTextFieldsSelectAll();
        // Runs each time this view is loaded; if the folder already exists, it is left alone.
        this.createFirmwareDir();
    }

    /**
     * Binds the text fields to the system params. Also, converts values that are ratio.
     * @return always null
     */
    final CompletableFuture<Void> assignParamsToTextFields() {
        // Each bindBidirectional first copies the property's current value into the text, so after
        // this call the fields show the params object held at that moment. A later call adds
        // further bindings and listeners; nothing here unbinds the ones from an earlier call, so a
        // field's text stays linked to every property it was ever bound to.
        this.sample1Vertical.textProperty().bindBidirectional(this.systemParams.positionSample1VertProperty(),stringConverter);
        this.rinse2Vertical.textProperty().bindBidirectional(this.systemParams.positionRinse2VertProperty(),stringConverter);
        this.waste2Vertical.textProperty().bindBidirectional(this.systemParams.positionWaste2VertProperty(),stringConverter);
        this.waste1Vertical.textProperty().bindBidirectional(this.systemParams.positionWaste1VertProperty(),stringConverter);
        this.rinse1Vertical.textProperty().bindBidirectional(this.systemParams.positionRinse1VertProperty(),stringConverter);
        this.targetAVertical.textProperty().bindBidirectional(this.systemParams.positionTargetAVertProperty(),stringConverter);
        this.targetBVertical.textProperty().bindBidirectional(this.systemParams.positionTargetBVertProperty(),stringConverter);
        // plungerVertical maps to motorInitialRateVert, as typed.
        this.plungerVertical.textProperty().bindBidirectional(this.systemParams.motorInitialRateVertProperty(),stringConverter);
        this.sample1RL.textProperty().bindBidirectional(this.systemParams.positionSample1RLProperty(),stringConverter);
        this.rinse2RL.textProperty().bindBidirectional(this.systemParams.positionRinse2RLProperty(),stringConverter);
        this.waste2RL.textProperty().bindBidirectional(this.systemParams.positionWaste2RLProperty(),stringConverter);
        this.waste1RL.textProperty().bindBidirectional(this.systemParams.positionWaste1RLProperty(),stringConverter);
        this.rinse1RL.textProperty().bindBidirectional(this.systemParams.positionRinse1RLProperty(),stringConverter);
        this.targetARL.textProperty().bindBidirectional(this.systemParams.positionTargetARLProperty(),stringConverter);
        this.targetBRL.textProperty().bindBidirectional(this.systemParams.positionTargetBRLProperty(),stringConverter);
        this.sample1FB.textProperty().bindBidirectional(this.systemParams.positionSample1FBProperty(),stringConverter);
        this.rinse2FB.textProperty().bindBidirectional(this.systemParams.positionRinse2FBProperty(),stringConverter);
        this.waste2FB.textProperty().bindBidirectional(this.systemParams.positionWaste2FBProperty(),stringConverter);
        this.waste1FB.textProperty().bindBidirectional(this.systemParams.positionWaste1FBProperty(),stringConverter);
        this.rinse1FB.textProperty().bindBidirectional(this.systemParams.positionRinse1FBProperty(),stringConverter);
        this.targetAFB.textProperty().bindBidirectional(this.systemParams.positionTargetAFBProperty(),stringConverter);
        this.targetBFB.textProperty().bindBidirectional(this.systemParams.positionTargetBFBProperty(),stringConverter);
        // Field to params: the formatter's value is the number shown, multiplied by 32 before
        // storing, so typing 31 stores 992. The lambda reads this.systemParams when it fires, so
        // after a load it writes into the new object.
        divisorFormatterfinalFB.valueProperty().addListener((observable, oldValue, newValue) -> {
            this.systemParams.setMotorRateFB(newValue.intValue() * PARAMDIVISOR);
        } );
        // Params to field: integer division drops the remainder, so a stored 1000 shows 31. If
        // that changes the shown number, the listener above stores 31 * 32 = 992, and the chain
        // stops because 992 / 32 is 31 again. If 31 is already shown, nothing fires and 1000 stays
        // stored.
        systemParams.motorRateFBProperty().addListener((observable, oldValue, newValue) -> {
            divisorFormatterfinalFB.setValue(newValue.intValue()/PARAMDIVISOR);
        });
        // With the formatter attached, committed text (Enter or focus loss) passes through
        // stringConverter into the formatter's value, and that value drives the listener above.
        this.finalFB.setTextFormatter(divisorFormatterfinalFB);
        // Sets the scaled stored value as the starting text; with 992 stored, the field reads 31.
        this.finalFB.textProperty().setValue(String.valueOf(this.systemParams.getMotorRateFB()/PARAMDIVISOR));
        //------------------
        divisorFormatterfinalVertical.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The same pair of listeners for the vertical rate: a shown 4 stores 128.
            this.systemParams.setMotorRateVert(newValue.intValue() * PARAMDIVISOR);
        } );
        // This listener is attached to the property of the params object held when this method
        // runs, not to any later one.
        this.systemParams.motorRateVertProperty().addListener((observable, oldValue, newValue) -> {
            divisorFormatterfinalVertical.setValue(newValue.intValue()/PARAMDIVISOR);
        });
        this.finalVertical.setTextFormatter(divisorFormatterfinalVertical);
        this.finalVertical.textProperty().setValue(String.valueOf(this.systemParams.getMotorRateVert()/PARAMDIVISOR));
        //------------------
        divisorFormatterfinalRL.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The RL rate follows the same rule: typing 10 stores 320.
            this.systemParams.setMotorRateRL(newValue.intValue() * PARAMDIVISOR);
        } );
        // A stored 330 shows 10, because the remainder of 10 is dropped.
        this.systemParams.motorRateRLProperty().addListener((observable, oldValue, newValue) -> {
            divisorFormatterfinalRL.setValue(newValue.intValue()/PARAMDIVISOR);
        });
        this.finalRL.setTextFormatter(divisorFormatterfinalRL);
        this.finalRL.textProperty().setValue(String.valueOf(this.systemParams.getMotorRateRL()/PARAMDIVISOR));
        //--------------------------
        divisorFormatterplungerInitial.valueProperty().addListener((observable, oldValue, newValue) -> {
            // This formatter writes into motorInitialRatePlunger; typing 5 stores 160.
            this.systemParams.setMotorInitialRatePlunger(newValue.intValue() * PARAMDIVISOR);
        } );
        // The plunger initial rate is shown divided by 32 in the same way.
        this.systemParams.motorInitialRatePlungerProperty().addListener((observable, oldValue, newValue) -> {
            divisorFormatterplungerInitial.setValue(newValue.intValue()/PARAMDIVISOR);
        });
        this.plungerInitial.setTextFormatter(divisorFormatterplungerInitial);
        this.plungerInitial.textProperty().setValue(String.valueOf(this.systemParams.getMotorInitialRatePlunger() / PARAMDIVISOR));
        //------------------
        divisorFormatterfinalPlunger.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The plunger rate is scaled the same way: typing 2 stores 64.
            this.systemParams.setMotorRatePlunger(newValue.intValue() * PARAMDIVISOR);
        } );
        // Of the five scaled fields, this is the last pair; only these five use the factor of 32.
        this.systemParams.motorRatePlungerProperty().addListener((observable, oldValue, newValue) -> {
            divisorFormatterfinalPlunger.setValue(newValue.intValue()/PARAMDIVISOR);
        });
        this.finalPlunger.setTextFormatter(divisorFormatterfinalPlunger);
        this.finalPlunger.textProperty().setValue(String.valueOf(this.systemParams.getMotorRatePlunger()/PARAMDIVISOR));
        //---------------------
        this.fbInitial.textProperty().bindBidirectional(this.systemParams.motorInitialRateFBProperty(),stringConverter);
        // The remaining initial-rate, acceleration and step fields are stored exactly as typed,
        // with no factor of 32.
        this.rlInitial.textProperty().bindBidirectional(this.systemParams.motorInitialRateRLProperty(),stringConverter);
        this.rlAcc.textProperty().bindBidirectional(this.systemParams.motorAccelRLProperty(),stringConverter);
        this.plungerAcc.textProperty().bindBidirectional(this.systemParams.motorAccelPlungerProperty(),stringConverter);
        this.fbAcc.textProperty().bindBidirectional(this.systemParams.motorAccelFBProperty(),stringConverter);
        this.verticalAcc.textProperty().bindBidirectional(this.systemParams.motorAccelVertProperty(),stringConverter);
        this.verticalLiftAcc.textProperty().bindBidirectional(this.systemParams.motorLiftAccelVertProperty(),stringConverter);
        this.maxPlungerStep.textProperty().bindBidirectional(this.systemParams.stepsMaxTrPlungerProperty(),stringConverter);
        this.max100PlungerStep.textProperty().bindBidirectional(this.systemParams.steps100PctTrPlungerProperty(),stringConverter);
        // Returns null, not a future; all the binding above is done synchronously before this
        // point.
        return null;
    }

    /**
     * Binds the selectall action in an object and a listener.
     */
    private void bindTextFieldsSelectAll() {
        // The listener ignores the new focus state, so it fires both when a field gains focus and
        // when it loses it. runLater defers selectAll until the current focus event has been
        // handled.
        this.sample1Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.sample1Vertical.selectAll());
        });
        this.rinse2Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rinse2Vertical.selectAll());
        });
        this.waste2Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.waste2Vertical.selectAll());
        });
        this.waste1Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.waste1Vertical.selectAll());
        });
        this.rinse1Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rinse1Vertical.selectAll());
        });
        this.targetAVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.targetAVertical.selectAll());
        });
        this.targetBVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.targetBVertical.selectAll());
        });
        this.sample1RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.sample1RL.selectAll());
        });
        this.rinse2RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rinse2RL.selectAll());
        });
        this.waste2RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.waste2RL.selectAll());
        });
        this.waste1RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.waste1RL.selectAll());
        });
        this.rinse1RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rinse1RL.selectAll());
        });
        this.targetARL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.targetARL.selectAll());
        });
        this.targetBRL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.targetBRL.selectAll());
        });
        this.sample1FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.sample1FB.selectAll());
        });
        this.rinse2FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rinse2FB.selectAll());
        });
        this.waste2FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.waste2FB.selectAll());
        });
        this.waste1FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.waste1FB.selectAll());
        });
        this.rinse1FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rinse1FB.selectAll());
        });
        this.targetAFB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.targetAFB.selectAll());
        });
        this.targetBFB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.targetBFB.selectAll());
        });
        // Scaled fields get the same handling; selecting text does not change their formatter
        // value.
        this.finalFB.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.finalFB.selectAll());
        });
        this.fbInitial.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.fbInitial.selectAll());
        });
        this.fbAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.fbAcc.selectAll());
        });
        this.finalRL.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.finalRL.selectAll());
        });
        this.rlInitial.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rlInitial.selectAll());
        });
        this.rlAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.rlAcc.selectAll());
        });
        this.finalPlunger.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.finalPlunger.selectAll());
        });
        this.plungerInitial.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.plungerInitial.selectAll());
        });
        this.plungerAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.plungerAcc.selectAll());
        });
        this.finalVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.finalVertical.selectAll());
        });
        this.plungerVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.plungerVertical.selectAll());
        });
        this.verticalAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.verticalAcc.selectAll());
        });
        this.verticalLiftAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.verticalLiftAcc.selectAll());
        });
        this.max100PlungerStep.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.max100PlungerStep.selectAll());
        });
        this.maxPlungerStep.focusedProperty().addListener((observable, oldValue, newValue) -> {
            Platform.runLater(() -> this.maxPlungerStep.selectAll());
        });
    }

    /**
     * Binds the validation action in an object and a listener. Following only numbers are allowed.
     */
    private void bindTextFieldsValidation() {

       // A rejected edit is undone by writing the previous text back. That write triggers this
       // listener again with the old text as newValue, and the old text passes if it was all
       // digits. Because empty text fails the pattern, a field cannot be cleared; the digits must
       // be selected and typed over.
       this.sample1Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
           if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                sample1Vertical.setText(oldValue);
           }
       });
        this.rinse2Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rinse2Vertical.setText(oldValue);
            }
        });
        this.waste2Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                waste2Vertical.setText(oldValue);
            }
        });
        this.waste1Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                waste1Vertical.setText(oldValue);
            }
        });
        this.rinse1Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rinse1Vertical.setText(oldValue);
            }
        });
        this.targetAVertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                targetAVertical.setText(oldValue);
            }
        });
        this.targetBVertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                targetBVertical.setText(oldValue);
            }
        });
        this.sample1RL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                sample1RL.setText(oldValue);
            }
        });
        this.rinse2RL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rinse2RL.setText(oldValue);
            }
        });
        this.waste2RL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                waste2RL.setText(oldValue);
            }
        });
        this.waste1RL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                waste1RL.setText(oldValue);
            }
        });
        this.rinse1RL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rinse1RL.setText(oldValue);
            }
        });
        this.targetARL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                targetARL.setText(oldValue);
            }
        });
        this.targetBRL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                targetBRL.setText(oldValue);
            }
        });
        this.sample1FB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                sample1FB.setText(oldValue);
            }
        });
        this.rinse2FB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rinse2FB.setText(oldValue);
            }
        });
        this.waste2FB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                waste2FB.setText(oldValue);
            }
        });
        this.waste1FB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                waste1FB.setText(oldValue);
            }
        });
        this.rinse1FB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rinse1FB.setText(oldValue);
            }
        });
        this.targetAFB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                targetAFB.setText(oldValue);
            }
        });
        this.targetBFB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                targetBFB.setText(oldValue);
            }
        });
        // On scaled fields the check applies to the shown, divided number, not to the stored
        // value.
        this.finalFB.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                finalFB.setText(oldValue);
            }
        });
        this.fbInitial.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                fbInitial.setText(oldValue);
            }
        });
        this.fbAcc.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                fbAcc.setText(oldValue);
            }
        });
        this.finalRL.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                finalRL.setText(oldValue);
            }
        });
        this.rlInitial.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rlInitial.setText(oldValue);
            }
        });
        this.rlAcc.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                rlAcc.setText(oldValue);
            }
        });
        this.finalPlunger.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                finalPlunger.setText(oldValue);
            }
        });
        this.plungerInitial.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                plungerInitial.setText(oldValue);
            }
        });
        this.plungerAcc.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                plungerAcc.setText(oldValue);
            }
        });
        this.finalVertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                finalVertical.setText(oldValue);
            }
        });
        this.plungerVertical.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                plungerVertical.setText(oldValue);
            }
        });
        this.verticalAcc.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                verticalAcc.setText(oldValue);
            }
        });
        this.verticalLiftAcc.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                verticalLiftAcc.setText(oldValue);
            }
        });
        this.max100PlungerStep.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                max100PlungerStep.setText(oldValue);
            }
        });
        this.maxPlungerStep.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(POSITIVENUMBERSREGEX)) {
                maxPlungerStep.setText(oldValue);
            }
        });
    }

    /**
     * Get a dialog to open a file chooser and loads values from a selected JSON file. Places these values in text fields and raw parameters.
     */
    void loadFirmwareFile() {
        // No initial file name is given for opening; the dialog starts in the default folder and
        // lists only .json files.
        FileChooser openDialogWindow = createFileOperationsDialog("Open", null);
        // showOpenDialog blocks until a file is picked or the dialog is cancelled; cancelling
        // returns null and nothing changes.
        File openDialogChoice = openDialogWindow.showOpenDialog(GUIConfig.getMainWindow());
        if(openDialogChoice != null) {
            Path filePath = Paths.get(openDialogChoice.getAbsolutePath());
            try {
                // The whole file goes into systemParamsJson before parsing. If parsing then fails,
                // that field keeps the new text while systemParams stays as it was.
                this.systemParamsJson = Java11Utils.Files_readString(filePath);
                // Order matters here. Parsing comes first because it swaps in a new systemParams
                // object; an empty or malformed file throws before anything is changed. The raw
                // values panel and the settings controller are then given that new object, and
                // this panel is rebound to it last.
                this.jsontoParams();
                // The raw values panel receives the same instance, so edits made there and here
                // land on one object.
                this.rawValuesController.assignParamsToTextFields(this.systemParams);
                this.settingsController.setActiveParams(systemParams);
                // The settings controller is given the new object before it is asked to send; what
                // sending does is up to SettingsController.
                this.settingsController.sendSystemParams();
                // Rebinding comes last, so this panel's fields now show and edit the loaded
                // object.
                this.assignParamsToTextFields();
                // The notification is queued with runLater after all the steps above have
                // finished.
                Platform.runLater(() -> GUIWidget.showNotification("Save", " New Values are Saved ", GUIWidget.SEVERITY.SUCCESS));
            } catch(IOException | JsonParseException e) {
                // Read and parse errors both end here. No step after the failing one has run, so
                // the other controllers keep their previous params.
                logger.fatal("Error during read file " + e.getCause());
                Platform.runLater(() -> GUIWidget.showNotification("Error", " Unsuccessful Operation", GUIWidget.SEVERITY.WARN));
            }
        }
    }
    /**
     * Get a dialog to open a file chooser and make a json file containing current values of the full system parameters inside the file. The new file can be save to the chosen directory.
     */
    void createFirmwareFile() {
        // Suggests firmware.json in the default folder; any name or place can still be chosen.
        FileChooser saveDialogWindow = createFileOperationsDialog("Save", "firmware.json");
        File saveDialogChoice = saveDialogWindow.showSaveDialog(GUIConfig.getMainWindow());
        // Cancelling returns null, and no file is opened or written.
        if(saveDialogChoice != null) {
            Path filePath = Paths.get(saveDialogChoice.getAbsolutePath());
                // CREATE with TRUNCATE_EXISTING makes a new file or empties an existing one, so a
                // shorter JSON never leaves old bytes at the end. Try-with-resources flushes and
                // closes the writer even when write throws.
                try(BufferedWriter jsonWriter = Files.newBufferedWriter(filePath, Charset.forName("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                    // Serializes at the time of the click, so the file holds whatever the fields
                    // have committed into systemParams by then. The text is taken from the
                    // systemParamsJson field, not from the return value.
                    this.paramstoJson();
                    jsonWriter.write(this.systemParamsJson);
                } catch(IOException e) {
                    // The file is opened before anything is written, so when this runs the target
                    // may already exist and may have been emptied.
                    logger.fatal("Could not create json file " + e.getMessage());
                    Platform.runLater(() -> GUIWidget.showNotification("Save", "Cannot save the file", GUIWidget.SEVERITY.ERROR));
                }
        }
    }

    /**
     * Check the existence of a default directory and, if not, create it.
     */
    private void createFirmwareDir() {
        // Checked on every initialize.
        if(!Files.exists(Paths.get(defaultFileLocation))) {
            try {
                // createDirectories also makes any missing parent folders.
                Files.createDirectories(Paths.get(defaultFileLocation));
            } catch (IOException e) {
                // A failure is only logged; the panel still loads, and the dialogs still use this
                // folder as their starting point.
                logger.warn("Could not create firmware dir. " + e.getCause());
            }
        }
    }

    /**
    * Creates a file chooser dialog to get directory where to save the JSON file or where to get it from.
    * @param title Title of the dialog.
    * @param initFileName Initial file name that will appear in the dialog.
    * @return the configured file chooser
    */
    private FileChooser createFileOperationsDialog(String title, String initFileName) {
        // A new chooser is made for each call, so the title, file name and filter never carry over
        // between open and save.
        FileChooser fileOperationsDialog = new FileChooser();
        fileOperationsDialog.setTitle(title);
        fileOperationsDialog.setInitialDirectory(new File(defaultFileLocation));
        // Opening passes null, which leaves the name box without a suggestion.
        fileOperationsDialog.setInitialFileName(initFileName);
        // Only files ending in .json are listed in the dialog.
        fileOperationsDialog.getExtensionFilters().add(new FileChooser.ExtensionFilter("JSON", "*.json"));
        return fileOperationsDialog;
    }

    /**
     * Converts a system parameters class object to JSON format.
     * @return Returns a JSON string containing the system parameters object.
     */
    String paramstoJson() {
        // Passing SystemParams.class fixes the serialized type; only @Expose fields are written.
        this.systemParamsJson = firmwareFXGson.toJson(this.systemParams, SystemParams.class);
        // Callers in this class read the field afterwards; the return value is the same string.
        return this.systemParamsJson;
    }

    /**
     * Converts a JSON string containing the system parameters to a system parameters class object.
     * @return System parameters class object.
     */
    SystemParams jsontoParams() {
        // This replaces this.systemParams with a new object instead of filling the existing one.
        // Every binding and listener made earlier still points at the old object's properties
        // until assignParamsToTextFields runs again. It reads the systemParamsJson field, so that
        // field must be set first.
        // Empty text gives no params at all, which is refused like malformed text.
        this.systemParams = Optional.ofNullable(firmwareFXGson.fromJson(systemParamsJson, SystemParams.class))
                .orElseThrow(() -> new JsonParseException("No system params in the file"));
        // The object returned is the one now held in the field, which loadFirmwareFile then shares
        // with the other controllers.
        return this.systemParams;
    }
}
