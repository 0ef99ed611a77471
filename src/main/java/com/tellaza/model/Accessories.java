/*
 * Persistent record of tray and syringe types, mapped to table CalibratedAcc through its getters.
 * Each value is kept in a JavaFX IntegerProperty, so views bound to it see the same numbers that
 * are loaded and saved.
 */
package com.tellaza.model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "CalibratedAcc")
public class Accessories {

    private int id;
    private final IntegerProperty trayType;
    private final IntegerProperty syringeType;

    /**
     * The values 120 and 10 apply until a setter or a load replaces them.
     */
    public Accessories() {
        trayType = new SimpleIntegerProperty(120);
        syringeType = new SimpleIntegerProperty(10);
    }

    public Accessories(IntegerProperty trayType, IntegerProperty syringeType) {
        // Stores the given property objects themselves, so the caller and this entity see each
        // other's changes.
        this.trayType = trayType;
        this.syringeType = syringeType;
    }

    @Id
    @Column(name = "id")
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Column(name = "trayType")
    public int getTrayType() {
        return trayType.get();
    }

    public IntegerProperty trayTypeProperty() {
        return trayType;
    }

    public void setTrayType(int trayType) {
        this.trayType.set(trayType);
    }

    @Column(name = "syringeType")
    public int getSyringeType() {
        return syringeType.get();
    }

    public IntegerProperty syringeTypeProperty() {
        return syringeType;
    }

    public void setSyringeType(int syringeType) {
        this.syringeType.set(syringeType);
    }

}
