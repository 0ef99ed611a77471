/*
 * Edits a SystemParams object through a grid of JavaFX text fields injected from FXML, one for
 * each raw motor position, rate, acceleration or step limit. After the FXML loader injects the
 * fields, initialize gives every field two listeners: one refuses any text other than unsigned
 * digits, and one selects the whole text on focus changes. assignParamsToTextFields must run after
 * that, once a SystemParams is available, and ties each field to one of its properties. Most
 * fields are bound both ways through a shared number converter. Five motor-rate fields instead go
 * through TextFormatters and show the stored value divided by 32.
 */
package com.tellaza.controller;

import com.tellaza.calibration.CalibrationLimits;
import com.tellaza.model.SystemParams;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Spring creates this controller only when it is first requested. As a plain component it is a
 * single instance, so its fields and formatters are shared by every caller of
 * assignParamsToTextFields.
 */
@Component
@Lazy
public class RawSystemParamsController implements Initializable {
	private static final Logger logger = LogManager.getLogger(RawSystemParamsController.class);
	/**
	 * Scale between the stored motor rates and what the five rate fields show. A field holds the
	 * stored value divided by 32, and an edit is multiplied by 32 before it is stored. For
	 * example, a stored 3200 shows as 100, and typing 101 stores 3232.
	 */
	private static final int PARAMDIVISOR = 32;
	/**
	 * Matches one or more ASCII digits and nothing else. The validation listeners therefore refuse
	 * the empty string, a minus sign, spaces and decimal points. There is no upper bound on the
	 * number of digits.
	 */
	private static final String POSITIVENUMBERSREGEX = "\\A[0-9]+\\Z";

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The listeners are attached here on the FX thread, so they exist before any text is set
		// on the fields.
		bindTextFieldsValidation();
		// The select-all listeners only change the selection, never the text, so their order
		// relative to the validation listeners does not affect which text is kept.
		bindTextFieldsSelectAll();

	}

	/** Format for IntegerProperties, as they need converter from number to string **/
	private StringConverter<Number> stringConverter = ControllerHelper.stringConverter();

	/** Keep divisor for pojo params **/
	private final TextFormatter<Number> divisorFormatterfinalFB = new TextFormatter<>(stringConverter);
	/**
	 * Each formatter is attached to exactly one rate field in assignParamsToTextFields and holds
	 * that field's displayed, divided value. Its value listener is the only path from that field
	 * back to SystemParams, because these fields are not bound directly.
	 */
	private final TextFormatter<Number> divisorFormatterfinalRL = new TextFormatter<>(stringConverter);
	private final TextFormatter<Number> divisorFormatterfinalVertical = new TextFormatter<>(stringConverter);
	private final TextFormatter<Number> divisorFormatterfinalPlunger = new TextFormatter<>(stringConverter);
	private final TextFormatter<Number> divisorFormatterplungerInitial = new TextFormatter<>(stringConverter);

	/**
	 * Raw vertical positions for each station. waste1Vertical and rinse1Vertical also drive
	 * waste2Vertical and rinse2Vertical through the validation listeners.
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
	 * Raw RL positions, coupled the same way as the vertical ones: waste2RL and rinse2RL follow
	 * waste1RL and rinse1RL.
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
	 * Raw FB positions. Here waste2FB and rinse2FB are set to waste1FB and rinse1FB minus the
	 * WASTEVIALDISTANCE limit rather than copied.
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
	 * finalFB, finalRL, finalVertical, finalPlunger and plungerInitial use the divisor formatters
	 * instead of a direct binding, so they show the stored rate divided by PARAMDIVISOR. The other
	 * motor fields show raw values.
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

	@FXML
	private JFXTextField finalPlunger;

	@FXML
	private JFXTextField plungerInitial;

	@FXML
	private JFXTextField plungerAcc;

	@FXML
	private JFXTextField finalVertical;

	/**
	 * This field is bound to the vertical motor's initial rate, not to a plunger property.
	 */
	@FXML
	private JFXTextField plungerVertical;

	@FXML
	private JFXTextField verticalAcc;

	@FXML
	private JFXTextField verticalLiftAcc;

	/**
	 * The two plunger step limits, bound to steps100PctTrPlunger and stepsMaxTrPlunger
	 * respectively.
	 */
	@FXML
	private JFXTextField max100PlungerStep;

	@FXML
	private JFXTextField maxPlungerStep;

	/**
	 * Must run after initialize and on the FX thread, because it writes field text that the
	 * validation listeners check. Each bindBidirectional call first sets the field's text from the
	 * property through stringConverter, then keeps the two in step. Text later refused by
	 * validation is reverted, and the old value flows back to the property. All work is done
	 * before returning, and callers get null rather than a future.
	 */
	final CompletableFuture<Void> assignParamsToTextFields(SystemParams params) {
		sample1Vertical.textProperty().bindBidirectional(params.positionSample1VertProperty(), stringConverter);
		rinse2Vertical.textProperty().bindBidirectional(params.positionRinse2VertProperty(), stringConverter);
		waste2Vertical.textProperty().bindBidirectional(params.positionWaste2VertProperty(), stringConverter);
		waste1Vertical.textProperty().bindBidirectional(params.positionWaste1VertProperty(), stringConverter);
		rinse1Vertical.textProperty().bindBidirectional(params.positionRinse1VertProperty(), stringConverter);
		targetAVertical.textProperty().bindBidirectional(params.positionTargetAVertProperty(), stringConverter);
		targetBVertical.textProperty().bindBidirectional(params.positionTargetBVertProperty(), stringConverter);
		// plungerVertical sits in the vertical group and carries the vertical initial rate.
		plungerVertical.textProperty().bindBidirectional(params.motorInitialRateVertProperty(), stringConverter);

		sample1RL.textProperty().bindBidirectional(params.positionSample1RLProperty(), stringConverter);
		rinse2RL.textProperty().bindBidirectional(params.positionRinse2RLProperty(), stringConverter);
		waste2RL.textProperty().bindBidirectional(params.positionWaste2RLProperty(), stringConverter);
		waste1RL.textProperty().bindBidirectional(params.positionWaste1RLProperty(), stringConverter);
		rinse1RL.textProperty().bindBidirectional(params.positionRinse1RLProperty(), stringConverter);
		targetARL.textProperty().bindBidirectional(params.positionTargetARLProperty(), stringConverter);
		targetBRL.textProperty().bindBidirectional(params.positionTargetBRLProperty(), stringConverter);

		sample1FB.textProperty().bindBidirectional(params.positionSample1FBProperty(), stringConverter);
		rinse2FB.textProperty().bindBidirectional(params.positionRinse2FBProperty(), stringConverter);
		waste2FB.textProperty().bindBidirectional(params.positionWaste2FBProperty(), stringConverter);
		waste1FB.textProperty().bindBidirectional(params.positionWaste1FBProperty(), stringConverter);
		rinse1FB.textProperty().bindBidirectional(params.positionRinse1FBProperty(), stringConverter);
		targetAFB.textProperty().bindBidirectional(params.positionTargetAFBProperty(), stringConverter);
		targetBFB.textProperty().bindBidirectional(params.positionTargetBFBProperty(), stringConverter);

		// Field to params: when the formatter's value changes, the stored rate becomes that value
		// times 32, so 101 becomes 3232.
		divisorFormatterfinalFB.valueProperty().addListener((observable, oldValue, newValue) -> {
			params.setMotorRateFB(newValue.intValue() * PARAMDIVISOR);
		});
		// Params to field: integer division truncates, so a stored 3210 shows as 100. If that
		// changes the formatter's value, the listener above then stores 100 × 32 = 3200, so the
		// stored rate can be rounded down to a multiple of 32.
		params.motorRateFBProperty().addListener((observable, oldValue, newValue) -> {
			divisorFormatterfinalFB.setValue(newValue.intValue() / PARAMDIVISOR);
		});
		// Both listeners are registered before the formatter is installed and the field is seeded,
		// so any value change those steps cause already reaches the other side.
		finalFB.setTextFormatter(divisorFormatterfinalFB);
		// The field is seeded by hand with the divided rate because no binding copies it; a stored
		// 3200 gives the text "100". The validation listener accepts this text only when the
		// stored rate is not negative.
		finalFB.textProperty().setValue(String.valueOf(params.getMotorRateFB() / PARAMDIVISOR));

		// Same two-way scaling for the vertical motor rate.
		divisorFormatterfinalVertical.valueProperty().addListener((observable, oldValue, newValue) -> {
			params.setMotorRateVert(newValue.intValue() * PARAMDIVISOR);
		});
		params.motorRateVertProperty().addListener((observable, oldValue, newValue) -> {
			divisorFormatterfinalVertical.setValue(newValue.intValue() / PARAMDIVISOR);
		});
		finalVertical.setTextFormatter(divisorFormatterfinalVertical);
		finalVertical.textProperty().setValue(String.valueOf(params.getMotorRateVert() / PARAMDIVISOR));

		// Same two-way scaling for the RL motor rate.
		divisorFormatterfinalRL.valueProperty().addListener((observable, oldValue, newValue) -> {
			params.setMotorRateRL(newValue.intValue() * PARAMDIVISOR);
		});
		params.motorRateRLProperty().addListener((observable, oldValue, newValue) -> {
			divisorFormatterfinalRL.setValue(newValue.intValue() / PARAMDIVISOR);
		});
		finalRL.setTextFormatter(divisorFormatterfinalRL);
		finalRL.textProperty().setValue(String.valueOf(params.getMotorRateRL() / PARAMDIVISOR));

		// plungerInitial scales motorInitialRatePlunger in the same way. fbInitial and rlInitial
		// below are bound unscaled.
		divisorFormatterplungerInitial.valueProperty().addListener((observable, oldValue, newValue) -> {
			params.setMotorInitialRatePlunger(newValue.intValue() * PARAMDIVISOR);
		});
		params.motorInitialRatePlungerProperty().addListener((observable, oldValue, newValue) -> {
			divisorFormatterplungerInitial.setValue(newValue.intValue() / PARAMDIVISOR);
		});
		plungerInitial.setTextFormatter(divisorFormatterplungerInitial);
		plungerInitial.textProperty().setValue(String.valueOf(params.getMotorInitialRatePlunger() / PARAMDIVISOR));

		// Same two-way scaling for the plunger motor rate.
		divisorFormatterfinalPlunger.valueProperty().addListener((observable, oldValue, newValue) -> {
			params.setMotorRatePlunger(newValue.intValue() * PARAMDIVISOR);
		});
		params.motorRatePlungerProperty().addListener((observable, oldValue, newValue) -> {
			divisorFormatterfinalPlunger.setValue(newValue.intValue() / PARAMDIVISOR);
		});
		finalPlunger.setTextFormatter(divisorFormatterfinalPlunger);
		finalPlunger.textProperty().setValue(String.valueOf(params.getMotorRatePlunger() / PARAMDIVISOR));

		// Initial rates and accelerations from here on are bound directly, with no PARAMDIVISOR
		// scaling.
		fbInitial.textProperty().bindBidirectional(params.motorInitialRateFBProperty(), stringConverter);

		rlInitial.textProperty().bindBidirectional(params.motorInitialRateRLProperty(), stringConverter);
		rlAcc.textProperty().bindBidirectional(params.motorAccelRLProperty(), stringConverter);

		plungerAcc.textProperty().bindBidirectional(params.motorAccelPlungerProperty(), stringConverter);

		fbAcc.textProperty().bindBidirectional(params.motorAccelFBProperty(), stringConverter);

		verticalAcc.textProperty().bindBidirectional(params.motorAccelVertProperty(), stringConverter);
		verticalLiftAcc.textProperty().bindBidirectional(params.motorLiftAccelVertProperty(), stringConverter);

		// maxPlungerStep and max100PlungerStep are bound to two different step properties; their
		// order here matters only for the property each one names.
		maxPlungerStep.textProperty().bindBidirectional(params.stepsMaxTrPlungerProperty(), stringConverter);
		max100PlungerStep.textProperty().bindBidirectional(params.steps100PctTrPlungerProperty(), stringConverter);

		return null;
	}

	/**
	 * Each listener fires on both gaining and losing focus, since newValue is not checked.
	 * selectAll is posted with Platform.runLater, so it runs after the current focus change has
	 * been processed rather than inside it.
	 */
	private void bindTextFieldsSelectAll() {
		sample1Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> sample1Vertical.selectAll());
		});
		rinse2Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rinse2Vertical.selectAll());
		});
		waste2Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> waste2Vertical.selectAll());
		});
		waste1Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> waste1Vertical.selectAll());
		});
		rinse1Vertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rinse1Vertical.selectAll());
		});
		targetAVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> targetAVertical.selectAll());
		});
		targetBVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> targetBVertical.selectAll());
		});
		sample1RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> sample1RL.selectAll());
		});
		rinse2RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rinse2RL.selectAll());
		});
		waste2RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> waste2RL.selectAll());
		});
		waste1RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> waste1RL.selectAll());
		});
		rinse1RL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rinse1RL.selectAll());
		});
		targetARL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> targetARL.selectAll());
		});
		targetBRL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> targetBRL.selectAll());
		});
		sample1FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> sample1FB.selectAll());
		});
		rinse2FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rinse2FB.selectAll());
		});
		waste2FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> waste2FB.selectAll());
		});
		waste1FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> waste1FB.selectAll());
		});
		rinse1FB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rinse1FB.selectAll());
		});
		targetAFB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> targetAFB.selectAll());
		});
		targetBFB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> targetBFB.selectAll());
		});
		finalFB.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> finalFB.selectAll());
		});
		fbInitial.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> fbInitial.selectAll());
		});
		fbAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> fbAcc.selectAll());
		});
		finalRL.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> finalRL.selectAll());
		});
		rlInitial.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rlInitial.selectAll());
		});
		rlAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> rlAcc.selectAll());
		});
		finalPlunger.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> finalPlunger.selectAll());
		});
		plungerInitial.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> plungerInitial.selectAll());
		});
		plungerAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> plungerAcc.selectAll());
		});
		finalVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> finalVertical.selectAll());
		});
		plungerVertical.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> plungerVertical.selectAll());
		});
		verticalAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> verticalAcc.selectAll());
		});
		verticalLiftAcc.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> verticalLiftAcc.selectAll());
		});
		max100PlungerStep.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> max100PlungerStep.selectAll());
		});
		maxPlungerStep.focusedProperty().addListener((observable, oldValue, newValue) -> {
			Platform.runLater(() -> maxPlungerStep.selectAll());
		});
	}

	/**
	 * Add listeners to all textFields, so that entered values are validated and only
	 * non-negative whole numbers are allowed; any other input is refused and the
	 * previous text is restored
	 */
	private void bindTextFieldsValidation() {
		// Fires on every text change, including changes made by bindings and by other listeners.
		// Refused text is replaced by oldValue, which fires this listener again with the old text.
		sample1Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				sample1Vertical.setText(oldValue);
		});
		rinse2Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rinse2Vertical.setText(oldValue);
		});
		waste2Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				waste2Vertical.setText(oldValue);
		});
		waste1Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
			// Only an accepted waste1Vertical value is copied. The copy runs through
			// waste2Vertical's own listener and binding, so the waste2 vertical property is
			// updated as well.
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				waste1Vertical.setText(oldValue);
			else
				// Keep waste2 at the same position as waste1
				waste2Vertical.setText(newValue);
		});
		// Same copy from rinse1Vertical to rinse2Vertical, applied only to accepted text.
		rinse1Vertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rinse1Vertical.setText(oldValue);
			else
				// Keep rinse2 at the same position as rinse1
				rinse2Vertical.setText(newValue);
		});
		targetAVertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				targetAVertical.setText(oldValue);
		});
		targetBVertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				targetBVertical.setText(oldValue);
		});

		sample1RL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				sample1RL.setText(oldValue);
		});
		rinse2RL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rinse2RL.setText(oldValue);
		});
		waste2RL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				waste2RL.setText(oldValue);
		});
		// Same copy as the vertical fields, from waste1RL to waste2RL.
		waste1RL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				waste1RL.setText(oldValue);
			else
				// Keep waste2 at the same position as waste1
				waste2RL.setText(newValue);
		});
		// Same copy as the vertical fields, from rinse1RL to rinse2RL.
		rinse1RL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rinse1RL.setText(oldValue);
			else
				// Keep rinse2 at the same position as rinse1
				rinse2RL.setText(newValue);
		});		
		targetARL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				targetARL.setText(oldValue);
		});
		targetBRL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				targetBRL.setText(oldValue);
		});

		sample1FB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				sample1FB.setText(oldValue);
		});
		rinse2FB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rinse2FB.setText(oldValue);
		});
		waste2FB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				waste2FB.setText(oldValue);
		});
		// Offset instead of copy: with a limit L, typing 500 sets waste2FB to 500 − L. If that
		// difference is negative, waste2FB's own listener refuses the leading minus and keeps its
		// old text. A digit string beyond the int range passes the regex but makes
		// Integer.parseInt throw here.
		waste1FB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				waste1FB.setText(oldValue);
			else
				// Keep the waste vial distance between waste1 and waste2
				waste2FB.setText(String.valueOf(Integer.parseInt(newValue) - CalibrationLimits.WASTEVIALDISTANCE.getLimit()));
		});
		// Same offset for rinse2FB. The rinse pair uses the WASTEVIALDISTANCE limit as well.
		rinse1FB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rinse1FB.setText(oldValue);
			else
				// Keep the waste vial distance between rinse1 and rinse2
				rinse2FB.setText(String.valueOf(Integer.parseInt(newValue) - CalibrationLimits.WASTEVIALDISTANCE.getLimit()));
		});
		targetAFB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				targetAFB.setText(oldValue);
		});
		targetBFB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				targetBFB.setText(oldValue);
		});
		// The rate fields that carry divisor formatters get the same digits-only check on their
		// text.
		finalFB.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				finalFB.setText(oldValue);
		});
		fbInitial.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				fbInitial.setText(oldValue);
		});
		fbAcc.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				fbAcc.setText(oldValue);
		});
		finalRL.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				finalRL.setText(oldValue);
		});
		// Initial-rate and acceleration fields are checked the same way. Their accepted text
		// reaches SystemParams through the direct bindings.
		rlInitial.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rlInitial.setText(oldValue);
		});
		rlAcc.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				rlAcc.setText(oldValue);
		});
		finalPlunger.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				finalPlunger.setText(oldValue);
		});
		plungerInitial.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				plungerInitial.setText(oldValue);
		});
		plungerAcc.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				plungerAcc.setText(oldValue);
		});
		finalVertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				finalVertical.setText(oldValue);
		});
		plungerVertical.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				plungerVertical.setText(oldValue);
		});
		verticalAcc.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				verticalAcc.setText(oldValue);
		});
		verticalLiftAcc.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				verticalLiftAcc.setText(oldValue);
		});
		// Step-limit fields accept any digit string. No range check against the other limit is
		// made here.
		max100PlungerStep.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				max100PlungerStep.setText(oldValue);
		});
		maxPlungerStep.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!(newValue.matches(POSITIVENUMBERSREGEX)))
				maxPlungerStep.setText(oldValue);
		});
	}
}
