/*
 * Shows KPI totals for the selected location in a swipeable pager of period pages (LY and current,
 * plus LW when the time period allows it). It also lets the user change location, options or
 * search and drill into tables or charts. Totals load through a TotalDataTask registered with
 * AsyncTaskManager. Its listener hides the progress dialog and pushes rows from DataManager into
 * each page fragment that has a view. Location moves, option changes, search results and refresh
 * all end in refreshData, which either reruns the task or redisplays cached totals. onCreate binds
 * views before checking task status, and onDestroy detaches the listener so a running task stops
 * calling back into this instance.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import torsazo.mobile.adapters.DashboardFragmentAdapter;
import torsazo.mobile.adapters.FragmentPagerAdapterEx;
import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.common.DashboardPages;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.fragments.DashboardPageFragment;
import torsazo.mobile.fragments.OptionsDialogFragment;
import torsazo.mobile.fragments.PostMessageDialogFragment;
import torsazo.mobile.tasks.TotalDataTask;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public class DashboardActivity extends SherlockFragmentActivity {

	/**
	 * Extra keys that carry the chosen KPI and comparison to the table and chart screens.
	 */
	public static final String DATA_COMPARISON_SELECTED = "torsazo.mobile.application.DataComparisonSelected";
	public static final String KPI_SELECTED = "torsazo.mobile.application.KPISelected";

	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them to
	 * decide which result extras to read.
	 */
	public static final int OPTIONS_CODE = 0;
	public static final int ESTATE_CODE = 1;
	public static final int SEARCH_CODE = 2;
		
	private ViewPager pager;
	private TitlePageIndicator indicator;
	/**
	 * Holds two or three pages depending on the time period; dashboardRebuildRequired compares its
	 * count against the period to detect a mismatch.
	 */
	private DashboardFragmentAdapter adapter;
	
	private ImageButton btnMoveUp;
	private Button btnEstate;
	private ImageButton btnMoveDown;
	private TextView txtInformation;
	/**
	 * Created lazily by the first showProgressDialog call and reused afterwards; it cannot be
	 * cancelled, so it stays up until a task result arrives.
	 */
	private ProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        
        // On phones only the logo shows in the action bar; tablets keep the title as well.
        if (!ApplicationDataManager.Singleton.getIsTablet()) {
        	getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        
		btnMoveUp = (ImageButton) findViewById(R.id.btnMoveUp);
		btnEstate = (Button) findViewById(R.id.btnEstate);
		btnMoveDown = (ImageButton) findViewById(R.id.btnMoveDown);
		txtInformation = (TextView) findViewById(R.id.txtInformation);  
		// Must follow the findViewById calls because it writes the location name into btnEstate.
		displaySelectedLocation();
		
		pager = (ViewPager) findViewById(R.id.vpDashboard);
		indicator = (TitlePageIndicator) findViewById(R.id.tpiDashboardTitles);
		
		// The adapter is sized from the stored time period, so the page count matches it from the
		// start.
		adapter = buildFragmentAdapter(ApplicationDataManager.Singleton.getUserData().currentTimePeriod);
		
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		
		// Page order is LY, current, LW, so the Current page's value opens the dashboard on the
		// current period whether two or three pages exist.
		pager.setCurrentItem(DashboardPages.Current.value());
		
		btnMoveUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveUp();
			}
		});
		
		btnEstate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectLocation();
			}
		});
		
		btnMoveDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveDown();
			}
		});		
				
		// Runs last, once pager and adapter exist, because the task result calls displayData,
		// which walks the adapter's pages.
		checkTaskStatus();
    }
    
    /**
     * Only the listener is cleared; the task stays registered in AsyncTaskManager, so the next
     * onCreate's checkTaskStatus reattaches to it.
     */
    protected void onDestroy() {
    	TotalDataTask task = AsyncTaskManager.Singleton.getTotalDataTask();
		
		if (task != null) {
			hideProgressDialog();
			task.setTotalDataListener(null);
		}
		
		super.onDestroy();
    }        
    
    @Override
    protected void onNewIntent(Intent intent) {     
        // setIntent makes later getIntent calls return the search intent rather than the one that
        // started the activity.
        setIntent(intent);   
        handleIntent(intent); 
    }
    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // Missing extras default to false, so a result without flags triggers neither a rebuild
        // nor a reload.
        if (requestCode == OPTIONS_CODE && resultCode == RESULT_OK) {            
        	boolean timePeriodChanged = data.getBooleanExtra(OptionsActivity.TIME_PERIOD_CHANGED, false);
        	boolean layoutChanged = data.getBooleanExtra(OptionsActivity.LAYOUT_CHANGED, false);
        	boolean compStoresOnlyChanged = data.getBooleanExtra(OptionsActivity.COMP_STORES_ONLY_CHANGED, false);
        	handleOptionChanges(timePeriodChanged, layoutChanged, compStoresOnlyChanged);        	
        } else if (requestCode == ESTATE_CODE && resultCode == RESULT_OK) {
        	boolean locationChanged = data.getBooleanExtra(EstateActivity.LOCATION_CHANGED, false);
        	
        	// Cached totals belong to the old location, so they are cleared before the label
        	// update and the forced reload.
        	if (locationChanged) {
        		DataManager.Singleton.clearData();
    			displaySelectedLocation();
    			refreshData(true);
        	}
        } else if (requestCode == SEARCH_CODE && resultCode == RESULT_OK) {
        	// The search screen's result is read with EstateActivity's LOCATION_CHANGED key, so
        	// both screens must report location changes under the same extra.
        	boolean locationChanged = data.getBooleanExtra(EstateActivity.LOCATION_CHANGED, false);
        	
        	if (locationChanged) {
        		DataManager.Singleton.clearData();
    			displaySelectedLocation();
    			refreshData(true);
        	}        	
		}  
    }           	
        
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);        
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Menu items are addressed by position, so reordering main_menu changes which entries are
    	// disabled or hidden here.
    	if (ApplicationDataManager.Singleton.getUserData().currentStore == null) {
    		menu.getItem(2).setEnabled(false);
    		menu.getItem(3).setEnabled(false);
    		menu.getItem(4).setEnabled(false);    	
    	} else {
    		menu.getItem(2).setEnabled(true);
    		menu.getItem(3).setEnabled(true);
    		menu.getItem(4).setEnabled(true);    		
    	}
    	
    	if (!ApplicationDataManager.Singleton.getCanMakeCalls()) {
    		menu.getItem(3).setVisible(false);
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        { 
        	case R.id.mnuSearch:
        		onSearchRequested();
        		return true;
	        case R.id.mnuRefresh:
	    		refreshData(true);		
	    		return true;
	    	case R.id.mnuStoreProfile:
	    		Intent intent = new Intent();	        			    			    		
	        	
	        	if (ApplicationDataManager.Singleton.getIsTablet()) {
	        		intent.setClass(this, StoreProfileTabletActivity.class);	
	        	} else {	        	
	        		intent.setClass(this, StoreProfileActivity.class);        	
	        	}
	        	
	        	this.startActivity(intent);    		
	        	return true;
	    	case R.id.mnuCall:
	        	String phoneNumber = ApplicationDataManager.Singleton.getUserData().currentStore.phoneNumber;
	    		
	    		// An empty or missing number starts no call, but the selection is still reported
	    		// as handled.
	    		if (!HelperFunctions.isNullOrEmpty(phoneNumber)) {
	    			intent = new Intent(Intent.ACTION_CALL);
	        	    intent.setData(Uri.parse("tel:" + phoneNumber)); 
	        	    this.startActivity(intent);
	    		}    		
	    		
	    		return true;    		
	    	case R.id.mnuMap:	    		
	    		String storeName = ApplicationDataManager.Singleton.getUserData().getCurrentLocation();
	    		// Builds a geo query of the formatted address with the location name in
	    		// parentheses; Uri.encode leaves "+" characters unescaped because "+" is passed as
	    		// the allowed set.
	    		Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(ApplicationDataManager.Singleton.getUserData().getFormattedCurrentStoreAddress() + " (" + storeName + ")", "+")));
	    		this.startActivity(i);
	    		return true;	    		
	    	case R.id.mnuPostMessage:	    		
	    		// Tablets show the compose screen as a dialog fragment; phones open it as a
	    		// separate activity.
	    		if (ApplicationDataManager.Singleton.getIsTablet()) {	    			    			
	    			PostMessageDialogFragment fragment = new PostMessageDialogFragment(true);
					fragment.show(getSupportFragmentManager(), "postmessagedialog");					
	    		} else {	    		
	    			intent = new Intent(this, PostMessageActivity.class);
	    			startActivity(intent); 
	    		}
	    		break;
	    	case R.id.mnuOptions:	    		
	    		// On tablets the dialog reports through this listener instead of onActivityResult;
	    		// both routes end in handleOptionChanges.
	    		if (ApplicationDataManager.Singleton.getIsTablet()) {
	    			OptionsDialogFragment fragment = new OptionsDialogFragment();
	    			fragment.setIsDialog(true);
	    			fragment.setOptionsDialogListener(new OptionsDialogFragment.OptionsDialogListener() {
						@Override
						public void onFinishDialog(boolean timePeriodChanged,
								boolean layoutChanged,
								boolean compStoresOnlyChanged) {
							handleOptionChanges(timePeriodChanged, layoutChanged, compStoresOnlyChanged);
						}
					});
	    			fragment.show(getSupportFragmentManager(), "optionsdialog");
	    		} else {
	    			intent = new Intent(this, OptionsActivity.class);
	    			startActivityForResult(intent, OPTIONS_CODE);	    		
	    		}
	    		
	    		return true;   
	    	case R.id.mnuLogOut:
	    		// Cached data and user data are cleared and the user marked logged out; finish
	    		// runs before starting the login screen so the dashboard is closed.
	    		DataManager.Singleton.clearData();
	    		ApplicationDataManager.Singleton.clearUserData();
	    		ApplicationDataManager.Singleton.setUserAsLoggedOut(this);
	    		finish();
	    		
	    		intent = new Intent();
	    		intent.setClass(this, LoginActivity.class);
	    		startActivity(intent);
	    		return true;    		
        }
        return false;
    }
    
    /**
     * The pager is rebuilt when the layout changed, or when a period change alters the page count;
     * for example, moving to a period without LW while three pages exist drops to two. A layout
     * change also resets every page, and any changed flag forces a reload.
     */
    private void handleOptionChanges(boolean timePeriodChanged, boolean layoutChanged, boolean compStoresOnlyChanged) {    
		if (layoutChanged || 
				(timePeriodChanged && dashboardRebuildRequired(ApplicationDataManager.Singleton.getUserData().currentTimePeriod))) {
			rebuildDashboard();
			
			if (layoutChanged) {
				rebuildDashboardLayout();
			}
		}

		if (timePeriodChanged || layoutChanged || compStoresOnlyChanged) {
			refreshData(true);
		}    				
    }    
    
    /**
     * True only on a mismatch: LW shown with 2 pages, or LW hidden with 3 pages.
     */
    private boolean dashboardRebuildRequired(TimePeriods timePeriod) {
		int numberOfPages = adapter.getCount();
		
		return ((TimePeriods.showLW(timePeriod) && numberOfPages == 2) ||
				(!TimePeriods.showLW(timePeriod) && numberOfPages == 3));
	}
    
	/**
	 * The title order LY, current, LW follows the page order that DashboardPages uses, so index 1
	 * is always the current period.
	 */
	private String[] getTitles(TimePeriods timePeriod) {
		String[] titles;
		
		if (TimePeriods.showLW(timePeriod)) {
			titles = new String[] {
				getString(R.string.dashboard_ly), 
				getString(R.string.dashboard_current), 
				getString(R.string.dashboard_lw)
			};			
		} else {
			titles = new String[] {
					getString(R.string.dashboard_ly), 
					getString(R.string.dashboard_current) 
				};			
		}
		
		return titles;
	}
    
    private DashboardFragmentAdapter buildFragmentAdapter(TimePeriods timePeriod) {					
		String[] titles = getTitles(timePeriod);						
		
		DisplayMetrics displayMetrics = UIHelperFunctions.getDisplayMetrics(this);
		// Screen width and height in pixels are handed to the adapter along with the titles.
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		return new DashboardFragmentAdapter(getSupportFragmentManager(), titles, width, height);
	}
	
	private int rebuildFragmentAdapter(TimePeriods timePeriod) {
		// The current page index is kept so the user stays on the same page after the rebuild.
		int position = pager.getCurrentItem();
		String[] titles = getTitles(timePeriod);
		
		// The last-week page is gone, so step back from it
		if (!TimePeriods.showLW(timePeriod) && position == titles.length) {
			position = position - 1;
		}
		
		adapter.resetAdapter(titles, position);		
		return position;
	}
    
    private void rebuildDashboard() {
		int position = rebuildFragmentAdapter(ApplicationDataManager.Singleton.getUserData().currentTimePeriod);
		// Both adapter and indicator are notified so the pager and title strip agree on the new
		// page count before the page is restored.
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		pager.setCurrentItem(position);
    }
    
    private void rebuildDashboardLayout() {
    	for (int i = 0; i < adapter.getCount(); i++) {
    		// Each page is reset in place through the pager so it picks up the new layout setting.
    		adapter.resetPage(pager, i);
    	}    	
    }
    
    private void showProgressDialog() {	
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		// The message is set on every call because the same dialog instance is reused.
		progressDialog.setMessage(getString(R.string.loading_data));
		progressDialog.show();
    }
	
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void checkTaskStatus() {
		TotalDataTask task = AsyncTaskManager.Singleton.getTotalDataTask();
		
		// A task still registered from an earlier instance gets this activity as its listener;
		// otherwise cached totals are reused if present, since refreshData is not forced.
		if (task != null) {
			showProgressDialog();
			
			task.setTotalDataListener(new TotalDataTask.TotalDataListener() {
				public void onFinish(AsyncTaskMessage result) {
					checkIfAsyncTaskSucceeded(result);
				}
			});
		} else {
			refreshData(false);
		}
	}
	
	private void runAsyncTask() {
		showProgressDialog();		
		TotalDataTask task = new TotalDataTask();
		
		task.setTotalDataListener(new TotalDataTask.TotalDataListener() {
			public void onFinish(AsyncTaskMessage result) {
				checkIfAsyncTaskSucceeded(result);
			}
		});
		
		// Registered before execute so that, if the activity is recreated mid-load,
		// checkTaskStatus finds the task and waits for it.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
		task.execute();
	}
	
	private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result) {
		hideProgressDialog();	
		// Clearing the registered task lets later checkTaskStatus calls start or reuse data
		// instead of waiting on a finished task.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
		
		if (result.getTaskResult() == AsyncTaskResults.Success) {
			// A task can report success yet leave no totals loaded; that case shows the generic
			// failure message rather than displaying empty pages.
			if (DataManager.Singleton.isTotalDataLoaded()) {
				displayData(); 
			} else {
				UIHelperFunctions.showMessageBox(this, getString(R.string.data_retrieval_failure), getString(R.string.unable_to_retrieve_data));    			
			}
		} else {
			UIHelperFunctions.showMessageBox(this, getString(R.string.data_retrieval_failure), result.getErrorMessage());
		}
	}
	
	private void handleIntent(Intent intent) {	
		// Only search actions are handled; the query is forwarded to the search screen, whose
		// result returns under SEARCH_CODE.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	String query = intent.getStringExtra(SearchManager.QUERY);
	    	
			Intent searchIntent = new Intent(getApplicationContext(), SearchableActivity.class);
			searchIntent.putExtra(SearchManager.QUERY, query);
			startActivityForResult(searchIntent, SEARCH_CODE);			
	    }
	}
	
	private void refreshData(boolean forceReload) {
		// Reloads when forced or when nothing is cached; otherwise the cached totals are shown
		// without a network task.
		if (forceReload || !DataManager.Singleton.isTotalDataLoaded()) {
			runAsyncTask();
		} else {
			displayData();
		}	
	}
	
	private void displaySelectedLocation() {
		btnEstate.setText(ApplicationDataManager.Singleton.getUserData().getCurrentLocation());
	}
	
	private void displayData() {
		for (int i = 0; i < adapter.getCount(); i++) {			
			// Page fragments are looked up by the tag the pager adapter gave them; pages not yet
			// created or without a view are skipped.
			DashboardPageFragment fragment = (DashboardPageFragment) getSupportFragmentManager().findFragmentByTag(FragmentPagerAdapterEx.makeFragmentName(R.id.vpDashboard, i));
			
			if (fragment != null && fragment.getView() != null) {
				DashboardPages dashboardPage = fragment.getDashboardPage();
				fragment.updateData(DataManager.Singleton.getTotalDataRow(dashboardPage));
			}
		}

		// The information line shows the time period description after the pages are updated.
		txtInformation.setText(HelperFunctions.getTimePeriodString(this, true));
	}	
	
	private void moveUp() {
		// moveToPrevious changes the current location in user data; the cached totals are then
		// stale, so they are cleared and a reload forced.
		ApplicationDataManager.Singleton.getUserData().moveToPrevious();
		DataManager.Singleton.clearData();
		displaySelectedLocation();
		refreshData(true);
	}
	
	private void selectLocation() {
		Intent intent = new Intent();
		
		if (ApplicationDataManager.Singleton.getIsTablet()) {
			intent.setClass(this, OrgChartActivity.class);
		} else {		    			    		
			intent.setClass(this, EstateActivity.class);
		}
		
		startActivityForResult(intent, ESTATE_CODE);		
	}
	
	private void moveDown() {
		// moveToNext mirrors moveUp in the other direction, with the same clear-and-reload
		// sequence.
		ApplicationDataManager.Singleton.getUserData().moveToNext();
		DataManager.Singleton.clearData();
		displaySelectedLocation();
		refreshData(true);    		
	}
	
	public void displayTable(int kpiID) {
		int currentPosition = pager.getCurrentItem();
		Intent intent = new Intent();
		
		if (ApplicationDataManager.Singleton.getIsTablet()) {			
			intent.setClass(this, TablesTabletActivity.class);
		} else {		    			    		
			intent.setClass(this, TablesActivity.class);	    			    					    			
		}   	    		    		
		
		// The current pager index maps to a DashboardPages value and then to a data comparison;
		// for example, index 1 is the Current page, so the page order decides which comparison the
		// table opens with.
		DataComparisons dataComparison = DataComparisons.convert(DashboardPages.convert(currentPosition));	    		
		intent.putExtra(KPI_SELECTED, kpiID);
		intent.putExtra(DATA_COMPARISON_SELECTED, dataComparison.value());
		this.startActivity(intent); 
	}
	
	public void displayChart(int kpiID) {
		// Works like displayTable but always opens the same chart screen on phones and tablets.
		int currentPosition = pager.getCurrentItem();
		Intent intent = new Intent();		
		intent.setClass(this, ChartActivity.class);
		
		DataComparisons dataComparison = DataComparisons.convert(DashboardPages.convert(currentPosition));
		intent.putExtra(KPI_SELECTED, kpiID);
		intent.putExtra(DATA_COMPARISON_SELECTED, dataComparison.value());
		this.startActivity(intent);
	}	    
}
