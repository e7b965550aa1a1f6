/*
 * Cancels one group invitation on the server in the background, then on the UI thread removes it
 * from the local database and refreshes the navigation drawer. The reply is not checked, so the
 * local removal always follows the request. The hosting activity must be a NavigationDrawer, and
 * the task opens its own AndroidSQL on the application context.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to cancel the invitation
 */
public class CancelInvitationTask extends AsyncTask<Void, Void, Void> {
	private int idInvitation;
	private String token;
	private Fragment fragment;
	private ArrayList<FrabInvitations> invitations;
	private ProgressDialog dialog;
	private AndroidSQL sql;

	/**
	 * Constructor of cancel invitation task
	 * 
	 * @param idInvitation
	 *            Invitation id for cancel the invitation
	 * @param token
	 *            Authentication token for wait from the server
	 * @param invitations
	 *            Array list of invitations in the db
	 * @param fragment
	 *            Active fragment
	 */
	public CancelInvitationTask(int idInvitation, String token,
			ArrayList<FrabInvitations> invitations,
			android.support.v4.app.Fragment fragment) {
		this.idInvitation = idInvitation;
		this.token = token;
		this.invitations = invitations;
		this.fragment = fragment;

		sql = new AndroidSQL(fragment.getActivity()
				.getApplicationContext());

		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext()
				.getString(R.string.loading_data));
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Do in background. Asynchronous execution will send request
	 * to the server
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frab = new FrabAPI();
		frab.frab_cancel_invitation(token, "cancelInvitation", String
				.valueOf(idInvitation));
		return null;
	}

	/**
	 * Post execute function. When the thread has finished, shows the groups if
	 * no invitations remain, removes the invitation from the database and
	 * updates the drawer
	 */
	@Override
	protected void onPostExecute(Void result) {
		// The caller's list is not changed by this task, so this checks the size it has when the
		// task ends. When that list is empty, the my_groups screen is shown.
		if (invitations.size() == 0) {
			((NavigationDrawer) fragment.getActivity()).getManager()
					.showMyGroups("my_groups");
		}
		sql.removeInvitation(idInvitation);
		((NavigationDrawer) fragment.getActivity()).updateListOfDrawer();
		// The dialog opened in the constructor is closed on every path.
		dialog.dismiss();
	}

}
