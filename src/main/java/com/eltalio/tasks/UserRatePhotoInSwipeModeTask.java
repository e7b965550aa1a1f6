/*
 * Sends a rating for a photo. Back on the UI thread, it records the score on the photoRanking
 * object and lowers the group's stored new-photo count by one, by removing the row and inserting
 * it again. The reply is not read, so the local update happens after every call.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class UserRatePhotoInSwipeModeTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog dialog;
	private float score;
	private String token;
	private PhotoRanking photoRanking;
	private AndroidSQL sql;
	
	public UserRatePhotoInSwipeModeTask(PhotoRanking photoRanking,float score,String token,Activity activity){
		super();
		this.token = token;
		this.score = score;
		this.photoRanking = photoRanking;		
		this.dialog = new ProgressDialog(activity);
		this.dialog.setMessage(activity.getApplicationContext().getString(R.string.loading_data));
		this.sql = new AndroidSQL(activity.getApplicationContext());
		this.dialog.setCancelable(false);
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_user_rate_photo(token, "ratePhoto", String.valueOf(photoRanking.getId()), String.valueOf(score));
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		photoRanking.setScore(score);	
		FrabGroups group = sql.getGroup(photoRanking.getGroupId());
		sql.removeGroup(photoRanking.getGroupId());
		// For example, a group with 3 new photos is stored again with 2.
		group.setNewPhotos(group.getNewPhotos() - 1);
		sql.insertGroup(group);
		dialog.dismiss();
	}

}
