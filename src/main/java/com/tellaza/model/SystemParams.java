/*
 * Holds one row of motion settings as a JPA entity whose values live in JavaFX integer properties,
 * so one object can serve persistence, Gson output and bound UI controls. Each persisted value has
 * an int getter carrying @Column and @Order, a setter with the same @Order number, and a property
 * accessor for binding. readValueGetters and readValueSetters scan the class's public methods by
 * reflection, keep those the GetterSetterPredicate filters accept, and index them by @Order value,
 * so a getter's current value and the matching setter share one key. equals and hashCode compare
 * the stored values rather than the property objects.
 */
package com.tellaza.model;

import com.tellaza.controller.ControllerReflector;
import com.tellaza.core.ASException;
import com.google.gson.annotations.Expose;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Entity
@Table(name = "Params")
public class SystemParams implements ControllerReflector{

    private static final Logger logger = LogManager.getLogger(SystemParams.class);

    private final IntegerProperty id = new SimpleIntegerProperty(1);
    /**
     * The initial values below are what a fresh instance holds until JPA loads a row or a setter
     * runs; each field is final, so only the wrapped value ever changes and bindings made to a
     * property stay valid.
     */
    @Expose
    private final IntegerProperty motorAccelFB = new SimpleIntegerProperty(127);
    @Expose
    private final IntegerProperty motorAccelVert = new SimpleIntegerProperty(129);
    @Expose
    private final IntegerProperty motorLiftAccelVert = new SimpleIntegerProperty(129);
    @Expose
    private final IntegerProperty motorAccelPlunger = new SimpleIntegerProperty(135);
    @Expose
    private final IntegerProperty motorAccelRL = new SimpleIntegerProperty(127);

    @Expose
    private final IntegerProperty motorInitialRateFB = new SimpleIntegerProperty(160);
    @Expose
    private final IntegerProperty motorInitialRateVert = new SimpleIntegerProperty(160);
    @Expose
    private final IntegerProperty motorInitialRatePlunger = new SimpleIntegerProperty(2560);
    @Expose
    private final IntegerProperty motorInitialRateRL = new SimpleIntegerProperty(96);

    @Expose
    private final IntegerProperty stepsMaxTrPlunger = new SimpleIntegerProperty(2300);
    @Expose
    private final IntegerProperty steps100PctTrPlunger = new SimpleIntegerProperty(3500);

    @Expose
    private final IntegerProperty motorRateFB = new SimpleIntegerProperty(4800);
    @Expose
    private final IntegerProperty motorRateVert = new SimpleIntegerProperty(4160);
    @Expose
    private final IntegerProperty motorRatePlunger = new SimpleIntegerProperty(8000);
    @Expose
    private final IntegerProperty motorRateRL = new SimpleIntegerProperty(3200);

    /**
     * Each named position below is a triple of values with the suffixes FB, Vert and RL, and the
     * two target positions follow the same pattern.
     */
    @Expose
    private final IntegerProperty positionSample1FB = new SimpleIntegerProperty(3920);
    @Expose
    private final IntegerProperty positionSample1Vert = new SimpleIntegerProperty(900);
    @Expose
    private final IntegerProperty positionSample1RL = new SimpleIntegerProperty(10350);

    @Expose
    private final IntegerProperty positionRinse1FB = new SimpleIntegerProperty(3658);
    @Expose
    private final IntegerProperty positionRinse1Vert = new SimpleIntegerProperty(800);
    @Expose
    private final IntegerProperty positionRinse1RL = new SimpleIntegerProperty(11467);

    @Expose
    private final IntegerProperty positionRinse2FB = new SimpleIntegerProperty(2546);
    @Expose
    private final IntegerProperty positionRinse2Vert = new SimpleIntegerProperty(800);
    @Expose
    private final IntegerProperty positionRinse2RL = new SimpleIntegerProperty(11467);

    @Expose
    private final IntegerProperty positionWaste1FB = new SimpleIntegerProperty(1425);
    @Expose
    private final IntegerProperty positionWaste1Vert = new SimpleIntegerProperty(800);
    @Expose
    private final IntegerProperty positionWaste1RL = new SimpleIntegerProperty(11467);

