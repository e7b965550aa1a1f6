/*
 * Shows a user's profile (avatar, name, description and star score) with two tab buttons that swap
 * a nested fragment between the user's top photos and all photos. onCreateView reads the token and
 * user_id from the arguments and loads the user from the local database. It then fills the header,
 * either from the disk image cache or through a download task. Both tabs use the child fragment
 * manager to replace the contents of user_photos_container. The user and the token are kept in
 * fields because the tab listeners and loadInitialFragment read them later.
 */
package com.eltalio.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.DownloadImageTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

public class UserProfile extends Fragment {

	private DiskLruImageCache mDiskLruImageCache;

	private DownloadImageTask mDownloadImageTask;

	private View rootView;

	/**
	 * Set only when arguments exist; the tab listeners and loadInitialFragment read its id.
	 */
	private FrabUser user;
	private String token;

	private ImageView mIvProfilePhoto;
	private TextView mTvUserName;
	private TextView mTvDescription;

	private RatingBar mRbUserScore;

	private Button mBtTopUserPhotos;
	private Button mBtAllUserPhotos;
	
	private AndroidSQL sql;

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the child fragment manager so it is not reused after detaching.
		try {
			// Looks up the private field by name in the support Fragment class, so this depends on
			// that library keeping the name.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			// Either reflection failure is rethrown unchecked, so onDetach throws instead of
			// silently leaving the old child manager in place.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * Called once the fragment has been created in order for it to create its user interface.
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_profile, container, false);

		Tracker mTracker;
		BralaVio application = (BralaVio) getActivity().getApplication();
		mTracker = application.getTracker(BralaVio.TrackerName.APP_TRACKER); 
		mTracker.setScreenName("UserProfile");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		
		Styles style = new Styles(getActivity());
		
