/*
 * Posts a message through ApplicationDataManager on a background thread and hands the returned
 * AsyncTaskMessage to a listener, replaying it if the listener is attached after the task has
 * finished.
 */
package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.foundation.ApplicationDataManager;

public class PostMessageTask extends AsyncTask<String, Void, AsyncTaskMessage> 
{
	private AsyncTaskMessage asyncTaskMessage = null;
	private PostMessageListener postMessageListener = null;
	
	public interface PostMessageListener
	{
		public abstract void onFinish(AsyncTaskMessage message);
	}
	
    private void onPostMessageListener()
    {
		if(postMessageListener != null)
		{
			postMessageListener.onFinish(asyncTaskMessage);
		}
	}
	
	@Override
	protected AsyncTaskMessage doInBackground(String... messageParameters) 
	{
		// Six string parameters are passed on in order, and postMessage fixes what each one means;
		// with fewer than six, the array access throws.
		return ApplicationDataManager.Singleton.postMessage(messageParameters[0], messageParameters[1],
															messageParameters[2], messageParameters[3],
															messageParameters[4], messageParameters[5]);
    }
	
	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		asyncTaskMessage = result;
		onPostMessageListener();
	}
	
	public void setPostMessageListener(PostMessageListener listener)
	{
		postMessageListener = listener;
		
		if(this.getStatus() == AsyncTask.Status.FINISHED)
		{
			onPostMessageListener();
		}
	}
}
