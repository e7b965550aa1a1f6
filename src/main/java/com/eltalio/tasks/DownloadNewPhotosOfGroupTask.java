/*
 * Loads a group's new photos from the server into a private list in the background. On the UI
 * thread it appends them to the adapter's list and refreshes the adapter. If the list is still
 * empty and visited is false, it swaps the parent PhotosGroup to a RankingPhotos fragment, passing
 * the token, the group id and the visited flag. A progress dialog opened in the constructor stays
 * up until that step ends.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.eltalio.adapters.MyNewPhotosAdapter;
import com.eltalio.fragments.PhotosGroup;
import com.eltalio.fragments.RankingPhotos;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNewPhotosOfGroupTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private int groupId;
	private ArrayList<PhotoRanking> list;
	private boolean visited;

	private Fragment fragment;
	private MyNewPhotosAdapter adapter;
	private ProgressDialog dialog;
	/** The photos read in the background; the adapter's list takes them on the UI thread. */
	private ArrayList<PhotoRanking> loaded = new ArrayList<PhotoRanking>();

	public DownloadNewPhotosOfGroupTask(String token, int groupId,
			ArrayList<PhotoRanking> list, MyNewPhotosAdapter adapter,
			Fragment fragment, boolean visited) {
		this.token = token;
		this.groupId = groupId;
		this.list = list;
		this.visited = visited;
		this.fragment = fragment;
		this.adapter = adapter;
		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext()
				.getString(R.string.loading_data));
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_get_new_photos_by_group(token, "getNewPhotos",
				String.valueOf(groupId));
		JSONObject jsonObject = frab.getjObj();

		try {
			if (jsonObject != null) {
				JSONArray array = jsonObject.getJSONArray("photos");
				for (int i = 0; i < array.length(); i++) {
					JSONObject photoJSON = array.getJSONObject(i);

					int id = photoJSON.getInt("id");
					String url = photoJSON.getString("url");
					int userId = photoJSON.getInt("userId");
					int groupId = photoJSON.getInt("groupId");
					String title = photoJSON.getString("title");

					PhotoRanking photo = new PhotoRanking(id, url, groupId,
							userId, -1, -1, title, null, null);
					loaded.add(photo);
				}
				return null;
			}
		} catch (JSONException e) {
			// A bad entry ends parsing, but the photos read before it are still appended.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Photos are appended to what the caller's list already holds; nothing is removed first.
		this.list.addAll(loaded);
		adapter.notifyDataSetChanged();
		// An empty list here means neither earlier entries nor the reply had photos. visited is
		// then set to true and sent in the bundle as new_photos_visited.
		if (this.list.size() == 0 && this.visited == false) {
			Fragment fragmentTopPhotos = new RankingPhotos();
			Bundle bundle = new Bundle();
			bundle.putString("Token_Server", token);
			bundle.putInt("group_id", groupId);
			this.visited = true;
			bundle.putBoolean("new_photos_visited", this.visited);
			fragmentTopPhotos.setArguments(bundle);
			((PhotosGroup) this.fragment.getParentFragment())
					.changeFragment(fragmentTopPhotos, "photos_ranking");
		}
		dialog.dismiss();
	}

}
