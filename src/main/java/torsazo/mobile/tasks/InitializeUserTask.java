/*
 * Initializes the user on a background thread from two string parameters and delivers the
 * resulting AsyncTaskMessage to a listener, replaying it for a listener set after the task has
 * finished.
 */
package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.foundation.ApplicationDataManager;

public class InitializeUserTask extends AsyncTask<String, Void, AsyncTaskMessage> 
{
	private AsyncTaskMessage asyncTaskMessage = null;
	private InitializeUserListener initializeUserListener = null;
	
	public interface InitializeUserListener
	{
		public abstract void onFinish(AsyncTaskMessage message);
	}
	
    private void onInitializeUserListener()
    {
		if(initializeUserListener != null)
		{
			initializeUserListener.onFinish(asyncTaskMessage);
		}
	}
	
	@Override
	protected AsyncTaskMessage doInBackground(String... initializationParameters) 
	{
		// Needs at least two parameters, passed in order to initializeUser; with fewer, the array
		// access throws.
		return ApplicationDataManager.Singleton.initializeUser(initializationParameters[0], initializationParameters[1]);
    }
	
	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		asyncTaskMessage = result;
		onInitializeUserListener();
	}
	
	public void setInitializeUserListener(InitializeUserListener listener)
	{
		initializeUserListener = listener;
		
		if(this.getStatus() == AsyncTask.Status.FINISHED)
		{
			onInitializeUserListener();
		}
	}
}
