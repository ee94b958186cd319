/*
 * Hosts a PostMessageDialogFragment inline and, when it finishes with enough data, posts the
 * message through a PostMessageTask registered with AsyncTaskManager. checkTaskStatus re-binds the
 * progress dialog and listener to a post still running after the activity is recreated, and
 * onDestroy unbinds them so a late finish does not reach a destroyed activity. Success closes the
 * screen, while failure shows the task's error message and keeps the screen open.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.fragments.PostMessageDialogFragment;
import torsazo.mobile.fragments.PostMessageDialogFragment.PostMessageDialogListener;
import torsazo.mobile.tasks.PostMessageTask;
import torsazo.mobile.tasks.PostMessageTask.PostMessageListener;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public class PostMessageActivity extends SherlockFragmentActivity implements PostMessageDialogListener  {
	private ProgressDialog progressDialog;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_message);

		// Added only on first creation, because the fragment manager restores the fragment after
		// recreation.
		if (savedInstanceState == null) {
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            PostMessageDialogFragment postMessageDialogFragment = new PostMessageDialogFragment(false);
            fts.add(R.id.embeddedPostMessage, postMessageDialogFragment);
            fts.commit();		    
		}
	    
        // Runs on every creation so a post still in flight gets the dialog and listener back.
        checkTaskStatus();		
	}	
	
    @Override
	protected void onDestroy() {
    	PostMessageTask task = AsyncTaskManager.Singleton.getPostMessageTask();
    	if (task != null) {
    		hideProgressDialog();
    		task.setPostMessageListener(null);
    	}

		super.onDestroy();
	}

	public void onFinishDialog(String description, String locationID, String storeID, String storeAttributeID, String startDate, String endDate) {
    	// A post needs a description, at least one of the location, store or store attribute IDs,
    	// and both dates. For example, a description with only a storeID and both dates is posted,
    	// while a missing end date closes the screen without posting or showing a message.
    	if (!HelperFunctions.isNullOrEmpty(description) && 
    	    	    (!HelperFunctions.isNullOrEmpty(locationID) || !HelperFunctions.isNullOrEmpty(storeID) || !HelperFunctions.isNullOrEmpty(storeAttributeID)) &&
    	    	    	!HelperFunctions.isNullOrEmpty(startDate) &&
    				  		!HelperFunctions.isNullOrEmpty(endDate)) {
    		runAsyncTask(description, locationID, storeID, storeAttributeID, startDate, endDate); 
    	} else {
    		finish();
    	}
    }
    
    private void showProgressDialog() {
    	if (progressDialog == null ) {
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setCancelable(false);
    		progressDialog.setCanceledOnTouchOutside(false);
    	}
    	progressDialog.setMessage(getString(R.string.posting_message));
    	progressDialog.show();
    }
    
    private void hideProgressDialog() {
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    }
    
    private void checkTaskStatus() {
    	PostMessageTask task = AsyncTaskManager.Singleton.getPostMessageTask();
    	if (task != null) {
	    	showProgressDialog();    	
	    	task.setPostMessageListener(new PostMessageListener() {
	    			public void onFinish(AsyncTaskMessage result) {
	    				checkIfAsyncTaskSucceeded(result);
	    			}
	    	});
    	}
    }   

	private void runAsyncTask(final String description, final String locationID, final String storeID, final String storeAttributeID, String startDate, String endDate) {
		// The dialog cannot be cancelled by the user and stays up until the task reports back.
		showProgressDialog();
    	PostMessageTask task = new PostMessageTask();
    	task.setPostMessageListener(new PostMessageListener() {
    			public void onFinish(AsyncTaskMessage result) {
    				checkIfAsyncTaskSucceeded(result);
    			}
    	});
    	// Registered before execute so a recreated instance finds it in checkTaskStatus.
    	AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
    	task.execute(description, locationID, storeID, storeAttributeID, startDate, endDate);		
	}	
	
	private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result) {
    	hideProgressDialog();
    	// Cleared before branching, so neither outcome leaves the task marked as pending for
    	// onCreate or onDestroy.
    	AsyncTaskManager.Singleton.setCurrentAsyncTask(null);    	
    	if (result.getTaskResult() == AsyncTaskResults.Success) {
			finish();
    	} else {
    		// On failure the screen stays open, and the message text comes from the task's result.
    		UIHelperFunctions.showMessageBox(this, getString(R.string.post_message), result.getErrorMessage());
    	}
	}
}
