/*
 * Removes the selected friends from one group on the server in the background. On the UI thread it
 * then lowers the group's stored member count by the number removed and shows the group list. The
 * constructor opens its own AndroidSQL and a non-cancelable progress dialog, so it must run on the
 * UI thread. The fragment's activity must be a NavigationDrawer.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to delete users in group
 */
public class DeleteUsersInGroup extends AsyncTask<Void, Void, Void> {

	private ProgressDialog dialog;
	private ArrayList<FrabFriends> selectedUsers;
	private String token;
	private int idGroup;
	private android.support.v4.app.Fragment fragment;
	private MyFriendSelectedAdapter myAdapter;
	private AndroidSQL sql;
	/**
	 * True only when a non-empty selection was sent. A null or empty selection leaves it false,
	 * and no request is made.
	 */
	private boolean processOk;

	/**
	 * Constructor of delete users in group task
	 * @param token Authentication token for wait from the server
	 * @param idGroup Id of the group the users are removed from
	 * @param myAdapter MyFriendSelectedAdapter
	 * @param fragment Active fragment
	 */
	public DeleteUsersInGroup(String token, int idGroup,
			MyFriendSelectedAdapter myAdapter, Fragment fragment) {
		this.token = token;
		this.idGroup = idGroup;
		this.myAdapter = myAdapter;
		this.fragment = fragment;

		sql = new AndroidSQL(fragment.getActivity().getApplicationContext());

		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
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
	protected Void doInBackground(Void... params) {
		String users = "";
		selectedUsers = myAdapter.getSelectedUsers();

		if (selectedUsers != null) {
			if (selectedUsers.size() > 0) {
				for (int i = 0; i < selectedUsers.size(); i++) {
					users = users + selectedUsers.get(i).getId() + ",";
				}
				// Elimina la ultima coma
				int lastCommaIndex = users.length() - 1;
				users = users.substring(0, lastCommaIndex);
				// Envia la peticion REST
				FrabAPI frab = new FrabAPI();
				frab.frab_delete_users_from_group(token, "leaveGroupById",
						String.valueOf(idGroup), users);
				// Set once the request is sent; the reply itself is not inspected.
				processOk = true;
			}

		} else {
			processOk = false;
		}

		return null;
	}

	/**
	 * Post execute function. When the thread has finished, update the number of
	 * users of the group in the database and show the groups
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (processOk) {
			// The group is read before removeGroup and reinserted with the new count, replacing
			// the row. For example, a stored count of "7" with 2 users removed becomes "5".
			FrabGroups deleteGrup = sql.getGroup(idGroup);
			sql.removeGroup(idGroup);
			deleteGrup.setUsers(String.valueOf(Integer.valueOf(deleteGrup
					.getUsers())
					- selectedUsers.size()));
			sql.insertGroup(deleteGrup);
			((NavigationDrawer) fragment.getActivity()).getManager()
					.showMyGroups("my_groups");
		}
		// Closed on both outcomes, so an empty selection just dismisses the dialog without
		// changing the database.
		dialog.dismiss();

	}

}
