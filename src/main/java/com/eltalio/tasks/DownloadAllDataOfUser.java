/*
 * Logs a user in by downloading the whole account in one request, copying it into the local SQLite
 * store, and then opening the main navigation screen. doInBackground fetches one JSON object and
 * parses its account, friends, invitations, groups and new_photos parts through the private get*
 * helpers. It writes each parsed item through AndroidSQL and records the outcome in getDataOk.
 * onPostExecute reads that flag on the UI thread and either starts NavigationDrawer with the user
 * id, token and URI, or shows an error text. The progress dialog passed in is dismissed on both
 * outcomes.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.fragments.ProgressDialogFragment;
import com.eltalio.objects.NewPhotosOfGroup;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAllDataOfUser extends AsyncTask<Void, Void, Void> {

	private TextView errors; 
	/**
	 * Written only by doInBackground and read by onPostExecute; it is true only when a response
	 * arrived and all five top-level keys were present with the expected JSON type.
	 */
	private boolean getDataOk;
	private String token;
	private Activity activity;
	/**
	 * Passed on to NavigationDrawer as the option extra; -1 is sent on as 1.
	 */
	private int optionFragment;
	private AndroidSQL sql;
	/**
	 * Filled from the account part in doInBackground and read for its id in onPostExecute, so it
	 * is set whenever getDataOk is true.
	 */
	private FrabUser user;
	private ProgressDialogFragment dialog;
	private Uri uri;

	public DownloadAllDataOfUser(String token, TextView errors, Activity activity, 
			int optionFragment, ProgressDialogFragment dialog, Uri uri) {

		this.token = token;
		this.errors  = errors;
		this.activity = activity;
		this.optionFragment = optionFragment;
		this.sql = new AndroidSQL(activity.getApplicationContext());
		this.dialog = dialog;
		this.uri = uri;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		ArrayList<FrabGroups> groupsList;
		ArrayList<FrabInvitations> invitationsList;
		ArrayList<FrabFriends> friendsList;
		ArrayList<NewPhotosOfGroup> newPhotosList;
		JSONObject jObj;
		FrabAPI frab = new FrabAPI();

		frab.frab_get_all_data_of_user(token, "collection");
		jObj = frab.getjObj();
		// A null object means the request gave no usable response, which counts as failure before
		// anything is written to the database.
		if (jObj != null) {
			try {
				// Each top-level lookup below throws JSONException when its key is missing; rows
				// already written before that point stay in the database while getDataOk becomes
				// false.
				user = getFrabUser(jObj.getJSONObject("account"));

				sql.insertUser(user);

				friendsList = getFriends(jObj.getJSONArray("friends"));

				// Every friend is stored twice: once as a friend row and once as a user row
				// rebuilt from the same fields.
				for(int i = 0; i < friendsList.size(); i++) {

					FrabFriends fFriend = friendsList.get(i); 
					FrabUser fUser = new FrabUser(fFriend.getId(), fFriend.getUsername(), fFriend.getEmail(),
							fFriend.getPhone(), fFriend.getScore(), fFriend.getDescription(), fFriend.getAvatar(), fFriend.getGenre());
					sql.insertFriends(friendsList.get(i));
					sql.insertUser(fUser);

				}

				invitationsList = getInvitations(jObj.getJSONArray("invitations"));

				for (int i = 0; i < invitationsList.size(); i++) {
					sql.insertInvitation(invitationsList.get(i));
				}

				groupsList = getGroups(jObj.getJSONArray("groups"));
				// New-photo counts arrive separately from the groups, so they are merged by group
				// id before any group is written.
				newPhotosList = getNewPhotos(jObj.getJSONArray("new_photos"));

				for (int i = 0; i < newPhotosList.size(); i++) {
					// On a match the group is taken out, given its count and appended, so groups
					// with new photos move to the end in new_photos order, and a count whose group
					// id is absent is dropped. Example: groups [1,2,3] with counts for 1 then 3
					// become [2,3,1] and then [2,1,3].
					FrabGroups aux = findGroupById(groupsList, newPhotosList.get(i).getIdGroup());
					if (aux != null) {
						groupsList.remove(aux);
						aux.setNewPhotos(newPhotosList.get(i).getNumberOfNewPhotos());
						groupsList.add(aux);
					}
				}

				// Groups are inserted only after the merge, so each row carries its final
				// new-photo count; groups with no new_photos entry keep the 0 set in getGroups.
				for(int i = 0; i < groupsList.size(); i++) {
					sql.insertGroup(groupsList.get(i));
				}

				getDataOk = true;
			} catch (JSONException e) {
				e.printStackTrace();
				getDataOk = false;
			}
		} else {
			getDataOk = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(getDataOk) {
			Intent i = new Intent(activity, NavigationDrawer.class);
			Bundle args = new Bundle();
			if(optionFragment == -1) {
				args.putInt("option", 1);
			} else {
				args.putInt("option", optionFragment);
			}

			args.putInt("user_id", user.getId());
			args.putString("Token_Server", token);

			i.putExtras(args);
			i.setData(uri);
			// Closed only here, after all inserts in doInBackground have finished.
			sql.close();
			activity.startActivity(i);
			activity.finish();
			dialog.dismiss();
		} else {
			errors.setText(R.string.error_getting_all_info_user);
			dialog.dismiss();
		}
	}

	/**
	 * Turns each {groupId, total} entry into a NewPhotosOfGroup. A malformed entry ends the loop
	 * and returns the entries parsed before it, so it does not fail the whole download; getGroups,
	 * getInvitations and getFriends behave the same way.
	 */
	private ArrayList<NewPhotosOfGroup> getNewPhotos(JSONArray j) {

		ArrayList<NewPhotosOfGroup> list = new ArrayList<NewPhotosOfGroup>();
		JSONObject jObj;
		int groupId;
		int total;

		try {
			for(int i = 0; i < j.length(); i++) {
				jObj = (JSONObject) j.get(i);

				groupId = jObj.getInt("groupId");
				total = jObj.getInt("total");

				NewPhotosOfGroup newPhotos = new NewPhotosOfGroup(groupId, total);
				list.add(newPhotos);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private ArrayList<FrabGroups> getGroups(JSONArray j) {

		ArrayList<FrabGroups> list = new ArrayList<FrabGroups>();
		JSONObject jObj;
		String date_time;
		FrabGroups group;

		int id;
		String owner;
		String description;
		String groupname;
		String photo;
		String users;
		String photos;

		try {
			for(int i = 0; i < j.length(); i++) {
				jObj = (JSONObject) j.get(i);
				id = jObj.getInt("id");
				owner = jObj.getString("owner");
				groupname = jObj.getString("name");
				photo = jObj.getString("photo");
				description = jObj.getString("description");
				users = jObj.getString("users");
				photos = jObj.getString("photos");
				// created_at is read as raw text and cut down to one quoted value: split on
				// commas, keep the first piece, split that on double quotes, keep piece 3. For the
				// text {"k":"v","z":1} the first piece is {"k":"v", whose quote split gives {, k,
				// :, v, so v is kept.
				date_time = jObj.get("created_at").toString();
				date_time = date_time.split(",")[0].split("\"")[3];

				// The final 0 is the new-photo count, which doInBackground overwrites for groups
				// listed in new_photos.
				group = new FrabGroups(id, owner, groupname, photo, description, users, photos, date_time, 0);
				list.add(group);					

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return list;
	}

	private ArrayList<FrabInvitations> getInvitations(JSONArray j) {
		ArrayList<FrabInvitations> list = new ArrayList<FrabInvitations>();
		JSONObject jObj;
		int id;
		String group_id;
		String group_name;
		String ownerName;
		FrabInvitations invitation;

		try {
			for (int i = 0; i < j.length(); i++) {

				jObj = (JSONObject) j.get(i);
				id = jObj.getInt("id");
				group_id = jObj.getString("groupId");
				group_name = jObj.getString("groupName");
				ownerName = jObj.getString("ownerName");
				invitation = new FrabInvitations(id,
						ownerName, group_id, group_name);
				list.add(invitation);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private ArrayList<FrabFriends> getFriends(JSONArray j) {
		ArrayList<FrabFriends> list = new ArrayList<FrabFriends>();
		JSONObject jObj;

		int id;
		String accountName;
		String email;
		String score;
		String phone;
		String description;
		String avatar;
		String genre;
		FrabFriends frabFriend;

		try {
			for(int i = 0; i < j.length(); i++) {
				jObj = (JSONObject) j.get(i);

				id = jObj.getInt("id");
				accountName = jObj.getString("username");
				email = jObj.getString("email");
				phone = jObj.getString("phone");
				score = jObj.getString("score");
				description = jObj.getString("description");
				avatar = jObj.getString("avatar");
				genre = jObj.getString("genre");

				frabFriend = new FrabFriends(id, accountName, email, phone, score, description, avatar, genre, null);
				list.add(frabFriend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds the logged-in user and saves its id under user_id in the private Login_User
	 * preferences; that write happens only after every field has parsed. On a JSONException the
	 * user is still returned with the fields read so far and the rest null, and id stays -1 if id
	 * itself was missing.
	 */
	private FrabUser getFrabUser(JSONObject j) {

		int id = -1; 
		String accountName 	= null;
		String email 		= null;
		String score 		= null;
		String phone 		= null;
		String description = null;
		String avatar = null;
		String genre = null;

		try {
			id = j.getInt("id");
			accountName = j.getString("username");
			email = j.getString("email");
			phone = j.getString("phone");
			score = j.getString("score");
			description = j.getString("description");
			avatar = j.getString("avatar");
			genre = j.getString("genre");

			SharedPreferences preferences = activity.getSharedPreferences("Login_User", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("user_id", id);
			// commit writes synchronously; this runs on the background thread, since getFrabUser
			// is called from doInBackground.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new FrabUser (id, accountName, email, phone, score, description, avatar, genre);
	}

	/**
	 * Linear search that returns the first group whose id matches, or null when none does; the
	 * find flag stops the loop at the first hit.
	 */
	private FrabGroups findGroupById(ArrayList<FrabGroups> list, int id) {
		FrabGroups group = null;
		boolean find = false;
		for(int i = 0; i < list.size() && !find; i++) {
			if(id == list.get(i).getId()) {
				group = list.get(i);
				find = true;
			}
		}
		return group;
	}

}
