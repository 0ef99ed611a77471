/*
 * Holds one stored method's settings as JavaFX properties, maps them to the Methods table through
 * annotated getters, and turns them into rank-keyed maps by reflection. Each getter and its setter
 * carry the same Order rank, so a rank read from the getter value map finds the matching setter in
 * the setter map. readValueGetters and readValueSetters each list the class's public methods once
 * per instance, filter them with GetterSetterPredicate and pass the result to a create method that
 * fills a map. Getter values go into a per-instance map, with target and operation mode turned
 * into numbers; setters go into one static map that every instance shares.
 */
package com.tellaza.model;

import com.tellaza.controller.ControllerReflector;
import com.tellaza.core.ASException;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.lang.NonNull;

/**Represents a method entity stored in the Methods table,
 * annotated with order annotation giving each field its rank
 * contains Maps of getters and setters keyed by rank
 * @implements: ControllerReflector*/


@Entity
@Table(name = "Methods")
public class Method implements ControllerReflector {

    /**
     * One logger for the class; both map builders log per-method failures here at fatal level and
     * then keep going.
     */
    private static final Logger logger = LogManager.getLogger(Method.class);

    /**
     * Each setting is a property created once in a constructor and never replaced, so the
     * xxxProperty accessors hand out the same object for the life of the instance.
     */
    private final IntegerProperty id,
            firstVial,
            lastVial,
            repeats,
            rinseOnes,
            rinseTwos,
            rinseVolume,
            rinseFillRate,
            stdVolume,
            sampleVolume,
            solventWashes,
            solventInjects,
            sampleFillRate,
            sampleDispenseRate,
            syringeOffset,
            preFillAir,
            midFillAir,
            postFillAir,
            startDelay,
            preDwellTime,
            postDwellTime;
    /**
     * The three text settings; target (rank 42) and operationMode (rank 46) are the two that the
     * getter value map converts into numbers.
     */
    private final StringProperty target,
            operationMode,
            methodName;
    /**
     * Stored like the first group; the constructors, equals and hashCode treat them the same way.
     */
    private final IntegerProperty postFillDelayTime,
            cycleTime,
            auxRelayCloseDelay,
            methodLink;
    /**
     * Per-instance caches of Method.class.getMethods(), each filled on the first matching read
     * call; getMethods also returns inherited public methods such as those of Object, so the list
     * holds more than this class's accessors until the filters run.
     */
    private List<java.lang.reflect.Method> getters, setters;
    /**
     * Per instance: each Method returns its own map, so a map read from one method never shows
     * another method's values. Capacity 28 gives a 32-slot table that resizes once it passes 24
     * entries.
     */
    private final Map<Integer, Integer> getterValues=new HashMap<>(28);
    /**
     * Static and shared by every instance. The setters are the same for every instance, so
     * repeated fills put the same entries again.
     */
    private static Map<Integer, java.lang.reflect.Method> setterRanks=new HashMap<>(28);

