/*
 * Fetches a user's top-ranked photos from the server on a background thread and refreshes a
 * caller-owned list and its adapter on the UI thread. The constructor shows a non-cancelable
 * progress dialog at once, doInBackground builds PhotoRanking objects into a private list, and
 * onPostExecute moves them into the shared list, sorts it and dismisses the dialog. The shared
 * list is changed only in onPostExecute, never on the background thread.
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

public class DownloadTopPhotosByUserTask extends AsyncTask<Void, Void, Void>{
	private int userId;
	private String token;
	private ArrayList<PhotoRanking> photosRankingList;
	private MyRankingPhotosAdapter myRankingPhotosAdapter;
	private ProgressDialog dialog;
	/** The photos read in the background; the adapter's list takes them on the UI thread. */
	private ArrayList<PhotoRanking> loaded;

	public DownloadTopPhotosByUserTask(String token, int userId,
			ArrayList<PhotoRanking> photosRankingList,
			MyRankingPhotosAdapter myRankingPhotosAdapter, Fragment currentFragment) {
		super();
		this.token = token;
		this.userId = userId;
		this.photosRankingList = photosRankingList;
		this.myRankingPhotosAdapter = myRankingPhotosAdapter;
		// The dialog is built from the fragment's activity, so the fragment must be attached when
		// the task is created. It is shown here, not in onPreExecute, so it appears as soon as the
		// task object exists.
		this.dialog = new ProgressDialog(currentFragment.getActivity());
		this.dialog.setMessage(currentFragment.getActivity().getApplicationContext().getString(R.string.loading_top_photos_user));
		this.dialog.setCancelable(false);
		
		if(!this.dialog.isShowing())
			this.dialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frabAPI = new FrabAPI();
		// The user id is sent as text, so 42 becomes "42".
		frabAPI.frab_get_top_photos_by_user(this.token, "getTopPhotosOfAFriend", String.valueOf(this.userId));
		
		JSONObject jObject = frabAPI.getjObj();
		
		JSONArray photos;
		
		try {
			// With no response the list keeps its previous entries. Otherwise it is cleared and
			// refilled in place on the UI thread, so the adapter keeps the same list instance.
			if(jObject != null){
				photos = jObject.getJSONArray("top_photos");
				
				loaded = new ArrayList<PhotoRanking>();
				for(int i=0; i < photos.length(); i++){
		    		JSONObject photo = photos.getJSONObject(i);
		    		
		    		int id = photo.getInt("id");
		    		String url = photo.getString("url");
		    		int userId  = photo.getInt("userId");
		    		int groupId  = photo.getInt("groupId");
		    		String rating  = photo.getString("score");
		    		// The score arrives as a string: "4.5" becomes 4.5f.
		    		Float fRating = Float.valueOf(rating);
		    		String title  = photo.getString("title");


		    		// The 0 and the two nulls fill PhotoRanking fields that this response does not
		    		// carry.
		    		PhotoRanking photoObject = new PhotoRanking(id, url, groupId, userId, fRating, 0, title, null, null);
		    		
		    		loaded.add(photoObject);
				}
	    	} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	protected void onPostExecute(Void result) {
		if(loaded != null){
			this.photosRankingList.clear();
			this.photosRankingList.addAll(loaded);
		}
		// Sorts by PhotoRanking's own compareTo. It also runs when nothing loaded, so the previous
		// entries are re-sorted.
		Collections.sort(this.photosRankingList);
		this.myRankingPhotosAdapter.notifyDataSetChanged();
		this.dialog.dismiss();
	}
}
