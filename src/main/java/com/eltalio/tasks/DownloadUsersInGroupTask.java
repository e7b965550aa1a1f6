/*
 * Loads the members of one group from the server and shows them through a caller-owned list and
 * its selection adapter. The constructor shows a blocking dialog, the background step parses
 * members into a private list, and onPostExecute replaces the shared list's contents and notifies
 * the adapter. The caller's list is changed in place, not replaced, so anything holding that
 * reference sees the new members.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.sql.FrabFriends;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUsersInGroupTask extends AsyncTask<Void, Void, Void>{
	private ProgressDialog dialog;
	private String token;
	private int idGroup;
	/**
	 * Owned by the caller, and only onPostExecute changes it.
	 */
	private ArrayList<FrabFriends> list;
	private MyFriendSelectedAdapter myAdapter;
	/** The members read in the background; the adapter's list takes them on the UI thread. */
	private ArrayList<FrabFriends> loaded;
	
	public DownloadUsersInGroupTask(String token, int idGroup, ArrayList<FrabFriends> list,
			MyFriendSelectedAdapter myAdapter, Fragment currentFragment) {
		super();
		this.token = token;
		this.idGroup = idGroup;
		this.list = list;
		this.myAdapter = myAdapter;
		
		this.dialog = new ProgressDialog(currentFragment.getActivity());
		this.dialog.setMessage(currentFragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		
		if(!this.dialog.isShowing())
			this.dialog.show();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		frabAPI.frab_get_users_of_group(this.token, "getUsersOfGroup", String.valueOf(this.idGroup));
		
		JSONObject jObject = frabAPI.getjObj();
		
		JSONArray jFriends;
		
		try {
			if(jObject!=null){
				jFriends = jObject.getJSONArray("friends");
				
				// Replaced only once a response exists, so a failed request leaves the old entries.
				// A parse error stops the loop with the members read so far.
				loaded = new ArrayList<FrabFriends>();
				for(int i=0; i < jFriends.length(); i++){
		    		JSONObject jFriend = jFriends.getJSONObject(i);
		    		
		    		int id = jFriend.getInt("id");
		    		String username = jFriend.getString("username");
		    		String email = jFriend.getString("email");
		    		String description = jFriend.getString("description");
		    		String avatar = jFriend.getString("avatar");
		    		String genre = jFriend.getString("genre");
		    		String phone = jFriend.getString("phone");
		    		String score;

		    		// A JSON null score comes back from getString as the text "null", and it is
		    		// stored as "0".
		    		if(jFriend.getString("score").equals("null")){
		    			score = "0";
		    		}else{
		    			score = jFriend.getString("score");
		    		}

		    		// The "date" of last_login, e.g. X for {"date":"X","tz":1}; null when there is none.
		    		String lastLogin = jFriend.isNull("last_login") ? null : jFriend.getJSONObject("last_login").getString("date");
		    		
		    		// Phone comes before score here, unlike the order of the reads above.
		    		FrabFriends friend = new FrabFriends(id, username, email, phone, score, description, avatar, genre, lastLogin);

		    		loaded.add(friend);
				}
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(loaded != null){
			this.list.clear();
			this.list.addAll(loaded);
		}
		// Runs even when nothing loaded, so the list redraws with its previous entries.
		this.myAdapter.notifyDataSetChanged();
		this.dialog.dismiss();
	}
}
