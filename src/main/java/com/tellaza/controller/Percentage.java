package com.tellaza.controller;

/**
 * Plunger positions offered in the settings screen, as percentages of the calibrated 100%
 * position.
 */
public enum Percentage {
    ZERO(0), TWENTYFIVE(25), FIFTY(50),
    SEVENTYFIVE(75), HUNDRED(100);

    private final Integer percentage;

    public Integer getPercentage() {
        return percentage;
    }

    Percentage(final int percentage) {
        this.percentage = percentage;
    }
}
