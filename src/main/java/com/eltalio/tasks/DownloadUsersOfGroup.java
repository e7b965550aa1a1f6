/*
 * First step of a chain: fetches all users of a group, stores each in the local database, then
 * starts DownloadGroupsTask with the same token, fragment, invitation list and dialog. The
 * progress dialog is passed on, not dismissed, so the next task is left to close it. The
 * fragment's activity must be a NavigationDrawer when this task is built.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUsersOfGroup extends AsyncTask<Void, Void, Void> {
	private String token;
	private int idGroup;
	/**
	 * Filled on the background thread and read only in onPostExecute, which runs after
	 * doInBackground has finished.
	 */
	private ArrayList<FrabUser> usersOfGroup;
	private Fragment fragment;
	private ArrayList<FrabInvitations> invitationList;
	private ProgressDialog dialog;
	private AndroidSQL sql;
	
	public DownloadUsersOfGroup(String token, int idGroup, Fragment fragment,
			ArrayList<FrabInvitations> invitationList, ProgressDialog dialog) {
		super();
		this.token = token;
		this.idGroup = idGroup;
		this.fragment = fragment;
		this.invitationList = invitationList;
		this.dialog = dialog;
		
		this.sql = ((NavigationDrawer)this.fragment.getActivity()).getSql();
		this.usersOfGroup = new ArrayList<FrabUser>();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		frabAPI.frab_get_all_users_of_group(this.token, "getAllUsersOfGroup", String.valueOf(this.idGroup));
		
		JSONObject jObject = frabAPI.getjObj();
		
		JSONArray jFriends;
		
		try {
			if(jObject!=null){
				jFriends = jObject.getJSONArray("friends");

				for(int i=0; i < jFriends.length(); i++){
					JSONObject jFriend = jFriends.getJSONObject(i);

					int id = jFriend.getInt("id");
					String username = jFriend.getString("username");
					String email = jFriend.getString("email");
					String phone = jFriend.getString("phone");
					String description = jFriend.getString("description");
					String avatar = jFriend.getString("avatar");
					String genre = jFriend.getString("genre");
					String score;

					// A JSON null score becomes "0", as in the other member downloads.
					if(jFriend.getString("score").equals("null")){
						score = "0";
					}else{
						score = jFriend.getString("score");
					}

					FrabUser user = new FrabUser(id, username, email, phone, score, description, avatar, genre);

					this.usersOfGroup.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Inserts run on the UI thread. After a parse error partway through, only the users read
		// before it are stored.
		for(int i=0; i < this.usersOfGroup.size(); i++)
			this.sql.insertUser(this.usersOfGroup.get(i));
		
		
		// Starts even when the request or parsing failed, so the group download always follows.
		DownloadGroupsTask downloadGroups = new DownloadGroupsTask(this.token, this.fragment, this.invitationList, this.dialog);
		downloadGroups.execute();
	}
}