    @Expose
    private final IntegerProperty positionWaste2FB = new SimpleIntegerProperty(313);
    @Expose
    private final IntegerProperty positionWaste2Vert = new SimpleIntegerProperty(800);
    @Expose
    private final IntegerProperty positionWaste2RL = new SimpleIntegerProperty(11467);

    /**
     * Both target positions start at 0 on every suffix, while the sample, rinse and waste
     * positions start nonzero.
     */
    @Expose
    private final IntegerProperty positionTargetAFB = new SimpleIntegerProperty(0);
    @Expose
    private final IntegerProperty positionTargetAVert = new SimpleIntegerProperty(0);
    @Expose
    private final IntegerProperty positionTargetARL = new SimpleIntegerProperty(0);

    @Expose
    private final IntegerProperty positionTargetBFB = new SimpleIntegerProperty(0);
    @Expose
    private final IntegerProperty positionTargetBVert = new SimpleIntegerProperty(0);
    @Expose
    private final IntegerProperty positionTargetBRL = new SimpleIntegerProperty(0);

    /**
     * Starts true; its accessor is status() rather than following the xxxProperty() naming used by
     * the integer fields.
     */
    @Expose
    private final BooleanProperty status = new SimpleBooleanProperty(true);

    /**
     * Per-instance caches of getMethods(), filled lazily on the first readValueGetters or
     * readValueSetters call; both hold the same unfiltered method list, and filtering runs again
     * on every call.
     */
    private List<Method> getters, setters;

    /**
     * Per instance, so a map read from one SystemParams never shows another instance's values.
     */
    private final Map<Integer, Integer> getterValues = new HashMap<>(36);
    private static Map<Integer, Method> setterRanks;


    static {
        // Created once at class load, so the map outlives every instance and repeated
        // readValueSetters calls overwrite the same keys rather than adding new ones.
        setterRanks = new HashMap<>(36);
    }

    /**
     * No-argument constructor, which JPA needs to create an instance before filling it through the
     * setters.
     */
    public SystemParams() {
    }


    @Id
    @Column(name = "id")
    @Order(0)
    public int getId() {
        return id.get();
    }

    /**
     * Returns the same property object on every call; a control bound to it and a call to setId
     * change one shared value, which getId and JPA then read.
     */
    public IntegerProperty idProperty() {
        return id;
    }

    @Order(0)
    public void setId(int id) {
        this.id.set(id);
    }

    @Column(name = "motorAccelFB")
    @Order(21)
    public int getMotorAccelFB() {
        return motorAccelFB.get();
    }

    public IntegerProperty motorAccelFBProperty() {
        return motorAccelFB;
    }

    @Order(21)
    public void setMotorAccelFB(int motorAccelFB) {
        this.motorAccelFB.set(motorAccelFB);
    }

    @Column(name = "motorAccelVert")
    @Order(27)
    public int getMotorAccelVert() {
        return motorAccelVert.get();
    }

    public IntegerProperty motorAccelVertProperty() {
        return motorAccelVert;
    }

    @Order(27)
    public void setMotorAccelVert(int motorAccelVert) {
        this.motorAccelVert.set(motorAccelVert);
    }

    @Column(name = "motorLiftAccelVert")
    @Order(315)
    public int getMotorLiftAccelVert() {
        return motorLiftAccelVert.get();
    }

    public IntegerProperty motorLiftAccelVertProperty() {
        return motorLiftAccelVert;
    }

    @Order(315)
    public void setMotorLiftAccelVert(int motorLiftAccelVert) {
        this.motorLiftAccelVert.set(motorLiftAccelVert);
    }	

    @Column(name = "motorAccelPlunger")
    @Order(33)
    public int getMotorAccelPlunger() {
        return motorAccelPlunger.get();
    }

    public IntegerProperty motorAccelPlungerProperty() {
        return motorAccelPlunger;
    }

    @Order(33)
    public void setMotorAccelPlunger(int motorAccelPlunger) {
        this.motorAccelPlunger.set(motorAccelPlunger);
    }

    @Column(name = "motorAccelRL")
    @Order(39)
    public int getMotorAccelRL() {
        return motorAccelRL.get();
    }

    public IntegerProperty motorAccelRLProperty() {
        return motorAccelRL;
    }

