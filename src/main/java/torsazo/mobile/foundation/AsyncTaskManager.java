/*
 * Tracks the one AsyncTask currently registered for the app in a single slot on a static
 * singleton. setCurrentAsyncTask refuses, with IllegalArgumentException, to put a task into an
 * occupied slot, so callers must set null before registering the next task. Each typed getter
 * returns the slot's task cast to one task class, or null when the slot is empty or holds another
 * kind.
 */
package torsazo.mobile.foundation;

import android.os.AsyncTask;

import torsazo.mobile.tasks.ChartDataTask;
import torsazo.mobile.tasks.InitializeUserTask;
import torsazo.mobile.tasks.LocationDataTask;
import torsazo.mobile.tasks.LogInUserTask;
import torsazo.mobile.tasks.PostMessageTask;
import torsazo.mobile.tasks.StoreProfileTask;
import torsazo.mobile.tasks.TotalDataTask;

//Makes sure there's only one AsyncTask running per application instance
public final class AsyncTaskManager {

    /*******************************************
     * Static variables and constants
     *******************************************/
    public static AsyncTaskManager Singleton = new AsyncTaskManager();

    
    /*******************************************
     * Private variables
     *******************************************/
    private AsyncTask<?, ?, ?> currentAsyncTask = null;

    
    /*******************************************
     * Properties
     *******************************************/
    public AsyncTask<?, ?, ?> getCurrentAsyncTask() {
        return currentAsyncTask;
    }

    public void setCurrentAsyncTask(AsyncTask<?, ?, ?> currentAsyncTask) {
        // The check runs against the old value before the assignment. Passing null always succeeds
        // and frees the slot. A task is only registered here, never started.
        AsyncTaskManager.checkAsyncTask(this.currentAsyncTask, currentAsyncTask);
        this.currentAsyncTask = currentAsyncTask;
    }
    
    public InitializeUserTask getInitializeUserTask() {
        // instanceof also matches subclasses, so a subclass of InitializeUserTask is returned here
        // too; the same holds for each typed getter below.
        return currentAsyncTask != null && currentAsyncTask instanceof InitializeUserTask ? (InitializeUserTask)currentAsyncTask : null; 
    }
    
    public LogInUserTask getLogInUserTask() {
        return currentAsyncTask != null && currentAsyncTask instanceof LogInUserTask ? (LogInUserTask)currentAsyncTask : null; 
    }
    
    public ChartDataTask getChartDataTask() {
        return currentAsyncTask != null && currentAsyncTask instanceof ChartDataTask ? (ChartDataTask)currentAsyncTask : null; 
    }

    public LocationDataTask getLocationDataTask() {
        return currentAsyncTask != null && currentAsyncTask instanceof LocationDataTask ? (LocationDataTask)currentAsyncTask : null; 
    }
    
    public StoreProfileTask getStoreProfileTask() {
        return currentAsyncTask != null && currentAsyncTask instanceof StoreProfileTask ? (StoreProfileTask)currentAsyncTask : null; 
    }

    public TotalDataTask getTotalDataTask() {
        return currentAsyncTask != null && currentAsyncTask instanceof TotalDataTask ? (TotalDataTask)currentAsyncTask : null; 
    }

	public PostMessageTask getPostMessageTask() {
        return currentAsyncTask != null && currentAsyncTask instanceof PostMessageTask ? (PostMessageTask)currentAsyncTask : null; 
    }

    
    /*******************************************
     * Private methods
     *******************************************/
    private static void checkAsyncTask(AsyncTask<?, ?, ?> currentAsyncTask, AsyncTask<?, ?, ?> newAsyncTask) {
        // Only replacing a non-null task with another non-null task is rejected; null to task,
        // task to null and null to null all pass. The task's own status is not read, so a finished
        // task still blocks the slot until it is set to null.
        if(currentAsyncTask != null && newAsyncTask != null) {
            throw new IllegalArgumentException("Unable to set the current Async Task while another one is running");
        }
    }
}
