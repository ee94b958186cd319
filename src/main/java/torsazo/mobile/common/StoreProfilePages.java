/*
 * Store profile pages with integer codes. convert indexes values(), so each code must match its
 * declaration position, and any other value throws.
 */
package torsazo.mobile.common;

public enum StoreProfilePages
{
	Store(0),
	PerformanceYTD(1),
	Leadership(2),
	Labour(3);

	private final int value;

    // constructor
	private StoreProfilePages(int value)
    {
        this.value = value;
    }

    public int value()
    {
    	return value;
    }

    public static StoreProfilePages convert( int value)
    {
    	return StoreProfilePages.values()[value];
    }
}
