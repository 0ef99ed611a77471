/*
 * Lists the syringe sizes with their capacities and display text, and converts between microliters
 * and percent of capacity by a per-size factor of 100 divided by the capacity.
 */
package com.tellaza.calibration;

import java.util.EnumMap;
import java.util.stream.Stream;

/**
 * Contains possible syringe volumes in the enum and provides functionality to
 * convert microliter to volume percentage and vice versa.
 * 
 */
public enum SyringeType {

	Syringe5ML(5, "5 \u00b5L") {

		@Override
		public int convertMLPercentage(int microLiter) {
			// The factor is 20 because 100 / 5 = 20; 3 gives 60, and nothing caps the result, so 6
			// gives 120.
			return microLiter * 20;
		}

		@Override
		public int convertPercentageML(int percentage) {
			// Integer division truncates: 45 percent gives 2, and converting that back gives 40,
			// so a round trip can lose up to 19 percent.
			return percentage / 20;
		}

	},
	Syringe10ML(10, "10 \u00b5L") {

		@Override
		public int convertMLPercentage(int microLiter) {
			return microLiter * 10;
		}

		@Override
		public int convertPercentageML(int percentage) {
			return percentage / 10;
		}
	},

	Syringe25ML(25, "25 \u00b5L") {

		@Override
		public int convertMLPercentage(int microLiter) {
			return microLiter * 4;
		}

		@Override
		public int convertPercentageML(int percentage) {
			return percentage / 4;
		}

	},
	Syringe50ML(50, "50 \u00b5L") {

		@Override
		public int convertMLPercentage(int microLiter) {
			return microLiter * 2;
		}

		@Override
		public int convertPercentageML(int percentage) {
			return percentage / 2;
		}

	},
	Syringe100ML(100, "100 \u00b5L") {
		@Override
		public int convertMLPercentage(int microLiter) {
			// A capacity of 100 makes percent and microliters equal, so both conversions return
			// their input.
			return microLiter;
		}

		@Override
		public int convertPercentageML(int percentage) {
			return percentage;
		}

	};
	private final int mL;
	private final String description;

	public String getDescription() {
		return description;
	}

	private static final EnumMap<SyringeType, Integer> syringeMLMap = new EnumMap<>(SyringeType.class);

	/**
	 * Filled on the first call, then returned as the same shared, modifiable map, with Syringe25ML
	 * mapped to 25, for example.
	 */
	public static EnumMap<SyringeType, Integer> getSyringeTypeMap() {
		if (syringeMLMap.isEmpty())
			Stream.of(values()).forEach(syringeType -> {
				syringeMLMap.put(syringeType, syringeType.getmL());
			});
		return syringeMLMap;
	}

	SyringeType(int mL, String description) {
		this.mL = mL;
		this.description = description;

	}

	public int getmL() {
		return mL;
	}

	public abstract int convertMLPercentage(int microliter);

	public abstract int convertPercentageML(int percentage);

}
