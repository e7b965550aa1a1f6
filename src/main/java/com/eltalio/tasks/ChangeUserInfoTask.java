/*
 * Sends the edited user name, email, phone and password to the server in the background. On the UI
 * thread it then stores the new password locally and pops the current fragment. The constructor
 * shows a non-cancelable progress dialog, so it must be created on the UI thread, and the
 * fragment's activity must be a NavigationDrawer.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to change user info
 */
public class ChangeUserInfoTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private String userName;
	private String email;
	private String phone;
	private String password;

	private Fragment fragment;
	private ProgressDialog dialog;

	/**
	 * Constructor
	 * 
	 * @param token
	 *            Authentication token for wait from the server
	 * @param userName
	 *            User name
	 * @param email
	 *            Email user
	 * @param phone
	 *            Phone number of the user
	 * @param password
	 *            Password of the user
	 * @param fragment
	 *            Active fragment 
	 */
	public ChangeUserInfoTask(String token, String userName, String email, String phone, String password, Fragment fragment) {
		this.token = token;
		this.userName = userName;
		this.email = email;
		this.phone = phone;
		this.password = password;
		this.fragment = fragment;

		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Do in background. Asynchronous execution will send request to the server
	 */
	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		// The fixed action name modifyUser is sent together with all four values every time.
		frab.frab_modify_user(token, "modifyUser", userName, email, phone, password);
		return null;
	}

	/**
	 * Post execute function. When the thread has finished, make the modifications
	 * in the SharedPreferences
	 */
	@Override
	protected void onPostExecute(Void result) {
		// The reply is not checked, so the password in Login_User is overwritten whatever the
		// server answered. Only the password is saved locally, not the name, email or phone.
		SharedPreferences settings = fragment.getActivity().getSharedPreferences("Login_User",fragment.getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("user_password", password);
		editor.commit();		
		
		((NavigationDrawer) fragment.getActivity()).getManager().popCurrentFragment("privacity");
		dialog.dismiss();
	}

}