    @Order(39)
    public void setMotorAccelRL(int motorAccelRL) {
        this.motorAccelRL.set(motorAccelRL);
    }

    @Column(name = "motorInitialRateFB")
    @Order(19)
    public int getMotorInitialRateFB() {
        return motorInitialRateFB.get();
    }

    public IntegerProperty motorInitialRateFBProperty() {
        return motorInitialRateFB;
    }

    @Order(19)
    public void setMotorInitialRateFB(int motorInitialRateFB) {
        this.motorInitialRateFB.set(motorInitialRateFB);
    }

    @Column(name = "motorInitialRateVert")
    @Order(25)
    public int getMotorInitialRateVert() {
        return motorInitialRateVert.get();
    }

    public IntegerProperty motorInitialRateVertProperty() {
        return motorInitialRateVert;
    }

    @Order(25)
    public void setMotorInitialRateVert(int motorInitialRateVert) {
        this.motorInitialRateVert.set(motorInitialRateVert);
    }

    @Column(name = "motorInitialRatePlunger")
    @Order(31)
    public int getMotorInitialRatePlunger() {
        return motorInitialRatePlunger.get();
    }

    public IntegerProperty motorInitialRatePlungerProperty() {
        return motorInitialRatePlunger;
    }

    @Order(31)
    public void setMotorInitialRatePlunger(int motorInitialRatePlunger) {
        this.motorInitialRatePlunger.set(motorInitialRatePlunger);
    }

    @Column(name = "motorInitialRateRL")
    @Order(37)
    public int getMotorInitialRateRL() {
        return motorInitialRateRL.get();
    }

    public IntegerProperty motorInitialRateRLProperty() {
        return motorInitialRateRL;
    }

    @Order(37)
    public void setMotorInitialRateRL(int motorInitialRateRL) {
        this.motorInitialRateRL.set(motorInitialRateRL);
    }

    @Column(name = "stepsMaxTrPlunger")
    @Order(59)
    public int getStepsMaxTrPlunger() {
        return stepsMaxTrPlunger.get();
    }

    public IntegerProperty stepsMaxTrPlungerProperty() {
        return stepsMaxTrPlunger;
    }

    @Order(59)
    public void setStepsMaxTrPlunger(int stepsMaxTrPlunger) {
        this.stepsMaxTrPlunger.set(stepsMaxTrPlunger);
    }

    @Column(name = "steps100PctTrPlunger")
    @Order(61)
    public int getSteps100PctTrPlunger() {
        return steps100PctTrPlunger.get();
    }

    public IntegerProperty steps100PctTrPlungerProperty() {
        return steps100PctTrPlunger;
    }

    @Order(61)
    public void setSteps100PctTrPlunger(int steps100PctTrPlunger) {
        this.steps100PctTrPlunger.set(steps100PctTrPlunger);
    }

    @Column(name = "motorRateFB")
    @Order(17)
    public int getMotorRateFB() {
        return motorRateFB.get();
    }

    public IntegerProperty motorRateFBProperty() {
        return motorRateFB;
    }

    @Order(17)
    public void setMotorRateFB(int motorRateFB) {
        this.motorRateFB.set(motorRateFB);
    }

    @Column(name = "motorRateVert")
    @Order(23)
    public int getMotorRateVert() {
        return motorRateVert.get();
    }

    public IntegerProperty motorRateVertProperty() {
        return motorRateVert;
    }

    @Order(23)
    public void setMotorRateVert(int motorRateVert) {
        this.motorRateVert.set(motorRateVert);
    }

    @Column(name = "motorRatePlunger")
    @Order(29)
    public int getMotorRatePlunger() {
        return motorRatePlunger.get();
    }

    public IntegerProperty motorRatePlungerProperty() {
        return motorRatePlunger;
    }

    @Order(29)
    public void setMotorRatePlunger(int motorRatePlunger) {
        this.motorRatePlunger.set(motorRatePlunger);
    }

    @Column(name = "motorRateRL")
    @Order(35)
    public int getMotorRateRL() {
        return motorRateRL.get();
    }

    public IntegerProperty motorRateRLProperty() {
        return motorRateRL;
    }

