/*
 * Accepts one group invitation on the server in the background. When the server answers, it
 * downloads the group's users and deletes the invitation locally. The constructor opens a
 * non-cancelable progress dialog and borrows the NavigationDrawer's AndroidSQL, so the task must
 * be built on the UI thread from a fragment whose activity is a NavigationDrawer. The dialog is
 * dismissed here only on failure; on success it is handed on to DownloadUsersOfGroup.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to one of the invitations of user to groups
 */
public class AcceptInvitationTask extends AsyncTask<Void, Void, Void> {
	private int idInvitation;
	private String token;
	private android.support.v4.app.Fragment fragment;
	private ArrayList<FrabInvitations> invitations;
	private ProgressDialog dialog;
	private AndroidSQL sql;
	private boolean accepted;

	/**
	 * Constructor of accept invitation task
	 * 
	 * @param idInvitation
	 *            Invitation id for accept the invitation
	 * @param token
	 *            Authentication token for wait from the server
	 * @param fragment
	 *            Active fragment
	 * @param invitations
	 *            ArrayList of invitations in the database
	 */
	public AcceptInvitationTask(int idInvitation, String token,
			android.support.v4.app.Fragment fragment,
			ArrayList<FrabInvitations> invitations) {
		this.idInvitation = idInvitation;
		this.token = token;
		this.fragment = fragment;
		this.invitations = invitations;

		this.sql = ((NavigationDrawer) fragment.getActivity()).getSql();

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
		frab.frab_accept_invitations(token, "joinGroup", String
				.valueOf(idInvitation));
		// Any parsed reply counts as acceptance; the reply's content is not inspected.
		accepted = frab.getjObj() != null;
		return null;
	}

	/**
	 * Post execute function. When the thread has finished, makes the task of
	 * download the users of the invited group from the server
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Without a reply the invitation stays as it was.
		if (!accepted) {
			dialog.dismiss();
			Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.code_400, Toast.LENGTH_SHORT).show();
			return;
		}
		// Descarga los usuarios del grupo de la invitacion
		FrabInvitations invi = sql.getInvitation(idInvitation);
		// The invitation is read just above and before removeInvitation below, because its group
		// id comes from the stored row that removeInvitation deletes. The download runs
		// asynchronously, so the local removal does not wait for it.
		DownloadUsersOfGroup mDownloadUsersOfGroup = new DownloadUsersOfGroup(token, Integer.valueOf(invi.getGroup_id()), fragment, invitations, dialog);
		mDownloadUsersOfGroup.execute();

		//Elimina la invitacion de la BD
		sql.removeInvitation(idInvitation);	

	}

}
