/*
 * Opens a pager of photos at a given position. It overrides finish so the caller's result carries
 * the same list object handed to the adapter, plus the page shown last. Any changes the adapter
 * makes to those items travel back with it.
 */
package com.eltalio.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.bralavio.R;
import com.eltalio.adapters.MyPagesPhotoToVoteAdapter;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Globals;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Full-screen photos to swipe through and rate. On closing it hands back the list, with the
 * ratings given here, and the photo shown last.
 */
public class SwipePhotos extends ActionBarActivity {

	private ViewPager mViewPager;
	private ArrayList<PhotoRanking> photosToVote;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe_photos);

		Bundle extras = getIntent().getExtras();
		// Extras are required, because the token, the list and the start position all come from
		// them.
		String token = extras.getString(Globals.TOKEN_SERVER);
		photosToVote = (ArrayList<PhotoRanking>) extras.getSerializable(Globals.ARRAY_PHOTOS_TO_VOTE);

		// The limit is 10 × 1024 × 1024 bytes, with entries stored as JPEG at quality 70 in the
		// "photos" folder of the app cache.
		DiskLruImageCache cache = new DiskLruImageCache(getApplicationContext(), "photos", 10485760, Bitmap.CompressFormat.JPEG, 70);
		mViewPager = (ViewPager) findViewById(R.id.vp_swipe_photos);
		mViewPager.setAdapter(new MyPagesPhotoToVoteAdapter(photosToVote, getLayoutInflater(), token, cache, this));
		// A missing POSITION reads as 0, which is the first photo.
		mViewPager.setCurrentItem(extras.getInt(Globals.POSITION));
	}

	/**
	 * Every path that ends in finish sets the result first, so the caller gets the list whichever
	 * way the screen closes through it.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra(Globals.ARRAY_PHOTOS_TO_VOTE, photosToVote);
		data.putExtra(Globals.POSITION, mViewPager.getCurrentItem());
		setResult(RESULT_OK, data);
		super.finish();
	}
}
