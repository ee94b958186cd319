/*
 * Shows the estate hierarchy in an OrgChartControl and lets the user pick a store, location or
 * store attribute as the current one. The chosen item is found by following selected nodes down
 * the tree, saved across recreation as a type value and ID pair, and restored on create. saveClick
 * compares the choice with the current selection in ApplicationDataManager, updates it when it
 * differs, and returns a LOCATION_CHANGED flag. Search requests go to SearchableActivity, and a
 * change reported from there is passed straight on to this activity's caller.
 */
package torsazo.mobile.application;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.controls.OrgChartControl;
import torsazo.mobile.controls.OrgItem;
import torsazo.mobile.data.Location;
import torsazo.mobile.data.Store;
import torsazo.mobile.data.StoreAttribute;
import torsazo.mobile.foundation.ApplicationDataManager;

public class OrgChartActivity extends SherlockActivity {
	private static final String BUNDLE_ESTATE_ITEM_TYPE = "EstateItemType";
	private static final String BUNDLE_ESTATE_ITEM_ID = "EstateItemID";
	public static final int SEARCH_CODE = 0;
	public static final String LOCATION_CHANGED = "torsazo.mobile.application.LocationChanged";
	private OrgChartControl occEstate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// -1 marks a missing value; both must be present for the selection to be restored.
		int estateItemType = -1;
		int estateItemID = -1;
		
