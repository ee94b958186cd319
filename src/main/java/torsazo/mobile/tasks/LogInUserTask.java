package torsazo.mobile.tasks;

import android.os.AsyncTask;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.foundation.ApplicationDataManager;

/**
 * Logs the user in and then loads the data the app needs, stopping at the first step that reports
 * a problem.
 */
public class LogInUserTask extends AsyncTask<String, Void, AsyncTaskMessage> 
{
	private AsyncTaskMessage asyncTaskMessage = null;
	private LogInUserListener logInUserListener = null;
	
	public interface LogInUserListener
	{
		public abstract void onFinish(AsyncTaskMessage message);
	}
	
    private void onLogInUserListener()
    {
		if(logInUserListener != null)
		{
			logInUserListener.onFinish(asyncTaskMessage);
		}
	}
	
	/**
	 * A null login result counts as success. The loaders then run in a fixed order, and each
	 * returns null on success. The first non-null message is returned and later steps are skipped.
	 */
	@Override
	protected AsyncTaskMessage doInBackground(String... loginParameters) 
	{
		//Login user
		AsyncTaskMessage resultMessage = ApplicationDataManager.Singleton.loginUser(loginParameters[0], loginParameters[1]);
		
		//If the login did not fail
		if((resultMessage == null) || (resultMessage.getTaskResult() == AsyncTaskResults.Success) )
		{
			//Get the currencies
			resultMessage = ApplicationDataManager.Singleton.getCurrencies();
			
			//If the result was unsuccessful
			if(resultMessage != null)
			{
				asyncTaskMessage = resultMessage;
			}
			else
			{
				//Get the dashboard layouts
				resultMessage = ApplicationDataManager.Singleton.getMobileDashboardLayouts();
				
				//If the result was unsuccessful
				if(resultMessage != null)
				{
					asyncTaskMessage = resultMessage;
				}
				else
				{
					//Get the KPIs
					resultMessage = ApplicationDataManager.Singleton.getDashboardKPIs();
					
					//If the result was unsuccessful
					if(resultMessage != null)
					{
						asyncTaskMessage = resultMessage;
					}
					else
					{
						//Get the system options
						resultMessage = ApplicationDataManager.Singleton.getMobileSystemOptions();
						
						//If the result was unsuccessful
						if(resultMessage != null)
						{
							asyncTaskMessage = resultMessage;
						}
						else
						{
							//Get the estate data
							resultMessage =  ApplicationDataManager.Singleton.getMobileEstateData();
							
							//If the result was unsuccessful
							if(resultMessage != null)
							{
								asyncTaskMessage = resultMessage;
							}
							else
							{
								//Get the store groups
								resultMessage =  ApplicationDataManager.Singleton.getMobileStoreGroups();
								
								//If the result was unsuccessful
								if(resultMessage != null)
								{
									asyncTaskMessage = resultMessage;
								}
								else//Success!
								{
									// A Success message is built only when all six loaders
									// returned null.
									asyncTaskMessage = new AsyncTaskMessage(AsyncTaskResults.Success, null, null);
					            	resultMessage = asyncTaskMessage;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// On a failed login, the login message itself is returned.
			asyncTaskMessage = resultMessage;
		}
		
    	return resultMessage;
    }
	
	@Override
	protected void onPostExecute(AsyncTaskMessage result)
	{
		// The value returned by doInBackground replaces whatever it stored in this field.
		asyncTaskMessage = result;
		onLogInUserListener();
	}
	
	public void setLogInUserListener(LogInUserListener listener)
	{
		logInUserListener = listener;
		
		// A listener set after the task has finished gets the stored result immediately.
		if(this.getStatus() == AsyncTask.Status.FINISHED)
		{
			onLogInUserListener();
		}
	}
}
