/*
 * Pairs a TimePeriods value with the text shown for it. toString returns that text, so the item
 * can be used wherever a string label is rendered.
 */
package torsazo.mobile.common;

public class TimePeriodItem
{
	private TimePeriods timePeriod;
	private String displayName;

	/**
	 * Defaults to Today with an empty label rather than null, so toString never returns null for a
	 * default item.
	 */
	public TimePeriodItem()
	{
		timePeriod = TimePeriods.Today;
		displayName = "";
	}

	public TimePeriodItem( TimePeriods timePeriod, String displayName )
	{
		this.timePeriod = timePeriod;
		this.displayName = displayName;
	}

	public TimePeriods getTimePeriod()
	{
		return timePeriod;
	}

	public void setTimePeriod( TimePeriods timePeriod )
	{
		this.timePeriod = timePeriod;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName( String displayName )
	{
		this.displayName = displayName;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
