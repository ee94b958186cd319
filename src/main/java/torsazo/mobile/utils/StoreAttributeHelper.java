/*
 * Pairs each StoreAttribute with the ID of its parent so that buildStoreAttributes can link a flat
 * list into a tree. Linking changes the StoreAttribute objects themselves, filling their child
 * lists and parentID fields.
 */
package torsazo.mobile.utils;

import java.util.ArrayList;

import torsazo.mobile.data.StoreAttribute;

public class StoreAttributeHelper
{
    private StoreAttribute storeAttribute;
    private int parentStoreAttributeID;

    public StoreAttribute getStoreAttribute()
    {
        return this.storeAttribute;
    }

    public int getParentStoreAttributeID()
    {
        return this.parentStoreAttributeID;
    }

    public StoreAttributeHelper(StoreAttribute storeAttribute, int parentStoreAttributeID)
    {
        this.storeAttribute = storeAttribute;
        this.parentStoreAttributeID = parentStoreAttributeID;
    }

    /**
     * Compares every helper with every other one, so the cost grows with the square of the list
     * size. Each attribute becomes a child of the first other attribute whose ID equals its parent
     * ID, and the break stops any further matches.
     */
    public static ArrayList<StoreAttribute> buildStoreAttributes(ArrayList<StoreAttributeHelper> storeAttributeHelpers)
    {
        ArrayList<StoreAttribute> storeAttributes = new ArrayList<StoreAttribute>();
        //attach each attribute to its parent
        for (int i = 0; i < storeAttributeHelpers.size(); i++)
            for (int j = 0; j < storeAttributeHelpers.size(); j++)
                if (storeAttributeHelpers.get(i) != storeAttributeHelpers.get(j))
                    if (storeAttributeHelpers.get(j).getStoreAttribute().storeAttributeID == storeAttributeHelpers.get(i).getParentStoreAttributeID())
                    {
                        storeAttributeHelpers.get(j).getStoreAttribute().storeAttributes.add(storeAttributeHelpers.get(i).getStoreAttribute());
                        storeAttributeHelpers.get(i).getStoreAttribute().parentID = storeAttributeHelpers.get(j).getStoreAttribute().storeAttributeID;
                        break;
                    }

        for (StoreAttributeHelper storeAttributeHelper : storeAttributeHelpers)
        {
            // Roots are chosen by a stored parent ID of zero or below, not by whether a parent was
            // found. The contains check keeps an attribute from being listed twice when more than
            // one helper holds it.
            if (storeAttributeHelper.getParentStoreAttributeID() <= 0)
            {
                if (!storeAttributes.contains(storeAttributeHelper.getStoreAttribute()))
                    storeAttributes.add(storeAttributeHelper.getStoreAttribute());
            }
        }

        return storeAttributes;
    }
}
