/*
 * Deactivates the current user on the server in the background, then on the UI thread wipes the
 * local session and returns to MainActivity. The server reply is not checked, so the local cleanup
 * always runs once the request returns. The activity must be a NavigationDrawer, because its
 * fragment manager is cleaned before the activity is finished.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.facebook.Session;
import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.MainActivity;
import com.bralavio.R;
import com.google.android.gcm.GCMRegistrar;

/**
 * Async task to delete the current user
 */
public class CancelAccountTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private Activity activity;
	private ProgressDialog dialog;
	private AndroidSQL sql;

	/**
	 * Constructor
	 * 
	 * @param token
	 *            Authentication token for wait from the server
	 * @param activity
	 *            Active activity
	 */
	public CancelAccountTask(String token, Activity activity) {
		this.token = token;
		this.activity = activity;
		this.sql = new AndroidSQL(activity.getApplicationContext());
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getApplicationContext().getString(R.string.loading_data));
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
		frab.frab_delete_user(token, "desactivateUser");
		return null;
	}

	/**
	 * Post execute function. When the thread has finished, do a logout
	 * of Facebook and erase the Preferences and the login
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Everything is cleared before MainActivity is started, so it starts with an empty
		// Login_User preference file and a deleted database.
		callFacebookLogout(activity
				.getApplicationContext());
		sql.deleteDB();
		SharedPreferences settings = activity.getSharedPreferences("Login_User",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear().commit();
		// Dejaremos de recibir notificaciones
		GCMRegistrar.unregister(activity.getApplicationContext());
		((NavigationDrawer) activity).getManager().clean();
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
		dialog.dismiss();
	}

	/**
	 * Call the logout of Facebook
	 * 
	 * @param context
	 *            Context used to create a session when none is active
	 */
	public static void callFacebookLogout(Context context) {
		// With no active session, a new one is created from the context and made active so that
		// its cached token information is cleared too. An existing session that is already closed
		// is left as it is.
		Session session = Session.getActiveSession();
		if (session != null) {

			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {

			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();
		}
	}

}