		// Uses the platform action bar, not a support one, so the activity must provide
		// getActionBar.
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.title_user_profile));
		
		sql = ((NavigationDrawer) getActivity()).getSql();

		// ImageView for the user photo.
		mIvProfilePhoto = (ImageView) rootView.findViewById(R.id.iv_photo_user_profile);

		// TextView for user name and user description.
		mTvUserName = (TextView) rootView.findViewById(R.id.tv_user_name_user_profile);
		mTvDescription = (TextView) rootView.findViewById(R.id.tv_description_user_profile);

		// RatingBar for user score.
		mRbUserScore = (RatingBar) rootView.findViewById(R.id.rb_mean_score_user_profile);

		// Buttons for TABS.
		mBtTopUserPhotos = (Button) rootView.findViewById(R.id.bt_top_photos_user_profile);
		mBtAllUserPhotos = (Button) rootView.findViewById(R.id.bt_all_photos_user_profile);
		
		mTvDescription.setTypeface(style.getRoboto_light());
		mBtTopUserPhotos.setTypeface(style.getRoboto_light());
		mBtAllUserPhotos.setTypeface(style.getRoboto_light());
		mTvUserName.setTypeface(style.getRoboto_light());
		

		Bundle bundle = this.getArguments();

		// Get all the information from the arguments to populate correctly the view.
		if (bundle != null) {

			token = bundle.getString("Token_Server");

			// The same user_id is passed to the child fragments, which look the user up again
			// themselves.
			user = sql.getUser(bundle.getInt("user_id"));

			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();

			String key = Utils.getKeyOfPhoto(user.getAvatar());

			// On a miss, the download task receives the ImageView and fills it itself. On a hit,
			// the bitmap is read a second time and rounded here.
			if (mDiskLruImageCache.getBitmap(key) == null) {

				mDownloadImageTask = new DownloadImageTask(mIvProfilePhoto, user.getAvatar(), key, mDiskLruImageCache, this.getActivity(), false);
				mDownloadImageTask.execute();
			}else{
				// Get a rounded photo.
				Styles s = new Styles();
				Bitmap bitmap=mDiskLruImageCache.getBitmap(key);
				// Corner radius 200 is applied to the cached bitmap only; the download path does
				// its own drawing.
				mIvProfilePhoto.setImageBitmap(s.roundCornerImage(bitmap, 200));
			}

			mTvUserName.setText(user.getUsername());

			// Description.
			if (user.getDescription().equals("null")) {
				// The database stores a missing description as the literal text "null", which
				// would otherwise be shown as a word.
				mTvDescription.setText("");
			} else {
				mTvDescription.setText(user.getDescription());
			}

			// Score
			float userScore;
			if(user.getScore().equals("null")){
				// A stored "null" score shows zero stars rather than failing to parse.
				userScore = 0;
			}else{
				// For example "3.5" gives 3.5 stars. Any other non-numeric text makes
				// Float.valueOf throw NumberFormatException.
				userScore = Float.valueOf(user.getScore());
			}
			mRbUserScore.setRating(userScore);

			// Load the initial Fragment, the Top Photos 
			loadInitialFragment(new TopPhotosByUser(), "top_photos_by_user");

			// Change button's style.
			mBtTopUserPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
			// Starts with Top active to match the fragment just loaded. Each listener swaps the
			// two backgrounds so that exactly one tab looks active.
			mBtAllUserPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));

			// Set a listener to the topPhotos button.
			mBtTopUserPhotos.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Send event.
					EasyTracker easyTrack = EasyTracker.getInstance(UserProfile.this.getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action", "tab_pressed", "top_photos_user",null).build());
					
					Fragment fragment = new TopPhotosByUser();

					Bundle bundle = new Bundle();
					// Rebuilt on each tap, so switching tabs creates a new fragment with fresh
					// arguments instead of reusing the old one.
					bundle.putInt("user_id", user.getId());
					bundle.putString("Token_Server", token);

					fragment.setArguments(bundle);

					// Tag matches the one used by loadInitialFragment, so the container holds the
					// same tag whether Top is shown initially or by a tap.
					changeFragment(fragment, "top_photos_by_user");	

					// Change button's style.
					mBtTopUserPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
					mBtAllUserPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));
				}
			});

			// Set a listener to the allPhotos button.
			mBtAllUserPhotos.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Send event.
					EasyTracker easyTrack = EasyTracker.getInstance(UserProfile.this.getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action", "tab_pressed", "all_photos_user",null).build());
					
					Fragment fragment = new AllPhotosByUser();

					Bundle bundle = new Bundle();
					bundle.putInt("user_id", user.getId());
					bundle.putString("Token_Server", token);

					fragment.setArguments(bundle);

					changeFragment(fragment, "all_photos_by_user");	

					// Change button's style.
					mBtTopUserPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));
					mBtAllUserPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
				}
			});
		}

		return rootView;

	}

	/**
	 * Load the initial view, top photos by default.
	 * 
	 * @param fragment
	 * @param tag
	 */
	private void loadInitialFragment(Fragment fragment, String tag) {

		// The child manager scopes the transaction to this fragment, so the tab content goes when
		// the profile goes.
		FragmentManager fm = this.getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		Bundle bundle = new Bundle();
		bundle.putString("Token_Server", token);
		bundle.putInt("user_id", user.getId());

		// Unlike changeFragment, this method sets the arguments itself, so callers pass a bare
		// fragment.
		fragment.setArguments(bundle);

		// Replace, not add, so only one tab fragment sits in the container. No back-stack entry is
		// recorded.
		ft.replace(R.id.user_photos_container, fragment, tag);
		ft.commit();

	}

	/**
	 * Change the current fragment in user_photos_container frame.
	 * 
	 * @param fragment
	 * @param tag
	 */
	public void changeFragment(Fragment fragment, String tag) {

		// Callers must already have set the fragment's arguments, because nothing is added here.
		FragmentManager fm = this.getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.user_photos_container, fragment, tag);
		// Committed immediately, so a tap after the state has been saved would make commit throw
		// IllegalStateException.
		ft.commit();
	}

	
}
