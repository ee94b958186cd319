/*
 * Kinds of estate item that a search result can refer to, each with an integer code. convert looks
 * a code up by declaration position, so an out-of-range code throws.
 */
package torsazo.mobile.common;

public enum EstateItemTypes
{
    Location(0),      // Location
    Store(1),         // Store
    StoreAttribute(2), // StoreAttribute
    Parent(3);        // Parent

    private final int value;
    
    // constructor
    EstateItemTypes(int value)
    {
        this.value = value;
    }
    
    public int value()
    {
    	return value;
    }
    
    public static EstateItemTypes convert(int value)
    {
    	return EstateItemTypes.values()[value];
    }
}
