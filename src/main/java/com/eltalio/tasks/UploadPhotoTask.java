/*
 * Uploads a photo file to a group. The dialog is set up in onPreExecute, so it appears when
 * execute is called rather than when the task is built. The uploaded flag turns true only if the
 * upload call returns without throwing. On success, the group's stored photo count goes up by one,
 * a toast names the group, and the drawer shows "my_groups". The activity must be a
 * NavigationDrawer.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class UploadPhotoTask extends AsyncTask<Void, Void, Void>{

	private String token;
	private String path;
	private String idGroup;
	private String nameOfPhoto;
	private Activity activity;
	private ProgressDialog dialog;
	private AndroidSQL sql;
	private boolean uploaded;
	
	public UploadPhotoTask(String token, String path, String idGroup,
			String nameOfPhoto,Activity activity) {
		super();
		this.token = token;
		this.path = path;
		this.idGroup = idGroup;
		this.nameOfPhoto = nameOfPhoto;
		this.activity = activity;
		this.dialog = new ProgressDialog(activity);
		// Uses the drawer's shared database object instead of opening a new one.
		this.sql = ((NavigationDrawer) activity).getSql();
	}
	
	@Override
	protected void onPreExecute() {
		this.dialog.setTitle(activity.getApplicationContext().getString(R.string.please_wait));
		this.dialog.setMessage(activity.getApplicationContext().getString(R.string.uploading_photo));
		this.dialog.setCancelable(false);
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frab = new FrabAPI();
		try {
			frab.frab_upload_photo(token, "uploadPhoto", path, idGroup, nameOfPhoto, 20);
			// This line is reached only if the upload did not throw, so any error leaves uploaded
			// false.
			uploaded = true;
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {		
		// A failed upload changes nothing and says so.
		if(!uploaded){
			dialog.dismiss();
			Toast.makeText(activity.getApplicationContext(), R.string.code_400, Toast.LENGTH_SHORT).show();
			return;
		}
		// idGroup must parse as an integer, and the group must exist locally to be read and stored
		// again.
		FrabGroups group = sql.getGroup(Integer.valueOf(idGroup));
		sql.removeGroup(Integer.valueOf(idGroup));
		// The count is kept as a string, so it is parsed, incremented and turned back into a
		// string: "4" becomes "5".
		group.setPhotos(String.valueOf(Integer.valueOf(group.getPhotos()) + 1));
		sql.insertGroup(group);
		Toast.makeText(activity.getApplicationContext(), 
				activity.getResources().getString(R.string.photo_uploaded_to_group) + " " +
						group.getName(), Toast.LENGTH_SHORT).show();
		((NavigationDrawer) activity).getManager().showMyGroups("my_groups");
		dialog.dismiss();
	}
	
	

}
