/*
 * Holds the logged-in user's session state. It keeps the reference lists (currencies, layouts,
 * KPIs, the Location estate tree and the StoreAttribute tree) and the current dashboard selection.
 * A selection is either a Location with an optional Store or a StoreAttribute with an optional
 * Store. The selectDefaultLocation, setSelected* and moveToNext/moveToPrevious methods change it,
 * and each path that changes the selection ends by recomputing currentCurrency. Lookups,
 * getStoreIDs, searchEstate and the EstateItem tree builders all walk the same trees depth first.
 * The lists must be filled before those methods run, since most of them iterate the lists
 * directly.
 */
package torsazo.mobile.foundation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.common.SearchResult;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.EstateItem;
import torsazo.mobile.data.Location;
import torsazo.mobile.data.MobileDashboardLayout;
import torsazo.mobile.data.MobileSystemOptions;
import torsazo.mobile.data.MobileUser;
import torsazo.mobile.data.Store;
import torsazo.mobile.data.StoreAttribute;
import torsazo.mobile.utils.HelperFunctions;

/** Contains the data specific to the logged in user */
public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public MobileUser user = null; // The logged in user and their location accesses
	public ArrayList<Currency> currencies = null; // Available currencies
	public ArrayList<MobileDashboardLayout> layouts = null; // Chart layouts
	public ArrayList<DashboardKPI> kpis = null; // Available KPIs
	public MobileSystemOptions systemOptions = null; // System Configuration Options
	public ArrayList<Location> estate = null; // Estate hierarchy
	public ArrayList<StoreAttribute> storeAttributes = null; // Store attributes
	
	/**
	 * parentLocation is the Location whose child Locations and Stores the navigation methods step
	 * through. currentLocation is either parentLocation itself or one of its direct children.
	 */
	public Location currentLocation = null;
	public Location parentLocation = null;
	public Store currentStore = null;
	
	/**
	 * These play the same current/parent roles as the Location pair, but for navigation within the
	 * StoreAttribute tree.
	 */
	public StoreAttribute currentStoreAttribute = null;
	public StoreAttribute parentStoreAttribute = null;
	
	public Currency currentCurrency = null; // Currently selected currency (Store's, else Location's, else the default)
	public boolean isViewingSubLocation = false; // Whether the current Location/Store is a sub-Location
	public TimePeriods currentTimePeriod = TimePeriods.Today; // The selected time period to view charts by
	public MobileDashboardLayout currentLayout = null; // The chart layout selected by the user
	public boolean compStoresOnly = false;
	public boolean isTrafficAvailable = true;
	public boolean showTarget = true;
	
	/**
	 * True only when there is exactly one location access and its storeID is not -1. For example,
	 * a single access with storeID 12 gives true, while two accesses give false even if both carry
	 * store IDs. The user must be set.
	 */
	public boolean isStoreUser() {
		return (this.user.locationAccesses.size() == 1 && this.user.locationAccesses.get(0).storeID != -1);
	}
	
	/**
	 * Currency precedence is the Store's currencyID, then the Location's, then the currency
	 * flagged as default. An ID missing from currencies also falls back to the default. With only
	 * a StoreAttribute selected, currentLocation is null and the default is used. The result is
	 * null when no currency is flagged default.
	 */
	private void updateCurrentCurrency() {
		if (this.currentStore != null) {
			this.currentCurrency = getCurrency(this.currentStore.currencyID);
			if (this.currentCurrency == null)
				this.currentCurrency = getDefaultCurrency();
		} else if (this.currentLocation != null) {
			this.currentCurrency = getCurrency(this.currentLocation.currencyID);
			if (this.currentCurrency == null)
				this.currentCurrency = getDefaultCurrency();
		} else {
			this.currentCurrency = getDefaultCurrency();
		}
	}
	
	/**
	 * Linear scan that returns the first currency with the ID, or null when none matches.
	 */
	private Currency getCurrency(int currencyID) {
		for (Currency currency : this.currencies) {
			if (currency.currencyID == currencyID)
				return currency;
		}
		
		return null;
	}
	
	/**
	 * Returns the first currency with isDefault set, or null if none is flagged.
	 */
	private Currency getDefaultCurrency() {
		for (Currency currency : this.currencies) {
			if (currency.isDefault)
				return currency;
		}
		
		return null;
	}
	
	/**
	 * Depth-first pre-order search. Each child is tested, then its subtree is searched before the
	 * next sibling. The parentLocation passed in is never matched itself.
	 */
	private Location findLocation(Location parentLocation, int locationID) {
		Location result = null;
		
		for (Location location : parentLocation.locations) {
			if (location.locationID == locationID) {
				result = location;
				break;
			}
			
			result = findLocation(location, locationID);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	/**
	 * Returns the Location that directly lists a store with the same storeID, so matching is by
	 * ID, not by object. Own stores are checked before descending into children.
	 */
	private Location findLocationFromStore(Location parentLocation, Store currentStore) {
		Location result = null;
		
		for (Store store : parentLocation.stores) {
			if (store.storeID == currentStore.storeID) {
				result = parentLocation;
				break;
			}
		}
		
		if (result == null) {
			for (Location location : parentLocation.locations) {
				result = findLocationFromStore(location, currentStore);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	/**
	 * Same traversal as findLocationFromStore: a location's own stores are checked before its
	 * child Locations are searched.
	 */
	private Store findStore(Location parentLocation, int storeID) {
		Store result = null;
		
		for (Store store : parentLocation.stores) {
			if (store.storeID == storeID) {
				result = store;
				break;
			}
		}
		
		if (result == null) {
			for (Location location : parentLocation.locations) {
				result = findStore(location, storeID);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	/**
	 * Matches against storeCode, one space, then name. This is the same form produced by
	 * getCurrentLocation and store search results. For example, code "A12" with name "Main St"
	 * matches "A12 Main St".
	 */
	private Store findStore(Location parentLocation, String codeName) {
		Store result = null;
		
		for (Store store : parentLocation.stores) {
			if ((store.storeCode + " " + store.name).equals(codeName)) {
				result = store;
				break;
			}
		}
		
		if (result == null) {
			for (Location location : parentLocation.locations) {
				result = findStore(location, codeName);
				if (result != null)
					break;
			}
		}
		
		return result;
	}
	
	/**
	 * Depth-first pre-order search over child attributes. The starting attribute itself is not
	 * compared.
	 */
	private StoreAttribute findStoreAttribute(StoreAttribute parentStoreAttribute, int storeAttributeID) {
		StoreAttribute result = null;
		
		for (StoreAttribute storeAttribute : parentStoreAttribute.storeAttributes) {
			if (storeAttribute.storeAttributeID == storeAttributeID) {
				result = storeAttribute;
				break;
			}
			
			result = findStoreAttribute(storeAttribute, storeAttributeID);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	/**
	 * Each child Location item is filled recursively before it is added to the parent item. The
	 * stores of currentLocation are appended after all child Locations, so in every node the
	 * Locations come before the Stores.
	 */
	private void buildEstateTree(EstateItem parentEstateItem, Location currentLocation) {
		for (Location location : currentLocation.locations) {
			EstateItem currentEstateItem = new EstateItem(parentEstateItem, location.locationID, location.locationCode, location.name, EstateItemTypes.Location);
			
			buildEstateTree(currentEstateItem, location);
			
			parentEstateItem.getEstateItems().add(currentEstateItem);
		}
		
		if (currentLocation.stores.size() > 0)
			addStoresToEstateItem(parentEstateItem, currentLocation.stores);
	}
	
	/**
	 * Mirrors buildEstateTree for attributes. Attribute items have no code and use the description
	 * as their name.
	 */
	private void buildStoreAttributeTree(EstateItem parentEstateItem, StoreAttribute currentStoreAttribute) {
		for (StoreAttribute storeAttribute : currentStoreAttribute.storeAttributes) {
			EstateItem currentEstateItem = new EstateItem(parentEstateItem, storeAttribute.storeAttributeID, null, storeAttribute.description, EstateItemTypes.StoreAttribute);
			
			buildStoreAttributeTree(currentEstateItem, storeAttribute);
			
			parentEstateItem.getEstateItems().add(currentEstateItem);
		}
		
		if (currentStoreAttribute.stores.size() > 0)
			addStoresToEstateItem(parentEstateItem, currentStoreAttribute.stores);
	}
	
	/**
	 * Store items are leaves; nothing is added beneath them.
	 */
	private void addStoresToEstateItem(EstateItem parentEstateItem, ArrayList<Store> stores) {
		for (Store store : stores) {
			EstateItem currentEstateItem = new EstateItem(parentEstateItem, store.storeID, store.storeCode, store.name, EstateItemTypes.Store);
			parentEstateItem.getEstateItems().add(currentEstateItem);
		}
	}
	
	/**
	 * The location's own stores are written first, then each descendant's stores depth first. The
	 * comma is written only when the builder already holds text, so the list never starts with a
	 * comma. For example, stores 5 and 7 plus a child holding store 9 give "5,7,9".
	 */
	private void getStoreIDsForLocation(Location location, StringBuilder idBuilder) {
		// Add all Store IDs to comma-separated string
		for (Store store : location.stores) {
			if (idBuilder.length() > 0)
				idBuilder.append(",");
			
			idBuilder.append(store.storeID);
		}
		
		// Recursively check child Locations
		for (Location childLocation : location.locations) {
			getStoreIDsForLocation(childLocation, idBuilder);
		}
	}
	
	/**
	 * Same ordering and comma rule as getStoreIDsForLocation, applied to the attribute tree.
	 */
	private void getStoreIDsForStoreAttribute(StoreAttribute storeAttribute, StringBuilder idBuilder) {
		// Add all Store IDs to comma-separated string
		for (Store store : storeAttribute.stores) {
			if (idBuilder.length() > 0)
				idBuilder.append(",");
			
			idBuilder.append(store.storeID);
		}
		
		// Recursively check child StoreAttributes
		for (StoreAttribute childStoreAttribute : storeAttribute.storeAttributes) {
			getStoreIDsForStoreAttribute(childStoreAttribute, idBuilder);
		}
	}
	
	/**
	 * Steps backwards through a cycle of the parent, its children, or its stores. With parent P
	 * and children A and B, repeated calls go P to B, B to A, then A back to P. A parent that has
	 * child Locations wraps to its last child, so its own stores are not visited in that case. A
	 * parent with no children but stores S1 and S2 goes P to S2, S2 to S1, then S1 back to P with
	 * the store cleared.
	 */
	private void moveToPreviousLocation() {
		if (this.currentStore != null) {
			// indexOf returns -1 when the store is not in the list. Since -1 is not greater than
			// 0, the store is then cleared.
			int index = this.currentLocation.stores.indexOf(this.currentStore);
			
			if (index > 0) {
				index--;
				this.currentStore = this.currentLocation.stores.get(index);
			} else {
				this.currentStore = null;
			}
			
			this.isViewingSubLocation = false;
		} else if (this.isViewingSubLocation) {
			// Reached when a child Location is shown without a store. From the first child, or a
			// child not found in the list, the selection returns to the parent.
			int index = this.parentLocation.locations.indexOf(this.currentLocation);
			
			if (index > 0) {
				index--;
				this.currentLocation = this.parentLocation.locations.get(index);
				this.isViewingSubLocation = true;
			} else {
				this.currentLocation = this.parentLocation;
				this.isViewingSubLocation = false;
			}
		} else if (this.parentLocation.locations.size() > 0) {
			this.currentLocation = this.parentLocation.locations.get(this.parentLocation.locations.size() - 1);
			this.isViewingSubLocation = true;
		} else if (this.parentLocation.stores.size() > 0) {
			this.currentLocation = this.parentLocation;
			int index = this.parentLocation.stores.size() - 1;
			this.currentStore = this.parentLocation.stores.get(index);
			this.isViewingSubLocation = false;
		}
		
		updateCurrentCurrency();
	}
	
	/**
	 * Forward mirror of moveToPreviousLocation. With parent P and children A and B, it goes P to
	 * A, A to B, then B back to P. Without children it goes P to the first store, through each
	 * store, and from the last store back to P.
	 */
	private void moveToNextLocation() {
		if (this.currentStore != null) {
			int index = this.currentLocation.stores.indexOf(this.currentStore);
			
			// The index >= 0 test sends a store missing from the list to the else branch, which
			// clears the store instead of reading index 0.
			if (index >= 0 && index < (this.currentLocation.stores.size() - 1)) {
				index++;
				this.currentStore = this.currentLocation.stores.get(index);
			} else {
				this.currentStore = null;
			}
			
			this.isViewingSubLocation = false;
		} else if (this.isViewingSubLocation) {
			int index = this.parentLocation.locations.indexOf(this.currentLocation);
			
			if (index >= 0 && index < (this.parentLocation.locations.size() - 1)) {
				index++;
				this.currentLocation = this.parentLocation.locations.get(index);
				this.isViewingSubLocation = true;
			} else {
				this.currentLocation = this.parentLocation;
				this.isViewingSubLocation = false;
			}
		} else if (this.parentLocation.locations.size() > 0) {
			this.currentLocation = this.parentLocation.locations.get(0);
			this.isViewingSubLocation = true;
		} else if (this.parentLocation.stores.size() > 0) {
			this.currentLocation = this.parentLocation;
			this.currentStore = this.currentLocation.stores.get(0);
			this.isViewingSubLocation = false;
		}
		
		updateCurrentCurrency();
	}
	
	/**
	 * Same cycle as moveToPreviousLocation over the attribute tree. isViewingSubLocation here
	 * marks that a child attribute is shown.
	 */
	private void moveToPreviousStoreAttribute() {
		if (this.currentStore != null) {
			int index = this.currentStoreAttribute.stores.indexOf(this.currentStore);
			
			if (index > 0) {
				index--;
				this.currentStore = this.currentStoreAttribute.stores.get(index);
			} else {
				this.currentStore = null;
			}
			
			this.isViewingSubLocation = false;
		} else if (this.isViewingSubLocation) {
			int index = this.parentStoreAttribute.storeAttributes.indexOf(this.currentStoreAttribute);
			
			if (index > 0) {
				index--;
				this.currentStoreAttribute = this.parentStoreAttribute.storeAttributes.get(index);
				this.isViewingSubLocation = true;
			} else {
				this.currentStoreAttribute = this.parentStoreAttribute;
				this.isViewingSubLocation = false;
			}
		} else if (this.parentStoreAttribute.storeAttributes.size() > 0) {
			this.currentStoreAttribute = this.parentStoreAttribute.storeAttributes.get(this.parentStoreAttribute.storeAttributes.size() - 1);
			this.isViewingSubLocation = true;
		} else if (this.parentStoreAttribute.stores.size() > 0) {
			this.currentStoreAttribute = this.parentStoreAttribute;
			int index = this.parentStoreAttribute.stores.size() - 1;
			this.currentStore = this.parentStoreAttribute.stores.get(index);
			this.isViewingSubLocation = false;
		}
		
		updateCurrentCurrency();
	}
	
	/**
	 * Same cycle as moveToNextLocation over the attribute tree, with the same -1 handling for a
	 * selection missing from its list.
	 */
	private void moveToNextStoreAttribute() {
		if (this.currentStore != null) {
			int index = this.currentStoreAttribute.stores.indexOf(this.currentStore);
			
			if (index >= 0 && index < (this.currentStoreAttribute.stores.size() - 1)) {
				index++;
				this.currentStore = this.currentStoreAttribute.stores.get(index);
			} else {
				this.currentStore = null;
			}
			
			this.isViewingSubLocation = false;
		} else if (this.isViewingSubLocation) {
			int index = this.parentStoreAttribute.storeAttributes.indexOf(this.currentStoreAttribute);
			
			if (index >= 0 && index < (this.parentStoreAttribute.storeAttributes.size() - 1)) {
				index++;
				this.currentStoreAttribute = this.parentStoreAttribute.storeAttributes.get(index);
				this.isViewingSubLocation = true;
			} else {
				this.currentStoreAttribute = this.parentStoreAttribute;
				this.isViewingSubLocation = false;
			}
		} else if (this.parentStoreAttribute.storeAttributes.size() > 0) {
			this.currentStoreAttribute = this.parentStoreAttribute.storeAttributes.get(0);
			this.isViewingSubLocation = true;
		} else if (this.parentStoreAttribute.stores.size() > 0) {
			this.currentStoreAttribute = this.parentStoreAttribute;
			this.currentStore = this.parentStoreAttribute.stores.get(0);
			this.isViewingSubLocation = false;
		}
		
		updateCurrentCurrency();
	}
	
	/**
	 * Case-insensitive substring test on the code or the name, upper-casing both sides in the
	 * default locale. Null or empty fields never match. The query must be non-null, which
	 * searchEstate ensures.
	 */
	private boolean matchesSearchQuery(String query, Location location) {
		return (!HelperFunctions.isNullOrEmpty(location.locationCode) && location.locationCode.toUpperCase(Locale.getDefault()).contains(query.toUpperCase(Locale.getDefault())))
				|| (!HelperFunctions.isNullOrEmpty(location.name) && location.name.toUpperCase(Locale.getDefault()).contains(query.toUpperCase(Locale.getDefault())));
	}
	
	private boolean matchesSearchQuery(String query, Store store) {
		return (!HelperFunctions.isNullOrEmpty(store.storeCode) && store.storeCode.toUpperCase(Locale.getDefault()).contains(query.toUpperCase(Locale.getDefault())))
				|| (!HelperFunctions.isNullOrEmpty(store.name) && store.name.toUpperCase(Locale.getDefault()).contains(query.toUpperCase(Locale.getDefault())));
	}
	
	/**
	 * Returns true when a default selection was made. Because the finally block runs on every
	 * return, the currency is recomputed and previously loaded data is cleared even when false is
	 * returned.
	 */
	public boolean selectDefaultLocation() {
		try {
			this.isViewingSubLocation = false;
			
			if ((this.user == null) || (this.estate == null) || this.estate.isEmpty()) {
				this.currentLocation = null;
				this.parentLocation = null;
				this.currentStore = null;
				this.currentStoreAttribute = null;
				this.parentStoreAttribute = null;
				return false;
			}
			
			// Start from the User's first Location Access
			this.currentLocation = findLocation(this.user.locationAccesses.get(0).locationID);
			this.parentLocation = this.currentLocation;
			this.currentStoreAttribute = null;
			this.parentStoreAttribute = null;
			
			if (this.currentLocation != null) {
				if (this.isStoreUser()) {
					this.currentStore = findStore(this.currentLocation, this.user.locationAccesses.get(0).storeID);
					
					// For a store user whose store is not under the Location, false is returned
					// while currentLocation and parentLocation stay set.
					if (this.currentStore == null)
						return false;
				} else {
					this.currentStore = null;
				}
				
				return true;
			}
			
			this.currentLocation = null;
			this.parentLocation = null;
			this.currentStore = null;
			this.currentStoreAttribute = null;
			this.parentStoreAttribute = null;
			return false;
		} finally {
			updateCurrentCurrency();
			DataManager.Singleton.clearData(); // Clear previously loaded data
		}
	}
	
	/**
	 * Each top-level estate Location is tested and then its subtree is searched, in list order.
	 * The first match wins, so a duplicate ID deeper in the tree or in a later top-level Location
	 * is never returned.
	 */
	public Location findLocation(int locationID) {
		Location result = null;
		
		for (Location location : this.estate) {
			if (location.locationID == locationID) {
				result = location;
				break;
			}
			
			result = findLocation(location, locationID);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	public Location findLocationFromStore(Store currentStore) {
		Location result = null;
		
		for (Location location : this.estate) {
			result = findLocationFromStore(location, currentStore);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	public Store findStore(int storeID) {
		Store result = null;
		
		for (Location location : this.estate) {
			result = findStore(location, storeID);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	/**
	 * Expects the "code name" form built by getCurrentLocation and the store search results.
	 */
	public Store findStore(String codeName) {
		Store result = null;
		
		for (Location location : this.estate) {
			result = findStore(location, codeName);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	public StoreAttribute findStoreAttribute(int storeAttributeID) {
		StoreAttribute result = null;
		
		for (StoreAttribute storeAttribute : this.storeAttributes) {
			if (storeAttribute.storeAttributeID == storeAttributeID) {
				result = storeAttribute;
				break;
			}
				
			result = findStoreAttribute(storeAttribute, storeAttributeID);
			if (result != null)
				break;
		}
		
		return result;
	}
	
	/**
	 * Label precedence: a selected Store as "code name", else the Location name, else the
	 * attribute description, else "N/A".
	 */
	public String getCurrentLocation() {
		return (currentStore != null
			? String.format("%s %s", this.currentStore.storeCode, this.currentStore.name)
			: (this.currentLocation != null
				? this.currentLocation.name
				: (this.currentStoreAttribute != null
					? this.currentStoreAttribute.description
					: "N/A")));
	}
	
	/**
	 * Returns an empty string when nothing is selected. A Location or attribute with no stores in
	 * its subtree also gives an empty string.
	 */
	public String getStoreIDs() {
		StringBuilder idBuilder = new StringBuilder();
		
		if (this.currentStore != null) // Single Store
			idBuilder.append(this.currentStore.storeID);
		else if (this.currentLocation != null) // Check Location hierarchy for Stores
			getStoreIDsForLocation(this.currentLocation, idBuilder);
		else if (this.currentStoreAttribute != null) // Check StoreAttribute hierarchy for Stores
			getStoreIDsForStoreAttribute(this.currentStoreAttribute, idBuilder);
		
		return idBuilder.toString();
	}
	
	/**
	 * The returned top-level items are not added to parentEstateItem's children. parentEstateItem
	 * is only handed to each new item's constructor.
	 */
	public ArrayList<EstateItem> buildEstateTree(EstateItem parentEstateItem) {
		ArrayList<EstateItem> result = new ArrayList<EstateItem>();
		
		for (Location location : this.estate) {
			EstateItem currentEstateItem = new EstateItem(parentEstateItem, location.locationID, location.locationCode, location.name, EstateItemTypes.Location);
			
			buildEstateTree(currentEstateItem, location);
			
			result.add(currentEstateItem);
		}
		
		return result;
	}
	
	public ArrayList<EstateItem> buildStoreAttributeTree(EstateItem parentEstateItem) {
		ArrayList<EstateItem> result = new ArrayList<EstateItem>();
		
		for (StoreAttribute storeAttribute : this.storeAttributes) {
			EstateItem currentEstateItem = new EstateItem(parentEstateItem, storeAttribute.storeAttributeID, null, storeAttribute.description, EstateItemTypes.StoreAttribute);
			
			buildStoreAttributeTree(currentEstateItem, storeAttribute);
			
			result.add(currentEstateItem);
		}
		
		return result;
	}
	
	/**
	 * Picks the first layout flagged isDefault, or failing that the first layout in the list.
	 */
	public void selectDefaultLayout() {
		MobileDashboardLayout defaultLayout = null;
		
		if (this.layouts != null) {
			for (MobileDashboardLayout layout : this.layouts) {
				if (layout.isDefault) {
					defaultLayout = layout;
					break;
				}
			}
		}

		if (defaultLayout != null)
			this.currentLayout = defaultLayout;
		else
			this.currentLayout = this.layouts.get(0); // Take first layout by default, if no default exists
	}
	
	public DashboardKPI getKPI(int kpiID) {
		// Returns the first KPI with a matching ID, or null when none matches.
		for(DashboardKPI kpi : kpis) {
			if(kpi.kpiID == kpiID) {
				return kpi;
			}
		}
		return null;
	}
	
	public DashboardKPI getKPI(String name) {
		// The name comparison is exact and case-sensitive. The first match is returned.
		for(DashboardKPI kpi : kpis) {
			if(kpi.name.equals(name)) {
				return kpi;
			}
		}
		return null;
	}
	
	/**
	 * A null result can mean either that no KPI has the name or that the matching KPI has a null
	 * description.
	 */
	public String getKPIDescription(String name) {
		for (DashboardKPI kpi : this.kpis) {
			if (kpi.name.equals(name))
				return kpi.description;
		}
		
		return null;
	}
	
	/**
	 * Maps the selected period to a fixed code string. Today, Week and any unlisted period all
	 * produce the same code.
	 */
	public String convertTimePeriodToString() {
		switch (this.currentTimePeriod) {
			case Today:
				return "3";
			
			case Week:
				return "3";
				
			case Month:
				return "4";
				
			case Quarter:
				return "5";
				
			case Season:
				return "6";
				
			case Year:
				return "7";
			
			default:
				return "3";
		}
	}
	
	/**
	 * Follows the order of the layout's kpiIDs and drops IDs with no matching KPI. The contains
	 * check skips duplicates, so the IDs [4, 2, 4] give the KPIs for 4 and 2 once each.
	 */
	public ArrayList<DashboardKPI> getLayoutKPIs() {
		ArrayList<DashboardKPI> result = new ArrayList<DashboardKPI>();
		
		for (int kpiID : this.currentLayout.kpiIDs) {
			for (DashboardKPI kpi : this.kpis) {
				if (kpi.kpiID == kpiID && !result.contains(kpi))
					result.add(kpi);
			}
		}
		
		return result;
	}
	
	/**
	 * Copies the layouts into an array in list order.
	 */
	public MobileDashboardLayout[] getLayoutsAsArray() {
		MobileDashboardLayout[] possibleLayouts = new MobileDashboardLayout[this.layouts.size()];
		
		for (int layoutIndex = 0; layoutIndex < this.layouts.size(); layoutIndex++) {
			possibleLayouts[layoutIndex] = this.layouts.get(layoutIndex);
		}
		
		return possibleLayouts;
	}
	
	/**
	 * Returns 0 when the ID is absent, which cannot be told apart from a match at the first
	 * position.
	 */
	public int getLayoutKPIIndex(int kpiID) {
		for (int kpiIndex = 0; kpiIndex < this.currentLayout.kpiIDs.size(); kpiIndex++) {
			if (this.currentLayout.kpiIDs.get(kpiIndex) == kpiID)
				return kpiIndex;
		}
		
		return 0;
	}
	
	/**
	 * Returns -1 when no layout is selected or the index is outside 0 to size-1.
	 */
	public int getLayoutKPIID(int index) {
		if (this.currentLayout != null && index >= 0 && index < this.currentLayout.kpiIDs.size())
			return this.currentLayout.kpiIDs.get(index);
		
		return -1;
	}
	
	/**
	 * The Location hierarchy takes precedence. With neither a Location nor an attribute selected,
	 * nothing changes and the currency is not recomputed.
	 */
	public void moveToPrevious() {
		if (this.currentLocation != null) // Navigating the Location hierarchy
			moveToPreviousLocation();
		else if (this.currentStoreAttribute != null) // Navigating the StoreAttribute hierarchy
			moveToPreviousStoreAttribute();
	}
	
	public void moveToNext() {
		if (this.currentLocation != null) // Navigating the Location hierarchy
			moveToNextLocation();
		else if (this.currentStoreAttribute != null) // Navigating the StoreAttribute hierarchy
			moveToNextStoreAttribute();
	}
	
	/**
	 * The found Location becomes both current and parent, so later navigation cycles through its
	 * own children or stores. An unknown ID leaves all state unchanged.
	 */
	public void setSelectedLocation(int locationID) {
		Location location = findLocation(locationID);
		
		if (location != null) {
			this.currentLocation = location;
			this.parentLocation = location;
			this.currentStore = null;
			
			this.currentStoreAttribute = null;
			this.parentStoreAttribute = null;
			
			this.isViewingSubLocation = false;
			
			updateCurrentCurrency();
		}
	}
	
	/**
	 * The Location is found from store.parentLocationID. If it is missing, the selection is
	 * unchanged but the currency is still recomputed from the old selection.
	 */
	public void setSelectedStoreForLocation(int storeID) {
		Store store = findStore(storeID);
		
		if (store != null) {
			Location location = findLocation(store.parentLocationID);
			
			if (location != null) {
				this.currentLocation = location;
				this.parentLocation = location;
				this.currentStore = store;
				
				this.currentStoreAttribute = null;
				this.parentStoreAttribute = null;
				
				this.isViewingSubLocation = true;
			}
			
			updateCurrentCurrency();
		}
	}
	
	/**
	 * parentID is a StoreAttribute ID. The store is looked up across the whole estate by ID,
	 * independently of that attribute.
	 */
	public void setSelectedStoreForStoreAttribute(int storeID, int parentID) {
		Store store = findStore(storeID);
		
		if (store != null) {
			StoreAttribute storeAttribute = findStoreAttribute(parentID);
			
			if (storeAttribute != null) {
				this.currentLocation = null;
				this.parentLocation = null;
				this.currentStore = store;
				
				this.currentStoreAttribute = storeAttribute;
				this.parentStoreAttribute = storeAttribute;
				
				this.isViewingSubLocation = true;
			}
			
			updateCurrentCurrency();
		}
	}
	
	/**
	 * Clears the Location selection so that moveToNext/moveToPrevious and getStoreIDs use the
	 * attribute tree.
	 */
	public void setSelectedStoreAttribute(int storeAttributeID) {
		StoreAttribute storeAttribute = findStoreAttribute(storeAttributeID);
		
		if (storeAttribute != null) {
			this.currentLocation = null;
			this.parentLocation = null;
			this.currentStore = null;
			this.currentStoreAttribute = storeAttribute;
			this.parentStoreAttribute = storeAttribute;
			this.isViewingSubLocation = false;
			updateCurrentCurrency();
		}
	}
	
	/**
	 * Results follow the traversal order. Each top-level Location comes first, then its stores,
	 * then each child Location followed by that child's own stores and descendants. For example,
	 * the query "nor" matches a Location named "North" and a store coded "NOR1". A null or empty
	 * query returns an empty list.
	 */
	public ArrayList<SearchResult> searchEstate(String query) {
		ArrayList<SearchResult> result = new ArrayList<SearchResult>();
		
		if (HelperFunctions.isNullOrEmpty(query))
			return result;

		for (Location currentLocation : this.estate) {
			if (matchesSearchQuery(query, currentLocation)) {
				SearchResult searchResult = new SearchResult(currentLocation.locationID, currentLocation.name, EstateItemTypes.Location);
				result.add(searchResult);
			}
			
			// Check Stores and all child Locations
			searchEstate(query, currentLocation, result);
		}
		
		return result;
	}
	
	/**
	 * Store results are labelled "code name" so they can be passed back to findStore(String).
	 */
	private void searchEstate(String query, Location currentLocation, ArrayList<SearchResult> result) {
		for (Store store : currentLocation.stores) {
			if (matchesSearchQuery(query, store)) {
				SearchResult searchResult = new SearchResult(store.storeID, String.format("%s %s", store.storeCode, store.name), EstateItemTypes.Store);
				result.add(searchResult);
			}
		}
				
		for (Location location : currentLocation.locations) {
			if (matchesSearchQuery(query, location)) {
				SearchResult searchResult = new SearchResult(location.locationID, location.name, EstateItemTypes.Location);
				result.add(searchResult);
			}
				
			searchEstate(query, location, result);
		}
	}
	
	/**
	 * Joins the non-empty parts with a bare comma and no space. For example, address "1 High St"
	 * and city "Springfield" give "1 High St,Springfield". Returns null when no store is selected
	 * or every part is empty.
	 */
	public String getCurrentStoreAddress() {
		if (this.currentStore != null) {
			StringBuilder addressBuilder = new StringBuilder();
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.address))
				addressBuilder.append(this.currentStore.address);
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.city)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append(",");
				
				addressBuilder.append(this.currentStore.city);
			}
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.province)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append(",");
				
				addressBuilder.append(this.currentStore.province);
			}
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.country)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append(",");
				
				addressBuilder.append(this.currentStore.country);
			}
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.postCode)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append(",");
				
				addressBuilder.append(this.currentStore.postCode);
			}
			
			if (addressBuilder.length() > 0)
				return addressBuilder.toString();
		}
		
		return null;
	}
	
	/**
	 * Uses "+" as the separator and then turns every space into "+". For example, "1 High St" and
	 * "Springfield" give "1+High+St+Springfield".
	 */
	public String getFormattedCurrentStoreAddress() {
		if (this.currentStore != null) {
			StringBuilder addressBuilder = new StringBuilder();
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.address))
				addressBuilder.append(this.currentStore.address);
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.city)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append("+");
				
				addressBuilder.append(this.currentStore.city);
			}
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.province)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append("+");
				
				addressBuilder.append(this.currentStore.province);
			}
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.country)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append("+");
				
				addressBuilder.append(this.currentStore.country);
			}
			
			if (!HelperFunctions.isNullOrEmpty(this.currentStore.postCode)) {
				if (addressBuilder.length() > 0)
					addressBuilder.append("+");
				
				addressBuilder.append(this.currentStore.postCode);
			}
			
			if (addressBuilder.length() > 0)
				return addressBuilder.toString().replace(" ", "+");
		}
		
		return null;
	}
	
	/**
	 * True when any listed field is null. storeAttributes and currentStoreAttribute are not
	 * checked, so a selection made only through a StoreAttribute, with currentLocation null,
	 * counts as empty.
	 */
	public boolean isEmpty() {
		if (this.user == null || this.currencies == null || this.layouts == null || this.kpis == null || this.systemOptions == null || this.estate == null || this.currentLocation == null)
			return true;
		
		return false;
	}
}
