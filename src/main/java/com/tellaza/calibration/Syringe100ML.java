/*
 * A SyringeAcc subclass whose getVOLUME returns 100; calibrate only defers to SyringeAcc's
 * version.
 */
package com.tellaza.calibration;

public class Syringe100ML extends SyringeAcc {
    private static final int VOLUME = 100;

    @Override
    public void calibrate(Accessory syringeAcc) {
        super.calibrate(syringeAcc);
    }

    @Override
    public int getVOLUME() {
        return VOLUME;
    }
}