    @Order(35)
    public void setMotorRateRL(int motorRateRL) {
        this.motorRateRL.set(motorRateRL);
    }

    @Column(name = "positionSample1FB")
    @Order(63)
    public int getPositionSample1FB() {
        return positionSample1FB.get();
    }

    public IntegerProperty positionSample1FBProperty() {
        return positionSample1FB;
    }

    @Order(63)
    public void setPositionSample1FB(int positionSample1FB) {
        this.positionSample1FB.set(positionSample1FB);
    }

    @Column(name = "positionSample1Vert")
    @Order(87)
    public int getPositionSample1Vert() {
        return positionSample1Vert.get();
    }

    public IntegerProperty positionSample1VertProperty() {
        return positionSample1Vert;
    }

    @Order(87)
    public void setPositionSample1Vert(int positionSample1Vert) {
        this.positionSample1Vert.set(positionSample1Vert);
    }

    @Column(name = "positionSample1RL")
    @Order(75)
    public int getPositionSample1RL() {
        return positionSample1RL.get();
    }

    public IntegerProperty positionSample1RLProperty() {
        return positionSample1RL;
    }

    @Order(75)
    public void setPositionSample1RL(int positionSample1RL) {
        this.positionSample1RL.set(positionSample1RL);
    }

    @Column(name = "positionRinse1FB")
    @Order(175)
    public int getPositionRinse1FB() {
        return positionRinse1FB.get();
    }

    public IntegerProperty positionRinse1FBProperty() {
        return positionRinse1FB;
    }

    @Order(175)
    public void setPositionRinse1FB(int positionRinse1FB) {
        this.positionRinse1FB.set(positionRinse1FB);
    }

    @Column(name = "positionRinse1Vert")
    @Order(171)
    public int getPositionRinse1Vert() {
        return positionRinse1Vert.get();
    }

    public IntegerProperty positionRinse1VertProperty() {
        return positionRinse1Vert;
    }

    @Order(171)
    public void setPositionRinse1Vert(int positionRinse1Vert) {
        this.positionRinse1Vert.set(positionRinse1Vert);
    }

    @Column(name = "positionRinse1RL")
    @Order(173)
    public int getPositionRinse1RL() {
        return positionRinse1RL.get();
    }

    public IntegerProperty positionRinse1RLProperty() {
        return positionRinse1RL;
    }

    @Order(173)
    public void setPositionRinse1RL(int positionRinse1RL) {
        this.positionRinse1RL.set(positionRinse1RL);
    }

    @Column(name = "positionRinse2FB")
    @Order(181)
    public int getPositionRinse2FB() {
        return positionRinse2FB.get();
    }

    public IntegerProperty positionRinse2FBProperty() {
        return positionRinse2FB;
    }

    @Order(181)
    public void setPositionRinse2FB(int positionRinse2FB) {
        this.positionRinse2FB.set(positionRinse2FB);
    }

    @Column(name = "positionRinse2Vert")
    @Order(177)
    public int getPositionRinse2Vert() {
        return positionRinse2Vert.get();
    }

    public IntegerProperty positionRinse2VertProperty() {
        return positionRinse2Vert;
    }

    @Order(177)
    public void setPositionRinse2Vert(int positionRinse2Vert) {
        this.positionRinse2Vert.set(positionRinse2Vert);
    }

    @Column(name = "positionRinse2RL")
    @Order(179)
    public int getPositionRinse2RL() {
        return positionRinse2RL.get();
    }

    public IntegerProperty positionRinse2RLProperty() {
        return positionRinse2RL;
    }

    @Order(179)
    public void setPositionRinse2RL(int positionRinse2RL) {
        this.positionRinse2RL.set(positionRinse2RL);
    }

    @Column(name = "positionWaste1FB")
    @Order(247)
    public int getPositionWaste1FB() {
        return positionWaste1FB.get();
    }

    public IntegerProperty positionWaste1FBProperty() {
        return positionWaste1FB;
    }

    @Order(247)
    public void setPositionWaste1FB(int positionWaste1FB) {
        this.positionWaste1FB.set(positionWaste1FB);
    }

    @Column(name = "positionWaste1Vert")
    @Order(243)
    public int getPositionWaste1Vert() {
        return positionWaste1Vert.get();
    }

