/*
 * Downloads one user's photos with their scores and shows them through a list and adapter owned by
 * the caller. The constructor opens a non-cancelable progress dialog, so it is built on the UI
 * thread. doInBackground parses the response into loaded, and onPostExecute copies loaded into the
 * shared list, refreshes the adapter and closes the dialog.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAllPhotosOfUserTask extends AsyncTask<Void, Void, Void> {

	private String token;
	/**
	 * Backs the caller's adapter; this task changes it only in onPostExecute.
	 */
	private ArrayList<PhotoRanking> list;
	private int userId;
	private MyRankingPhotosAdapter adapter;
	private ProgressDialog dialog;
	/** The photos read in the background; the adapter's list takes them on the UI thread. */
	private ArrayList<PhotoRanking> loaded;

	public DownloadAllPhotosOfUserTask(String token, ArrayList<PhotoRanking> list, int userId, 
			MyRankingPhotosAdapter adapter, Fragment fragment) {
		this.token = token;
		this.list = list;
		this.userId = userId;
		this.adapter = adapter;
		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_all_photos_user));
		dialog.setCancelable(false);

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		FrabAPI frab = new FrabAPI();
		JSONObject jObj;
		JSONArray mJArray;
		frab.frab_get_top_photos_by_user(token, "getPhotosOfAFriend", String.valueOf(userId));
		jObj = frab.getjObj();

		try{

			if(jObj != null) {
				mJArray = jObj.getJSONArray("photos");
				// The list is replaced only when a response arrived, so a failed request leaves the
				// previous items.
				loaded = new ArrayList<PhotoRanking>();

				for(int i = 0; i < mJArray.length(); i++) {
					JSONObject photo = mJArray.getJSONObject(i);
					int photoId = photo.getInt("id");
					String url = photo.getString("url");
					// This local userId shadows the field and holds the photo owner's id from the
					// response.
					int userId = photo.getInt("userId");
					int groupId = photo.getInt("groupId");
					String scoreAux = photo.getString("score");

					float score = 0;

					// An absent score arrives as the text "null", which becomes 0 instead of
					// reaching Float.valueOf.
					if(!scoreAux.equals("null")) {
						score = Float.valueOf(scoreAux);
					}

					String title = photo.getString("title");
					PhotoRanking photo_ranking = new PhotoRanking(photoId, url, groupId, userId, score, 0, title, null, null);
					loaded.add(photo_ranking);
				}

			}	

		}catch(JSONException e){
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// loaded stays null only when no response came. After a JSONException part way through, it
		// holds the photos parsed before the error, and those still replace the list.
		if(loaded != null) {
			list.clear();
			list.addAll(loaded);
		}
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}




}
