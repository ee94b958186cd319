/*
 * A serializable store attribute that can hold child attributes and stores in its own lists, and
 * points to a parent through parentID. Both constructors start with empty lists. The second also
 * copies the id, parent, name and description from a MobileStoreGroup.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreAttribute implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int                          storeAttributeID;
    public int                          parentID;
    public String                       name;
    public String                       description;
    
    /**
     * Never null after either constructor, so callers can add to both lists directly.
     */
    public ArrayList<StoreAttribute>    storeAttributes;
    public ArrayList<Store>             stores;
    
    public StoreAttribute()
    {
        this.storeAttributeID   = -1;
        this.parentID           = -1;
        this.name               = null;
        this.description        = null;
        
        this.storeAttributes    = new ArrayList<StoreAttribute>();
        this.stores             = new ArrayList<Store>();
    }
    
    /**
     * Constructor
     */
    public StoreAttribute(MobileStoreGroup mobileStoreGroup)
    {
        // mobileStoreGroup must not be null.
        this.storeAttributeID   = mobileStoreGroup.storeAttributeID;
        this.parentID           = mobileStoreGroup.parentID;
        this.name               = mobileStoreGroup.name;
        this.description        = mobileStoreGroup.description;
        
        // The group's children are not copied; both lists start empty and must be filled
        // separately.
        this.storeAttributes    = new ArrayList<StoreAttribute>();
        this.stores             = new ArrayList<Store>();
    }
}
