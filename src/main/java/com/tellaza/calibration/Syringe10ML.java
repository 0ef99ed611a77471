/*
 * A SyringeAcc subclass whose getVOLUME returns 10; calibrate only defers to SyringeAcc's version.
 */
package com.tellaza.calibration;

public class Syringe10ML extends SyringeAcc{
    private static final int VOLUME = 10;

    @Override
    public void calibrate(Accessory syringeAcc) {
        super.calibrate(syringeAcc);
    }

    @Override
    public int getVOLUME() {
        return VOLUME;
    }
}