    /**
     * Defaults for a new method: id 1, name "Method", vials 1 to 120, target "A", operation mode
     * "Remote" and 1 for every other number. With these values the getter map gets 1 at rank 42
     * ("A" falls to the default case) and 1 at rank 46 (anything but "Local").
     */
    public Method() {
        this.id = new SimpleIntegerProperty(1);
        this.methodName = new SimpleStringProperty("Method");
        this.firstVial = new SimpleIntegerProperty(1);
        this.lastVial = new SimpleIntegerProperty(120);
        this.repeats = new SimpleIntegerProperty(1);
        this.rinseOnes = new SimpleIntegerProperty(1);
        this.rinseTwos = new SimpleIntegerProperty(1);
        this.rinseVolume = new SimpleIntegerProperty(1);
        this.rinseFillRate = new SimpleIntegerProperty(1);
        this.stdVolume = new SimpleIntegerProperty(1);
        this.sampleVolume = new SimpleIntegerProperty(1);
        this.solventWashes = new SimpleIntegerProperty(1);
        this.solventInjects = new SimpleIntegerProperty(1);
        this.sampleFillRate = new SimpleIntegerProperty(1);
        this.sampleDispenseRate = new SimpleIntegerProperty(1);
        this.syringeOffset = new SimpleIntegerProperty(1);
        this.preFillAir = new SimpleIntegerProperty(1);
        this.midFillAir = new SimpleIntegerProperty(1);
        this.postFillAir = new SimpleIntegerProperty(1);
        this.startDelay = new SimpleIntegerProperty(1);
        this.preDwellTime = new SimpleIntegerProperty(1);
        this.postDwellTime = new SimpleIntegerProperty(1);
        this.target = new SimpleStringProperty("A");
        this.postFillDelayTime = new SimpleIntegerProperty(1);
        this.operationMode = new SimpleStringProperty("Remote");
        this.cycleTime = new SimpleIntegerProperty(1);
        this.auxRelayCloseDelay = new SimpleIntegerProperty(1);
        this.methodLink = new SimpleIntegerProperty(1);
    }

    /**
     * Wraps each argument in a new property, in the same order as the default constructor. Each
     * Integer argument is unboxed into a SimpleIntegerProperty, so a null for any of them throws
     * NullPointerException; the String arguments are stored as given.
     */
    public Method(Integer id,
                  String methodName,
                  Integer firstVial,
                  Integer lastVial,
                  Integer repeats,
                  Integer rinseOnes,
                  Integer rinseTwos,
                  Integer rinseVolume,
                  Integer rinseFillRate,
                  Integer stdVolume,
                  Integer sampleVolume,
                  Integer solventWashes,
                  Integer solventInjects,
                  Integer sampleFillRate,
                  Integer sampleDispenseRate,
                  Integer syringeOffset,
                  Integer preFillAir,
                  Integer midFillAir,
                  Integer postFillAir,
                  Integer startDelay,
                  Integer preDwellTime,
                  Integer postDwellTime,
                  String target,
                  Integer postFillDelayTime,
                  String operationMode,
                  Integer cycleTime,
                  Integer auxRelayCloseDelay,
                  Integer methodLink) {
        this.id = new SimpleIntegerProperty(id);
        this.methodName = new SimpleStringProperty(methodName);
        this.firstVial = new SimpleIntegerProperty(firstVial);
        this.lastVial = new SimpleIntegerProperty(lastVial);
        this.repeats = new SimpleIntegerProperty(repeats);
        this.rinseOnes = new SimpleIntegerProperty(rinseOnes);
        this.rinseTwos = new SimpleIntegerProperty(rinseTwos);
        this.rinseVolume = new SimpleIntegerProperty(rinseVolume);
        this.rinseFillRate = new SimpleIntegerProperty(rinseFillRate);
        this.stdVolume = new SimpleIntegerProperty(stdVolume);
        this.sampleVolume = new SimpleIntegerProperty(sampleVolume);
        this.solventWashes = new SimpleIntegerProperty(solventWashes);
        this.solventInjects = new SimpleIntegerProperty(solventInjects);
        this.sampleFillRate = new SimpleIntegerProperty(sampleFillRate);
        this.sampleDispenseRate = new SimpleIntegerProperty(sampleDispenseRate);
        this.syringeOffset = new SimpleIntegerProperty(syringeOffset);
        this.preFillAir = new SimpleIntegerProperty(preFillAir);
        this.midFillAir = new SimpleIntegerProperty(midFillAir);
        this.postFillAir = new SimpleIntegerProperty(postFillAir);
        this.startDelay = new SimpleIntegerProperty(startDelay);
        this.preDwellTime = new SimpleIntegerProperty(preDwellTime);
        this.postDwellTime = new SimpleIntegerProperty(postDwellTime);
        this.target = new SimpleStringProperty(target);
        this.postFillDelayTime = new SimpleIntegerProperty(postFillDelayTime);
        this.operationMode = new SimpleStringProperty(operationMode);
        this.cycleTime = new SimpleIntegerProperty(cycleTime);
        this.auxRelayCloseDelay = new SimpleIntegerProperty(auxRelayCloseDelay);
        this.methodLink = new SimpleIntegerProperty(methodLink);
    }