    public IntegerProperty positionWaste1VertProperty() {
        return positionWaste1Vert;
    }

    @Order(243)
    public void setPositionWaste1Vert(int positionWaste1Vert) {
        this.positionWaste1Vert.set(positionWaste1Vert);
    }

    @Column(name = "positionWaste1RL")
    @Order(245)
    public int getPositionWaste1RL() {
        return positionWaste1RL.get();
    }

    public IntegerProperty positionWaste1RLProperty() {
        return positionWaste1RL;
    }

    @Order(245)
    public void setPositionWaste1RL(int positionWaste1RL) {
        this.positionWaste1RL.set(positionWaste1RL);
    }

    @Column(name = "positionWaste2FB")
    @Order(253)
    public int getPositionWaste2FB() {
        return positionWaste2FB.get();
    }

    public IntegerProperty positionWaste2FBProperty() {
        return positionWaste2FB;
    }

    @Order(253)
    public void setPositionWaste2FB(int positionWaste2FB) {
        this.positionWaste2FB.set(positionWaste2FB);
    }

    @Column(name = "positionWaste2Vert")
    @Order(249)
    public int getPositionWaste2Vert() {
        return positionWaste2Vert.get();
    }

    public IntegerProperty positionWaste2VertProperty() {
        return positionWaste2Vert;
    }

    @Order(249)
    public void setPositionWaste2Vert(int positionWaste2Vert) {
        this.positionWaste2Vert.set(positionWaste2Vert);
    }

    @Column(name = "positionWaste2RL")
    @Order(251)
    public int getPositionWaste2RL() {
        return positionWaste2RL.get();
    }

    public IntegerProperty positionWaste2RLProperty() {
        return positionWaste2RL;
    }

    @Order(251)
    public void setPositionWaste2RL(int positionWaste2RL) {
        this.positionWaste2RL.set(positionWaste2RL);
    }

    @Column(name = "positionTargetAFB")
    @Order(47)
    public int getPositionTargetAFB() {
        return positionTargetAFB.get();
    }

    public IntegerProperty positionTargetAFBProperty() {
        return positionTargetAFB;
    }

    @Order(47)
    public void setPositionTargetAFB(int positionTargetAFB) {
        this.positionTargetAFB.set(positionTargetAFB);
    }

    @Column(name = "positionTargetAVert")
    @Order(55)
    public int getPositionTargetAVert() {
        return positionTargetAVert.get();
    }

    public IntegerProperty positionTargetAVertProperty() {
        return positionTargetAVert;
    }

    @Order(55)
    public void setPositionTargetAVert(int positionTargetAVert) {
        this.positionTargetAVert.set(positionTargetAVert);
    }

    @Column(name = "positionTargetARL")
    @Order(51)
    public int getPositionTargetARL() {
        return positionTargetARL.get();
    }

    public IntegerProperty positionTargetARLProperty() {
        return positionTargetARL;
    }

    @Order(51)
    public void setPositionTargetARL(int positionTargetARL) {
        this.positionTargetARL.set(positionTargetARL);
    }

    @Column(name = "positionTargetBFB")
    @Order(49)
    public int getPositionTargetBFB() {
        return positionTargetBFB.get();
    }

    public IntegerProperty positionTargetBFBProperty() {
        return positionTargetBFB;
    }

    @Order(49)
    public void setPositionTargetBFB(int positionTargetBFB) {
        this.positionTargetBFB.set(positionTargetBFB);
    }

    @Column(name = "positionTargetBVert")
    @Order(57)
    public int getPositionTargetBVert() {
        return positionTargetBVert.get();
    }

    public IntegerProperty positionTargetBVertProperty() {
        return positionTargetBVert;
    }

    @Order(57)
    public void setPositionTargetBVert(int positionTargetBVert) {
        this.positionTargetBVert.set(positionTargetBVert);
    }

    @Column(name = "positionTargetBRL")
    @Order(53)
    public int getPositionTargetBRL() {
        return positionTargetBRL.get();
    }

    public IntegerProperty positionTargetBRLProperty() {
        return positionTargetBRL;
    }

    @Order(53)
    public void setPositionTargetBRL(int positionTargetBRL) {
        this.positionTargetBRL.set(positionTargetBRL);
    }

