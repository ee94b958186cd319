/*
 * Dashboard pages with integer codes. convert indexes values(), so each code must equal the
 * constant's declaration position.
 */
package torsazo.mobile.common;

public enum DashboardPages
{
    LY(0),           // Ly
    Current(1),     // Current
    LW(2);          // Lw

    private final int value;
    
    // constructor
    DashboardPages(int value)
    {
        this.value = value;
    }
    
    public int value()
    {
    	return value;
    }
    
    public static DashboardPages convert(int value)
    {
    	return DashboardPages.values()[value];
    }
}
