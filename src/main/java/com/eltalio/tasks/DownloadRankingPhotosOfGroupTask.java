/*
 * Downloads a group's top photos in the background, replaces the adapter's list with them on the
 * UI thread, sorts that list by PhotoRanking's natural order and refreshes the adapter. The
 * constructor shows a non-cancelable progress dialog, which onPostExecute closes.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.eltalio.adapters.MyRankingPhotosAdapter;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRankingPhotosOfGroupTask extends
		AsyncTask<Void, Void, Void> {

	private String token;
	private int groupId;
	private ArrayList<PhotoRanking> list;

	private MyRankingPhotosAdapter adapter;
	private ProgressDialog dialog;
	/** The photos read in the background; the adapter's list takes them on the UI thread. */
	private ArrayList<PhotoRanking> loaded;

	public DownloadRankingPhotosOfGroupTask(String token, int groupId,
			ArrayList<PhotoRanking> list, MyRankingPhotosAdapter adapter,
			Fragment fragment) {
		this.token = token;
		this.groupId = groupId;
		this.list = list;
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
		frab.frab_get_ranking_photos_by_group(token,
				"getTopPhotos", String.valueOf(groupId));
		JSONObject jsonObject = frab.getjObj();

		try {
			if (jsonObject != null) {
				JSONArray array = jsonObject.getJSONArray("top_photos");
				// Replaced only after the "top_photos" array is found. A null response or a missing
				// key keeps the previous contents.
				loaded = new ArrayList<PhotoRanking>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject photoJSON = array.getJSONObject(i);

					int id = photoJSON.getInt("id");
					String url = photoJSON.getString("url");
					int userId = photoJSON.getInt("userId");
					int groupId = photoJSON.getInt("groupId");

					// The score arrives as text. A JSON null comes back from getString as the text
					// null and becomes 0; any other value is parsed, so "3.5" becomes 3.5f.
					String puntuation = photoJSON.getString("score");
					float score;
					if (puntuation.equals("null")) {
						score = 0;
					} else {
						score = Float.valueOf(puntuation);
					}
					String title = photoJSON.getString("title");
					PhotoRanking photoRanking = new PhotoRanking(id, url,
							groupId, userId, score, 0, title, null, null);
					loaded.add(photoRanking);
				}
				return null;
			}
		} catch (JSONException e) {
			// If an entry fails to parse, loaded keeps the photos read before it, and they still
			// replace the list.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// When loaded is null the caller's list is left untouched, yet it is still sorted and the
		// adapter is still notified.
		if (loaded != null) {
			this.list.clear();
			this.list.addAll(loaded);
		}
		Collections.sort(this.list);
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}

}
