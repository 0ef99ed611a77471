/*
 * A SyringeAcc subclass whose getVOLUME returns 5; calibrate only defers to SyringeAcc's version.
 */
package com.tellaza.calibration;

public class Syringe5ML extends SyringeAcc {
    private static final int VOLUME = 5;

    @Override
    public void calibrate(Accessory syringeAcc) {
        super.calibrate(syringeAcc);
    }

    @Override
    public int getVOLUME() {
        return VOLUME;
    }
}
