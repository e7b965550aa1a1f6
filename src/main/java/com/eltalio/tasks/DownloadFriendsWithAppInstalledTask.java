/*
 * Sends phone numbers to the server to find which belong to app users, then merges those users
 * into the caller's friend list and saves the whole list locally. doInBackground joins the numbers
 * and parses the reply into found. onPostExecute appends each found user whose id is not already
 * present, then writes every entry as friend and user rows through the drawer's shared AndroidSQL.
 * It then refreshes the drawer list and the adapter and closes the progress dialog.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendsAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFriendsWithAppInstalledTask extends AsyncTask<Void, Void, Void> {

	private ArrayList<String> phoneList;
	private String token;
	private AndroidSQL sql;
	private Activity activity;
	private MyFriendsAdapter myAdapter;
	private ArrayList<FrabFriends> myFriends;
	private ProgressDialog dialog;
	/** The users read in the background; myFriends takes them on the UI thread. */
	private ArrayList<FrabFriends> found = new ArrayList<FrabFriends>();

	public DownloadFriendsWithAppInstalledTask(String token, ArrayList<String> phoneList, 
			Activity activity, MyFriendsAdapter myAdapter, ArrayList<FrabFriends> myFriends, Fragment fragment) {
		this.token = token;
		this.phoneList = phoneList;
		this.activity = activity;
		// The database comes from the hosting NavigationDrawer, so the fragment must be attached
		// to it when the task is constructed.
		this.sql = ((NavigationDrawer)fragment.getActivity()).getSql();
		this.myAdapter = myAdapter;
		this.myFriends = myFriends;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getApplicationContext().getString(R.string.updating_contact_list));
		dialog.setCancelable(false);

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		FrabAPI frab = new FrabAPI();
		JSONObject jObj;
		JSONArray mJArray;
		String phones = "";
		int i;

		// Numbers are joined with commas and no trailing comma: [111, 222, 333] gives 111,222,333,
		// and a single number is sent alone. A null or empty list sends an empty string.
		if(phoneList != null && phoneList.size() > 0) {
			for(i = 0; i < phoneList.size() - 1; i++) {
				phones = phones + phoneList.get(i) + ",";
			}
			phones = phones + phoneList.get(phoneList.size() - 1);
		}

		frab.frab_get_list_of_friends_with_app_installed(token, "findFriends", phones);
		jObj = frab.getjObj();

		if(jObj != null) {
			JSONObject friend;
			try {
				mJArray = jObj.getJSONArray("friends");
				for(i = 0; i < mJArray.length(); i++) {
					friend = (JSONObject) mJArray.get(i);
					int id = friend.getInt("id");
					String username = friend.getString("username");
					String email = friend.getString("email");
					String phone = friend.getString("phone");
					String score = friend.getString("score");
					String description = friend.getString("description");
					String avatar = friend.getString("avatar");
					String genre = friend.getString("genre");
					FrabFriends myFriend = new FrabFriends(id, username, email, phone, 
							score, description, avatar, genre ,null);

					found.add(myFriend);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// found starts empty, so with no response this loop adds nothing; after a parse error it
		// adds only the users read before the error.
		for(FrabFriends myFriend : found) {
			if(!this.isFriendInList(myFriend)) {
				myFriends.add(myFriend);
			}
		}
		// Every entry of myFriends is written, not only the new ones, each as a friend row and as
		// a user row built from the same fields.
		for(int i = 0; i < myFriends.size(); i++) {
			sql.insertFriends(myFriends.get(i));
			FrabFriends fFriend = myFriends.get(i);
			FrabUser fUser = new FrabUser(fFriend.getId(), fFriend.getUsername(), fFriend.getEmail(),
					fFriend.getPhone(), fFriend.getScore(), fFriend.getDescription(), fFriend.getAvatar(), fFriend.getGenre());
			sql.insertUser(fUser);
		}

		((NavigationDrawer) activity).updateListOfDrawer();
		myFriends = sql.getAllFriends();
		myAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}

	/**
	 * Matches by id alone with a linear scan of myFriends, so a user repeated within found is
	 * skipped once its first copy has been added.
	 */
	private boolean isFriendInList(FrabFriends friend) {
		boolean find = false;

		for(int i = 0; i < myFriends.size() && !find; i++) {
			if(myFriends.get(i).getId() == friend.getId()) {
				find = true;
			}
		}
		return find;
	}

}
