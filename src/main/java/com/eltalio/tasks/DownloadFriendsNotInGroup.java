/*
 * Loads the caller's friends who are not in a given group and shows them through a shared list and
 * adapter whose first row is a null placeholder. doInBackground parses the response into loaded.
 * onPostExecute swaps loaded into the list on the UI thread, ensures the leading null, refreshes
 * the adapter and closes the progress dialog opened by the constructor.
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

public class DownloadFriendsNotInGroup extends AsyncTask<Void, Void, Void> {

	private String token;
	private int idGroup;
	private ArrayList<FrabFriends> list;
	private MyFriendSelectedAdapter myAdapter;
	private ProgressDialog dialog;
	/** The friends read in the background; the adapter's list takes them on the UI thread. */
	private ArrayList<FrabFriends> loaded;

	public DownloadFriendsNotInGroup(String token, int idGroup, ArrayList<FrabFriends> list, 
			MyFriendSelectedAdapter myAdapter, Fragment fragment) {
		this.token = token;
		this.idGroup = idGroup;
		this.list = list;
		this.myAdapter = myAdapter;
		this.dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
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
		frab.frab_get_friends_not_in_group(token, "friendsNotInGroup", String.valueOf(idGroup));
		jObj = frab.getjObj();

		try{

			if(jObj != null) {
				mJArray = jObj.getJSONArray("friends");
				// Replaced only when a response arrived; on failure the earlier entries remain.
				loaded = new ArrayList<FrabFriends>();

				for(int i = 0; i < mJArray.length(); i++) {
					JSONObject friend = mJArray.getJSONObject(i);

					int id 		  	 = friend.getInt("id");
					String username  = friend.getString("username");
					String email 	 = friend.getString("email");
					String description    = friend.getString("description");
					String avatar    = friend.getString("avatar");
					String genre = friend.getString("genre");
					String phone = friend.getString("phone");
					String score;

					// The text "null" for a missing score is stored as "0".
					if(friend.getString("score").equals("null"))
						score = "0";
					else
						score = friend.getString("score");

					FrabFriends newFriend = new FrabFriends(id, username, email, phone, score, description, avatar, genre, null);
					loaded.add(newFriend);
				}

			}	

		}catch(JSONException e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Runs whether or not the request succeeded; the leading null is inserted once.
	 */
	@Override
	protected void onPostExecute(Void result) {
		// loaded is null when no response came. After a parse error part way through, it still
		// holds the friends read before the error, and those replace the list.
		if(loaded != null) {
			list.clear();
			list.addAll(loaded);
		}
		// Empty first entry for the adapter's leading row
		if(list.isEmpty() || list.get(0) != null)
			list.add(0, null);
		// At this point the list has exactly one leading null. After a refill it starts with a
		// friend, so the null is added; after a failed request the earlier null is still at index
		// 0, so nothing is added. Three friends loaded give [null, f1, f2, f3].
		myAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}

}
