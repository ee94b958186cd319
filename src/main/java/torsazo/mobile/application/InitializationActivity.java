/*
 * First-run screen that takes a key and a PIN and runs InitializeUserTask in the background to
 * obtain a URL. On success it saves the key, PIN and URL as application data and opens
 * LoginActivity. The task is registered with AsyncTaskManager, so if the activity is recreated
 * while the task runs, checkTaskStatus finds it, locks the inputs, shows progress again and
 * attaches a new listener. onDestroy detaches the listener. Both new and reattached tasks finish
 * through checkIfAsyncTaskSucceeded, which clears the registered task.
 */
package torsazo.mobile.application;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;

import org.joda.time.DateMidnight;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataPersistanceManager;
import torsazo.mobile.tasks.InitializeUserTask;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.UIHelperFunctions;

public class InitializationActivity extends SherlockActivity implements View.OnClickListener
{
    private EditText txtKey;
    private EditText txtPIN;
    private Button btnInitialize;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.initialization);

        txtKey = (EditText)this.findViewById(R.id.txtKey);
        txtPIN = (EditText)this.findViewById(R.id.txtPIN);
        btnInitialize = (Button)this.findViewById(R.id.btnInitialize);
        btnInitialize.setOnClickListener(this);

        this.checkTaskStatus();
    }

    @Override
    protected void onDestroy()
    {
        // Prevent memory leaks by hiding progress dialog and clearing the listener in initialize user task
        InitializeUserTask task = AsyncTaskManager.Singleton.getInitializeUserTask();
        if (task != null)
        {
            this.hideProgressDialog();

            // The task outlives the activity, so its listener is dropped here and a later onCreate
            // attaches a fresh one.
            task.setInitializeUserListener(null);
        }

        super.onDestroy();
    }

    private void enableDisableControls(boolean isEnabled)
    {
        txtKey.setEnabled(isEnabled);
        txtPIN.setEnabled(isEnabled);
        btnInitialize.setEnabled(isEnabled);
    }

    private void hideKeyboard()
    {
        Object object = this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The instanceof test already rejects null. The keyboard is hidden only when an EditText
        // has focus.
        if (object != null && object instanceof InputMethodManager)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) object;
            if (this.getCurrentFocus() instanceof EditText)
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void showProgressDialog()
    {
        // The dialog is created once and then reused. It cannot be cancelled, so the user cannot
        // dismiss it while the task runs.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.setMessage(this.getString(R.string.initializing_user));
        progressDialog.show();
    }

    private void hideProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Does nothing if no task is registered. Otherwise it reconnects this instance to the running
     * task.
     */
    private void checkTaskStatus()
    {
        InitializeUserTask task = AsyncTaskManager.Singleton.getInitializeUserTask();
        if (task != null)
        {
            this.enableDisableControls(false);
            this.showProgressDialog();

            task.setInitializeUserListener(new InitializeUserTask.InitializeUserListener()
            {
                @Override
                public void onFinish(AsyncTaskMessage result)
                {
                    InitializationActivity.this.checkIfAsyncTaskSucceeded(result);
                }
            });
        }
    }

    private void runAsyncTask(String key, String pin)
    {
        this.showProgressDialog();
        InitializeUserTask task = new InitializeUserTask();
        task.setInitializeUserListener(new InitializeUserTask.InitializeUserListener()
        {
            @Override
            public void onFinish(AsyncTaskMessage result)
            {
                InitializationActivity.this.checkIfAsyncTaskSucceeded(result);
            }
        });

        // The task is registered before it executes, so a recreated activity can find it through
        // checkTaskStatus.
        AsyncTaskManager.Singleton.setCurrentAsyncTask(task);

        task.execute(key, pin);
    }

    /**
     * Hides progress and unregisters the task whatever the outcome. A successful task with an
     * empty URL is treated as a failure and re-enables the inputs.
     */
    private void checkIfAsyncTaskSucceeded(AsyncTaskMessage result)
    {
        this.hideProgressDialog();
        AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
        if (result.getTaskResult() == AsyncTaskResults.Success)
        {
            String url = result.getResult().toString();
            if (!HelperFunctions.isNullOrEmpty(url))
            {
                // Set and save application data
                ApplicationDataManager.Singleton.setApplicationData(txtKey.getText().toString(), txtPIN.getText().toString(), url, false, new DateMidnight(2000, 1, 1));
                DataPersistanceManager.Singleton.saveApplicationData(this);

                // Close activity
                this.finish();

                // Launch login activity
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                this.startActivity(intent);
            }
            else
            {
                this.enableDisableControls(true);
                UIHelperFunctions.showMessageBox(this,
                                                 this.getString(R.string.initialization_failure),
                                                 this.getString(R.string.unable_to_retrieve_url));
            }
        }
        else
        {
            this.enableDisableControls(true);
            UIHelperFunctions.showMessageBox(this,
                                             this.getString(R.string.initialization_failure),
                                             this.getString(R.string.failure_connecting_to_init_server));
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both fields must be non-empty; otherwise a message box is shown and no task starts.
        if ((txtKey.length() > 0) && (txtPIN.length() > 0))
        {
            this.hideKeyboard();
            this.enableDisableControls(false);
            this.runAsyncTask(txtKey.getText().toString(), txtPIN.getText().toString());

        }
        else
        {
            UIHelperFunctions.showMessageBox(this,
                                             this.getString(R.string.initialization_failure),
                                             this.getString(R.string.blank_key_or_pin));
        }
    }
}
