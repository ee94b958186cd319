/*
 * Shows the current store's profile as four swipeable pages with a title indicator, plus a menu to
 * post a message, call the store or map it. The page data comes from DataManager; if it is not
 * loaded, a StoreProfileTask fetches it while a non-cancelable progress dialog shows. The task is
 * kept in AsyncTaskManager rather than only in the activity. A recreated activity therefore finds
 * it in checkTaskStatus and reattaches a listener instead of starting another fetch, and onDestroy
 * detaches the listener so the old instance is not called back. When the task finishes, the stored
 * task is cleared and each existing page fragment redraws its data.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import torsazo.mobile.adapters.StoreProfileFragmentAdapter;
import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.fragments.StoreProfileFragment;
import torsazo.mobile.tasks.StoreProfileTask;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public class StoreProfileActivity extends SherlockFragmentActivity 
{
	private ViewPager pager;
	private TitlePageIndicator indicator;
	private ProgressDialog progressDialog;
	/**
	 * ID of the store shown, read once in onCreate from the user's current store. It is passed to
	 * the adapter and, as a string, to the task.
	 */
	private int storeID;
	
	private StoreProfileFragmentAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_profile);
		
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		String[] titles = {
				getString(R.string.store_profile_store),
				getString(R.string.store_profile_performance_ytd),
				getString(R.string.store_profile_leadership),
				getString(R.string.store_profile_labour)
		};
		
		// Precondition: the user data must have a current store when this activity starts.
		storeID = ApplicationDataManager.Singleton.getUserData().currentStore.storeID;
		
		adapter = new StoreProfileFragmentAdapter(getSupportFragmentManager(), titles, storeID);
		pager = (ViewPager) findViewById(R.id.vpStoreProfile);
		indicator = (TitlePageIndicator) findViewById(R.id.tpiStoreProfileTitles);
		
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		
		// Runs after the pager is set up because displayData looks up the pager's fragments.
		checkTaskStatus();
	}

	@Override
	protected void onDestroy() 
	{
		// Only a running task needs detaching. Clearing its listener stops it from calling back
		// into this destroyed activity, and the dialog is dismissed before the activity goes away.
		StoreProfileTask task = AsyncTaskManager.Singleton.getStoreProfileTask();
		
		if (task != null)
		{
			hideProgressDialog();
        	task.setStoreProfileListener(null);
		}
		
		super.onDestroy();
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
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		
		switch (item.getItemId()) 
		{
			// Unlike the other cases, this one leaves handled false after starting
			// PostMessageActivity.
			case R.id.mnuPostStoreMessage:
				Intent intent = new Intent(this, PostMessageActivity.class);
				startActivity(intent);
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
				// Builds a geo URI at 0,0 whose query is the store address with the
				// getCurrentLocation text in parentheses. Uri.encode leaves '+' and parentheses as
				// they are, so address "12 Main St" and name "Downtown" give
				// q=12%20Main%20St%20(Downtown).
				Intent i = new Intent(Intent.ACTION_VIEW,
				        Uri.parse("geo:0,0?q=" + Uri.encode(ApplicationDataManager.Singleton.getUserData().getFormattedCurrentStoreAddress() + " (" + storeName + ")", "+")));
				startActivity(i);
				handled = true;
				break;
		}
		
		return handled;
	}

	private void checkTaskStatus()
	{
		// A task still running from an earlier instance gets the dialog shown again and a new
		// listener attached. With no task, the data is shown if loaded, or fetched.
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
		// The dialog is shown before execute, so it is up before the listener can fire.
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
		// Covers every pager title. Pages are looked up by the tag "android:switcher:<pager
		// id>:<position>", and pages not yet created are skipped.
		for(int i = 0; i < adapter.getCount(); i++)
		{
			StoreProfileFragment fragment = (StoreProfileFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpStoreProfile + ":" + i);
	
			// A fragment whose view does not exist is skipped as well as one not yet created.
			if(fragment != null && fragment.getView() != null)
			{
				fragment.updateData(fragment.getView());
			}
		}
	}
}
