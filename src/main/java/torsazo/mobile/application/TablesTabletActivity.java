/*
 * Tablet version of the tables screen: a single-choice list of the current layout's KPIs next to
 * one table area, where choosing a KPI shows its table there. The selected KPI and comparison come
 * from saved state when the activity is recreated and from the launch intent otherwise, and
 * onSaveInstanceState writes them back as a KPI id and a comparison value. Loading follows the
 * same route as TablesActivity: checkTaskStatus reattaches to a registered LocationDataTask or
 * calls refreshData, and checkIfAsyncTaskSucceeded finishes each load. Here displayData refreshes
 * only the selected table, through updateSelectedPage.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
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
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.MobileDashboardLayout;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.fragments.TableFragment;
import torsazo.mobile.tasks.LocationDataTask;
import torsazo.mobile.utils.UIHelperFunctions;

/**
 * The activity is the list's own click listener, registered in onCreate.
 */
public class TablesTabletActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener{

	/**
	 * Used only in onCreate to find the starting row; afterwards the selection lives in the
	 * adapter.
	 */
	private int kpiID;
	private DataComparisons dataComparison;
	private ProgressDialog progressDialog;
	/**
	 * Its selected position decides which table is shown and which KPI id onSaveInstanceState
	 * stores.
	 */
	private SelectedAdapter<DashboardKPI> tableKPIAdapter;
	private ListView lstTableKPIs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		int selectedKPIID;
		int selectedDataComparison;
		
		// Saved state wins over the intent, so after recreation the KPI last picked in the list
		// comes back rather than the one the screen was launched with.
		if (savedInstanceState == null) {
			selectedKPIID = getIntent().getExtras().getInt(DashboardActivity.KPI_SELECTED, -1);
			selectedDataComparison = getIntent().getExtras().getInt(DashboardActivity.DATA_COMPARISON_SELECTED, -1);
		} else {
			selectedKPIID = savedInstanceState.getInt(DashboardActivity.KPI_SELECTED, -1);
			selectedDataComparison = savedInstanceState.getInt(DashboardActivity.DATA_COMPARISON_SELECTED, -1);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tables);

		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		this.kpiID = selectedKPIID;
		// -1 maps to None; any other value goes through convert, the reverse of the value() stored
		// in onSaveInstanceState.
		this.dataComparison = selectedDataComparison == -1 ? DataComparisons.None : DataComparisons.convert(selectedDataComparison);

		MobileDashboardLayout currentLayout = ApplicationDataManager.Singleton.getUserData().currentLayout;
		// Array index matches layout position, so list row i is kpiIDs.get(i).
		DashboardKPI[] kpis = new DashboardKPI[currentLayout.kpiIDs.size()];
		
