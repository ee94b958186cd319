/*
 * Lets the user write a message for the current location and pick a start and end date, then
 * either posts it through a background PostMessageTask (dialog mode) or hands the values to a
 * listener (embedded mode). Date pickers write their result into the shared startDate and endDate
 * fields and their labels. saveChanges validates the input, collects IDs from the user data
 * singleton and formats both dates. The running task is registered with AsyncTaskManager, so a
 * recreated dialog can reattach its progress dialog and listener through checkTaskStatus, while
 * onDestroy detaches them.
 */
package torsazo.mobile.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import org.joda.time.DateMidnight;
import org.joda.time.format.DateTimeFormat;

import torsazo.mobile.application.R;
import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.tasks.PostMessageTask;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public class PostMessageDialogFragment extends SherlockDialogFragment {

	/**
	 * Decides whether saveChanges starts the task or calls the listener, and whether onCreateView
	 * sets a title and reattaches to a running task.
	 */
	private boolean isDialog;
	private ProgressDialog progressDialog;
	/**
	 * Optional; when null, results go to the hosting activity if it implements
	 * PostMessageDialogListener.
	 */
	private PostMessageDialogListener postMessageDialogListener;

	private TextView txtPostMessageTo;
	private TextView txtDescription;
	private TextView txtStartDate;
	private TextView txtEndDate;

	private DateMidnight startDate;
	private DateMidnight endDate;

	/**
	 * Android recreates fragments through the no-argument constructor, so a recreated instance
	 * always takes its mode from the tablet flag.
	 */
	public PostMessageDialogFragment() {
		this.isDialog = ApplicationDataManager.Singleton.getIsTablet();
	}
	
	public PostMessageDialogFragment(boolean isDialog) {
		this.isDialog = isDialog;
		postMessageDialogListener  = null;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.post_message_dialog, container, this.isDialog);
					
		this.txtPostMessageTo = (TextView)view.findViewById(R.id.txtPostMessageTo);
		this.txtDescription = (TextView)view.findViewById(R.id.txtDescription);
		this.txtStartDate = (TextView)view.findViewById(R.id.txtStartDate);
		this.txtEndDate = (TextView)view.findViewById(R.id.txtEndDate);

		Button btnSelectStartDate = (Button) view.findViewById(R.id.btnSelectStartDate);
		Button btnSelectEndDate = (Button) view.findViewById(R.id.btnSelectEndDate);

		this.txtDescription.setBackgroundColor(Color.WHITE);
		this.txtDescription.setTextColor(Color.BLACK);
		
		Button btnSave = (Button) view.findViewById(R.id.btnSave);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		this.txtPostMessageTo.setText(String.format("%s %s", this.getString(R.string.post_message_to), ApplicationDataManager.Singleton.getUserData().getCurrentLocation()));

		// Both dates start at today's midnight, so an untouched form passes the date check,
		// because equal dates are not "before" each other.
		startDate = DateMidnight.now();
		endDate = DateMidnight.now();

		this.txtStartDate.setText(startDate.toString(DateTimeFormat.fullDate()));
		this.txtEndDate.setText(endDate.toString(DateTimeFormat.fullDate()));

		btnSelectStartDate.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStartDate();
			}
		});

		btnSelectEndDate.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEndDate();
			}
		});
		
		btnSave.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				saveChanges();
			}
		});
		
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				cancelChanges();
			}
		});
		
		// getDialog() is only available when shown as a dialog; checkTaskStatus picks up a post
		// started by an earlier instance of this fragment.
		if (isDialog) {
			getDialog().setTitle(R.string.post_message);
			checkTaskStatus();
		}
		
        return view;
    }
	
	@Override
	public void onDestroy() {
		// The listener is cleared so the task's completion does not call back into a destroyed
		// fragment; the task keeps running and stays registered for a new instance to find.
		PostMessageTask postMessageTask = AsyncTaskManager.Singleton.getPostMessageTask();
		if (postMessageTask != null) {
			hideProgressDialog();
			postMessageTask.setPostMessageListener(null);
		}
		super.onDestroy();
	}

	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled, so the user cannot leave the form while
		// a post is in flight.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());

			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		progressDialog.setMessage(getString(R.string.posting_message));
		progressDialog.show();
	}
	
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Validates the message description and the date range
	 * @return true if the message can be posted
	 */
	private boolean validateMessage(String description) {
		// Checks run in order and only the first failure is shown: an empty description with end
		// before start reports just the missing description.
		boolean isValid = false;
		
		if (HelperFunctions.isNullOrEmpty(description)) {
			UIHelperFunctions.showMessageBox(getActivity(), getString(R.string.post_message), getString(R.string.post_message_missing_description));
		} 
		else if (endDate.isBefore(startDate)) {
			UIHelperFunctions.showMessageBox(getActivity(), getString(R.string.post_message), getString(R.string.post_message_invalid_dates));
		}
		else {
			isValid = true;
		}
		
		return isValid;
	}
	
	private void setStartDate() {
		DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment();
		// Opens preset to the current start date; the callback goes through applySelectedDate with
		// isStart true. Both pickers share the "datePicker" tag.
		datePickerDialog.setDate(startDate);

		datePickerDialog.setDatePickerDialogListener(new DatePickerDialogFragment.DatePickerDialogListener() {
			@Override
			public void onFinishDialog(DateMidnight date) {
				applySelectedDate(date, true);
			}
		});
				
	    datePickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	private void setEndDate() {
		DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment();
		datePickerDialog.setDate(endDate);

		datePickerDialog.setDatePickerDialogListener(new DatePickerDialogFragment.DatePickerDialogListener() {
			@Override
			public void onFinishDialog(DateMidnight date) {
				applySelectedDate(date, false);
			}
		});

		datePickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	/**
	 * No range check happens here, so an end before the start is only rejected when saving.
	 */
	private void applySelectedDate(DateMidnight date, boolean isStart)  {
		if (isStart) {
			startDate = date;
			this.txtStartDate.setText(startDate.toString(DateTimeFormat.fullDate()));
		} else {
			endDate = date;
			this.txtEndDate.setText(endDate.toString(DateTimeFormat.fullDate()));
		}
	}
	
	/**
	 * Checks if the AsyncTask is running (previous call to post a message)
	 */
	private void checkTaskStatus() {
		// A registered task counts as running, because checkIfAsyncTaskSucceeded clears the
		// registration when a post finishes.
		PostMessageTask task = AsyncTaskManager.Singleton.getPostMessageTask();
		
		if (task != null) {
			// show the progress dialog if task is running
			showProgressDialog();
			task.setPostMessageListener(new PostMessageTask.PostMessageListener() {
					public void onFinish(AsyncTaskMessage result) {
						checkIfAsyncTaskSucceeded(result);
					}
				}
			);
		}
	}
	
	/**
	 * Runs the PostMessageTask that posts the message to the server
	 */
	private void runAsyncTask(String description, String locationID, String storeID, String storeAttributeID, String startDate, String endDate) {
		// The listener is set and the task is registered before execute, so an instance recreated
		// mid-post can find the task and its result is not missed.
		showProgressDialog();
		
		PostMessageTask task = new PostMessageTask();
			
		task.setPostMessageListener(new PostMessageTask.PostMessageListener() {
			public void onFinish(AsyncTaskMessage result) {
				checkIfAsyncTaskSucceeded(result);
			}
		});
		
		/*
		 * Set the current task for checking later
		 */
		AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
		task.execute(description, locationID, storeID, storeAttributeID, startDate, endDate);
	}

	/**
	 * Checks if AsyncTask has returned a success or error upon completion
	 */
	private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result) {
		// Clearing the registration stops checkTaskStatus from showing progress again. On success
		// the dialog closes; on failure it stays open with the error so the user can retry.
		hideProgressDialog();
		
		// remove the reference to the stored AsyncTask
		AsyncTaskManager.Singleton.setCurrentAsyncTask(null);		
		
		if (result.getTaskResult() == AsyncTaskResults.Success)
			dismiss();
		else			
			UIHelperFunctions.showMessageBox(getActivity(), getString(R.string.post_message), result.getErrorMessage());
	}
	
	/*
	 * Interface event
	 */
	public interface PostMessageDialogListener {
		/**
		 * Receives the formatted values from saveChanges, or all nulls when the user cancels.
		 */
		void onFinishDialog(String description, String locationId, String storeId, String storeAttributeID, String startDate, String endDate);
	}

	/**
	 * An explicitly set listener takes precedence over the hosting activity. Exceptions thrown by
	 * the activity's callback are discarded.
	 */
	private void onPostMessageDialogListener(String description, String locationId, String storeId, String storeAttributeID, String startDate, String endDate) {
		if (postMessageDialogListener != null)  {
			postMessageDialogListener.onFinishDialog(description, locationId, storeId, storeAttributeID, startDate, endDate);
		}
		else {
			Activity appActivity = getActivity();
			if (appActivity != null && appActivity instanceof PostMessageDialogListener)  {
				try {
					((PostMessageDialogListener)appActivity).onFinishDialog(description, locationId, storeId, storeAttributeID, startDate, endDate);
				} catch (Exception e) { }
			}
		}
	}
		
	public void saveChanges() {
		// IDs that the user data cannot supply are sent as empty strings.
		String locationId = "";
		String storeId = "";
		String storeAttributeID = "";
		
		String description = this.txtDescription.getText().toString();
		
		if(validateMessage(description)) {
			if (ApplicationDataManager.Singleton.getUserData().currentStore != null)
				storeId = String.valueOf(ApplicationDataManager.Singleton.getUserData().currentStore.storeID);
			 
			// Location and store attribute are mutually exclusive: with location 12 and attribute
			// 5 set, locationId is "12" and storeAttributeID stays "".
			if (ApplicationDataManager.Singleton.getUserData().currentLocation != null)
				locationId = String.valueOf(ApplicationDataManager.Singleton.getUserData().currentLocation.locationID);
			else if (ApplicationDataManager.Singleton.getUserData().currentStoreAttribute != null)
				storeAttributeID = String.valueOf(ApplicationDataManager.Singleton.getUserData().currentStoreAttribute.storeAttributeID);

			// In embedded mode the fragment is not dismissed after the listener call; only the
			// dialog path closes itself, and only on success.
			if(isDialog) {
				runAsyncTask(description, locationId, storeId, storeAttributeID, HelperFunctions.getDateAsString(startDate, HelperFunctions.DATEFORMAT), HelperFunctions.getDateAsString(endDate, HelperFunctions.DATEFORMAT));
			}
			else {
				onPostMessageDialogListener(description, locationId, storeId, storeAttributeID, HelperFunctions.getDateAsString(startDate, HelperFunctions.DATEFORMAT), HelperFunctions.getDateAsString(endDate, HelperFunctions.DATEFORMAT));
			}
		}
	}
	
	/**
	 * All-null values tell the listener that nothing was posted, and then the fragment is
	 * dismissed.
	 */
	public void cancelChanges() {
		onPostMessageDialogListener(null, null, null, null, null, null);
		dismiss();
	}

	public void setPostMessageDialogListener(PostMessageDialogListener listener) {
		this.postMessageDialogListener = listener;
	}
}
