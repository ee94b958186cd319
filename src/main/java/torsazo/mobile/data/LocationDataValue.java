package torsazo.mobile.data;

import torsazo.mobile.utils.KPIHelperFunctions;

public class LocationDataValue {
	public String location;
	public double value;
	public double targetValue;
	public boolean isTotalsValue;
	
	/**
	 * Creates a new instance of the LocationDataValue class.
	 */
	public LocationDataValue(boolean isTotalsValue) {
		this.location = null;
		this.value = 0;
		this.targetValue = 0;
		this.isTotalsValue = isTotalsValue;
	}
	
	/**
	 * Calculates the percentage to target for this LocationDataValue.
	 * @return The percentage to target.
	 */
	public String calculatePercentageToTarget() {
		double percentToTarget = 0;
		// A zero target gives 0 instead of dividing by zero. For example, value 110 against target
		// 100 gives (1.1 - 1) * 100 = 10.
		if(this.targetValue != 0) {
			percentToTarget = ((this.value / this.targetValue - 1) * 100);
		}

		return KPIHelperFunctions.getFormattedPercentageValue(percentToTarget);
	}
}
