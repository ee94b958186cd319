/*
 * Comparison modes with integer codes. A mode can be looked up from a code or from a dashboard
 * page.
 */
package torsazo.mobile.common;

public enum DataComparisons
{
    None(0),          // None
    LastWeek(1),      // LW
    LastYear(2),      // LY
    TargetWithLY(3);  // Target with Ly

    private final int value;
    
    // constructor
    DataComparisons(int value)
    {
        this.value = value;
    }
    
    public int value()
    {
    	return value;
    }
    
    /**
     * Codes index values(), so they must stay equal to declaration order. A code outside 0–3
     * throws ArrayIndexOutOfBoundsException.
     */
    public static DataComparisons convert(int value)
    {
    	return DataComparisons.values()[value];
    }
    
    /**
     * Maps each page to the comparison it shows: Current to None, LW to LastWeek and LY to
     * LastYear. TargetWithLY is never produced here.
     */
    public static DataComparisons convert(DashboardPages value)
    {
    	DataComparisons comparison;

    	switch (value)
    	{
	    	case Current:
	    		comparison = DataComparisons.None;
	    		break;
	    		
	    	case LW:
	    		comparison = DataComparisons.LastWeek;
	    		break;
	        	
	    	case LY:
	    		comparison = DataComparisons.LastYear;
	    		break;

	    	default:
	    		comparison = DataComparisons.None;
	    		break;
    	}
    	
    	return comparison;
    }
}
