/*
 * A tray of 8 by 12, so 96 vials, that calibrates through the sample 1 routine in TrayAcc.
 */
package com.tellaza.calibration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Tray96 extends TrayAcc {

	private static final Logger logger = LogManager.getLogger(Tray96.class);
	private static final int NUMBEROFROWS = 8;
	private static final int NUMBEROFCOLS = 12;
	private static final int NUMBEROFVIALS = NUMBEROFROWS * NUMBEROFCOLS;

	@Override
	public void calibrate(Accessory trayAcc) {
		super.calibrateSample1(trayAcc);
	}

	@Override
	public int getNumberOfVials() {

		// Overrides the 120 that TrayAcc returns.
		return NUMBEROFVIALS;
	}

}
