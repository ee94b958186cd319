/*
 * Loads location data for one comparison on a background thread and passes the resulting
 * AsyncTaskMessage to a listener. The DataManager loader is chosen by the user's current time
 * period. onPostExecute stores the result before notifying, and setLocationDataListener delivers
 * that stored result at once if the task has already finished.
 */
package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;

public class LocationDataTask extends AsyncTask<String, Void, AsyncTaskMessage> 
{
	private AsyncTaskMessage asyncTaskMessage = null;
	private LocationDataListener locationDataListener = null;
	
	public interface LocationDataListener
	{
		public abstract void onFinish(AsyncTaskMessage message);
	}
	
    private void onLocationDataListener()
    {
		if(locationDataListener != null)
		{
			locationDataListener.onFinish(asyncTaskMessage);
		}
	}
	
	@Override
	protected AsyncTaskMessage doInBackground(String... dataParameters) 
	{
		//Initialize variables
		AsyncTaskMessage dataMessage;
		
		//Convert the first parameter into a data comparison
		DataComparisons dataComparison = DataComparisons.valueOf(dataParameters[0]);
	        	
		//Load the data based on the new selected time period
		switch (ApplicationDataManager.Singleton.getUserData().currentTimePeriod)
		{
	        // Same mapping as for chart data: Week, Month, Quarter, Season and Year all use
	        // getLocationDataForTimePeriod, and unknown periods fall back to the Today loader.
	        case Yesterday:
	        	dataMessage = DataManager.Singleton.getLocationDataForDay(dataComparison);
	            break;
	        case Today:
	    		dataMessage = DataManager.Singleton.getLocationDataForToday(dataComparison);
	            break;
	        case Week:
	        	dataMessage = DataManager.Singleton.getLocationDataForTimePeriod(dataComparison);
	            break;
	        case Month:
	        	dataMessage = DataManager.Singleton.getLocationDataForTimePeriod(dataComparison);
	            break;
	        case Quarter:
	        	dataMessage = DataManager.Singleton.getLocationDataForTimePeriod(dataComparison);
	            break;
	        case Season:
	        	dataMessage = DataManager.Singleton.getLocationDataForTimePeriod(dataComparison);
	            break;
	        case Year:
	        	dataMessage = DataManager.Singleton.getLocationDataForTimePeriod(dataComparison);
	            break;
	        default:
	    		dataMessage = DataManager.Singleton.getLocationDataForToday(dataComparison);
	            break;
		}
		
    	return dataMessage;
    }
	
	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		// Storing the result first lets setLocationDataListener hand it to a listener attached
		// later.
		asyncTaskMessage = result;
		onLocationDataListener();
	}
	
	public void setLocationDataListener(LocationDataListener listener)
	{
		locationDataListener = listener;
		
		// A listener attached after completion is called immediately with the stored result.
		if(this.getStatus() == AsyncTask.Status.FINISHED)
		{
			onLocationDataListener();
		}
	}
}
