/*
 * Collects a user name, a password and, when more than one server is configured, a server choice,
 * then logs in through a LogInUserTask registered with AsyncTaskManager. Because the task is
 * registered there, a new instance of this screen can pick up a login that is still running.
 * onCreate builds the form and calls checkTaskStatus, which re-binds the listener and progress
 * dialog to a pending login, and onDestroy unbinds them. When the task finishes,
 * checkIfAsyncTaskSucceeded either saves user data and opens the dashboard, or re-enables the form
 * and shows a failure message chosen from the returned login information. A menu item wipes stored
 * data and restarts initialization.
 */
package torsazo.mobile.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.common.AvailableServer;
import torsazo.mobile.data.MobileLoginInformation;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.foundation.DataPersistanceManager;
import torsazo.mobile.tasks.LogInUserTask;
import torsazo.mobile.tasks.LogInUserTask.LogInUserListener;
import torsazo.mobile.utils.UIHelperFunctions;

public class LoginActivity extends SherlockActivity implements OnClickListener {
	private EditText txtUserName;
	private EditText txtPassword;
	private TextView txtAvailableServers;
	private Spinner spAvailableServers;
	private Button btnLogin;
	private ProgressDialog progressDialog;
	private ArrayAdapter<AvailableServer> availableServerArrayAdapter;
	/**
	 * True only when the server list has more than one entry; onClick then copies the spinner's
	 * choice into ApplicationDataManager before logging in, otherwise the selected server URL is
	 * left untouched.
	 */
	private boolean hasMultipleServers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		txtUserName = (EditText)findViewById(R.id.txtUserName);
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtAvailableServers = (TextView)findViewById(R.id.txtAvailableServers);
		spAvailableServers = (Spinner)findViewById(R.id.spAvailableServers);		
		btnLogin = (Button)findViewById(R.id.btnLogin);		
		AvailableServer[] availableServers = ApplicationDataManager.Singleton.getAvailableServers();
		// A null list or a single server hides the label and picker; with two servers, for
		// example, the spinner is shown with the first one preselected.
		if (availableServers != null && availableServers.length > 1) {
			availableServerArrayAdapter = new ArrayAdapter<AvailableServer>(this, android.R.layout.simple_spinner_item, availableServers);
			availableServerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spAvailableServers.setAdapter(availableServerArrayAdapter);
			spAvailableServers.setSelection(0);
			hasMultipleServers = true;
		} else { 		
			txtAvailableServers.setVisibility(View.GONE);
			spAvailableServers.setVisibility(View.GONE);
			hasMultipleServers = false;
		}
		btnLogin.setOnClickListener(this);	
        // Runs last so the controls it disables are already bound; if a login started by an
        // earlier instance is still running, the form stays locked and the progress dialog
        // reappears.
        checkTaskStatus();
	}	
	
    @Override
	protected void onDestroy() {
    	// Dropping the listener stops a task that finishes after this activity is gone from
    	// calling back into it; the task is not cancelled, so a new instance can rebind to it in
    	// checkTaskStatus.
    	LogInUserTask task = AsyncTaskManager.Singleton.getLogInUserTask();
    	if (task != null) {
    		hideProgressDialog();
    		task.setLogInUserListener(null);
    	}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the reset item is handled; any other id returns false so the framework can process
		// it.
		boolean result = false;
		
		switch (item.getItemId()) {		
			case R.id.mnuResetKeyAndPIN:
				resetKeyAndPIN();
				result = true;			
				break;
		}

		return result;
	}
	
	/**
	 * Locks or unlocks all inputs together so a second login cannot be started while one is
	 * pending.
	 */
	private void enableDisableControls(boolean isEnabled) {
		txtUserName.setEnabled(isEnabled);
		txtPassword.setEnabled(isEnabled);
		spAvailableServers.setEnabled(isEnabled);
		btnLogin.setEnabled(isEnabled);
	}
	
	private void hideKeyboard() {
        Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);        
        // The instanceof check on the focus also rejects a null focus; the keyboard is hidden
        // using the focused text field's window token.
        if (systemService != null && systemService instanceof InputMethodManager) {
            InputMethodManager inputMethodManager = (InputMethodManager)systemService;
            if (getCurrentFocus() instanceof EditText) {                    	
            	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }		
	}
	
	/**
	 * Asks for confirmation first; only the Yes button reaches applyKeyAndPINReset, and No just
	 * closes the dialog.
	 */
	private void resetKeyAndPIN() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setTitle(this.getString(R.string.reset_key_and_pin));
		builder.setMessage(this.getString(R.string.reset_key_and_pin_message));

				
		builder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				applyKeyAndPINReset();
				dialog.dismiss();
				}
			});
		
		builder.setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
			});
		
		AlertDialog alertDialog = builder.create();
		
		alertDialog.show();
	}
	
	private void applyKeyAndPINReset() {
		// Clears held data in both managers and deletes persisted application data, then replaces
		// this screen with InitializationActivity; calling finish() keeps the login screen off the
		// back stack.
		DataManager.Singleton.clearData();
		ApplicationDataManager.Singleton.clearUserAndApplicationData();
		DataPersistanceManager.Singleton.deleteApplicationData(this);
		finish();
		Intent intent = new Intent();
		intent.setClass(this, InitializationActivity.class);
		startActivity(intent);		
	}
	
    private void showProgressDialog() {
    	// The dialog is created once per activity and reused; it cannot be cancelled by back or
    	// outside touches, so it is dismissed only through hideProgressDialog.
    	if (progressDialog == null) {
	    	progressDialog = new ProgressDialog(this);
	    	progressDialog.setCancelable(false);
	    	progressDialog.setCanceledOnTouchOutside(false);
    	}
    	progressDialog.setMessage(getString(R.string.logging_in_user));
    	progressDialog.show();
    }
    
    private void hideProgressDialog() {
    	// Does nothing when the dialog was never created or is already hidden.
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    }
    
    private void checkTaskStatus() {
    	LogInUserTask task = AsyncTaskManager.Singleton.getLogInUserTask();
    	if (task != null) {
	    	enableDisableControls(false);
	    	showProgressDialog();   	
	    	task.setLogInUserListener(new LogInUserListener() {
	    			public void onFinish(AsyncTaskMessage result) {
	    				checkIfAsyncTaskSucceeded(result);
	    			}
	    	});
    	}
    }
	
	private void runAsyncTask(final String userName, final String password) {
		showProgressDialog();
    	// A fresh task per attempt, registered with AsyncTaskManager before execute so a recreated
    	// activity can find it through checkTaskStatus; onClick has already disabled the controls.
    	LogInUserTask task = new LogInUserTask();
    	task.setLogInUserListener(new LogInUserListener() {
    			public void onFinish(AsyncTaskMessage result) {
    				checkIfAsyncTaskSucceeded(result);
    			}
    	});
    	AsyncTaskManager.Singleton.setCurrentAsyncTask(task);
    	task.execute(userName, password);
	}
	
	private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result) {
    	hideProgressDialog();
    	// Clearing the registered task means later onCreate or onDestroy calls no longer treat a
    	// login as pending.
    	AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
    	if (result.getTaskResult() == AsyncTaskResults.Success) {
    		//User is logged in
    		DataPersistanceManager.Singleton.saveUserData(this);
    		ApplicationDataManager.Singleton.setUserAsLoggedIn(this);
			finish();
			Intent intent = new Intent();
			intent.setClass(this, DashboardActivity.class);
			startActivity(intent);
    	} else {
    		//Task failed. Try to analyze the reason for failure and display accordingly.
    		MobileLoginInformation data = (MobileLoginInformation)result.getResult();
    		// A null result, or one without mobileUser, is treated as a connection or server
    		// failure and handled in the outer else.
    		if (data != null && data.mobileUser != null) {
    			// With both credentials valid, a missing password takes precedence over zero
    			// locations; for example, valid flags, noPasswordSet false and locationAccessCount
    			// 0 show the location message. If either credential flag is false, the generic
    			// invalid-credentials message is shown.
    			if (!data.userNameValid || !data.passwordValid || data.locationAccessCount <= 0) {
    				enableDisableControls(true);
    				if (data.userNameValid && data.passwordValid) {
    					//Credentials were found to be valid. Now check if password is set and if any location was assigned to this user
    					if (data.noPasswordSet) {
    						// The message resource takes the typed user name as its format
    						// argument.
    						UIHelperFunctions.showMessageBox(this, getString(R.string.login_failure), String.format(getString(R.string.password_not_set), txtUserName.getText().toString()));
    					} else if (data.locationAccessCount == 0) {
    						UIHelperFunctions.showMessageBox(this, getString(R.string.login_failure), String.format(getString(R.string.location_not_set), txtUserName.getText().toString()));
    					}
    				} 
    				else {
    					UIHelperFunctions.showMessageBox(this, getString(R.string.login_failure), getString(R.string.invalid_credentials));
    				}
    			}
    		} else {
    			//Failure connecting or failure executing the web method at the web server
    			enableDisableControls(true);
				UIHelperFunctions.showMessageBox(this, getString(R.string.login_failure), getString(R.string.failure_connecting_to_web_server));
    		}
    	}
	}

	public void onClick(View v) {
		// Both fields must be non-empty; otherwise no task starts and a blank-credentials message
		// is shown.
		if (txtUserName.length() > 0 && txtPassword.length() > 0) {
			hideKeyboard();
			enableDisableControls(false);
			if (hasMultipleServers) {
				AvailableServer selectedServer = (AvailableServer)spAvailableServers.getSelectedItem();
				// Set before runAsyncTask so the task is created after the chosen server URL is
				// recorded.
				ApplicationDataManager.Singleton.setSelectedServerUrl(selectedServer.getServerUrl());
			}
			
			runAsyncTask(txtUserName.getText().toString(), txtPassword.getText().toString());
		} else {
			UIHelperFunctions.showMessageBox(this, getString(R.string.login_failure), getString(R.string.blank_username_or_password));
		}
		
	}

}
