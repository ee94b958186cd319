/*
 * Fetches a total-data message off the main thread, picking the DataManager query from the user's
 * current time period, and passes the result to a listener on the main thread. A listener
 * registered after the task has finished still receives the stored result.
 */
package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;

public class TotalDataTask extends AsyncTask<String, Void, AsyncTaskMessage>
{
	/**
	 * Keeps the finished result so that a listener set later can still be given it.
	 */
	private AsyncTaskMessage asyncTaskMessage = null;
	private TotalDataListener totalDataListener = null;

	private void onTotalDataListener()
	{
		if (totalDataListener != null)
		{
			totalDataListener.onFinish(asyncTaskMessage);
		}
	}

	@Override
	protected AsyncTaskMessage doInBackground(String... dataParameters)
	{
		AsyncTaskMessage dataMessage;

		// Week through Year share one period query, and any other value falls back to today's
		// totals.
		switch (ApplicationDataManager.Singleton.getUserData().currentTimePeriod)
		{
			case Yesterday:
				dataMessage = DataManager.Singleton.getTotalDataForDay();
				break;
			case Today:
				dataMessage = DataManager.Singleton.getTotalDataForToday();
				break;
			case Week:
			case Month:
			case Quarter:
			case Season:
			case Year:
				dataMessage = DataManager.Singleton.getTotalDataForTimePeriod();
				break;
			default:
				dataMessage = DataManager.Singleton.getTotalDataForToday();
				break;
		}

		return dataMessage;
	}

	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		asyncTaskMessage = result;
		onTotalDataListener();
	}

	public interface TotalDataListener
	{
		void onFinish(AsyncTaskMessage asyncTaskMessage);
	}

	public void setTotalDataListener(TotalDataListener totalDataListener)
	{
		this.totalDataListener = totalDataListener;
		// Replays the stored result when the task is already done; otherwise onPostExecute
		// delivers it.
		if (getStatus() == Status.FINISHED)
			onTotalDataListener();
	}
}
