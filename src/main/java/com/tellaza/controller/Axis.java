/*
 * Axis constants, each paired with a display label such as "Front Back" that getAxisCode returns.
 */
package com.tellaza.controller;

public enum Axis {
    ALL("All"),FB("Front Back"),RL("Right Left"),VERTICAL("Vertical"),PLUNGER("Plunger");

    private final String axisCode;

    public String getAxisCode() {
        return axisCode;
    }

    Axis(String axisCode){
        this.axisCode = axisCode;
    }
}
