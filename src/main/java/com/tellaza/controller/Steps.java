/*
 * Seven fixed step sizes, 5 through 250, each read through getStep.
 */
package com.tellaza.controller;

public enum Steps {
    FIVE(5), TEN(10), TWENTYFIVE(25),
    FIFTY(50), HUNDRED(100), TWOHUNDRED(200),
    TWOHUNDREDFIFTY(250);

    private final int step;

    public int getStep() {
        return step;
    }

    Steps(final int step) {
        this.step = step;
    }
}
