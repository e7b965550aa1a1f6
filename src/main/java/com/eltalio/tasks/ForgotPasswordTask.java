/*
 * Asks the server to send a password reset for an email, then copies that email into the login
 * user-name field and closes the forgot-password dialog. The progress dialog is created and shown
 * in the constructor and dismissed once the request returns.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.EditText;

import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class ForgotPasswordTask extends AsyncTask<Void, Void, Void>{
	private ProgressDialog dialog;
	private String email;
	private EditText userName;
	private Dialog dialogForgotPassword;
	
	public ForgotPasswordTask(String email, EditText userName, Dialog dialogForgotPassword, Activity activity) {
		super();
		this.email = email;
		this.userName = userName;
		this.dialogForgotPassword = dialogForgotPassword;
		
		this.dialog = new ProgressDialog(activity);
		this.dialog.setMessage(activity.getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		
		if(!this.dialog.isShowing())
			this.dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		// The response is not read, so the UI steps in onPostExecute run whatever the server
		// answered.
		frabAPI.frab_forgot_password(this.email);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		this.userName.setText(this.email);
		
		this.dialogForgotPassword.dismiss();
		
		this.dialog.dismiss();
	}

}