    @Order(0)
    @Id
    @Column(name = "id")
    public int getId() {
        return id.get();
    }

    @Order(0)
    public void setId(int id) {
        this.id.set(id);
    }

    /**
     * Returns the live property, so bindings and listeners on it see every setId call, and a value
     * set through the property shows in getId.
     */
    public IntegerProperty idProperty() {
        return id;
    }

    /**
     * Rank -1 is the only negative rank; the getter and setter share it like every other pair.
     */
    @Order(-1)
    @Column(name = "methodName")
    @NonNull
    public String getMethodName() {
        return methodName.get();
    }

    @Order(-1)
    public void setMethodName(String methodName) {
        this.methodName.set(methodName);
    }

    public StringProperty methodNameProperty() {
        return methodName;
    }

    /**
     * From here on, ranks run in steps of two from 2 through 52, with the same number on each
     * getter and its setter.
     */
    @Order(2)
    @Column(name = "firstVial")
    public int getFirstVial() {
        return firstVial.get();
    }

    @Order(2)
    public void setFirstVial(int firstVial) {
        this.firstVial.set(firstVial);
    }

    public IntegerProperty firstVialProperty() {
        return firstVial;
    }

    @Order(4)
    @Column(name = "lastVial")
    public int getLastVial() {
        return lastVial.get();
    }

    @Order(4)
    public void setLastVial(int lastVial) {
        this.lastVial.set(lastVial);
    }

    public IntegerProperty lastVialProperty() {
        return lastVial;
    }

    @Order(6)
    @Column(name = "repeats")
    public int getRepeats() {
        return repeats.get();
    }

    @Order(6)
    public void setRepeats(int repeats) {
        this.repeats.set(repeats);
    }

    public IntegerProperty repeatsProperty() {
        return repeats;
    }

    @Order(8)
    @Column(name = "rinseOnes")
    public int getRinseOnes() {
        return rinseOnes.get();
    }

    @Order(8)
    public void setRinseOnes(int rinseOnes) {
        this.rinseOnes.set(rinseOnes);
    }

    public IntegerProperty rinseOnesProperty() {
        return rinseOnes;
    }

    @Order(10)
    @Column(name = "rinseTwos")
    public int getRinseTwos() {
        return rinseTwos.get();
    }

    @Order(10)
    public void setRinseTwos(int rinseTwos) {
        this.rinseTwos.set(rinseTwos);
    }

    public IntegerProperty rinseTwosProperty() {
        return rinseTwos;
    }

    @Order(12)
    @Column(name = "rinseVolume")
    public int getRinseVolume() {
        return rinseVolume.get();
    }

    @Order(12)
    public void setRinseVolume(int rinseVolume) {
        this.rinseVolume.set(rinseVolume);
    }

    public IntegerProperty rinseVolumeProperty() {
        return rinseVolume;
    }

    @Order(14)
    @Column(name = "rinseFillRate")
    public int getRinseFillRate() {
        return rinseFillRate.get();
    }

    @Order(14)
    public void setRinseFillRate(int rinseFillRate) {
        this.rinseFillRate.set(rinseFillRate);
    }

    public IntegerProperty rinseFillRateProperty() {
        return rinseFillRate;
    }

    @Order(16)
    @Column(name = "stdVolume")
    public int getStdVolume() {
        return stdVolume.get();
    }

    @Order(16)
    public void setStdVolume(int stdVolume) {
        this.stdVolume.set(stdVolume);
    }

    public IntegerProperty stdVolumeProperty() {
        return stdVolume;
    }