        for(int i = 0; i < currentLayout.kpiIDs.size(); i++)
        {
			kpis[i] = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(i));
        }
        
        tableKPIAdapter = new SelectedAdapter<DashboardKPI>(this, android.R.layout.simple_list_item_1, kpis);
		// Changes made through the adapter notify the list immediately.
		tableKPIAdapter.setNotifyOnChange(true);
		
		lstTableKPIs = (ListView)findViewById(R.id.lstTableKPIs);
		lstTableKPIs.setAdapter(tableKPIAdapter);
		lstTableKPIs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstTableKPIs.setOnItemClickListener(this);
        
        int kpiIndex = ApplicationDataManager.Singleton.getUserData().getLayoutKPIIndex(kpiID);
        
        // When getLayoutKPIIndex returns -1 the first row is used, so a table is always chosen
        // when the layout has KPIs.
        if(kpiIndex == -1)
        	kpiIndex = 0;
        
        tableKPIAdapter.setSelectedPosition(kpiIndex);
        
        // On recreation super.onCreate has already restored the table in flTable, so if it shows
        // the same KPI it is kept and refreshed rather than replaced.
        updateSelectedPage(kpiIndex);
        
        checkTaskStatus ();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// Stores the KPI id rather than the row, converting through the layout so onCreate can
		// find the row again with getLayoutKPIIndex.
		int selectedKPIID = ApplicationDataManager.Singleton.getUserData().getLayoutKPIID(tableKPIAdapter.getSelectedPosition());

		// Stored as the enum's int value, the form DataComparisons.convert turns back into the
		// enum.
		int selectedDataComparison = this.dataComparison.value();

		savedInstanceState.putInt(DashboardActivity.KPI_SELECTED, selectedKPIID);
		savedInstanceState.putInt(DashboardActivity.DATA_COMPARISON_SELECTED, selectedDataComparison);
	}

	@Override
	protected void onDestroy() {
		LocationDataTask task = AsyncTaskManager.Singleton.getLocationDataTask();
		// The task outlives this activity in AsyncTaskManager; detaching the listener stops
		// callbacks into a destroyed activity, and a recreated one reattaches in checkTaskStatus.
		if(task != null)
		{
			hideProgressDialog();
			task.setLocationDataListener(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The selection is stored before the table changes so later displayData and
		// onSaveInstanceState calls see the new row.
		tableKPIAdapter.setSelectedPosition(position);		
		updateSelectedPage(position);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.table_menu, menu);
        for(int i = 0; i < menu.size(); i++)
        {
        	// Only the target toggle's title depends on the shared showTarget flag; the loop stops
        	// at the first match.
        	if(menu.getItem(i).getItemId() == R.id.mnuToggleTarget)
        	{        		
        		if(ApplicationDataManager.Singleton.getUserData().showTarget)
        		{
        			menu.getItem(i).setTitle(R.string.hide_target);
        		}
        		else
        		{
        			menu.getItem(i).setTitle(R.string.show_target);
        		}
        		break;
        	}
        }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = true;
		
		switch(item.getItemId())
		{
			case R.id.mnuToggleTarget:
			
				// The new value is computed first so the title names the next action.
				boolean showTarget = !ApplicationDataManager.Singleton.getUserData().showTarget;
				
				if(showTarget)
				{
					item.setTitle(R.string.hide_target);
				}
				else
				{
					item.setTitle(R.string.show_target);
				}
				
				ApplicationDataManager.Singleton.getUserData().showTarget = showTarget;
				
				// Only the selected table is redrawn; others are built fresh, with the current
				// flag, when their row is chosen.
				displayData();
				
				break;
				
			default:
				
				// False tells the framework the item was not handled here.
				result = false;
		}
		
		return result;
	}


    ////////////////////////////////////////////////////////////////
    // ASYNC TASK MANAGEMENT
	
	private void showProgressDialog ()
	{
		if(this.progressDialog == null)
		{
			this.progressDialog = new ProgressDialog(this);
			// The dialog cannot be dismissed by the user, so it stays until hideProgressDialog
			// runs.
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
		}
		
		this.progressDialog.setMessage(getString(R.string.loading_data));
		this.progressDialog.show();			
	}

	private void hideProgressDialog ()
	{		
		// Does nothing when no dialog exists or it is already hidden.
		if(this.progressDialog != null && this.progressDialog.isShowing())
		{
			this.progressDialog.dismiss();
		}
	}
	
	private void checkTaskStatus()
	{		
		LocationDataTask task = AsyncTaskManager.Singleton.getLocationDataTask();
		
		// A registered task means an earlier load is still running; the listener is replaced so
		// its result reaches this instance.
		if(task != null)
		{
			showProgressDialog();

			task.setLocationDataListener(new LocationDataTask.LocationDataListener() {
	            @Override
	            public void onFinish(AsyncTaskMessage result) {
	        		checkIfAsyncTaskSucceeded(result);
	            }
	        });
		}
		else
		{
			refreshData ();
		}
	}

	private void runAsyncTask (String dataComparison)
	{
		showProgressDialog();
		
		LocationDataTask task = new LocationDataTask ();
		task.setLocationDataListener(new LocationDataTask.LocationDataListener() {
            @Override
            public void onFinish(AsyncTaskMessage result) {
        		checkIfAsyncTaskSucceeded(result);
            }
        });
		
		AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
		
		task.execute(dataComparison);		
	}

	private void checkIfAsyncTaskSucceeded (AsyncTaskMessage result)
	{	
		hideProgressDialog();
		
		// Cleared on every outcome, before the result is examined.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
		
		if(result.getTaskResult() == AsyncTaskResults.Success)
		{
			// A successful task may still leave no data for this comparison, which gets a generic
			// message instead of the task's error text.
			if(DataManager.Singleton.isLocationDataLoaded(this.dataComparison))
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

	private void refreshData ()
	{
		if(DataManager.Singleton.isLocationDataLoaded(this.dataComparison))
		{
			displayData();
		}
		else
		{
			// The comparison reaches the task in its string form.
			runAsyncTask(String.valueOf(dataComparison));
		}
	}

	private void displayData() {
		updateSelectedPage(tableKPIAdapter.getSelectedPosition());
	}
	
	private void updateSelectedPage (int position)
	{
		// getItemAtPosition gives null for a negative position or when the list has no adapter,
		// and then nothing changes.
		DashboardKPI kpi = (DashboardKPI)lstTableKPIs.getItemAtPosition(position);
		
		if(kpi != null)
		{
			TableFragment tableFragment = (TableFragment)getSupportFragmentManager().findFragmentById(R.id.flTable);
			// The same KPI is already shown, so the fragment is reused and reloads only once its
			// view exists.
			if(tableFragment != null && tableFragment.getKPIID() == kpi.kpiID)
			{
				if(tableFragment.getView() != null)
					tableFragment.updateData();
			}
			else
			{
				// Otherwise a new fragment for this row's position, KPI id and the current
				// comparison replaces whatever is in flTable; commit schedules the change rather
				// than applying it at once.
				tableFragment = TableFragment.newInstance(position, kpi.kpiID, this.dataComparison);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.flTable, tableFragment);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
			}	
		}
	}

}
