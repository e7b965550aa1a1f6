/*
 * Sends an account activation request with the user's email and password off the UI thread and
 * maps the reply's code to a message. On the UI thread it then either confirms activation or shows
 * the error. The constructor shows a non-cancelable progress dialog, so it must run on the UI
 * thread.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to activate a given account
 */
public class ActivateAccountTask extends AsyncTask<Void, Void, Void> {
	private String email;
	private String password;
	private TextView errors;
	private Activity activity;
	private boolean activation;
	private ProgressDialog dialog;
	private Dialog dialogActivate;
	private Button button;
	/**
	 * Message shown on failure. It stays at code_400 when there is no reply, no code, a
	 * non-numeric code, or a code other than 200 to 203.
	 */
	private int id = R.string.code_400;
	
	/**
	 * Constructor of activate account task
	 * @param email Email of the user
	 * @param password Password of the user
	 * @param errors TextView for the errors show
	 * @param activity Active activity
	 * @param dialogActivate Dialog which originated this petition
	 * @param button Sign a button which can do the click if you are activate the account
	 */
	public ActivateAccountTask(String email, String password, TextView errors, Activity activity, Dialog dialogActivate, Button button) {
		this.email= email;
		this.password = password;
		this.errors = errors;
		this.activity = activity;
		this.dialogActivate = dialogActivate;
		this.button = button;
		dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getApplicationContext().getString(R.string.loading_data));
        dialog.setCancelable(false);
        if (!dialog.isShowing()){
		      dialog.show();
		}
	}

	/**
	 * Do in background. Asynchronous execution will send request
	 * to the server
	 */
	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_activate_account(email, password);
		JSONObject jObj = frab.getjObj();
		if(jObj != null){
			int result = -1;
	        if (!jObj.isNull("code")) {
	            try {
	            	result = jObj.getInt("code");
	            	// Only 200 sets activation. For example, a code of 202 leaves activation false
	            	// and puts the code_202 text into errors.
	            	switch(result){
	            		case 200:
	            			activation = true;
	            			id = R.string.code_200;
	            			break;
	            		case 201:
	            			activation = false;
	            			id = R.string.code_201;
	            			break;
	            		case 202:
	            			activation = false;
	            			id = R.string.code_202;
	            			break;
	            		case 203:
	            			activation = false;
	            			id = R.string.code_203;
	            			break;
	            	}
	            } catch (JSONException e) {
	            	e.printStackTrace();
	            }
	        }
		}else{
			activation = false;
		}
		return null;
	}
	
	/**
	 * Post execute function. When the thread has finished, show the result
	 * of the activation and, if it succeeded, perform the click of the given button
	 */
	@Override
	protected void onPostExecute(Void result) {
		if(activation){
			Toast.makeText(activity.getApplicationContext(), R.string.activated_account, Toast.LENGTH_SHORT).show();
			errors.setText("");
			// Clicking the supplied button runs whatever action the caller attached to it, and
			// only once the account is active.
			button.performClick();
		}else{
			errors.setText(activity.getResources().getString(id));
		}
		// Dismissed on both outcomes, so a failed activation also closes the activation dialog and
		// leaves only the error text.
		dialogActivate.dismiss();
		dialog.dismiss();
	}

}
