package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.controls.KPIBarChart;
import torsazo.mobile.controls.KPISeries;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.MobileKPIDataRow;
import torsazo.mobile.data.MobileKPIDataValue;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.tasks.ChartDataTask;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.KPIHelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

/**
 * Shows one KPI as a bar chart with its actual and target totals below, reattaching to a chart
 * task that survives a rotation instead of starting a second one.
 */
public class ChartActivity extends SherlockActivity {

	// Private member variables
	private TextView txtKPI; // Contains the KPI description
	private LinearLayout llChart; // Contains the bar chart
	private TextView txtChartActual;
	private TextView txtChartTarget;
	private DashboardKPI kpi; // The KPI to display
	private DataComparisons dataComparison; // The data comparison to display
	private ProgressDialog progressDialog; // Used while waiting for method to complete
	
	// Constructor
	public ChartActivity()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get the extras passed in from the previous view
		int selectedKPIID = getIntent().getExtras().getInt(DashboardActivity.KPI_SELECTED, -1);
		// -1 is returned when an extra is absent. For the comparison it maps to
		// DataComparisons.None without going through convert. The launching intent must carry an
		// extras bundle.
		int selectedDataComparison = getIntent().getExtras().getInt(DashboardActivity.DATA_COMPARISON_SELECTED, -1);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chart);
		
		// Get the KPI based on the specified kpiID
		kpi = ApplicationDataManager.Singleton.getUserData().getKPI(selectedKPIID);
		
		// Get the DataComparison from the specified ID
		dataComparison = (selectedDataComparison == -1) ? DataComparisons.None : DataComparisons.convert(selectedDataComparison);
		
        // Reference the controls
		txtKPI = (TextView)findViewById(R.id.txtKPI);
		llChart = (LinearLayout)findViewById(R.id.llChart);
		txtChartActual = (TextView)findViewById(R.id.txtChartActual);
		txtChartTarget = (TextView)findViewById(R.id.txtChartTarget);
		
		// If the KPI was found
		if (kpi != null)
		{
			switch (dataComparison)
			{
				case None:
					txtKPI.setText(kpi.description);
					break;
					
				case LastWeek:
					txtKPI.setText(String.format("%s (%s)", kpi.description, getString(R.string.dashboard_lw)));
					break;
					
				case LastYear:
					txtKPI.setText(String.format("%s (%s)", kpi.description, getString(R.string.dashboard_ly)));
					break;
					
				// Same text as None.
				default:
					txtKPI.setText(kpi.description);	
					break;
			}
			
			// If this screen is coming from an Orientation event there might already be an async task running, so continue
			checkTaskStatus();
		}
		else
			txtKPI.setText("N/A");
	}
	
	@Override
	protected void onDestroy() {
        // Disable updates from the task...otherwise a check occurs in the 'finally' block that might be called after the view
        // is removed from the view hierarchy.  That can cause a stacking of views as the two instances of the activity both
        // think they're still alive
        ChartDataTask task = AsyncTaskManager.Singleton.getChartDataTask();
        if (task != null)
        {
        	// Hide the progress dialog since the view will be going away and I cannot count on onFinish being called
        	hideProgressDialog();
        	// Detaching means a task that finishes after this instance is gone reports nowhere.
        	// The recreated activity attaches its own listener in checkTaskStatus.
        	task.setChartDataListener(null);
        }

        super.onDestroy();
    }

	/** Returns true if showing Today or Yesterday */
	private boolean isShowingTime() {
		return (ApplicationDataManager.Singleton.getUserData().currentTimePeriod == TimePeriods.Today) ||
			   (ApplicationDataManager.Singleton.getUserData().currentTimePeriod == TimePeriods.Yesterday);
	}
	
	/** Returns whether the screen is wide (Landscape or Large Tablet) */
	private boolean isWideScreen() {
		// Return true if it's a large tablet or we're in landscape mode
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) || ApplicationDataManager.Singleton.getIsLargeTablet();
	}

	/** Shows a progress dialog, or updates the message if it is already showing */
	private void showProgressDialog() {
		if (progressDialog == null) {
			// Create the progress dialog
			progressDialog = new ProgressDialog(ChartActivity.this);
			// Not cancellable, so only hideProgressDialog closes it while the task runs.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		// The dialog is reused, so the message is set each time it is shown.
		progressDialog.setMessage(getString(R.string.loading_data));
		progressDialog.show();
	}
	
	/** Hides the Progress Dialog */
	private void hideProgressDialog() {
		// The isShowing check keeps dismiss from running on a dialog that is not visible.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/** Checks if there is an async task for this 
	 * If there is, then it sets the listener to this one
	 * If not, it refreshes the data using the KPI and DataComparison the user selected */
	private void checkTaskStatus() {
		ChartDataTask task = AsyncTaskManager.Singleton.getChartDataTask();
		if (task != null){
			// Any dialog shown before the rotation belonged to the destroyed instance, so this
			// instance shows its own.
			showProgressDialog();
			// Redirect the listener to this screen
			task.setChartDataListener(new ChartDataTask.ChartDataListener() {
				@Override
				public void onFinish(AsyncTaskMessage result) {
					checkIfAsyncTaskSucceeded(result);
				}
			});
		}
		else
			refreshData();
	}
	
	/** Runs the ChartDataTask with the specified arguments */
	private void runAsyncTask(String kpiID, String dataComparison) {
		
		// Show the progress dialog while we wait for the async task to complete
		showProgressDialog();
		
		// Create the AsyncTask
		ChartDataTask task = new ChartDataTask();
		task.setChartDataListener(new ChartDataTask.ChartDataListener() {
			@Override
			public void onFinish(AsyncTaskMessage result) {
				checkIfAsyncTaskSucceeded(result);
			}
		});
		
		// Registering the task lets checkTaskStatus find it after a rotation rather than starting
		// a second request.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
		
		// Run the AsyncTask
		task.execute(kpiID, dataComparison);
	}
	
	/** Checks the AsyncTaskResults and displays an error if it was not a success, or displays the data if it was */
	public void checkIfAsyncTaskSucceeded(AsyncTaskMessage result) {
		hideProgressDialog();
		
		// Cleared before the result is handled so the next checkTaskStatus starts a fresh request
		// instead of reattaching to a finished task.
		AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
		
		// If the task was a success
		if (result.getTaskResult() == AsyncTaskResults.Success)
			displayData(result.getResult());
		else
		{
			UIHelperFunctions.showMessageBox(ChartActivity.this, getString(R.string.data_retrieval_failure), result.getErrorMessage());
		}
	}
	
	/** Returns the XYMultipleSeriesRenderer to use to render the chart */
	private XYMultipleSeriesRenderer getChartRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		// Set the textsizes
		renderer.setAxisTitleTextSize(16.0f);
		
		// If on a wide screen or not showing hours, use the normal label size, otherwise make them a little smaller
		if (!isShowingTime() || isWideScreen())
			renderer.setLabelsTextSize(15.0f);
		else
			renderer.setLabelsTextSize(12.0f);
		
		// Set the y-axis (or in this case, the x) to the name of the Time Period
		renderer.setYTitle(HelperFunctions.getTimePeriodString(this, false));
		
		// No to legend
		renderer.setShowLegend(false);
		
		// No to zoom/pan stuff
		renderer.setZoomEnabled(false);
		// Both the general flag and the per-axis flags are turned off, for zoom here and for pan
		// below.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false);
		renderer.setPanEnabled(false, false);
		
		// Adjust the margins
		renderer.setMargins(new int[] {20, 30, 15, 0});
		
		// Spacing between bars
		double barSpacingPercentage = 0.5;
		renderer.setBarSpacing(barSpacingPercentage);
		
		// Passing 0 turns off the automatic labels so only the text labels added below are shown
		renderer.setXLabels(0);
		
		// Angle the labels
		renderer.setXLabelsAngle(-45.0f);
		
		// Create the only series renderer
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(Color.BLUE);
		renderer.addSeriesRenderer(r);
		
		return renderer;
	}
	
	/** Sets the min/max values on the specified chart renderer */
	private void setChartMinMax(XYMultipleSeriesRenderer renderer, double xMin, double xMax, double yMin, double yMax)
	{
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
	}
	
	/** Adds a label, except if showing time and not on a wide screen, then it only displays every other label to prevent overcrowding */
	private void addXTextLabel(XYMultipleSeriesRenderer renderer, int index, String labelText) {
		// Labels are keyed by row index, so on a narrow screen showing time only rows with even
		// index get a label.
		if (!isShowingTime() || isWideScreen())
			renderer.addXTextLabel(index, labelText);
		else if ((index % 2 == 0))
			renderer.addXTextLabel(index, labelText);
	}
	
	/** Returns a new GraphicalView built from the passed in data and settings */
	private final GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
    	XYChart chart = new KPIBarChart(dataset, renderer, type);
    	return new GraphicalView(context, chart);
    }
	
	/** Runs the AsyncTask to refresh the data for the selected KPI and data comparison */
	private void refreshData() {
		// Setup the parameters and run the async task
		runAsyncTask(Integer.toString(kpi.kpiID), Integer.toString(dataComparison.value()));
	}
	
	/** Displays one bar per data row for this KPI, and the last row's values as the actual/target totals */
	private void displayData(Object result) {
		
		// Clear the LinearLayout
		llChart.removeAllViews();
		
		XYMultipleSeriesRenderer renderer = getChartRenderer();
		
		int i = 0;
		int index = 0; // One past the last row index that carries this KPI
		double xMin = -0.5;
		double xMax = 0;
		// Starting at 0 keeps 0 on the axis when every value is positive, so the smallest bar
		// still shows.
		double yMin = 0.0;
		// Starting at 0 keeps 0 on the axis when every value is negative.
		double yMax = 0.0;
		
		// Cast the Result to a ArrayList<MobileKPIDataRow>
		ArrayList<MobileKPIDataRow> mobileKPIDataRows = (ArrayList<MobileKPIDataRow>)result;
		
		// Create a single series to store the values in
		KPISeries values = new KPISeries(kpi.description);
		
		// For each MobileKPIDataRow except the last (which holds the totals)
		for(i = 0; i < mobileKPIDataRows.size() - 1; i++) {
        	MobileKPIDataRow mobileKPIDataRow = mobileKPIDataRows.get(i);
        	
        	// For each MobileKPIDataValue within the MobileKPIDataRow
        	for (MobileKPIDataValue mobileKPIDataValue : mobileKPIDataRow.kpiDataValues) {
        		
            	// If it has the value for this KPI
        		if (mobileKPIDataValue.key.equals(kpi.name)) {
        			
        			// Add the label
        			addXTextLabel(renderer, i, KPIHelperFunctions.getLabel(mobileKPIDataRow.kpiDataValues));
        			
        			// Get the value
        			double value = KPIHelperFunctions.getValueFromObject(mobileKPIDataValue.value);
        			
        			double targetValue = KPIHelperFunctions.getValueFromObject(mobileKPIDataValue.targetValue);
        			
        			// Each bar is coloured from its own value against its own target.
        			int color = KPIHelperFunctions.getBackgroundColor(value, targetValue, kpi);
        			
        			// Add the point to the series
        			values.add(i, value, color);
        			
        			// Keep track of the min/max values
        			if (value < yMin)
        				yMin = value;
        			
        			if (value > yMax)
        				yMax = value;
        			
        			// Rows that lack this KPI leave a gap, so this follows the row index.
        			index = i + 1;
        		}
        	}
        }
		// Points are placed at their row index i. With three matching rows the bars sit at x 0, 1
		// and 2, and the axis runs from -0.5 to 2.5.
		xMax = index - .5;
		
		// Set the min/max for x/y
		setChartMinMax(renderer, xMin, xMax, yMin, yMax);
		
		// Create the only Dataset and add the only series
        XYMultipleSeriesDataset datasets = new XYMultipleSeriesDataset();
        datasets.addSeries(values);

        // Get a barChart view to add to the linear layout.  Use Type.DEFAULT for the way this is stacked (each value starts at 0 and builds)
        GraphicalView barChartView = getBarChartView(ChartActivity.this, datasets, renderer, BarChart.Type.DEFAULT);
        
        // Add the BarChartView to the linear layout
        llChart.addView(barChartView);
        
        // Display the actual and target values
        Currency currentCurrency = ApplicationDataManager.Singleton.getUserData().currentCurrency;
        // Stays 0 when the totals row has no value for this KPI.
        double actualValue = 0.0;
        String actualFormattedValue;
        double targetValue = 0;
        String targetFormattedValue;
        
		// The last row holds the totals. The list needs at least one row, because get(-1) throws
		// on an empty list.
		MobileKPIDataRow mobileKPIDataRow = mobileKPIDataRows.get(mobileKPIDataRows.size() - 1);
		
		if (mobileKPIDataRow != null)
		{
			// For each MobileKPIDataValue within the MobileKPIDataRow
			for (MobileKPIDataValue mobileKPIDataValue : mobileKPIDataRow.kpiDataValues) {
	    		
		    	// For the KPI that we're interested in, set the variables
				if (kpi.name.equals(mobileKPIDataValue.key))
				{
					// Set the values to the values
					actualValue = KPIHelperFunctions.getValueFromObject(mobileKPIDataValue.value);
					targetValue = KPIHelperFunctions.getValueFromObject(mobileKPIDataValue.targetValue);
					// Only the first value keyed by this KPI's name is used.
					break;
				}
			}
		}
		
		// Format the values
		actualFormattedValue = KPIHelperFunctions.getFormattedValue(actualValue, kpi, currentCurrency);
		targetFormattedValue = KPIHelperFunctions.getFormattedValue(targetValue, kpi, currentCurrency);
		
		// Set the colors and text; black text on the yellow background, white otherwise
		int backgroundColor = KPIHelperFunctions.getBackgroundColor(actualValue, targetValue, kpi);
		// Black text is used only when the background is exactly the yellow colour. Any other
		// background gets white text.
		int textColor = (backgroundColor == 0xFFFBF626) ? Color.BLACK : Color.WHITE;
		
		txtChartActual.setTextColor(textColor);
		txtChartActual.setBackgroundColor(backgroundColor);
		txtChartActual.setText(actualFormattedValue);
		
		// The target box colours depend on the comparison. Any other comparison gets the same
		// colours as None.
		switch (dataComparison)
		{
			case None:
				txtChartTarget.setTextColor(Color.WHITE);
				txtChartTarget.setBackgroundColor(Color.BLUE);
				break;
				
			case LastWeek:
				txtChartTarget.setTextColor(Color.BLACK);
				txtChartTarget.setBackgroundColor(Color.WHITE);
				break;
				
			case LastYear:
				txtChartTarget.setTextColor(Color.BLUE);
				txtChartTarget.setBackgroundColor(Color.WHITE);
				break;
				
			default:
				txtChartTarget.setTextColor(Color.WHITE);
				txtChartTarget.setBackgroundColor(Color.BLUE);
				break;
		}
		
		txtChartTarget.setText(targetFormattedValue);
	}
}
