/*
 * Logs the user out. The background step asks the server to end the session for the token, and the
 * reply is never read. Once it returns, local teardown runs on the UI thread: it closes the
 * Facebook session, cleans the drawer's manager, unregisters from GCM, and wipes the
 * "notification" preferences, the database and the image cache. It then restarts at MainActivity.
 * The activity must be a NavigationDrawer, because it is cast to one. The dialog comes from the
 * caller and is closed last.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.facebook.Session;
import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.MainActivity;
import com.google.android.gcm.GCMRegistrar;

public class LogOutTask extends AsyncTask<Void,Void,Void> {

	private String token;
	private Activity activity;
	private DiskLruImageCache mDiskLruImageCache;
	private AndroidSQL sql;
	private AlertDialog dialog;
	
	public LogOutTask(String token, Activity activity,DiskLruImageCache mDiskLruImageCache,AlertDialog dialog) {
		super();
		this.token = token;
		this.activity = activity;
		this.mDiskLruImageCache = mDiskLruImageCache;
		// Built from the application context, so the database handle does not depend on the
		// activity that finish() later ends.
		this.sql = new AndroidSQL(activity.getApplicationContext());
		this.dialog = dialog;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frab = new FrabAPI();
		frab.frab_delete_user(token, "logout");
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Teardown runs whatever the server answered, because doInBackground keeps nothing from
		// the call.
		callFacebookLogout(activity.getApplicationContext());
		((NavigationDrawer)activity).getManager().clean();
		GCMRegistrar.unregister(activity.getApplicationContext());
		SharedPreferences sp = activity.getSharedPreferences("notification", activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear().commit();
		sql.deleteDB();
		this.mDiskLruImageCache.clearCache();
		Intent intent = new Intent(activity,MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
		dialog.dismiss();
	}
	
	/**
	 * With no active session, a new one is made active and closed at once, so stored token
	 * information is cleared either way.
	 */
	public static void callFacebookLogout(Context context) {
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