    /**
     * JPA property access accepts the get prefix for a boolean as well as is, so this pair maps to
     * the status column.
     */
    @Column(name = "status")
    @Order(0)
    public boolean getStatus() {
        return status.get();
    }

    /**
     * Its name does not match the getX pattern, so JPA property access does not treat it as a
     * persistent property.
     */
    public BooleanProperty status() {
        return status;
    }

    @Order(0)
    public void setStatus(boolean status) {
        this.status.set(status);
    }

    @SuppressWarnings("JpaAttributeTypeInspection")
    @Override
    public Map<Integer, Integer> readValueGetters() {

        // getMethods also returns public methods inherited from Object, such as getClass, so the
        // filters see those as well as the accessors declared here.
        if (getters == null) {
            // init getter list
            getters = Arrays.asList(SystemParams.class.getMethods());
        }
        List<Method> valueGetters = getters.stream().filter(GetterSetterPredicate.isGetter()).
                filter(GetterSetterPredicate.isValuableGetter()).collect(Collectors.toList());

        return createGetterValueMap(valueGetters);
    }

    @Override
    public Map<Integer, Integer> createGetterValueMap(List<Method> getters) {
        for (Method getter : getters) {
            try {
                // invoke boxes an int result to Integer, which the cast expects; a method passed
                // in without @Order gets null from getAnnotation before value() is called.
                getterValues.put(getter.getAnnotation(Order.class).value(), (Integer) getter.invoke(this));
            } catch (IllegalAccessException | InvocationTargetException e) {
                // A failed getter is logged and skipped, so its key is either absent or keeps the
                // value from an earlier call; InvocationTargetException wraps whatever the getter
                // itself threw.
                logger.warn("Error during sys param list creation " + e.getMessage());
            }
        }
        return Optional.of(getterValues).orElseThrow(() -> new ASException("Exception Occurred During getter " +
                "map initialization ") );
    }

    @Override
    public Map<Integer, Method> readValueSetters() {
        if (setters == null) {
            // Cached separately from getters even though it holds the same list; each cache
            // belongs to one instance, while the map it fills is shared.
            setters = Arrays.asList(SystemParams.class.getMethods());
        }
        List<Method> rankSetters = setters.stream().filter(GetterSetterPredicate.isSetter())
                .filter(GetterSetterPredicate.isValuableSetter()).collect(Collectors.toList());
       return createSetterValueMap(rankSetters);
    }

    @Override
    public Map<Integer, Method> createSetterValueMap(List<Method> setters) {
        for (Method setter : setters) {
            try {
                setterRanks.put(setter.getAnnotation(Order.class).value(), setter);
            } catch (Exception e) {
                logger.fatal("Error during sys param list creation " + e.getMessage());
            }
        }
        return Optional.of(setterRanks).orElseThrow(() -> new ASException("Exception Occurred During setter " +
                "map initialization "));
    }