    @Order(18)
    @Column(name = "sampleVolume")
    public int getSampleVolume() {
        return sampleVolume.get();
    }

    @Order(18)
    public void setSampleVolume(int sampleVolume) {
        this.sampleVolume.set(sampleVolume);
    }

    public IntegerProperty sampleVolumeProperty() {
        return sampleVolume;
    }

    @Order(20)
    @Column(name = "solventWashes")
    public int getSolventWashes() {
        return solventWashes.get();
    }

    @Order(20)
    public void setSolventWashes(int solventWashes) {
        this.solventWashes.set(solventWashes);
    }

    public IntegerProperty solventWashesProperty() {
        return solventWashes;
    }

    @Order(22)
    @Column(name = "solventInjects")
    public int getSolventInjects() {
        return solventInjects.get();
    }

    @Order(22)
    public void setSolventInjects(int solventInjects) {
        this.solventInjects.set(solventInjects);
    }

    public IntegerProperty solventInjectsProperty() {
        return solventInjects;
    }

    @Order(24)
    @Column(name = "sampleFillRate")
    public int getSampleFillRate() {
        return sampleFillRate.get();
    }

    @Order(24)
    public void setSampleFillRate(int sampleFillRate) {
        this.sampleFillRate.set(sampleFillRate);
    }

    public IntegerProperty sampleFillRateProperty() {
        return sampleFillRate;
    }

    @Order(26)
    @Column(name = "sampleDispenseRate")
    public int getSampleDispenseRate() {
        return sampleDispenseRate.get();
    }

    @Order(26)
    public void setSampleDispenseRate(int sampleDispenseRate) {
        this.sampleDispenseRate.set(sampleDispenseRate);
    }

    public IntegerProperty sampleDispenseRateProperty() {
        return sampleDispenseRate;
    }

    @Order(28)
    @Column(name = "syringeOffset")
    public int getSyringeOffset() {
        return syringeOffset.get();
    }

    @Order(28)
    public void setSyringeOffset(int syringeOffset) {
        this.syringeOffset.set(syringeOffset);
    }

    public IntegerProperty syringeOffsetProperty() {
        return syringeOffset;
    }

    @Order(30)
    @Column(name = "preFillAir")
    public int getPreFillAir() {
        return preFillAir.get();
    }

    @Order(30)
    public void setPreFillAir(int preFillAir) {
        this.preFillAir.set(preFillAir);
    }

    public IntegerProperty preFillAirProperty() {
        return preFillAir;
    }

    @Order(32)
    @Column(name = "midFillAir")
    public int getMidFillAir() {
        return midFillAir.get();
    }

    @Order(32)
    public void setMidFillAir(int midFillAir) {
        this.midFillAir.set(midFillAir);
    }

    public IntegerProperty midFillAirProperty() {
        return midFillAir;
    }

    @Order(34)
    @Column(name = "postFillAir")
    public int getPostFillAir() {
        return postFillAir.get();
    }

    @Order(34)
    public void setPostFillAir(int postFillAir) {
        this.postFillAir.set(postFillAir);
    }

    public IntegerProperty postFillAirProperty() {
        return postFillAir;
    }

    @Order(36)
    @Column(name = "startDelay")
    public int getStartDelay() {
        return startDelay.get();
    }

    @Order(36)
    public void setStartDelay(int startDelay) {
        this.startDelay.set(startDelay);
    }

    public IntegerProperty startDelayProperty() {
        return startDelay;
    }

    @Order(38)
    @Column(name = "preDwellTime")
    public int getPreDwellTime() {
        return preDwellTime.get();
    }

    @Order(38)
    public void setPreDwellTime(int preDwellTime) {
        this.preDwellTime.set(preDwellTime);
    }

    public IntegerProperty preDwellTimeProperty() {
        return preDwellTime;
    }

