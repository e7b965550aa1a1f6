/*
 * Sends the edited profile, with a photo when a path is given, then hands over to
 * DownloadUserProfileTask. That task receives the same token, id, activity and dialog, so the
 * dialog shown here stays open until it finishes. The downloadUserProfile flag is only passed
 * along.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class UpdateUserTask extends AsyncTask<Void, Void, Void>{

	private String userName;
	private String description;
	private int idRadioGroup;
	private String photoPath;
	private String token;
	private Activity activity;
	private ProgressDialog dialog;
	private String genre;
	private boolean downloadUserProfile;
	private int id;
	
	public UpdateUserTask(int id,String userName, String description,
			int idRadioGroup, String photoPath,String token,Activity activity,boolean downloadUserProfile) {
		super();
		this.id = id;
		this.activity = activity;
		this.userName = userName;
		this.description = description;
		this.idRadioGroup = idRadioGroup;
		this.photoPath = photoPath;
		this.downloadUserProfile = downloadUserProfile;
		this.token = token;
		this.dialog = new ProgressDialog(activity);
		this.dialog.setMessage(activity.getApplicationContext().getString(R.string.update_user_profile));
		this.dialog.setCancelable(false);
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frab = new FrabAPI();
		// The radio id is mapped to the gender value sent: R.id.rb_male gives "0", and any other
		// id gives "1".
		if(idRadioGroup==R.id.rb_male){
			genre = String.valueOf(0);
		}else{
			genre = String.valueOf(1);
		}
		if(photoPath!=null){
			try {
	        	// A failed photo upload is caught, so the profile download that follows still
	        	// runs.
	        	frab.frab_modify_user_profile_with_photo(token, "updateUser", userName, description, genre, photoPath, 100);
			}catch (Throwable e1) {
					e1.printStackTrace();
			}
		}else{
			frab.frab_modify_user_profile(token, "updateUser", userName, description, genre);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// The chained task runs after every update attempt; the server's answer here is not
		// checked.
		DownloadUserProfileTask mDownloadUserProfileTask = new DownloadUserProfileTask(token, id, activity, dialog, downloadUserProfile);
		mDownloadUserProfileTask.execute();
	}

}
