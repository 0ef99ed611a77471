package com.tellaza.calibration;

/** Interface that contain supported instructions that a calibration point must have */
public interface Point {

    /** Method that defines calibration instructions for a point */
    void calibratePoint(CalibrateableLocations point);
}
