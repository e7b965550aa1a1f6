/*
 * Creates a group on the server from a name, a description, the selected friends and an optional
 * photo, then hands over to DownloadGroupsTask to fetch the groups. The progress dialog opened in
 * the constructor is not dismissed here but passed on to that task. The server reply is not
 * checked, so the download always follows.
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

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to create a new group
 */
public class CreateGrupTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private ProgressDialog dialog;
	private ArrayList<FrabFriends> selectedFriends;
	private MyFriendSelectedAdapter myAdapter;
	private String nameOfGroup;
	private String descriptionGroup;
	private String pathPhoto;
	private Fragment fragment;

	/**
	 * Constructor
	 * 
	 * @param token
	 *            Authentication token for wait from the server
	 * @param myAdapter
	 *            MyFriendSelectedAdapter
	 * @param nameOfGroup
	 *            Name of the group
	 * @param descriptionGroup
	 *            Description of the group
	 * @param pathPhoto
	 *            Path of the photos
	 * @param fragment
	 *             Active fragment 
	 */
	public CreateGrupTask(String token, MyFriendSelectedAdapter myAdapter, String nameOfGroup, String descriptionGroup, String pathPhoto,
			android.support.v4.app.Fragment fragment) {
		this.token = token;
		this.myAdapter = myAdapter;
		this.nameOfGroup = nameOfGroup;
		this.descriptionGroup = descriptionGroup;
		this.pathPhoto = pathPhoto;
		this.fragment = fragment;
		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Do in background. Asynchronous execution will send request to the server 
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		// The selection is read from the adapter on the background thread, when the task runs
		// rather than when it was built.
		selectedFriends = myAdapter.getSelectedUsers();
		// Instancia la clase de FRAB para crear el grupo
		FrabAPI frab = new FrabAPI();
		// Ids are joined with commas and the trailing comma is dropped: ids 4, 9 and 15 give
		// "4,9,15," and then "4,9,15". A null or empty selection sends an empty string.
		String users = "";
		if (this.selectedFriends != null) {
			if (this.selectedFriends.size() > 0) {
				for (int i = 0; i < this.selectedFriends.size(); i++) {
					users = users + this.selectedFriends.get(i).getId() + ",";
				}
				// Elimina la ultima coma
				int lastCommaIndex = users.length() - 1;
				users = users.substring(0, lastCommaIndex);
			}
		}
		// Without a photo path the plain create call is used. With one, the photo variant is
		// called and any Throwable it raises is only printed, so the task still goes on to the
		// download.
		if (this.pathPhoto == null){
		frab.frab_create_group_by_user(token, "newgroup", this.nameOfGroup, this.descriptionGroup, users);
		}else{
			try {
				frab.frab_create_group_with_photo_by_user(token, "newgroup", this.nameOfGroup, this.descriptionGroup, users, this.pathPhoto, 20);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Post execute function. When the thread has finished, download the new group 
	 */
	@Override
	protected void onPostExecute(Void result) {
		DownloadGroupsTask mDownloadGroupsTask = new DownloadGroupsTask(token, fragment, dialog);
		mDownloadGroupsTask.execute();
	}

}
