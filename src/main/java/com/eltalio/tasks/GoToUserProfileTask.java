/*
 * Fetches one friend's profile, caches it in the local database and opens the UserProfile fragment
 * for it. A progress dialog is shown from the constructor. On failure, onPostExecute dismisses it
 * and shows a toast; on success, it stores the user, adds the fragment and then dismisses the
 * dialog. The fragment's activity must be a NavigationDrawer.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.fragments.UserProfile;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoToUserProfileTask extends AsyncTask<Void, Void, Void>{
	private Fragment fragment;
	private String token;
	private int idUser;
	private ProgressDialog dialog;
	/**
	 * Stays null unless every field parsed, and onPostExecute treats null as failure.
	 */
	private FrabUser user;
	
	public GoToUserProfileTask(String token, int idUser, Fragment fragment) {
		super();
		this.token = token;
		this.idUser = idUser;
		this.fragment = fragment;

		this.dialog = new ProgressDialog(this.fragment.getActivity());
		this.dialog.setMessage(this.fragment.getActivity().getApplicationContext().getString(R.string.loading_user_profile));
		this.dialog.setCancelable(false);
		
		if(!this.dialog.isShowing())
			this.dialog.show();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		frabAPI.frab_get_user_friend(this.token, "friend", String.valueOf(this.idUser));
		
		JSONObject jObject = frabAPI.getjObj();
		
		try {
			if(jObject!=null){
	    		int id_user = jObject.getInt("id");
	    		String userName  = jObject.getString("username");
	    		String email = jObject.getString("email");
	    		String description = jObject.getString("description");
	    		String photo = jObject.getString("avatar");
	    		String genre = jObject.getString("genre");
	    		String phone = jObject.getString("phone");
	    		String score;

	    		// A JSON null score is stored as "0".
	    		if(jObject.getString("score").equals("null")){
	    			score = "0";
	    		}else{
	    			score = jObject.getString("score");
	    		}

	    		this.user = new FrabUser(id_user, userName, email, phone, score, description, photo, genre);
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(this.user == null){
			this.dialog.dismiss();
			// The code_400 message covers both an empty response and a parse error, since both
			// leave user null.
			Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.code_400, Toast.LENGTH_SHORT).show();
			return;
		}
		// UserProfile reads the user from the local database, so the parsed user is stored first.
		((NavigationDrawer)fragment.getActivity()).getSql().insertUser(this.user);
		Fragment userProfileFragment = new UserProfile();
		Bundle args = new Bundle();
		// The profile is keyed by the id from the response, not by the requested idUser.
		args.putInt("user_id", this.user.getId());
		args.putString("Token_Server", this.token);

		userProfileFragment.setArguments(args);
		
		((NavigationDrawer)fragment.getActivity()).getManager().addFragment(userProfileFragment, "user_profile");
		
		this.dialog.dismiss();
	}
	
}