    @Order(40)
    @Column(name = "postDwellTime")
    public int getPostDwellTime() {
        return postDwellTime.get();
    }

    @Order(40)
    public void setPostDwellTime(int postDwellTime) {
        this.postDwellTime.set(postDwellTime);
    }

    public IntegerProperty postDwellTimeProperty() {
        return postDwellTime;
    }

    /**
     * Stored as text; rank 42 is one of the two ranks the getter map converts into a number.
     */
    @Order(42)
    @Column(name = "target")
    public String getTarget() {
        return target.get();
    }

    @Order(42)
    public void setTarget(String target) {
        this.target.set(target);
    }

    public StringProperty targetProperty() {
        return target;
    }

    @Order(44)
    @Column(name = "postFillDelayTime")
    public int getPostFillDelayTime() {
        return postFillDelayTime.get();
    }

    @Order(44)
    public void setPostFillDelayTime(int postFillDelayTime) {
        this.postFillDelayTime.set(postFillDelayTime);
    }

    public IntegerProperty postFillDelayTimeProperty() {
        return postFillDelayTime;
    }

    @Order(46)
    @Column(name = "operationMode")
    public String getOperationMode() {
        return operationMode.get();
    }

    /**
     * Any text is accepted; the getter value map only tells "Local" apart from everything else.
     */
    @Order(46)
    public void setOperationMode(String operationMode) {
        this.operationMode.set(operationMode);
    }

    public StringProperty operationModeProperty() {
        return operationMode;
    }

    @Order(48)
    @Column(name = "cycleTime")
    public int getCycleTime() {
        return cycleTime.get();
    }

    @Order(48)
    public void setCycleTime(int cycleTime) {
        this.cycleTime.set(cycleTime);
    }

    public IntegerProperty cycleTimeProperty() {
        return cycleTime;
    }

    @Order(50)
    @Column(name = "auxRelayCloseDelay")
    public int getAuxRelayCloseDelay() {
        return auxRelayCloseDelay.get();
    }

    @Order(50)
    public void setAuxRelayCloseDelay(int auxRelayCloseDelay) {
        this.auxRelayCloseDelay.set(auxRelayCloseDelay);
    }

    public IntegerProperty auxRelayCloseDelayProperty() {
        return auxRelayCloseDelay;
    }

    /**
     * Rank 52 is the highest rank in the class.
     */
    @Order(52)
    @Column(name = "methodLink")
    public int getMethodLink() {
        return methodLink.get();
    }

    @Order(52)
    public void setMethodLink(int methodLink) {
        this.methodLink.set(methodLink);
    }

    public IntegerProperty methodLinkProperty() {
        return methodLink;
    }

    //reflection-based getter value and setter maps keyed by order rank


    @Override
    public Map<Integer, Integer> readValueGetters() {
        // The method list is read on the first call only; later calls reuse it.
        if (getters == null) {
            getters = Arrays.asList(Method.class.getMethods());
        }
        // Each call filters again and refills this method's map.
        List<java.lang.reflect.Method> valueGetters = getters.stream()
                .filter(GetterSetterPredicate.isGetter())
                .filter(GetterSetterPredicate.isValuableGetter())
                .filter(GetterSetterPredicate.isValuableGetterMethod())
                .collect(Collectors.toList());
        // All filtered getters go through createGetterValueMap, which invokes each one on this
        // instance.
        return createGetterValueMap(valueGetters);
    }


