/*
 * Invites the friends selected in an adapter to a group and closes the invite screen once an
 * invitation has been sent. The selection is read in doInBackground, and the request goes out only
 * when at least one friend is selected.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.sql.FrabFriends;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

public class InviteFriendsTask extends AsyncTask<Void, Void, Void>{
	private String token;
	private int groupId;
	private ArrayList<FrabFriends> selectedFriends;
	private ProgressDialog dialog;
	private Fragment fragment;
	private MyFriendSelectedAdapter myAdapter;
	/**
	 * True only when a request was sent. It does not reflect the server's answer.
	 */
	private boolean inviteOk;
	
	public InviteFriendsTask(String token, int groupId, Fragment fragment, MyFriendSelectedAdapter myAdapter) {
		super();
		this.token = token;
		this.groupId = groupId;
		this.fragment = fragment;
		this.myAdapter = myAdapter;

		this.dialog = new ProgressDialog(this.fragment.getActivity());
		this.dialog.setMessage(this.fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		
		if(!this.dialog.isShowing())
			this.dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		this.selectedFriends = this.myAdapter.getSelectedUsers();
		
		FrabAPI frabAPI= new FrabAPI();
		String friends = "";
		
		if(this.selectedFriends!=null && this.selectedFriends.size() > 0){
			for(int i=0; i < this.selectedFriends.size(); i++){
				// Builds a comma list of ids: ids 3, 7 and 9 give "3,7,9," before the trailing
				// comma is cut.
				friends += this.selectedFriends.get(i).getId() + ",";
			}
				
			// The size check above guarantees at least one id and comma, so this never cuts an
			// empty string.
			friends = friends.substring(0, friends.length()-1);
			
			frabAPI.frab_invite_friends_to_group(this.token, "invite", String.valueOf(this.groupId), friends);
			this.inviteOk = true;
		} else {
			this.inviteOk = false;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// With nothing selected, the invite screen stays open and only the dialog closes.
		if(this.inviteOk)
			((NavigationDrawer)this.fragment.getActivity()).getManager().popCurrentFragment("my_list_of_friends_invite_user");
		
		this.dialog.dismiss();
	}
}
