/*
 * Shows one photo from a ranked list with its uploader's name, its title and a star rating bar,
 * and lets the user rate it or see who rated it. init packs the list, position, token and mode
 * flags into arguments, and onCreateView reads them back, loading the image from the disk cache or
 * downloading it. In ranking mode the score is read-only and a child UserRatingList is attached.
 * In voting mode a Vote child is embedded until a rating is sent through UserRatePhotoTask and the
 * rating list replaces it. Tapping the photo opens SwipePhotos at the same position.
 */
package com.eltalio.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SwipePhotos;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.DownloadImageTask;
import com.eltalio.tasks.UserRatePhotoTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Globals;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class VotedPhoto extends Fragment{
	private String token;
	private TextView mTvTitle;
	private TextView mTvUser;
	private ImageView mIvPhoto;
	private RatingBar mRbScore;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private int position;
	private ArrayList<PhotoRanking> listOfNewPhotos;
	/**
	 * Holds this fragment so the anonymous listeners can reach its activity and hand it to the
	 * rating task.
	 */
	private Fragment fragment;
	private Fragment vote;
	/**
	 * Inflated once and kept across onCreateView calls, so the widgets and listeners below are set
	 * up only the first time.
	 */
	private View rootView;
	private boolean photosRanking;
	private PhotoRanking photoRanking;
	private UserRatePhotoTask mUserRatePhotoTask;
	private DownloadImageTask mDownloadImageTask;
	private DiskLruImageCache mDiskLruImageCache;
	private AndroidSQL sql;
	private FrameLayout mFlVotedPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstance){
		// Reports a screen view to the application's analytics tracker on every view creation,
		// including reuse of the cached view.
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
			    BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("VotedPhoto");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.voted_photo, container, false);
			sql = new AndroidSQL(getActivity().getApplicationContext());
			Styles style = new Styles(getActivity());
			fragment = this;
			mFlVotedPhoto = (FrameLayout) rootView.findViewById(R.id.content_frame_voted_photo);
			mTvTitle = (TextView) rootView.findViewById(R.id.tv_title_voted);
			mTvUser = (TextView) rootView.findViewById(R.id.tv_user_voted);
			mIvPhoto = (ImageView) rootView.findViewById(R.id.iv_photo_voted);
			mRbScore = (RatingBar) rootView.findViewById(R.id.rb_score_voted);
			
			mTvTitle.setTypeface(style.getRoboto_light());
			mTvUser.setTypeface(style.getRoboto_light());
			
			Bundle bundle = this.getArguments();			
			if (bundle != null) {
				token = bundle.getString("Token_Server");
				// The host activity must be NavigationDrawer, since the shared disk cache is taken
				// from it.
				mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();
				position = bundle.getInt("position");
				listOfNewPhotos = (ArrayList<PhotoRanking>) bundle.getSerializable("photos_to_vote");
				// position indexes the serialized list; this photo is the one later rated, passed
				// to the rating list and opened in SwipePhotos.
				photoRanking = listOfNewPhotos.get(position);
				FrabUser user = sql.getUser(listOfNewPhotos.get(position).getUserId());
				if (user != null)
					mTvUser.setText(user.getUsername());
				
				//In case the photo is not cached yet we download it
				String key = Utils.getKeyOfPhoto(photoRanking.getUrl());
				// The cache key is derived from the photo URL; on a miss the download task is
				// given the ImageView and the cache so it can fill both.
				if (mDiskLruImageCache.getBitmap(key)==null){
					mDownloadImageTask = new DownloadImageTask(mIvPhoto, photoRanking.getUrl(), key, mDiskLruImageCache, fragment.getActivity(), false);
					mDownloadImageTask.execute();
				}
				else{
					Bitmap bitmap = mDiskLruImageCache.getBitmap(key);
					mIvPhoto.setImageBitmap(bitmap);
				}

				// A missing title may arrive as null or as the text "null"; both are shown as an
				// empty title.
				if ((photoRanking.getTitle() == null) || (photoRanking.getTitle().equals("null")) || photoRanking.equals(""))
						mTvTitle.setText("");
				else
					mTvTitle.setText(photoRanking.getTitle());
					
				// In ranking mode the score is set before the rating listener is attached below,
				// so this setRating does not trigger it.
				photosRanking = bundle.getBoolean("photos_ranking");
				if (photosRanking) {
					mRbScore.setRating(photoRanking.getScore());
					mRbScore.setIsIndicator(true);
					// Coming from the user profile hides the child frame, so no rating list is
					// loaded.
					if(bundle.containsKey("come_from_user_profile") && bundle.getBoolean("come_from_user_profile"))
						mFlVotedPhoto.setVisibility(View.GONE);
					else
						 changeFragment();
				}
				else {
					// Voting mode: the Vote child fragment fills the child frame until a rating is
					// sent.
					fragmentManager = getChildFragmentManager();
					fragmentTransaction = fragmentManager.beginTransaction();
					vote = new Vote();
					fragmentTransaction.replace(
						R.id.content_frame_voted_photo,
						vote);
					fragmentTransaction.commit();
				}
				
				mIvPhoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//Tracking image press
						 EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					     easyTrack.send(MapBuilder
					         .createEvent("ui_action", "image_pressed", "image_vote_photo", null)
					         .build());
						// Passes the whole list and position so SwipePhotos can page from this
						// photo; the result goes to the activity under SCROLL_PHOTOS_BY_VOTE.
						Intent intent = new Intent(getActivity(),
								SwipePhotos.class);
						Bundle bundle = new Bundle();
						bundle.putString("Token_Server", token);
						bundle.putSerializable("photos_to_vote", listOfNewPhotos);
						bundle.putInt("position", position);
						bundle.putBoolean("voted_photos", photosRanking);
						intent.putExtras(bundle);
						fragment.getActivity().startActivityForResult(intent,
								Globals.SCROLL_PHOTOS_BY_VOTE);
					}
				});
	
				mRbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
	
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {							
						// Locking the bar first means the rating can be changed only once per
						// view.
						mRbScore.setIsIndicator(true);					
						// A user's rating is sent by the task together with this fragment and the
						// list; a programmatic change, such as setRating in updateView, swaps in
						// the rating list instead.
						if (fromUser) {
							mUserRatePhotoTask = new UserRatePhotoTask(photoRanking, rating, token, fragment, listOfNewPhotos);
							mUserRatePhotoTask.execute();
						} else
							changeFragment();
					}
				});
			}
		} else {
			// A reused view may still be attached to its old container, and Android rejects adding
			// a view that already has a parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Builds the argument bundle onCreateView expects; position is stored as a Serializable
	 * Integer and read back with getInt.
	 */
	static VotedPhoto init(ArrayList<PhotoRanking> listOfNewPhotos, String token, int position, boolean photosRanking, boolean comeFromUserProfile) {
		VotedPhoto votedPhoto = new VotedPhoto();
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos_to_vote", listOfNewPhotos);
		bundle.putString("Token_Server", token);
		bundle.putSerializable("position", position);
		bundle.putBoolean("photos_ranking", photosRanking);
		bundle.putBoolean("come_from_user_profile", comeFromUserProfile);
		votedPhoto.setArguments(bundle);
		return votedPhoto;
	}
	
	/**
	 * Shows the list of user ratings for the photo,
	 *  unless it is already shown
	 */
	public void changeFragment(){
		fragmentManager = getChildFragmentManager();
		// The tag lookup keeps a list that is already attached from being replaced by a new one on
		// repeat calls.
		Fragment frag = fragmentManager.findFragmentByTag("UserRatingList");
		if (frag == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			
			UserRatingList fragment = new UserRatingList();
			Bundle bundle = new Bundle();
			// UserRatingList receives the photo under the key photos_ranking, unlike this
			// fragment's own arguments, where that key holds a boolean flag.
			bundle.putSerializable("photos_ranking", photoRanking);
			bundle.putString("Token_Server", token);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.content_frame_voted_photo, fragment, "UserRatingList");
			fragmentTransaction.commit();
		}
	
	}
	
	/**
	 * Updates the view with the score of the given photo
	 */
	public void updateView(PhotoRanking photo) {
		// A null photo leaves the view unchanged.
		if (photo != null) {
			changeFragment();
			mRbScore.setRating(photo.getScore());
			mRbScore.setIsIndicator(true);
		}
	}
}
