/*
 * Saves a group's new name and description, uploading a photo as well when a path is given. The
 * progress dialog is shown in the constructor, so the task must be built on the UI thread from a
 * fragment whose activity is a NavigationDrawer. Afterwards the local group row is removed.
 * Without a photo, the in-memory group is updated and inserted again, and "modify_group" is
 * popped. With a photo, DownloadGroupsTask fetches the group again and receives the dialog to
 * close.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class ModifyMyGroupTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private String description;
	private String nameOfGroup;
	private FrabGroups group;
	private String photoPath;
	private Fragment fragment;
	private ProgressDialog dialog;
	private AndroidSQL sql;
	
	public ModifyMyGroupTask(String token,String description,String nameOfGroup,String photoPath,FrabGroups group,Fragment fragment){
		this.token = token;
		this.description = description;		
		this.nameOfGroup = nameOfGroup;
		this.group = group;
		this.fragment = fragment;
		this.photoPath = photoPath;
		this.sql = ((NavigationDrawer)fragment.getActivity()).getSql();
		this.dialog = new ProgressDialog(fragment.getActivity());
		this.dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frab = new FrabAPI();
		if(photoPath==null){
			frab.frab_modify_group(token, "updateGroup",String.valueOf(group.getId()) , nameOfGroup, description);
		}else{
			try {
				// Any error from the upload is caught here, so onPostExecute still runs and the
				// local row is replaced either way.
				frab.frab_modify_group_with_photo(token, "updateGroup",String.valueOf(group.getId()), nameOfGroup, description, photoPath, 20);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Removing the row and inserting it again is how the stored group gets replaced; the same
		// id is used for both steps.
		sql.removeGroup(group.getId());
		if(photoPath==null){
			group.setName(nameOfGroup);
			group.setDescription(description);
			sql.insertGroup(group);
			dialog.dismiss();
			((NavigationDrawer)fragment.getActivity()).getManager().popCurrentFragment("modify_group");
		}else{
			// Here the fresh copy comes from the server, so the local name and description are not
			// set by hand, and the dialog stays open for this task to close.
			DownloadGroupsTask mDownloadGroupsTask = new DownloadGroupsTask(
					token, fragment, true,
					group.getId(), dialog);
			mDownloadGroupsTask.execute();
		}		
	}

}
