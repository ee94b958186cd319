/*
 * Shows estate search results and records the user's choice. A query arrives by intent, either
 * when the activity is created or, when it is reused, through onNewIntent. handleIntent pulls out
 * the query and searchEstate fills the list from the user data. Tapping a result updates the
 * selected store or location in the shared user data, returns RESULT_OK with a flag saying whether
 * the selection changed, and closes the activity.
 */
package torsazo.mobile.application;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;

import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.common.SearchResult;
import torsazo.mobile.data.Location;
import torsazo.mobile.data.Store;
import torsazo.mobile.foundation.ApplicationDataManager;

public class SearchableActivity extends SherlockListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replaces the stored intent so that later getIntent calls see the newest search rather
		// than the one that created the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		Object item = getListAdapter().getItem(position);
		
		// Only SearchResult items act on a tap; any other adapter item leaves the activity open.
		if(item != null && item instanceof SearchResult)
		{
			SearchResult searchResult = (SearchResult) item;
			Location currentLocation = ApplicationDataManager.Singleton.getUserData().currentLocation;
			Store currentStore = ApplicationDataManager.Singleton.getUserData().currentStore;
			boolean locationChanged = false;
			
			// A store counts as a change when no store is current or its ID differs. For example,
			// picking store 7 while store 7 is current leaves the flag false and the user data
			// untouched.
			if(searchResult.getEstateItemType() == EstateItemTypes.Store)
			{
				if(currentStore != null)
				{
					if(searchResult.getID() != currentStore.storeID)
					{
						ApplicationDataManager.Singleton.getUserData().setSelectedStoreForLocation(searchResult.getID());
						locationChanged = true;
					}
				}
				else
				{
					ApplicationDataManager.Singleton.getUserData().setSelectedStoreForLocation(searchResult.getID());
					locationChanged = true;
				}
			}
			else
			{
				// A location is a change when none is current, when a store is current (the
				// selection moves up to the location) or when it is another location.
				if(currentLocation == null || currentStore != null || searchResult.getID() != currentLocation.locationID)
				{
					ApplicationDataManager.Singleton.getUserData().setSelectedLocation(searchResult.getID());
					locationChanged = true;
				}
			}
			
			Intent resultIntent = new Intent();
			// finish passes this result, keyed by EstateActivity.LOCATION_CHANGED, to a starting
			// activity that asked for one.
			resultIntent.putExtra(EstateActivity.LOCATION_CHANGED, locationChanged);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}
	
	private void handleIntent(Intent intent)
	{
		String query;
		
		// ACTION_SEARCH carries the query as a string extra. Other intents are searched only when
		// they have extras, using the same QUERY key; an intent without extras leaves the current
		// list as it is.
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			query = intent.getStringExtra(SearchManager.QUERY);
			searchEstate(query);
		}
		else
		{
			Bundle bundle = intent.getExtras();
			
			if(bundle != null)
			{
				query = bundle.getString(SearchManager.QUERY);
				searchEstate(query);
			}
		}
	}
	
	private void searchEstate(String query)
	{
		// The results are copied into an array for ArrayAdapter, which shows each result through
		// its toString in a one-line row.
		ArrayList<SearchResult> searchResultsList = ApplicationDataManager.Singleton.getUserData().searchEstate(query);
		SearchResult[] searchResults = searchResultsList.toArray(new SearchResult[searchResultsList.size()]);
		ArrayAdapter<SearchResult> searchResultsArrayAdapter = new ArrayAdapter<SearchResult>(this, android.R.layout.simple_list_item_1, searchResults);
		setListAdapter(searchResultsArrayAdapter);
	}
}
