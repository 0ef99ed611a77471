/*
 * Declares one operation, calibrate, which takes another Accessory as its argument.
 */
package com.tellaza.calibration;

public interface Accessory {
    void calibrate(Accessory accessory);
}
