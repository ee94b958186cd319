/*
 * Holds one node of a location tree: its own IDs, code, name and currency, plus child locations
 * and stores. The no-argument constructor uses -1 IDs and leaves both lists null. The
 * MobileEstateItem constructor copies those fields and starts with empty lists.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Location implements Serializable {
	// Members
	private static final long serialVersionUID = 1L;
	
	public int locationID;
	public int parentLocationID;
	public String locationCode;
	public String name;
	public int currencyID;
	public ArrayList<Location> locations;
	public ArrayList<Store> stores;
	
	public Location() { 
		locationID = -1;
		parentLocationID = -1;
		locationCode = null;
		name = null;
		currencyID = -1;
		locations = null;
		stores = null;
	}
	
	public Location(MobileEstateItem estateItem) {
		locationID = estateItem.id;
		parentLocationID = estateItem.parentID;
		locationCode = estateItem.code;
		name = estateItem.name;
		currencyID = estateItem.currencyID;
		locations = new ArrayList<Location>();
		stores = new ArrayList<Store>();
	}
}
