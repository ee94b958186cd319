/*
 * Builds date and time strings in fixed patterns, joins integer IDs into comma-separated lists,
 * and composes the label for the user's current time period. The clock-based helpers round the
 * time of day down to a slot start with getSlotFromTime and then add that many minutes to
 * midnight. They read the minutes-per-slot and current-slot options from ApplicationDataManager's
 * user data.
 */
package torsazo.mobile.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import torsazo.mobile.application.R;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.foundation.ApplicationDataManager;

public class HelperFunctions
{
	public static final String DATEFORMAT = "yyyy-MM-dd";
	public static final String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String TIMEFORMAT = "HH:mm";

	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.length() == 0;
	}

	/**
	 * Joins the IDs with commas and no trailing comma: [3, 7, 9] gives "3,7,9", and an empty list
	 * gives "". Locale.US keeps the digits ASCII.
	 */
	public static String getIDsAsString(ArrayList<Integer> ids)
	{
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++)
		{
			if (i == ids.size() - 1)
				stringBuilder.append(ids.get(i));
			else
				stringBuilder.append(String.format(Locale.US, "%d,", ids.get(i)));
		}
		return stringBuilder.toString();
	}

	/**
	 * Same joining as getIDsAsString, applied to each KPI's kpiID.
	 */
	public static String getKPIsAsString(ArrayList<DashboardKPI> kpis)
	{
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < kpis.size(); i++)
        {
            if (i == kpis.size() - 1)
                stringBuilder.append(kpis.get(i).kpiID);
            else
                stringBuilder.append(String.format(Locale.US, "%d,", kpis.get(i).kpiID));
        }
        return stringBuilder.toString();
	}

	public static String getYesterday()
	{
		DateMidnight date = new DateMidnight().minusDays(1);
		return date.toString(DateTimeFormat.forPattern(DATEFORMAT));
	}
	
	public static String getToday()
	{
		DateMidnight date = new DateMidnight();
		return date.toString(DateTimeFormat.forPattern(DATEFORMAT));
	}

	public static String getNow()
	{
		DateTime now = new DateTime();
		int slot = HelperFunctions.getSlotFromTime(now.getHourOfDay(), now.getMinuteOfHour(), ApplicationDataManager.Singleton.getUserData().systemOptions.minutesPerSlot);
		// When the current slot is not to be shown, steps back 30 minutes from the slot start
		// whatever the slot size. For example, 14:40 with 15-minute slots gives slot 870, then
		// 840, which is formatted as 14:00:00 on today's date. Just after midnight the negative
		// offset moves the result into the previous day.
		if (!ApplicationDataManager.Singleton.getUserData().systemOptions.dashboardCurrentSlot)
			slot -= 30;

		DateTime date = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
		date = date.plusMinutes(slot);

		return date.toString(DateTimeFormat.forPattern(DATETIMEFORMAT));
	}

    public static String getCurrentTime()
    {
        DateTime now = new DateTime();
        int slot = HelperFunctions.getSlotFromTime(now.getHourOfDay(), now.getMinuteOfHour(), ApplicationDataManager.Singleton.getUserData().systemOptions.minutesPerSlot);

        DateTime date = new DateTime(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0);
        date = date.plusMinutes(slot);

        // No 30-minute step back is applied here, so 14:40 with 30-minute slots shows 14:30.
        return date.toString(DateTimeFormat.forPattern(TIMEFORMAT).withLocale(Locale.getDefault()));
    }

	public static String getSameDayLastWeek()
	{
		DateMidnight date = new DateMidnight().minusDays(7);
		return date.toString(DateTimeFormat.forPattern(DATEFORMAT));
	}

	public static String getDateAsString(DateTime date, String dateFormat)
	{
		// A null or empty pattern selects Joda's full-date style instead of a custom pattern.
		return isNullOrEmpty(dateFormat) ? date.toString(DateTimeFormat.fullDate()) : date.toString(DateTimeFormat.forPattern(dateFormat));
	}

	public static String getDateAsString(DateMidnight date, String dateFormat)
	{
		return isNullOrEmpty(dateFormat) ? date.toString(DateTimeFormat.fullDate()) : date.toString(DateTimeFormat.forPattern(dateFormat));
	}

	public static DateTime getUTCEndDateForToday()
	{
		DateTime utcDateTime = DateTime.now(DateTimeZone.UTC);
		int slot = HelperFunctions.getSlotFromTime(utcDateTime.getHourOfDay(), utcDateTime.getMinuteOfHour(), ApplicationDataManager.Singleton.getUserData().systemOptions.minutesPerSlot);
		if (!ApplicationDataManager.Singleton.getUserData().systemOptions.dashboardCurrentSlot)
			slot -= 30;

		// Takes the year, month and day from the UTC clock; the slot minutes then move this
		// midnight to the slot start.
		DateTime utcEndDate = new DateTime(utcDateTime.getYear(), utcDateTime.getMonthOfYear(), utcDateTime.getDayOfMonth(), 0, 0);

		return utcEndDate.plusMinutes(slot);
	}

	public static DateTime getUTCEndDateForLastWeek()
	{
		return HelperFunctions.getUTCEndDateForToday().minusDays(7);
	}

	/**
	 * Returns the minutes since midnight at the start of the slot that contains the time, rounding
	 * down. 14:40 gives 870 for 15-minute and 30-minute slots and 840 for 60-minute slots. Any
	 * other slot size is treated as 30.
	 */
	public static int getSlotFromTime(int hours, int minutes, byte minutesPerSlot)
	{
		int currentSlot = 0;

		switch (minutesPerSlot)
		{
			case 15:
			{
				//Every 15 minutes
				currentSlot += (hours * 60);
				if (minutes >= 15 && minutes < 30)
					currentSlot += 15;
				else if (minutes >= 30 && minutes < 45)
					currentSlot += 30;
				else if (minutes >= 45)
					currentSlot += 45;
				break;
			}
			case 30:
			{
				currentSlot += (hours * 60);
				if (minutes >= 30)
					currentSlot += 30;
				break;
			}
			case 60:
			{
				currentSlot += (hours * 60);
				break;
			}
			default:
			{
				currentSlot += (hours * 60);
				if (minutes >= 30)
					currentSlot += 30;
				break;
			}
		}

		return currentSlot;
	}

	public static String getTimePeriodString(Activity activity, boolean isTime)
	{
		StringBuilder stringBuilder = new StringBuilder();

		// Season has no case here and falls to default, so it shows the today label with the
		// optional time.
		switch (ApplicationDataManager.Singleton.getUserData().currentTimePeriod)
		{
			case Yesterday:
				stringBuilder.append(activity.getString(R.string.time_period_yesterday));
				break;
			case Today:
				stringBuilder.append(activity.getString(R.string.time_period_today));
				if (isTime) stringBuilder.append(" - " + HelperFunctions.getCurrentTime());
				break;
			case Week:
				stringBuilder.append(activity.getString(R.string.time_period_wtd));
				break;
			case Month:
				stringBuilder.append(activity.getString(R.string.time_period_ptd));
				break;
			case Quarter:
				stringBuilder.append(activity.getString(R.string.time_period_qtd));
				break;
			case Year:
				stringBuilder.append(activity.getString(R.string.time_period_ytd));
				break;
			default:
				stringBuilder.append(activity.getString(R.string.time_period_today));
				if (isTime) stringBuilder.append(" - " + HelperFunctions.getCurrentTime());
				break;
		}

		// The comparable-stores text is appended directly after the period label, with no
		// separator added here.
		if (ApplicationDataManager.Singleton.getUserData().compStoresOnly)
			stringBuilder.append(activity.getString(R.string.comp_information));

		return stringBuilder.toString();
	}
}