    @Override
    public Map<Integer, Integer> createGetterValueMap(List<java.lang.reflect.Method> getters) {
        for (java.lang.reflect.Method getter : getters) {
            try {
                // The same rank number keys the setter map, which is what lets a caller pair a
                // value with its setter.
                int key = getter.getAnnotation(Order.class).value();
                // A getter exception arrives as InvocationTargetException and is only logged,
                // leaving that rank's previous value in this method's map.
                Object value = getter.invoke(this);
                // Rank 46 is operationMode: "Local" gives 0 and any other text gives 1, so the
                // default "Remote" stores 1. The comparison is exact, so "local" also gives 1.
                if (key == 46) {
                    if (value.equals("Local")) {
                        value = 0;
                    }
                    else {
                        value = 1;
                    }
                    getterValues.put(key, (Integer) value);
                } else if (key == 42) {
                    // Rank 42 is target; matching is exact and case-sensitive, so "B" gives 2 but
                    // "b" falls to the default of 1, as does "A".
                    switch ((String) value) {
                        case "None" -> value = 0;
                        case "B" -> value = 2;
                        case "a_and_B" -> value = 3;
                        case "A_plus_b" -> value = 4;
                        case "a_plus_B" -> value = 5;
                        default -> value = 1;
                    }
                    getterValues.put(key, (Integer) value);
                } else {
                    // Every other rank is stored as its boxed int; a getter reaching this branch
                    // that returned text would fail this cast with ClassCastException, which the
                    // catch below does not cover.
                    getterValues.put(key, (Integer) value);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Only reflection failures land here; the loop carries on with the next getter, so
                // one failing getter does not stop the others.
                logger.fatal("Error during method list creation " + e.getMessage());
            }
        }
        // Returns this method's map itself, not a copy.
        return Optional.of(getterValues).orElseThrow(() -> new ASException("Exception Occurred During getter map initialization "));
    }


    /**
     * Same lazy list as the getter side but kept in its own field; setters pass two predicates
     * instead of three and are mapped by createSetterValueMap.
     */
    @Override
    public Map<Integer, java.lang.reflect.Method> readValueSetters() {
        if (setters == null) {
            setters = Arrays.asList(Method.class.getMethods());
        }
        List<java.lang.reflect.Method> rankSetters = setters.stream()
                .filter(GetterSetterPredicate.isSetter())
                .filter(GetterSetterPredicate.isValuableSetterMethod())
                .collect(Collectors.toList());
        return createSetterValueMap(rankSetters);
    }


    /**
     * Adds each setter to the static setterRanks map under its Order rank and returns that shared
     * map rather than a copy, so a caller that changes it changes it for every Method. When two
     * setters share a rank, only the one later in the list stays.
     */
    @Override
    public Map<Integer, java.lang.reflect.Method> createSetterValueMap(List<java.lang.reflect.Method> setters) {

        for (java.lang.reflect.Method setter : setters) {
            try {
                // A setter without @Order throws NullPointerException here; the broad catch logs
                // it and skips that setter.
                setterRanks.put(setter.getAnnotation(Order.class).value(), setter);
            } catch (Exception e) {
                logger.fatal("Error during sys param list creation " + e.getMessage());
            }
        }
        return Optional.of(setterRanks).orElseThrow(() -> new ASException("Exception Occurred During setter map initialization "));
    }



    /**
     * Compares the current values of all 28 properties rather than the property objects, so two
     * instances built with the same arguments are equal. Objects.equals lets two null text values
     * match, and instanceof lets a subclass instance compare equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Method)) return false;
        Method method = (Method) o;
        return Objects.equals(id.get(), method.id.get()) &&
                Objects.equals(firstVial.get(), method.firstVial.get()) &&
                Objects.equals(lastVial.get(), method.lastVial.get()) &&
                Objects.equals(repeats.get(), method.repeats.get()) &&
                Objects.equals(rinseOnes.get(), method.rinseOnes.get()) &&
                Objects.equals(rinseTwos.get(), method.rinseTwos.get()) &&
                Objects.equals(rinseVolume.get(), method.rinseVolume.get()) &&
                Objects.equals(rinseFillRate.get(), method.rinseFillRate.get()) &&
                Objects.equals(stdVolume.get(), method.stdVolume.get()) &&
                Objects.equals(sampleVolume.get(), method.sampleVolume.get()) &&
                Objects.equals(solventWashes.get(), method.solventWashes.get()) &&
                Objects.equals(solventInjects.get(), method.solventInjects.get()) &&
                Objects.equals(sampleFillRate.get(), method.sampleFillRate.get()) &&
                Objects.equals(sampleDispenseRate.get(), method.sampleDispenseRate.get()) &&
                Objects.equals(syringeOffset.get(), method.syringeOffset.get()) &&
                Objects.equals(preFillAir.get(), method.preFillAir.get()) &&
                Objects.equals(midFillAir.get(), method.midFillAir.get()) &&
                Objects.equals(postFillAir.get(), method.postFillAir.get()) &&
                Objects.equals(startDelay.get(), method.startDelay.get()) &&
                Objects.equals(preDwellTime.get(), method.preDwellTime.get()) &&
                Objects.equals(postDwellTime.get(), method.postDwellTime.get()) &&
                Objects.equals(target.get(), method.target.get()) &&
                Objects.equals(postFillDelayTime.get(), method.postFillDelayTime.get()) &&
                Objects.equals(operationMode.get(), method.operationMode.get()) &&
                Objects.equals(cycleTime.get(), method.cycleTime.get()) &&
                Objects.equals(auxRelayCloseDelay.get(), method.auxRelayCloseDelay.get()) &&
                Objects.equals(methodLink.get(), method.methodLink.get()) &&
                Objects.equals(methodName.get(), method.methodName.get());
    }

    /**
     * Hashes the same 28 values that equals compares, which keeps the two consistent. Any setter
     * changes the hash, so a Method changed while it is a key in a HashMap or HashSet will not be
     * found there again.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id.get(),
                firstVial.get(),
                lastVial.get(),
                repeats.get(),
                rinseOnes.get(),
                rinseTwos.get(),
                rinseVolume.get(),
                rinseFillRate.get(),
                stdVolume.get(),
                sampleVolume.get(),
                solventWashes.get(),
                solventInjects.get(),
                sampleFillRate.get(),
                sampleDispenseRate.get(),
                syringeOffset.get(),
                preFillAir.get(),
                midFillAir.get(),
                postFillAir.get(),
                startDelay.get(),
                preDwellTime.get(),
                postDwellTime.get(),
                target.get(),
                postFillDelayTime.get(),
                operationMode.get(),
                cycleTime.get(),
                auxRelayCloseDelay.get(),
                methodLink.get(),
                methodName.get());
    }

    /**
     * Concatenates the property objects themselves, so each field prints the property's own
     * toString text around the value, not the bare value that equals compares.
     */
    @Override
    public String toString() {
        return "Method{" +
                "id=" + id +
                ", firstVial=" + firstVial +
                ", lastVial=" + lastVial +
                ", repeats=" + repeats +
                ", rinseOnes=" + rinseOnes +
                ", rinseTwos=" + rinseTwos +
                ", rinseVolume=" + rinseVolume +
                ", rinseFillRate=" + rinseFillRate +
                ", stdVolume=" + stdVolume +
                ", sampleVolume=" + sampleVolume +
                ", solventWashes=" + solventWashes +
                ", solventInjects=" + solventInjects +
                ", sampleFillRate=" + sampleFillRate +
                ", sampleDispenseRate=" + sampleDispenseRate +
                ", syringeOffset=" + syringeOffset +
                ", preFillAir=" + preFillAir +
                ", midFillAir=" + midFillAir +
                ", postFillAir=" + postFillAir +
                ", startDelay=" + startDelay +
                ", preDwellTime=" + preDwellTime +
                ", postDwellTime=" + postDwellTime +
                ", target=" + target +
                ", postFillDelayTime=" + postFillDelayTime +
                ", operationMode=" + operationMode +
                ", cycleTime=" + cycleTime +
                ", auxRelayCloseDelay=" + auxRelayCloseDelay +
                ", methodLink=" + methodLink +
                ", methodName=" + methodName +
                '}';
    }

}
