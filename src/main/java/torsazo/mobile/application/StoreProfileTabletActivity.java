/*
 * Tablet layout of the store profile: a single-choice list of the four page titles beside one
 * StoreProfileFragment in R.id.flStoreProfile that shows the selected page. The selected position
 * lives in the SelectedAdapter, is saved across recreation under BUNDLE_SELECTED_PAGE and drives
 * updateSelectedPage. That method swaps in a new fragment only when the page differs and otherwise
 * refreshes the current one. Loading keeps the task in AsyncTaskManager, reattaches to it in
 * checkTaskStatus, detaches in onDestroy and shows a progress dialog meanwhile. Posting a message
 * opens a dialog fragment over this screen.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import torsazo.mobile.adapters.SelectedAdapter;
import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.common.StoreProfileItem;
import torsazo.mobile.common.StoreProfilePages;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.fragments.PostMessageDialogFragment;
import torsazo.mobile.fragments.StoreProfileFragment;
import torsazo.mobile.tasks.StoreProfileTask;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public class StoreProfileTabletActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Bundle key for the selected list position, so a recreated activity reopens the same page.
	 */
	private static final String BUNDLE_SELECTED_PAGE = "SelectedPage";
	private int storeID;
	private ListView lstStoreProfileTitles;
	private SelectedAdapter<StoreProfileItem> storeProfileAdapter;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		int selectedPage;
		
		if(savedInstanceState == null)
		{
			selectedPage = 0;
		}
		else
		{
			// A missing key gives -1, and getItemAtPosition returns null for a negative position.
			// In that case updateSelectedPage does nothing and no page is shown.
			selectedPage = savedInstanceState.getInt(BUNDLE_SELECTED_PAGE, -1);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_profile);
		
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		storeID = ApplicationDataManager.Singleton.getUserData().currentStore.storeID;
		
		StoreProfileItem[] storeProfileItems = {
				new StoreProfileItem(StoreProfilePages.Store, getString(R.string.store_profile_store)),
				new StoreProfileItem(StoreProfilePages.PerformanceYTD, getString(R.string.store_profile_performance_ytd)),
				new StoreProfileItem(StoreProfilePages.Leadership, getString(R.string.store_profile_leadership)),
				new StoreProfileItem(StoreProfilePages.Labour, getString(R.string.store_profile_labour))
		};
		storeProfileAdapter = new SelectedAdapter<StoreProfileItem>(this, android.R.layout.simple_list_item_1, storeProfileItems);
		storeProfileAdapter.setNotifyOnChange(true);
		
		lstStoreProfileTitles = (ListView) findViewById(R.id.lstStoreProfileTitles);
		lstStoreProfileTitles.setAdapter(storeProfileAdapter);
		lstStoreProfileTitles.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstStoreProfileTitles.setOnItemClickListener(this);
		
		// The selection is stored in the adapter first because displayData later reads it back
		// from there.
		storeProfileAdapter.setSelectedPosition(selectedPage);
		updateSelectedPage(selectedPage);
		
		checkTaskStatus();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The adapter's position, not the ListView's checked item, is the value restored in
		// onCreate.
		int selectedPage = storeProfileAdapter.getSelectedPosition();
		savedInstanceState.putInt(BUNDLE_SELECTED_PAGE, selectedPage);
	}

	@Override
	protected void onDestroy() 
	{
		StoreProfileTask task = AsyncTaskManager.Singleton.getStoreProfileTask();
		
		if (task != null)
		{
			// Only a running task needs detaching. Clearing its listener stops callbacks into this
			// destroyed activity, and the dialog is dismissed before the activity goes away.
			hideProgressDialog();
        	task.setStoreProfileListener(null);
		}
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Both the adapter's selection and the content pane follow the tapped position.
		storeProfileAdapter.setSelectedPosition(position);
		updateSelectedPage(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.store_profile_menu, menu);
		
		//only show call if calls can be made
		if(!ApplicationDataManager.Singleton.getCanMakeCalls())
		{
			// Hides the menu's first item when calls can't be made, so the call entry must stay
			// first in store_profile_menu.
			menu.getItem(0).setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		
		switch (item.getItemId()) 
		{
			case R.id.mnuPostStoreMessage:
				// Opens the post dialog over this screen under the tag "postmessagedialog";
				// handled stays false for this case.
				PostMessageDialogFragment fragment = new PostMessageDialogFragment(true);
            	fragment.show(getSupportFragmentManager(), "postmessagedialog");
				break;
			case R.id.mnuCallStore:
				String phoneNumber = ApplicationDataManager.Singleton.getUserData().currentStore.phoneNumber;

				// A null or empty number places no call, but the item is still reported as
				// handled.
				if(!HelperFunctions.isNullOrEmpty(phoneNumber))
				{
					Intent intentCall = new Intent(Intent.ACTION_CALL);
					intentCall.setData(Uri.parse("tel:" + phoneNumber));
					startActivity(intentCall);
				}
				handled = true;
				break;
			case R.id.mnuMapStore:
				String storeName = ApplicationDataManager.Singleton.getUserData().getCurrentLocation();
				// Same geo query as a map search: the address followed by the getCurrentLocation
				// text in parentheses, with '+' left unencoded.
				Intent i = new Intent(Intent.ACTION_VIEW,
				        Uri.parse("geo:0,0?q=" + Uri.encode(ApplicationDataManager.Singleton.getUserData().getFormattedCurrentStoreAddress() + " (" + storeName + ")", "+")));
				startActivity(i);
				handled = true;
				break;
		}
		
		return handled;
	}
	
	private void showProgressDialog()
	{
		//Only create a new dialog if there isn't one
		if(progressDialog == null)
		{
			// Built once and reused. Back presses and outside taps can't dismiss it, so it stays
			// until hideProgressDialog.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.setMessage(getString(R.string.loading_data));
		progressDialog.show();
	}

	private void hideProgressDialog()
	{
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}
	
	private void checkTaskStatus()
	{
		// A task still running from an earlier instance gets the dialog shown again and a new
		// listener attached. Otherwise the data is shown if loaded, or fetched.
		StoreProfileTask task = AsyncTaskManager.Singleton.getStoreProfileTask();
		
		if (task != null)
		{
			showProgressDialog();
			
			task.setStoreProfileListener(new StoreProfileTask.StoreProfileListener() 
			{				
				@Override
				public void onFinish(AsyncTaskMessage result) 
				{
					checkIfAsyncTaskSucceeded(result);
				}
			});
		}
		else
		{
			refreshData();
		}
	}
	
	private void runAsyncTask(String storeID)
	{
		showProgressDialog();

		StoreProfileTask task = new StoreProfileTask();
		task.setStoreProfileListener(new StoreProfileTask.StoreProfileListener()
		{
			@Override
			public void onFinish(AsyncTaskMessage result) 
			{
				checkIfAsyncTaskSucceeded(result);
			}
		});

		// Registered before execute so that a recreated activity can find the task in
		// checkTaskStatus.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
		task.execute(storeID);
	}

	private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result)
	{
		hideProgressDialog();

		// Cleared on every outcome so the next checkTaskStatus takes the refresh path. Even on
		// success, DataManager is checked again before anything is displayed.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
		if(result.getTaskResult() == AsyncTaskResults.Success)
		{
			//Make sure there are data to present
			if(DataManager.Singleton.isMobileStoreProfileLoaded())
			{
				displayData();
			}
			else
			{
				UIHelperFunctions.showMessageBox(this, getString(R.string.data_retrieval_failure), getString(R.string.unable_to_retrieve_data));
			}
		}
		else
		{
			UIHelperFunctions.showMessageBox(this, getString(R.string.data_retrieval_failure), result.getErrorMessage());
		}
	}
	
	private void refreshData()
	{
		if(DataManager.Singleton.isMobileStoreProfileLoaded())
		{
			displayData();
		}
		else
		{
			runAsyncTask(String.valueOf(storeID));
		} 
	}

	private void displayData()
	{
		// Only the visible page is redrawn, through the same path as selecting it in the list.
		updateSelectedPage(storeProfileAdapter.getSelectedPosition());
	}
	
	private void updateSelectedPage(int position)
	{
		// A position outside the list, such as -1, yields null and leaves the pane unchanged.
		StoreProfileItem storeProfileItem = (StoreProfileItem) lstStoreProfileTitles.getItemAtPosition(position);
		
		if(storeProfileItem != null)
		{
			StoreProfileFragment storeProfileFragment = (StoreProfileFragment) getSupportFragmentManager().findFragmentById(R.id.flStoreProfile);
			
			// The fragment is replaced when the pane is empty or shows another page. For example,
			// if Store is shown and Labour is tapped, a fragment for position 3 fades in. If the
			// same page is already shown, its existing view is updated instead.
			if(storeProfileFragment == null || storeProfileFragment.getStoreProfilePage() != storeProfileItem.getStoreProfilePage())
			{
				storeProfileFragment = StoreProfileFragment.newInstance(position, storeID, storeProfileItem.getStoreProfilePage());
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.flStoreProfile, storeProfileFragment);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);		
		        fragmentTransaction.commit();
			}
			else if(storeProfileFragment.getStoreProfilePage() == storeProfileItem.getStoreProfilePage())
			{
				storeProfileFragment.updateData(storeProfileFragment.getView());
			}
		}
	}
}
