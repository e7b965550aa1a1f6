/*
 * Fetches the user's groups from the server on a background thread and turns each JSON entry into
 * a FrabGroups. On the UI thread it stores the groups the activity's database lacks, refreshes the
 * navigation drawer list and then picks the next screen. The screen depends on the constructor
 * used: the first marks a group creation, the second carries pending invitations, and the third a
 * group modification. The caller owns the progress dialog; this task sets its message in the first
 * two constructors and dismisses it at the end.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadGroupsTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private ArrayList<FrabGroups> groupList;
	private Fragment fragment;
	private AndroidSQL sql;
	private ArrayList<FrabInvitations> invitationList = null;
	private boolean modifyGroup = false;
	private String option = null;
	private ProgressDialog dialog;

	public DownloadGroupsTask(String token, Fragment fragment,
			ProgressDialog dialog) {
		this.token = token;
		this.fragment = fragment;
		this.dialog = dialog;
		this.dialog.setMessage(fragment.getActivity().getString(
				R.string.updating_groups));
		sql = ((NavigationDrawer) this.fragment.getActivity()).getSql();
		// With this option, onPostExecute shows the group list no matter what invitations exist.
		option = "create_group";
	}

	public DownloadGroupsTask(String token, Fragment fragment,
			ArrayList<FrabInvitations> invitationList, ProgressDialog dialog) {
		this.token = token;
		this.fragment = fragment;
		this.dialog = dialog;
		this.dialog.setMessage(fragment.getActivity().getString(
				R.string.updating_groups));
		sql = ((NavigationDrawer) this.fragment.getActivity()).getSql();
		this.invitationList = invitationList;
	}

	public DownloadGroupsTask(String token, Fragment fragment,
			boolean modifyGroup, int idGroup, ProgressDialog dialog) {
		this.token = token;
		this.fragment = fragment;
		this.modifyGroup = modifyGroup;
		this.dialog = dialog;
		sql = ((NavigationDrawer) this.fragment.getActivity()).getSql();
	}

	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		// The reply is read back through getjObj after this call; a null reply leaves groupList
		// empty, so nothing is stored.
		frab.frab_get_groups_by_user(token, "groups");
		JSONObject jsonObject = frab.getjObj();

		groupList = new ArrayList<FrabGroups>();

		try {
			if (jsonObject != null) {
				JSONArray array = jsonObject.getJSONArray("groups");
				for (int i = 0; i < array.length(); i++) {
					JSONObject groupJSON = array.getJSONObject(i);

					int id = groupJSON.getInt("id");
					String nameOfgroup = groupJSON.getString("name");
					String numberOfPhotos = groupJSON.getString("photos");
					String numberOfMembers = groupJSON.getString("users");
					String imageOfGroup = groupJSON.getString("photo");
					String description = groupJSON.getString("description");
					int owner = groupJSON.getInt("owner");
					// The new-photo count is set to 0 for every downloaded group rather than read
					// from the reply.
					int new_photos = 0;
					FrabGroups group = new FrabGroups(id, String.valueOf(owner),
							nameOfgroup, imageOfGroup, description,
							numberOfMembers, numberOfPhotos, null, new_photos);
					this.groupList.add(group);
				}
				return null;
			}
		} catch (JSONException e) {
			// A malformed entry ends the loop, but the groups parsed before it stay in groupList
			// and are still stored.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		for (int i = 0; i < this.groupList.size(); i++) {
			// Groups are matched by id, so a group that is already stored keeps its local row and
			// the downloaded values for it are not written.
			if (sql.getGroup(this.groupList.get(i).getId()) == null) {
				sql.insertGroup(this.groupList.get(i));
			}
		}
		((NavigationDrawer) this.fragment.getActivity()).updateListOfDrawer();

		if (this.modifyGroup) {
			((NavigationDrawer) this.fragment.getActivity()).getManager()
					.popCurrentFragment("modify_group");
		} else {
			if (this.option != null && this.option.equals("create_group")) {
				((NavigationDrawer) this.fragment.getActivity()).getManager()
						.showMyGroups("my_groups");
			} else {
				// While invitations are pending the current screen stays; the group list opens
				// only when the invitation list is empty.
				if (this.invitationList.size() == 0)
					((NavigationDrawer) this.fragment.getActivity())
							.getManager().showMyGroups("my_groups");
			}
		}
		dialog.dismiss();
	}

}
