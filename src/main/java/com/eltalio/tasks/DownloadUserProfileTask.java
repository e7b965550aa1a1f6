/*
 * Downloads the signed-in user's own profile ("me"), stores it in the activity's database and
 * refreshes the navigation drawer. doInBackground only fetches and parses, and all database and UI
 * work happens in onPostExecute on the UI thread. The activity must be a NavigationDrawer, because
 * the constructor casts it to reach its AndroidSQL instance. The caller supplies and shows the
 * progress dialog, and this task only dismisses it.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUserProfileTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private String token;
	private int id;
	private FrabUser user;
	private AndroidSQL sql;
	/**
	 * When true, the task pops the "modify_profile" fragment and shows a confirmation toast after
	 * saving.
	 */
	private boolean downloadUserProfile;
	private ProgressDialog dialog;
	
	public DownloadUserProfileTask(String token, int id, Activity activity, ProgressDialog dialog, boolean downloadUserProfile) {
		super();
		this.token = token;
		this.id = id;
		this.activity = activity;
		this.downloadUserProfile = downloadUserProfile;
		this.sql = ((NavigationDrawer)this.activity).getSql();
		this.dialog = dialog;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		frabAPI.frab_get_user_profile(this.token, "me");
		
		JSONObject jObject = frabAPI.getjObj();
		
		if(jObject!=null)
			this.user = getFrabUser(jObject);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Remove then insert replaces the stored row for this id, only when a whole profile arrived.
		if(this.user != null){
			// The row removed is keyed by the constructor's id, not by the id in the response.
			this.sql.removeUser(this.id);
			this.sql.insertUser(this.user);
		}
		
		((NavigationDrawer)this.activity).updateListOfDrawer();
		
		if(downloadUserProfile){
			((NavigationDrawer)this.activity).getManager().popCurrentFragment("modify_profile");
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.updated_user_profile), Toast.LENGTH_SHORT).show();
		}
		
		this.dialog.dismiss();
	}
	
	/**
	 * Fields are read in order. If one throws, no user is returned.
	 */
	private FrabUser getFrabUser(JSONObject jObject) {
		// These defaults are never used in a returned user, because any parse failure returns null
		// first.
		int id = -1;
		String userName = null;
		String email = null;
		String phone = null;
		String score = null;
		String description = null;
		String photo = null;
		String genre = null;
		
		try {
			id = jObject.getInt("id");
			userName = jObject.getString("username");
			email = jObject.getString("email");
			phone = jObject.getString("phone");
			score = jObject.getString("score");
			description = jObject.getString("description");
			photo = jObject.getString("avatar");
			genre = jObject.getString("genre");
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return new FrabUser(id, userName, email, phone, score, description, photo, genre);
	}
}
