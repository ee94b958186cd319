/*
 * Reporting periods that a user can select.
 */
package torsazo.mobile.common;

import java.io.Serializable;

public enum TimePeriods implements Serializable
{
	Yesterday,
	Today,
	Week,
	Month,
	Quarter,
	Season,
	Year,
	Custom;

	/**
	 * True only for Yesterday and Today; false for every other period and for null.
	 */
	public static boolean showLW( TimePeriods timePeriod )
	{
		return timePeriod == Yesterday || timePeriod == Today;
	}
}
