/*
 * Fetches profile data for one store on a background thread and delivers the AsyncTaskMessage to a
 * listener. A listener set after completion receives the stored result immediately.
 */
package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.foundation.DataManager;

public class StoreProfileTask extends AsyncTask<String, Void, AsyncTaskMessage> 
{
	private AsyncTaskMessage asyncTaskMessage = null;
	private StoreProfileListener storeProfileListener = null;
	
	public interface StoreProfileListener
	{
		public abstract void onFinish(AsyncTaskMessage message);
	}
	
    private void onStoreProfileListener()
    {
		if(storeProfileListener != null)
		{
			storeProfileListener.onFinish(asyncTaskMessage);
		}
	}
	
	@Override
	protected AsyncTaskMessage doInBackground(String... dataParameters) 
	{
		//The first parameter is the ID of the store
		int storeID = Integer.parseInt(dataParameters[0]);
		
		//Request the profile data for this store
		return DataManager.Singleton.getStoreProfileData(storeID);
    }
	
	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		// The result is kept so that setStoreProfileListener can deliver it to a listener set
		// later.
		asyncTaskMessage = result;
		onStoreProfileListener();
	}
	
	public void setStoreProfileListener(StoreProfileListener listener)
	{
		storeProfileListener = listener;
		
		// A finished task has already passed onPostExecute, so the stored result is delivered here
		// instead.
		if(this.getStatus() == AsyncTask.Status.FINISHED)
		{
			onStoreProfileListener();
		}
	}
}
