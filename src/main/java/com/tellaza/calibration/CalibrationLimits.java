/*
 * Maps eight named limits to fixed integers, each returned unchanged by getLimit, for example
 * PLUNGERPARK giving 1200.
 */
package com.tellaza.calibration;

public enum CalibrationLimits {
    PLUNGERUPPER(4365),
    PLUNGERPARK(1200),
    VERTICALUPPER(4800),
    FRONTBACKUPPER(4500),
    RIGHTLEFTUPPER(18000),
    ACCESSORYSTEPS(1120),
    VIAL1LOWERLIMIT(3920),
    WASTEVIALDISTANCE(1112);

    private final int limit;

    public int getLimit() {
        return limit;
    }

    CalibrationLimits(int limit) {
        this.limit = limit;
    }
}
