/*
 * Carries the outcome of a background task: a status, an error object and a result object, all set
 * only by the constructor. getErrorMessage turns the error into text according to the status.
 */
package torsazo.mobile.async;

public class AsyncTaskMessage
{
	private AsyncTaskResults taskResult;
	private Object error;
	private Object result;

	public AsyncTaskResults getTaskResult()
	{
		return taskResult;
	}

	public Object getError()
	{
		return error;
	}

	public Object getResult()
	{
		return result;
	}

	/**
	 * Uses the fixed fallback text when error is null or the status is Success or NoData. For
	 * Exception the error is cast, so it must be an Exception.
	 */
	public String getErrorMessage()
	{
		if ( error != null )
		{
			if ( taskResult == AsyncTaskResults.Error )
			{
				return error.toString();
			}
			else if ( taskResult == AsyncTaskResults.Exception )
			{
				return ((Exception)error).getMessage();
			}
		}

		return "Error Message Not Available";
	}

	public AsyncTaskMessage( AsyncTaskResults taskResult, Object error, Object result )
	{
		this.taskResult = taskResult;
		this.error = error;
		this.result = result;
	}
}
