package com.tellaza.calibration;

import com.tellaza.model.SystemParams;

// Class responsible to place here custom hardware accessories that can be only to be discovered during runtime
public final class CalibratedAcessories {
    /**
     * Process-wide static slots; each stays null until its setter runs, and setters overwrite
     * without checks.
     */
    private static TrayAcc tray;
    private static SystemParams systemParams;
    private static SyringeAcc syring;

    public static TrayAcc getTray() {
        return tray;
    }

    public static void setTray(TrayAcc tray) {
        CalibratedAcessories.tray = tray;
    }

    public static SystemParams getSystemParams() {
        return systemParams;
    }

    public static void setSystemParams(SystemParams systemParams) {
        CalibratedAcessories.systemParams = systemParams;
    }

    public static SyringeAcc getSyring() {
        return syring;
    }

    public static void setSyring(SyringeAcc syring) {
        CalibratedAcessories.syring = syring;
    }
}
