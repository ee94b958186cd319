/*
 * Runs one chart data request on a background thread and hands the resulting AsyncTaskMessage to a
 * listener on the UI thread. doInBackground picks the DataManager loader from the user's current
 * time period. onPostExecute stores the result, then notifies the listener if one is set.
 * setChartDataListener replays the stored result when the listener is attached after the task has
 * finished.
 */
package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;

public class ChartDataTask extends AsyncTask<String, Void, AsyncTaskMessage> 
{
	/**
	 * Holds the result after onPostExecute so that a listener attached later can still be given
	 * it.
	 */
	private AsyncTaskMessage asyncTaskMessage = null;
	private ChartDataListener chartDataListener = null;
	
	public interface ChartDataListener
	{
		public abstract void onFinish(AsyncTaskMessage message);
	}
	
    /**
     * Does nothing while no listener is set; the stored result waits for setChartDataListener.
     */
    private void onChartDataListener()
    {
		if(chartDataListener != null)
		{
			chartDataListener.onFinish(asyncTaskMessage);
		}
	}
	
	@Override
	protected AsyncTaskMessage doInBackground(String... dataParameters) 
	{
		//Initialize variables
		AsyncTaskMessage dataMessage;
		
		// Both parameters arrive as decimal strings: the first is the KPI ID and the second the
		// int form of a DataComparisons value. A non-numeric string makes parseInt throw.
		int kpiID = Integer.parseInt(dataParameters[0]);
		int dataComparison = Integer.parseInt(dataParameters[1]);
	        	
		//Load the data based on the new selected time period
		switch (ApplicationDataManager.Singleton.getUserData().currentTimePeriod)
		{
	        // Yesterday and Today have their own loaders, Week through Year share
	        // getDataForTimePeriod, and any other period falls back to the Today loader.
	        case Yesterday:
	        	dataMessage = DataManager.Singleton.getDataForDay(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        case Today:
	    		dataMessage = DataManager.Singleton.getDataForToday(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        case Week:
	        	dataMessage = DataManager.Singleton.getDataForTimePeriod(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        case Month:
	        	dataMessage = DataManager.Singleton.getDataForTimePeriod(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        case Quarter:
	        	dataMessage = DataManager.Singleton.getDataForTimePeriod(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        case Season:
	        	dataMessage = DataManager.Singleton.getDataForTimePeriod(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        case Year:
	        	dataMessage = DataManager.Singleton.getDataForTimePeriod(kpiID, DataComparisons.convert(dataComparison));
	            break;
	        default:
	    		dataMessage = DataManager.Singleton.getDataForToday(kpiID, DataComparisons.convert(dataComparison));
	            break;
		}
		
    	return dataMessage;
    }
	
	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		asyncTaskMessage = result;
		onChartDataListener();
	}
	
	public void setChartDataListener(ChartDataListener listener)
	{
		chartDataListener = listener;
		
		// If the task has already finished, onPostExecute has already run, so the stored result
		// goes to the new listener at once.
		if(this.getStatus() == AsyncTask.Status.FINISHED)
		{
			onChartDataListener();
		}
	}
}
