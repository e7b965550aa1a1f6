/*
 * Asks the server which of the given phone numbers belong to users of the app. The returned
 * friends are added to the caller's friendList, skipping ids already there. On the UI thread,
 * every entry is stored locally and the caller's adapter is told to refresh. The list is shared
 * with the caller and is appended to on the background thread. The adapter is notified on the UI
 * thread once the background step is done.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFriendsTask extends AsyncTask<Void, Void, Void> {



	private String token;
	private ArrayList<String> phoneList;
	private ArrayList<FrabFriends> friendList;
	private MyFriendSelectedAdapter myAdapter;
	private AndroidSQL sql;
	private Activity activity;
	private ProgressDialog dialog;
	
	public UploadFriendsTask(String token, ArrayList<String> phoneList, Activity activity,
			ArrayList<FrabFriends> friendList, MyFriendSelectedAdapter myAdapter) {
		super();
		this.token = token;
		this.phoneList = phoneList;
		this.friendList = friendList;
		this.activity = activity;
		this.sql = new AndroidSQL(this.activity.getApplicationContext());
		this.myAdapter = myAdapter;
		this.dialog = new ProgressDialog(activity);
		this.dialog.setMessage(activity.getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// The numbers are joined with commas and no trailing comma: ["111","222","333"] gives
		// "111,222,333". A null or empty list sends "".
		String phones = "";
		int i;
		if(phoneList!=null&&phoneList.size()>0){
			for(i=0;i<phoneList.size()-1;i++){
				phones += phoneList.get(i) + ",";
			}
			phones += phoneList.get(phoneList.size()-1);
		}
		FrabAPI frab = new FrabAPI();
		frab.frab_get_list_of_friends_with_app_installed(token,"findFriends", phones);
		JSONObject jObj;
		jObj = frab.getjObj();
		if(jObj != null){
			try {
				// A missing key in any entry throws and ends the loop; friends added before that
				// entry stay in the list.
				JSONArray jFriends = jObj.getJSONArray("friends");
				for(i=0;i<jFriends.length();i++){
					JSONObject jFriend = (JSONObject) jFriends.get(i);
					int id = jFriend.getInt("id");
            		String name = jFriend.getString("username");
            		String email = jFriend.getString("email");
            		String phone = jFriend.getString("phone");
            		String score = jFriend.getString("score");
            		String description = jFriend.getString("description");
            		String avatar = jFriend.getString("avatar");
            		String genre = jFriend.getString("genre");
            		FrabFriends friend = new FrabFriends(id, name, email, phone, score, description, avatar, genre, null);
            		// Entries added earlier in this loop are already in the list, so an id
            		// repeated in the reply is added only once.
            		boolean found = isFriendInList(friend);
            		if(!found){
            			friendList.add(friend);
            		}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		int i;
		for(i=0;i<friendList.size();i++){
			// Every entry is inserted, including ones that were in the list before this task. The
			// create-group list holds its share row as a null, which is skipped.
			if(friendList.get(i) != null)
				sql.insertFriends(friendList.get(i));
		}
		// The field now refers to a new list read back from the database. The caller's list and
		// adapter still hold the merged entries.
		friendList = sql.getAllFriends();
		myAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	
	/**
	 * Compares by id in a linear scan, skipping null entries; an empty list returns false.
	 */
	private boolean isFriendInList(FrabFriends friend){
		int i = 0;
		for(i=0;i<friendList.size();i++){
			if(friendList.get(i) != null && friendList.get(i).getId() == friend.getId()){
				return true;
			}
		}
		return false;
	}

}
