/*
 * Fetches the members of one group, stores each as a local user, and builds one clickable row per
 * member into the given LinearLayout. doInBackground refills the caller's list from the response.
 * onPostExecute then walks that list on the UI thread, inserting each user through AndroidSQL and,
 * while the fragment still has an activity, inflating a row with avatar, name and rating. Tapping
 * a row starts GoToUserProfileTask for that member, and the progress dialog opened in the
 * constructor is dismissed once all rows are built.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.FrabAPI;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAllUsersInGroupTask extends AsyncTask<Void, Void, Void> {

	private ArrayList<FrabUser> list;
	private String token;
	private int idGroup;
	private LinearLayout linearLayout;
	private Fragment fragment;
	private ProgressDialog dialog;
	private DiskLruImageCache mDiskLruImageCache;
	private DownloadRoundProfileImageTask mDownloadImageTask;
	private AndroidSQL sql;
	private GoToUserProfileTask mGoToUserProfileTask;

	public DownloadAllUsersInGroupTask(String token, int idGroup, ArrayList<FrabUser> list, 
			LinearLayout linearLayout, Fragment fragment) {
		this.token = token;
		this.idGroup = idGroup;
		this.list = list;
		this.linearLayout = linearLayout;
		this.fragment = fragment;
		this.sql = new AndroidSQL(fragment.getActivity().getApplicationContext());
		// The image cache is taken from the hosting NavigationDrawer, so the fragment must be
		// attached to that activity when the task is constructed.
		this.mDiskLruImageCache = ((NavigationDrawer)fragment.getActivity()).getmDiskLruImageCache();
		this.dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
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
		frab.frab_get_all_users_of_group(token, "getAllUsersOfGroup", String.valueOf(idGroup));
		jObj = frab.getjObj();

		try{

			if(jObj != null) {
				mJArray = jObj.getJSONArray("friends");
				// Cleared only once a response arrived; if a later entry fails to parse, the
				// members read before it remain in the list.
				list.clear();

				for(int i = 0; i < mJArray.length(); i++) {
					JSONObject friend = mJArray.getJSONObject(i);

					int id 					= friend.getInt("id");
					String username 		= friend.getString("username");
					String email 			= friend.getString("email");
					String phone 		    = friend.getString("phone");
					String description 		= friend.getString("description");
					String avatar 			= friend.getString("avatar");
					String genre    = friend.getString("genre");
					String score;

					// A score given as the text "null" is stored as "0", so Float.valueOf in
					// onPostExecute can parse every score.
					if(friend.getString("score").equals("null"))
						score = "0";
					else
						score = friend.getString("score");

					FrabUser friendUser = new FrabUser(id, username, email, phone, score, description, avatar, genre);
					list.add(friendUser);
				}

			}	

		}catch(JSONException e){
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		for(int i = 0; i < list.size(); i++) {
			sql.insertUser(list.get(i));
			// Rows are built only while the fragment is attached; when it is not, users are still
			// inserted but nothing is added to the layout.
			if(fragment != null && fragment.getActivity() != null && 
					fragment.getActivity().getLayoutInflater() != null) {
				View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.member_of_group_vote, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_member_of_group_vote);
				String key = Utils.getKeyOfPhoto(list.get(i).getAvatar());

				// A usable avatar is non-null and neither the text "null" nor empty. Otherwise a
				// genre drawable is used, male for "0" and female for "1", and any other genre
				// leaves the image unset.
				if(list.get(i).getAvatar() != null && !list.get(i).getAvatar().equals("null") 
						&& !list.get(i).getAvatar().equals("")) {
					// A cache miss starts a download task that fills the view later; a hit is
					// rounded at once, with 500.0f passed to roundProfileImage.
					if(mDiskLruImageCache.getBitmap(key) == null) {
						mDownloadImageTask = new DownloadRoundProfileImageTask(iv, list.get(i).getAvatar(), 
								key, mDiskLruImageCache, fragment.getActivity(), null);
						mDownloadImageTask.execute();
					} else {
						Styles roundPhoto = new Styles();
						Bitmap mutableBitmap = mDiskLruImageCache.getBitmap(key);
						mutableBitmap = roundPhoto.roundProfileImage(mutableBitmap, 500.0f);
						iv.setImageBitmap(mutableBitmap);
					}
				} else {
					if(list.get(i).getGenre().equals("0")) {
						iv.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.com_eltalio_profile_avata_male));
					} else if(list.get(i).getGenre().equals("1")){
						iv.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female));
					}
				}

				TextView tv = (TextView) view.findViewById(R.id.tv_user_name_member_of_group_vote);
				tv.setText(list.get(i).getUsername());

				RatingBar rb = (RatingBar) view.findViewById(R.id.rb_user_score_my_photo);

				rb.setRating(Float.valueOf(list.get(i).getScore()));
				rb.setIsIndicator(true);

				// The index is copied into a final local so that each click listener keeps its own
				// row's position.
				final int position = i;

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mGoToUserProfileTask = new GoToUserProfileTask(token, list.get(position).getId(), fragment);
						mGoToUserProfileTask.execute();
					}
				});

				// Rows are appended in the order of the response.
				linearLayout.addView(view);
			}
		}

		dialog.dismiss();

	}

}
