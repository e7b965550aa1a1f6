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

/**
 * Sends the user's phone numbers, adds returned app users not already listed, stores them locally
 * and refreshes the adapter.
 */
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
		String phones = "";
		int i;
		// Joins numbers without a trailing comma, e.g. ["111","222","333"] gives "111,222,333". A
		// null or empty list sends "".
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
				// Every field is required. A missing one throws and ends the loop, keeping friends
				// already added.
				JSONArray aux = jObj.getJSONArray("friends");
				for(i=0;i<aux.length();i++){
					JSONObject aux2 = (JSONObject) aux.get(i);
					int id = aux2.getInt("id");
            		String name = aux2.getString("username");
            		String email = aux2.getString("email");
            		String mPhone = aux2.getString("phone");
            		String score = aux2.getString("score");
            		String description = aux2.getString("description");
            		String avatar = aux2.getString("avatar");
            		String genre = aux2.getString("genre");
            		FrabFriends aux3 = new FrabFriends(id, name, email, mPhone, score, description, avatar, genre, null);
            		// Duplicates are detected by id only, so a returned user already in friendList
            		// is skipped.
            		boolean found = isFriendInList(aux3);
            		if(!found){
            			// This adds to the caller's list from the background thread.
            			friendList.add(aux3);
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
		friendList = sql.getAllFriends();
		myAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	
	/**
	 * A linear scan comparing ids, run once per returned friend.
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