		if (savedInstanceState != null) {
			estateItemType = savedInstanceState.getInt(BUNDLE_ESTATE_ITEM_TYPE, -1);
			estateItemID = savedInstanceState.getInt(BUNDLE_ESTATE_ITEM_ID, -1);
		}		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_chart);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		occEstate = (OrgChartControl)findViewById(R.id.occEstate);
	
		if (estateItemType != -1 && estateItemID != -1) {
			occEstate.setSelectedOrgItem(estateItemType, estateItemID);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		OrgItem orgItem = getSelectedOrgItem();
		
		if (orgItem != null) {		
			// The type enum is stored as its int value, and onCreate passes that int back to
			// setSelectedOrgItem unchanged.
			outState.putInt(BUNDLE_ESTATE_ITEM_TYPE, orgItem.getEstateItemType().value());
			outState.putInt(BUNDLE_ESTATE_ITEM_ID, orgItem.getID());
		}
	}	
	
	@Override
    protected void onNewIntent(Intent intent) {
		// Set first so getIntent returns the search intent delivered to this running instance.
		setIntent(intent);
		
		handleIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK search that reports a change closes this screen; in every other case
		// the user stays on the chart.
		if (requestCode == SEARCH_CODE) {
			if (resultCode == RESULT_OK) {
              	boolean locationChanged = data.getBooleanExtra(LOCATION_CHANGED, false);
               	if (locationChanged) {
               		Intent intent = new Intent();
               		intent.putExtra(LOCATION_CHANGED, locationChanged);
        			setResult(RESULT_OK, intent);
        			finish();               		
               	}
			}
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.estate, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {		
			case R.id.mnuSearch:
				onSearchRequested();
				result = true;
				break;
		}

		return result;
	}	
	
	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	String query = intent.getStringExtra(SearchManager.QUERY);	   		
	    	Intent newIntent = new Intent(getApplicationContext(), SearchableActivity.class);
	    	newIntent.putExtra(SearchManager.QUERY, query);
	    	startActivityForResult(newIntent, SEARCH_CODE);
	    }
	}
	
	/**
	 * Follows the first selected node at each level and returns the deepest one reached. For
	 * example, selected root A with selected child B, whose children are all unselected, yields B;
	 * if no root is selected, the result is null.
	 */
	private OrgItem getSelectedOrgItem() {
		OrgItem selectedOrgItem = null;
		
		for (OrgItem orgItem : occEstate.getOrgItems()) {
			if (orgItem.getIsSelected()) {
				selectedOrgItem = getSelectedOrgItem(orgItem);
				if (selectedOrgItem == null) {
					selectedOrgItem = orgItem;
				}
				break;
			}
		}
		
		return selectedOrgItem;
	}
	
	/**
	 * Same walk below currentOrgItem; null means none of its children is selected, which tells the
	 * caller to keep its own node.
	 */
	private OrgItem getSelectedOrgItem(OrgItem currentOrgItem) {
		OrgItem selectedOrgItem = null;
		
		for (OrgItem orgItem : currentOrgItem.getOrgItems()) {
			if (orgItem.getIsSelected()) {
				selectedOrgItem = getSelectedOrgItem(orgItem);
				if (selectedOrgItem == null) {
					selectedOrgItem = orgItem;
				}
				break;
			}
		}
		
		return selectedOrgItem;
	}

	
    public void saveClick(View v) {
    	boolean locationChanged = false;
    	Location currentLocation = ApplicationDataManager.Singleton.getUserData().currentLocation;
		Store currentStore = ApplicationDataManager.Singleton.getUserData().currentStore;
		StoreAttribute currentStoreAttribute = ApplicationDataManager.Singleton.getUserData().currentStoreAttribute;    
		OrgItem selectedOrgItem = getSelectedOrgItem();
		
		if (selectedOrgItem != null) {
			//A parent item cannot be chosen; leave without setting a result
			if (selectedOrgItem.getEstateItemType() == EstateItemTypes.Parent) {
				return;
			}
			if (selectedOrgItem.getEstateItemType() == EstateItemTypes.Store) {
				// A store may sit under a location or under a store attribute; the parent's type
				// picks which setter records it, and the attribute case also passes the parent's
				// ID.
				boolean hasLocationParent = selectedOrgItem.getParent() != null
						&& selectedOrgItem.getParent().getEstateItemType() == EstateItemTypes.Location;
	    		if (currentStore != null) {
	    			// Re-selecting the current store reports no change; a different store, or any
	    			// store when none is current, updates user data and reports a change.
	    			if (selectedOrgItem.getID() != currentStore.storeID) {
	    				if (hasLocationParent) {
	    					ApplicationDataManager.Singleton.getUserData().setSelectedStoreForLocation(selectedOrgItem.getID());
	    				} else {
	    					ApplicationDataManager.Singleton.getUserData().setSelectedStoreForStoreAttribute(selectedOrgItem.getID(), selectedOrgItem.getParent().getID());
	    				}
	    				locationChanged = true;
	    			} else {
	    				locationChanged = false;
	    			}
	    		} else {
    				if (hasLocationParent) {
    					ApplicationDataManager.Singleton.getUserData().setSelectedStoreForLocation(selectedOrgItem.getID());
    				} else {
    					ApplicationDataManager.Singleton.getUserData().setSelectedStoreForStoreAttribute(selectedOrgItem.getID(), selectedOrgItem.getParent().getID());
    				}
    				locationChanged = true;
	    		}
			} else if (selectedOrgItem.getEstateItemType() == EstateItemTypes.Location) {
	    		if (currentLocation != null) {
	    			// The current location counts as unchanged only when no store is current;
	    			// otherwise choosing it still calls setSelectedLocation and reports a change.
	    			if (selectedOrgItem.getID() == currentLocation.locationID && currentStore == null) {
	    				locationChanged = false;
	    			} else {
	    				ApplicationDataManager.Singleton.getUserData().setSelectedLocation(selectedOrgItem.getID());
	    				locationChanged = true;
	    			}
	    		} else {
    				ApplicationDataManager.Singleton.getUserData().setSelectedLocation(selectedOrgItem.getID());
    				locationChanged = true;
	    		}
			} else if (selectedOrgItem.getEstateItemType() == EstateItemTypes.StoreAttribute) {
    			if (currentStoreAttribute != null) {
    				// Same rule for store attributes: unchanged only when the choice matches the
    				// current attribute and no store is current.
    				if (selectedOrgItem.getID() == currentStoreAttribute.storeAttributeID && currentStore == null) {
    					locationChanged = false;
    				} else {
    					ApplicationDataManager.Singleton.getUserData().setSelectedStoreAttribute(selectedOrgItem.getID());
    					locationChanged = true;
    				}
    			} else {
    				ApplicationDataManager.Singleton.getUserData().setSelectedStoreAttribute(selectedOrgItem.getID());
    				locationChanged = true;
    			}
			}
		}    	
        // Reached for every outcome except a parent item, including no selection, which returns
        // RESULT_OK with the flag false.
        Intent intent = new Intent();
        intent.putExtra(LOCATION_CHANGED, locationChanged);
        setResult(RESULT_OK, intent);
        finish();
    }
	
    public void cancelClick(View v) {
        Intent intent = new Intent();
        // An empty intent, so callers get no LOCATION_CHANGED extra on cancel.
        setResult(RESULT_CANCELED, intent);
        finish();
    }	
}
