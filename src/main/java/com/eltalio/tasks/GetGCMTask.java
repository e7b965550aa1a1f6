/*
 * Gets a GCM registration id for the device in the background, saves the entered user name and
 * password to private shared preferences, and then starts LoginTask with the user token and the
 * GCM id. The ProgressDialogFragment is shown in the constructor and handed to LoginTask, not
 * dismissed here. The tokenGCM passed to the constructor is overwritten in doInBackground.
 */
package com.eltalio.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltalio.fragments.ProgressDialogFragment;
import com.eltalio.utilities.Globals;
import com.google.android.gcm.GCMRegistrar;

public class GetGCMTask extends AsyncTask<Void, Void, Void>{
	private FragmentActivity activity;
	private String tokenGCM;
	private String tokenUser;
	private EditText password;
	private EditText userName;
	private TextView errors;
	private int optionFragment;
	private ProgressDialogFragment dialog;
	private Button button;
	private Uri uri;
	private Bundle bundle;
	
	public GetGCMTask(FragmentActivity activity, String tokenGCM, String tokenUser, EditText password,
			EditText userName, TextView errors, int optionFragment, Button button, Uri uri, Bundle bundle) {
		super();
		this.activity = activity;
		this.tokenGCM = tokenGCM;
		this.button = button;
		this.tokenUser = tokenUser;
		this.password = password;
		this.userName = userName;
		this.errors = errors;
		this.optionFragment = optionFragment;
		
		// Shown with the tag "sign_in" through the activity's support fragment manager, so the
		// task must be built on the UI thread.
		this.dialog = new ProgressDialogFragment();
		this.dialog.show(this.activity.getSupportFragmentManager(), "sign_in");

		this.uri = uri;
		this.bundle = bundle;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		// GCMRegistrar's checkDevice and checkManifest throw when the device or the manifest
		// cannot use GCM.
		GCMRegistrar.checkDevice(this.activity);
		GCMRegistrar.checkManifest(this.activity);
		this.tokenGCM = GCMRegistrar.getRegistrationId(this.activity);
		
		// An empty id means the device has no stored registration, so register is called and the
		// id is read again.
		if (this.tokenGCM.equals("")) {
			GCMRegistrar.register(this.activity, "YOUR_GCM_SENDER_ID");
			this.tokenGCM = GCMRegistrar.getRegistrationId(this.activity);
		} else {
			Log.i("FRAB", "Device is already registered");
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Privacity later checks the current password against the stored one.
		SharedPreferences.Editor editor = this.activity.getSharedPreferences(Globals.LOGIN, Context.MODE_PRIVATE).edit();
		editor.putString(Globals.USER_NAME, this.userName.getText().toString());
		editor.putString(Globals.USER_PASSWORD, this.password.getText().toString());
		editor.commit();

		// The empty string is passed as LoginTask's third argument.
		new LoginTask(this.tokenUser, this.tokenGCM, "", this.activity, this.optionFragment, this.uri, this.errors, this.dialog).execute();
	}
}