    /**
     * Compares the values of the property objects with Objects.equals, field by field. status takes
     * part in neither equals nor hashCode. When a column is added or removed, change both methods
     * together so that equal objects keep equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and returns false for null, so no separate null check
        // is needed.
        if (!(o instanceof SystemParams)) return false;
        SystemParams that = (SystemParams) o;
        // Compares all 37 int values in declaration order, id included, so two rows holding
        // identical settings under different ids are unequal. Two freshly constructed instances
        // hold the same defaults, id 1 among them, and therefore compare equal.
        return Objects.equals(id.get(), that.id.get()) &&
                Objects.equals(motorAccelFB.get(), that.motorAccelFB.get()) &&
                Objects.equals(motorAccelVert.get(), that.motorAccelVert.get()) &&
                Objects.equals(motorLiftAccelVert.get(), that.motorLiftAccelVert.get()) &&
                Objects.equals(motorAccelPlunger.get(), that.motorAccelPlunger.get()) &&
                Objects.equals(motorAccelRL.get(), that.motorAccelRL.get()) &&
                Objects.equals(motorInitialRateFB.get(), that.motorInitialRateFB.get()) &&
                Objects.equals(motorInitialRateVert.get(), that.motorInitialRateVert.get()) &&
                Objects.equals(motorInitialRatePlunger.get(), that.motorInitialRatePlunger.get()) &&
                Objects.equals(motorInitialRateRL.get(), that.motorInitialRateRL.get()) &&
                Objects.equals(stepsMaxTrPlunger.get(), that.stepsMaxTrPlunger.get()) &&
                Objects.equals(steps100PctTrPlunger.get(), that.steps100PctTrPlunger.get()) &&
                Objects.equals(motorRateFB.get(), that.motorRateFB.get()) &&
                Objects.equals(motorRateVert.get(), that.motorRateVert.get()) &&
                Objects.equals(motorRatePlunger.get(), that.motorRatePlunger.get()) &&
                Objects.equals(motorRateRL.get(), that.motorRateRL.get()) &&
                Objects.equals(positionSample1FB.get(), that.positionSample1FB.get()) &&
                Objects.equals(positionSample1Vert.get(), that.positionSample1Vert.get()) &&
                Objects.equals(positionSample1RL.get(), that.positionSample1RL.get()) &&
                Objects.equals(positionRinse1FB.get(), that.positionRinse1FB.get()) &&
                Objects.equals(positionRinse1Vert.get(), that.positionRinse1Vert.get()) &&
                Objects.equals(positionRinse1RL.get(), that.positionRinse1RL.get()) &&
                Objects.equals(positionRinse2FB.get(), that.positionRinse2FB.get()) &&
                Objects.equals(positionRinse2Vert.get(), that.positionRinse2Vert.get()) &&
                Objects.equals(positionRinse2RL.get(), that.positionRinse2RL.get()) &&
                Objects.equals(positionWaste1FB.get(), that.positionWaste1FB.get()) &&
                Objects.equals(positionWaste1Vert.get(), that.positionWaste1Vert.get()) &&
                Objects.equals(positionWaste1RL.get(), that.positionWaste1RL.get()) &&
                Objects.equals(positionWaste2FB.get(), that.positionWaste2FB.get()) &&
                Objects.equals(positionWaste2Vert.get(), that.positionWaste2Vert.get()) &&
                Objects.equals(positionWaste2RL.get(), that.positionWaste2RL.get()) &&
                Objects.equals(positionTargetAFB.get(), that.positionTargetAFB.get()) &&
                Objects.equals(positionTargetAVert.get(), that.positionTargetAVert.get()) &&
                Objects.equals(positionTargetARL.get(), that.positionTargetARL.get()) &&
                Objects.equals(positionTargetBFB.get(), that.positionTargetBFB.get()) &&
                Objects.equals(positionTargetBVert.get(), that.positionTargetBVert.get()) &&
                Objects.equals(positionTargetBRL.get(), that.positionTargetBRL.get());
    }

    @Override
    public int hashCode() {
        // Hashes the same 37 values that equals compares, each boxed into the varargs array.
        // Because the hash follows mutable values, changing any of them after an instance is
        // placed in a hash-based collection leaves it filed under its old hash, where lookups no
        // longer find it.
        return Objects.hash(id.get(), motorAccelFB.get(), motorAccelVert.get(), motorLiftAccelVert.get(), motorAccelPlunger.get(), motorAccelRL.get(),
                motorInitialRateFB.get(), motorInitialRateVert.get(), motorInitialRatePlunger.get(), motorInitialRateRL.get(),
                stepsMaxTrPlunger.get(), steps100PctTrPlunger.get(), motorRateFB.get(), motorRateVert.get(), motorRatePlunger.get(), motorRateRL.get(),
                positionSample1FB.get(), positionSample1Vert.get(), positionSample1RL.get(), positionRinse1FB.get(), positionRinse1Vert.get(), positionRinse1RL.get(),
                positionRinse2FB.get(), positionRinse2Vert.get(), positionRinse2RL.get(), positionWaste1FB.get(), positionWaste1Vert.get(), positionWaste1RL.get(),
                positionWaste2FB.get(), positionWaste2Vert.get(), positionWaste2RL.get(), positionTargetAFB.get(), positionTargetAVert.get(), positionTargetARL.get(),
                positionTargetBFB.get(), positionTargetBVert.get(), positionTargetBRL.get());
    }
}
