package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.objects.RowPhotoScore;
import com.eltalio.tasks.DownloadRoundProfileImageTask;
import com.eltalio.tasks.DownloadScoreListTask;
import com.eltalio.tasks.GoToUserProfileTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/*
 * 
 * Show a list with the users that ratings my photo.
 * 
 */

public class UserRatingList extends Fragment {

	private DiskLruImageCache mDiskLruImageCache;
	private ArrayList<RowPhotoScore> lista;
	private Fragment fragment;

	private View rootView;
	private LinearLayout mLlUserRatingList;

	private PhotoRanking photoRanking;

	private String token;

	private DownloadRoundProfileImageTask mDownloadImageTask;
	private DownloadScoreListTask mDownloadScoreListTask;
	private GoToUserProfileTask mGoToUserProfileTask;

	/*
	 * When we rotate the device we save the instance to show correctly the information.
	 * 
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the downloaded rows lets a recreated view rebuild the list without downloading it
		// again.
		outState.putSerializable("voted_list", lista);
	}

	/*
	 * Called once the fragment has been created in order for it to create its user interface.
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		
		rootView = inflater.inflate(R.layout.user_rating_list, container, false);
		
		Tracker mTracker;
		BralaVio application = (BralaVio) getActivity().getApplication();
		mTracker = application.getTracker(BralaVio.TrackerName.APP_TRACKER); 
		mTracker.setScreenName("UserRatingList");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// Kept in a field because inside the row's anonymous listener, this refers to the listener
		// and not the fragment.
		this.fragment = this;

		mLlUserRatingList = (LinearLayout) rootView.findViewById(R.id.ll_user_rating_list);

		Bundle bundle = this.getArguments();

		if (bundle != null) {

			token = bundle.getString("Token_Server");
			photoRanking = (PhotoRanking) bundle.getSerializable("photos_ranking");

			// loadRatingList reads mDiskLruImageCache, so the cache must be fetched before it
			// runs. The fresh branch does not fetch it and hands the list and layout to the task.
			if (savedInstance != null) {
				lista = (ArrayList<RowPhotoScore>) savedInstance.getSerializable("voted_list");
				mDiskLruImageCache = ((NavigationDrawer) this.getActivity()).getmDiskLruImageCache();
				// Load the rating list.
				loadRatingList();
			} else {
				lista = new ArrayList<RowPhotoScore>();
				// Download the user score list for my photo.
				mDownloadScoreListTask = new DownloadScoreListTask(token, photoRanking.getId(), lista, mLlUserRatingList, this);
				mDownloadScoreListTask.execute();
			}
		}
		return rootView;
	}

	/**
	 *
	 * Populate the LinearLayout with all the users who rated my photo.
	 *
	 */
	@SuppressLint("InflateParams")
	private void loadRatingList() {

		for (int i = 0; i < lista.size(); i++) {

			// With a null root, the row's own layout params are dropped; that is why InflateParams
			// is suppressed.
			View rootView = this.getActivity().getLayoutInflater().inflate(R.layout.member_of_group_vote, null);

			Styles style = new Styles(this.getActivity());
			
			ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_member_of_group_vote);
			String key = Utils.getKeyOfPhoto(lista.get(i).getUserPhoto());

			if (mDiskLruImageCache.getBitmap(key) == null) {

				// Each iteration overwrites the mDownloadImageTask field, so only the last
				// row's task is kept.
				mDownloadImageTask = new DownloadRoundProfileImageTask(imageView, lista.get(i).getUserPhoto(), key,
						mDiskLruImageCache, this.getActivity(), null);
				mDownloadImageTask.execute();
			}else{
				Styles roundImage = new Styles();
				// On a cache hit, the image is rounded here with 500, rather than by the task.
				Bitmap bitmap = roundImage.roundProfileImage(mDiskLruImageCache.getBitmap(key), 500);
				imageView.setImageBitmap(bitmap);
			}

			TextView textView = (TextView) rootView.findViewById(R.id.tv_user_name_member_of_group_vote);
			textView.setText(lista.get(i).getUserName());
			textView.setTypeface(style.getRoboto_light());
			
			RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.rb_user_score_my_photo);
			ratingBar.setRating(lista.get(i).getUserScore());
			// Indicator mode makes the bar display-only, so tapping the row opens the profile
			// instead of changing the score.
			ratingBar.setIsIndicator(true);

			// Set a listener to the row, in order to open the profile of the user who rated:
			final int position = i;
			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mGoToUserProfileTask = new GoToUserProfileTask(token, lista.get(position).getUserId(), fragment);
					mGoToUserProfileTask.execute();
				}
			});

			// Add the view to the LinearLayout.
			mLlUserRatingList.addView(rootView);
		}
	}
}
