/*
 * Sends the user's friends, given as one string, to the server after login. Each friend returned
 * is stored in the local database both as a friend and as a user, and then DownloadAllDataOfUser
 * starts. This task opens its own database helper from the application context, writes to it in
 * doInBackground and closes it in onPostExecute before the next task starts. The dialog, error
 * view, uri and option value are not used here and are only passed on.
 */
package com.eltalio.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.eltalio.fragments.ProgressDialogFragment;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsTask extends AsyncTask<Void, Void, Void>{
	private FragmentActivity activity;
	private String token;
	/**
	 * Sent as given. This task does not build or check its format.
	 */
	private String friends;
	private int optionFragment;
	private ProgressDialogFragment dialog;
	private AndroidSQL sql;
	private Uri uri;
	private TextView errors;
	
	public FindFriendsTask(String token, String friends, FragmentActivity activity,
			int optionFragment, ProgressDialogFragment dialog, Uri uri, TextView errors) {
		super();
		this.token = token;
		this.friends = friends;
		this.activity = activity;
		this.optionFragment = optionFragment;
		this.dialog = dialog;
		this.uri = uri;
		this.errors = errors;
		this.sql = new AndroidSQL(this.activity.getApplicationContext());
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		frabAPI.frab_sent_facebook_friends_after_login(this.token, this.friends);
		
		JSONObject jObject = frabAPI.getjObj();
		JSONArray jFriends;
		
		try {
			if(jObject!=null){
				jFriends = jObject.getJSONArray("friends");
				
				ArrayList<FrabFriends> friendList = getFriends(jFriends);
				
				for(int i=0; i < friendList.size(); i++){
					FrabFriends friend = friendList.get(i);
					// Copies the same fields so the user table gets a row alongside the friends
					// table.
					FrabUser user = new FrabUser(friend.getId(), friend.getUsername(), friend.getEmail(), 
							friend.getPhone(), friend.getScore(), friend.getDescription(), 
							friend.getAvatar(), friend.getGenre());
					
					this.sql.insertFriends(friendList.get(i));
					this.sql.insertUser(user);
				}
	    	} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Closed before DownloadAllDataOfUser starts, and that task is not given this helper.
		this.sql.close();
		
		DownloadAllDataOfUser download = new DownloadAllDataOfUser(this.token, this.errors, this.activity, 
				this.optionFragment, this.dialog, this.uri);
		
		download.execute();
	}
	
	/**
	 * Returns the friends read before any parse error, so a bad entry at index 2 leaves only
	 * entries 0 and 1. Unlike the group downloads, the score is kept as raw text, including
	 * "null", and last login is always null.
	 */
	private ArrayList<FrabFriends> getFriends(JSONArray jFriends) {
		ArrayList<FrabFriends> list = new ArrayList<FrabFriends>();
		
		try{
			for(int i=0; i < jFriends.length(); i++){
	    		JSONObject jFriend = (JSONObject)jFriends.get(i);

	    		int id = jFriend.getInt("id");
	    		String username = jFriend.getString("username");
	    		String email = jFriend.getString("email");
	    		String phone = jFriend.getString("phone");
	    		String score = jFriend.getString("score");
	    		String description = jFriend.getString("description");
	    		String avatar = jFriend.getString("avatar");
	    		String genre = jFriend.getString("genre");

	    		list.add(new FrabFriends(id, username, email, phone, score, description, avatar, genre, null));
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
