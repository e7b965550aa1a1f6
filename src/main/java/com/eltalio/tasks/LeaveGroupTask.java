/*
 * Asks the server to remove the user from a group, then deletes the group locally, refreshes the
 * drawer and shows the my-groups screen. The fragment's activity must be a NavigationDrawer, and
 * the dialog shown in the constructor closes last.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class LeaveGroupTask extends AsyncTask<Void, Void, Void>{
	private String token;
	private int groupId;
	private ProgressDialog dialog;
	private Fragment fragment;
	private AndroidSQL sql;
	
	public LeaveGroupTask(String token, int groupId, Fragment fragment) {
		super();
		this.token = token;
		this.groupId = groupId;
		this.fragment = fragment;
		this.sql = ((NavigationDrawer)this.fragment.getActivity()).getSql();

		this.dialog = new ProgressDialog(this.fragment.getActivity());
		this.dialog.setMessage(this.fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		
		if(!this.dialog.isShowing())
			this.dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI= new FrabAPI();
		// The response is ignored, so the local removal in onPostExecute happens whatever the
		// server answered.
		frabAPI.frab_leave_group(this.token, "leaveGroup", String.valueOf(this.groupId));
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		this.sql.removeGroup(this.groupId);
		((NavigationDrawer)this.fragment.getActivity()).updateListOfDrawer();
		((NavigationDrawer)this.fragment.getActivity()).getManager().showMyGroups("my_groups");
		
		this.dialog.dismiss();
	}
}
