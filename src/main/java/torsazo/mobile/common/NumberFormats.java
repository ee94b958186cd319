/*
 * Display formats with integer codes 0 to 15, each code equal to the constant's declaration
 * position.
 */
package torsazo.mobile.common;

public enum NumberFormats
{
    None(0),                        // None
    Number(1),                      // Number
    Currency(2),                    // Currency
    Percent(3),                     // Percent
    Time(4),                        // Time
    Date(5),                        // Date
    Weekday(6),                     // Weekday
    Week(7),                        // Week
    Period(8),                      // Period
    Quarter(9),                     // Quarter
    Season(10),                     // Season
    Year(11),                       // Year
    Name(12),                       // Name
    DateWithFiscalPeriod(13),       // Date with fiscal period
    Image(14),                      // Image
    Weather(15);                    // Weather
	                                      

    private final int value;
    
    // constructor
    NumberFormats(int value)
    {
        this.value = value;
    }
    
    public int value()
    {
    	return value;
    }
    
    /**
     * Takes a byte and indexes values() with it, so codes 0–15 map back to their constants. Any
     * other byte, including a negative one, throws ArrayIndexOutOfBoundsException. Inserting a
     * constant anywhere but the end would shift the codes of all later constants.
     */
    public static NumberFormats convert(byte value)
    {
    	return NumberFormats.values()[value];
    }
}
