/*
 * A tray of 8 by 15, so 120 vials, that calibrates through the sample 1 routine in TrayAcc.
 */
package com.tellaza.calibration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Tray120 extends TrayAcc {

	private static final Logger logger = LogManager.getLogger(Tray120.class);
	private static final int NUMBEROFROWS = 8;
	private static final int NUMBEROFCOLS = 15;
	private static final int NUMBEROFVIALS = NUMBEROFROWS * NUMBEROFCOLS;

	@Override
	public void calibrate(Accessory trayAcc) {
		// Same flow as Tray96.
		super.calibrateSample1(trayAcc);
	}

	@Override
	public int getNumberOfVials() {

		return NUMBEROFVIALS;
	}

}
