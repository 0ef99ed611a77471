/*
 * Enumerates six calibration locations, each with fixed display text that PointCalibration puts
 * into its log lines and on-screen instructions, for example GCA as "INJECTION A".
 */
package com.tellaza.calibration;

public enum CalibrateableLocations {
    SAMPLE1 ("SAMPLE 1"),
    WASTE1 ("WASTE 1"),
    RINSE1 ("RINSE 1"),
    GCA ("INJECTION A"),
    GCB ("INJECTION B"),
    SYRINGE ("SYRINGE");

    private final String pointDescription;

    CalibrateableLocations(String pointDescription) {
        this.pointDescription = pointDescription;
    }

    public String getPointDescription(){
        return pointDescription;
    }
}
