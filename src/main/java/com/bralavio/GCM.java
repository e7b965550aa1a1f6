package com.bralavio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.eltalio.activities.SignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers with GCM once per app version and keeps the id in the SignIn preferences.
 */
public class GCM {
	
	static final String TAG = "GCM";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/*
	 * SharedPreferences key under which the registration id is stored.
	 */
	private static final String PROPERTY_REG_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * A stored id counts only while this versionCode equals the running app's versionCode.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	/**
	 * Request code for the Play Services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private String regId;
	
	private Activity activity;
	private GoogleCloudMessaging gcm;

	public GCM(Activity activity){
		
		this.activity = activity;
	}
	
	public void registerGCM(){
		
		/**
		 * Check Google Play APK is Available or not.
		 * Might be updated or downloaded.
		 */
		if (checkPlayServices()) {
			
			gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
			regId = getRegistrationId(activity.getApplicationContext());
			
			// An empty id means none is stored or the app version changed; only then is a new
			// registration started.
			if (regId.isEmpty()) {
				registerInBackGround();
			}
		}
		else {
			Log.i(TAG, "No valid Google Play Services APK found");
		}
	}
	
	/**
	 * Gets the current registration id for application on GCM service, if there is one.
	 * 
	 * @param context - Context
	 * 
	 * @return registration id, or empty string if there is no existing
	 *         registration id
	 */
	public String getRegistrationId(final Context context) {
		
		final SharedPreferences gcmPrefs = getGCMPreferences(context);
		
		String registrationId = gcmPrefs.getString(PROPERTY_REG_ID, "");
		
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found");
			return "";
		}
		
		/**
		 * A stored id is only valid for the app version it was registered with.
		 */
		
		/*
		 * Get the app version stored at registration time
		 */
		int registeredVersion = gcmPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		
		/*
		 * Get current app version from Package Manager
		 */
		int currentAppVersion = getAppVersion(context);
		
		// With no stored version the read gives Integer.MIN_VALUE, which does not match the
		// current version, so registration is redone.
		if (registeredVersion != currentAppVersion) {
			Log.i(TAG, "App version changed");
			return "";
		}
		
		return registrationId;
	}
	
	/**
	 * @return the application's version code
	 */
	private static int getAppVersion(final Context context) {
		try {
			
			PackageInfo packageInfo = context.getPackageManager().
					getPackageInfo(context.getPackageName(), 0);
			
			return packageInfo.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * @return Application's SharedPreferences
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration data is kept in the SignIn preferences.
		
		return activity.getSharedPreferences(SignIn.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	public void registerInBackGround() {
		
		// gcm.register does blocking network I/O, so it runs off the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					
					// gcm is still null when this method is called without registerGCM first.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
					}
					
					regId = gcm.register(SENDER_ID);
					
					msg = "Device registered, registration ID = " + regId;
					
					Log.i(TAG, "Device registered");
					
					// Storing happens only after register returns. On IOException nothing is
					// stored, so the next registerGCM tries again.
					storeRegistrationId(activity.getApplicationContext(), regId);
					
				} catch (IOException ex) {
					msg = "Error: " + ex.getMessage();
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(String msg) {
				
				Log.i(TAG, "RegId got it succesfully\n");
			}
		}.execute(null, null, null);
	}
	
	protected void storeRegistrationId(Context applicationContext,
			String regId) {
		
		final SharedPreferences gcmPrefs = getGCMPreferences(activity.getApplicationContext());
		int appVersion = getAppVersion(activity.getApplicationContext());
		SharedPreferences.Editor editor = gcmPrefs.edit();
		
		editor.putString(PROPERTY_REG_ID, this.regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		
		// commit writes synchronously, which is acceptable here because this runs on the
		// background thread.
		editor.commit();
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.
				getApplicationContext());
		
		// Either branch returns false: a recoverable error shows a dialog, any other error
		// finishes the calling activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				
			}
			else {
				
				Log.i(TAG, "This device is not supported.");
				
				activity.finish();
			}
			return false;
		}
		return true;
	}
}
