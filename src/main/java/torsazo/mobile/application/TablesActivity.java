/*
 * Shows one table page per KPI of the current dashboard layout in a swipeable pager, opening on
 * the KPI passed in the launch intent. After the pager is built, checkTaskStatus either attaches
 * to a location-data load still held by AsyncTaskManager or calls refreshData, which starts a new
 * LocationDataTask only when DataManager has no data for the chosen comparison. Each load finishes
 * in checkIfAsyncTaskSucceeded, which clears the manager's task and then has displayData ask every
 * created page to reload. The target toggle in the menu flips the showTarget flag kept in the
 * shared user data and redraws the pages the same way.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import torsazo.mobile.adapters.TablesFragmentAdapter;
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

//Purpose: Host class for android tables in a view pager
public class TablesActivity extends SherlockFragmentActivity {

    /**
     * Id of the KPI the pager opens on, read once from the intent; -1 when the extra is missing.
     */
    private int kpiID;
    /**
     * Used both for building the adapter's pages and for the DataManager loaded check, so both
     * always refer to the same comparison.
     */
    private DataComparisons dataComparison;
    /**
     * Created lazily by showProgressDialog and reused for every later load.
     */
    private ProgressDialog progressDialog;
    private TablesFragmentAdapter adapter;
    private ViewPager pager;
    private TitlePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate, and getExtras is dereferenced directly, so the
        // launching intent must carry a bundle.
        int selectedKPIID = getIntent().getExtras().getInt(DashboardActivity.KPI_SELECTED, -1);
        int selectedDataComparison = getIntent().getExtras().getInt(DashboardActivity.DATA_COMPARISON_SELECTED, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tables);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.kpiID = selectedKPIID;
        // -1 means no comparison was passed and maps to None without going through convert.
        this.dataComparison = selectedDataComparison == -1 ? DataComparisons.None : DataComparisons.convert(selectedDataComparison);

        MobileDashboardLayout currentLayout = ApplicationDataManager.Singleton.getUserData().currentLayout;
        // Titles follow layout order, so page i belongs to kpiIDs.get(i); a layout with three KPIs
        // gives a title array of length three whose last entry is the third KPI's description.
        String[] titles = new String[currentLayout.kpiIDs.size()];
        for(int i = 0; i < currentLayout.kpiIDs.size(); i++)
        {
            DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(i));
            titles[i] = kpi.description;
        }
        adapter = new TablesFragmentAdapter(getSupportFragmentManager(), titles, this.dataComparison);

        pager = (ViewPager) findViewById(R.id.vpTables);
        indicator = (TitlePageIndicator) findViewById(R.id.tpiTableTitles);

        pager.setAdapter(adapter);

        // The indicator takes its titles from the pager's adapter, so the adapter is set first.
        indicator.setViewPager(pager);

        int kpiIndex = ApplicationDataManager.Singleton.getUserData().getLayoutKPIIndex(kpiID);

        // Moves to the page whose position getLayoutKPIIndex reports for the launch KPI.
        pager.setCurrentItem(kpiIndex, true);

        // Runs last, once the pager and its adapter exist, because displayData looks the pages up
        // in the fragment manager.
        checkTaskStatus();
    }

    @Override
    protected void onDestroy() {
        LocationDataTask task = AsyncTaskManager.Singleton.getLocationDataTask();
        // The task is held by AsyncTaskManager and outlives this activity; dropping the listener
        // stops it calling back into a destroyed activity, and a new instance reattaches in
        // checkTaskStatus.
        if (task != null) {
            hideProgressDialog();
            task.setLocationDataListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.table_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Only the target toggle's title depends on state, and the loop stops at the first
            // match.
            if (menu.getItem(i).getItemId() == R.id.mnuToggleTarget) {
                if (ApplicationDataManager.Singleton.getUserData().showTarget) {
                    menu.getItem(i).setTitle(R.string.hide_target);
                } else {
                    menu.getItem(i).setTitle(R.string.show_target);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for unhandled ids tells the framework the item was not consumed.
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.mnuToggleTarget:

                // The new value is computed first so the title names the next action: when targets
                // become visible the item offers to hide them.
                boolean showTarget = !ApplicationDataManager.Singleton.getUserData().showTarget;

                if (showTarget) {
                    item.setTitle(R.string.hide_target);
                } else {
                    item.setTitle(R.string.show_target);
                }

                ApplicationDataManager.Singleton.getUserData().showTarget = showTarget;

                displayData();

                break;

            default:

                result = false;
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////
    // ASYNC TASK MANAGEMENT

    private void showProgressDialog() {

        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            // Neither back nor an outside touch closes it, so it stays up until hideProgressDialog
            // runs from the completion path or onDestroy.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }

        this.progressDialog.setMessage(getString(R.string.loading_data));
        this.progressDialog.show();
    }

    private void hideProgressDialog() {

        // Does nothing when no dialog was ever created or it is already dismissed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    private void checkTaskStatus() {

        LocationDataTask task = AsyncTaskManager.Singleton.getLocationDataTask();

        // A non-null task means a load started earlier, for example by a previous instance of this
        // activity, is still registered; its listener is replaced so the result reaches this
        // instance.
        if (task != null) {

            showProgressDialog();

            task.setLocationDataListener(new LocationDataTask.LocationDataListener() {
                @Override
                public void onFinish(AsyncTaskMessage result) {
                    checkIfAsyncTaskSucceeded(result);
                }
            });
        } else {
            refreshData();
        }
    }

    private void runAsyncTask(String dataComparison) {

        showProgressDialog();

        LocationDataTask task = new LocationDataTask();
        task.setLocationDataListener(new LocationDataTask.LocationDataListener() {
            @Override
            public void onFinish(AsyncTaskMessage result) {
                checkIfAsyncTaskSucceeded(result);
            }
        });

        AsyncTaskManager.Singleton.setCurrentAsyncTask(task);

        task.execute(dataComparison);
    }

    private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result) {

        hideProgressDialog();

        // Cleared on every outcome, before the result is examined, so the manager does not keep
        // holding the finished task.
        AsyncTaskManager.Singleton.setCurrentAsyncTask(null);

        if (result.getTaskResult() == AsyncTaskResults.Success) {
            // A successful task can still leave no data for this comparison; that case gets a
            // generic message, while a failed task shows its own error text.
            if (DataManager.Singleton.isLocationDataLoaded(this.dataComparison)) {
                displayData();
            } else {
                UIHelperFunctions.showMessageBox(this, getString(R.string.data_retrieval_failure), getString(R.string.unable_to_retrieve_data));
            }
        } else {
            UIHelperFunctions.showMessageBox(this, getString(R.string.data_retrieval_failure), result.getErrorMessage());
        }
    }

    private void refreshData() {

        if (DataManager.Singleton.isLocationDataLoaded(this.dataComparison)) {
            displayData();
        } else {
            // The comparison reaches the task in its string form.
            runAsyncTask(String.valueOf(dataComparison));
        }
    }

    private void displayData() {
        for(int i = 0; i < ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs.size(); i++)
        {
            // Each page is looked up by the "android:switcher:<pager id>:<position>" tag; pages
            // never created give null and pages without a view are skipped, so only pages with a
            // live view reload.
            TableFragment fragment = (TableFragment)(getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpTables + ":" + i));
            if(fragment != null && fragment.getView() != null)
                fragment.updateData();
        }
    }
}
