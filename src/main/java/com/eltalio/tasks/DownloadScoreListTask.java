/*
 * Fetches the users who rated a photo, then builds one row view per user and appends it to the
 * given LinearLayout. Each row shows the user's avatar, name and score in a read-only RatingBar,
 * and opens that user's profile through GoToUserProfileTask when tapped. Avatars come from a
 * gender-based default drawable when the user has no photo, from the disk cache when the photo is
 * there, or else from a DownloadRoundProfileImageTask started for that row. The caller's rowItems
 * list is refilled in the background and read on the UI thread afterwards.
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
import com.eltalio.objects.RowPhotoScore;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.FrabAPI;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadScoreListTask extends AsyncTask<Void, Void, Void> {

	private String token;
	private int photoId;
	private ArrayList<RowPhotoScore> rowItems;
	private LinearLayout list;
	private Fragment fragment;
	private DiskLruImageCache mDiskLruImageCache;
	private DownloadRoundProfileImageTask mDownloadImageTask;
	private GoToUserProfileTask mGoToUserProfileTask;
	private ProgressDialog dialog;

	public DownloadScoreListTask(String token, int photoId,
			ArrayList<RowPhotoScore> rowItems, LinearLayout list,
			Fragment fragment) {
		this.token = token;
		this.photoId = photoId;
		this.rowItems = rowItems;
		this.list = list;
		this.fragment = fragment;
		this.mDiskLruImageCache = ((NavigationDrawer) fragment.getActivity())
				.getmDiskLruImageCache();
		dialog = new ProgressDialog(fragment.getActivity());
		dialog.setMessage(fragment.getActivity().getApplicationContext()
				.getString(R.string.loading_score_list));
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_get_list_of_user_has_voted_photo(token,
				"getUserRatedPhotos",
				String.valueOf(photoId));
		JSONObject jsonObject = frab.getjObj();

		// A null reply counts as length 0, and so does an empty JSON object; either way rowItems
		// keeps its old contents, and those rows are drawn.
		int length = jsonObject != null ? jsonObject.length() : 0;

		try {
			if (length != 0) {
				JSONArray array = jsonObject.getJSONArray("photo_voted_by");

				// The list is cleared only once the photo_voted_by array is found, so a reply
				// without that array also leaves the old rows.
				this.rowItems.clear();

				for (int i = 0; i < array.length(); i++) {
					JSONObject userJSON = array.getJSONObject(i);

					int id = userJSON.getInt("userId");
					String userName = userJSON.getString("username");
					// The score is read as a double and narrowed, so 4.0 in the reply becomes 4.0f
					// for the RatingBar.
					float userScore = (float) userJSON.getDouble("score");
					String userPhoto = userJSON.getString("avatar");
					String genre = userJSON.getString("genre");

					RowPhotoScore row = new RowPhotoScore(id, userName,
							userScore, userPhoto, genre);

					this.rowItems.add(row);

				}
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// No rows are built once the fragment has lost its activity, but the dialog is still
		// dismissed.
		if (fragment != null && fragment.getActivity() != null
				&& fragment.getActivity().getLayoutInflater() != null) {
			for (int i = 0; i < this.rowItems.size(); i++) {
				View rootView = fragment
						.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.member_of_group_vote, null);
				Styles style = new Styles(fragment.getActivity());

				ImageView imageView = (ImageView) rootView
						.findViewById(R.id.iv_member_of_group_vote);
				String key = Utils.getKeyOfPhoto(this.rowItems.get(i)
						.getUserPhoto());

				RowPhotoScore row = this.rowItems.get(i);
				// A null, empty or "null" photo means no avatar. Only genre "0" and "1" get a
				// default drawable; any other value leaves the image from the inflated layout.
				if (row.getUserPhoto() == null
						|| row.getUserPhoto().equals("null")
						|| row.getUserPhoto().equals("")) {
					if (row.getGenre().equals("0")) {
						imageView.setImageDrawable(fragment
								.getActivity()
								.getResources()
								.getDrawable(R.drawable.com_eltalio_profile_avata_male));
					} else if (row.getGenre().equals("1")) {
						imageView.setImageDrawable(fragment
								.getActivity()
								.getResources()
								.getDrawable(
										R.drawable.com_eltalio_profile_avata_female));
					}

				} else if (key != null && !key.equals("") && !key.equals("null")) {
					// This branch is reached only when the photo url is set and its key is neither
					// empty nor "null". A cache miss starts a download that fills the view later.
					// A cache hit is rounded here with the same radius of 500 that the download
					// task uses.
					if (mDiskLruImageCache.getBitmap(key) == null) {

						mDownloadImageTask = new DownloadRoundProfileImageTask(
								imageView, this.rowItems.get(i).getUserPhoto(),
								key, mDiskLruImageCache, fragment.getActivity(),
								null);
						mDownloadImageTask.execute();
					} else {
						Styles roundImage = new Styles();
						Bitmap bitmap = roundImage
								.roundProfileImage(
										mDiskLruImageCache.getBitmap(key), 500);
						imageView.setImageBitmap(bitmap);
					}
				}

				TextView textView = (TextView) rootView
						.findViewById(R.id.tv_user_name_member_of_group_vote);
				textView.setText(this.rowItems.get(i).getUserName());
				textView.setTypeface(style.getRoboto_light());

				RatingBar ratingBar = (RatingBar) rootView
						.findViewById(R.id.rb_user_score_my_photo);
				ratingBar.setRating(this.rowItems.get(i).getUserScore());
				ratingBar.setIsIndicator(true);

				// position is a final copy of i, so each click listener reads the row it was built
				// for.
				final int position = i;
				rootView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mGoToUserProfileTask = new GoToUserProfileTask(token,
								rowItems.get(position).getUserId(), fragment);
						mGoToUserProfileTask.execute();
					}
				});

				// Rows are appended, and views already in the layout stay in place.
				this.list.addView(rootView);
			}
		}

		dialog.dismiss();

	}
}
