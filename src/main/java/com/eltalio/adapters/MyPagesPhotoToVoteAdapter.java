/*
 * Builds full-screen ViewPager pages for swiping through photos and rating them. instantiateItem
 * inflates each page, fills in the image from the cache or a DownloadImageTask, sets the title and
 * wires up the rating bar. Tapping the photo toggles the title and bar. A photo with score -1
 * accepts a single rating, which locks the bar, stores the score on the list item and starts
 * UserRatePhotoInSwipeModeTask. Each page view is its own key: isViewFromObject compares by
 * identity, and destroyItem removes the view.
 */
package com.eltalio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.objects.PhotoRanking;
import com.eltalio.tasks.DownloadImageTask;
import com.eltalio.tasks.UserRatePhotoInSwipeModeTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

public class MyPagesPhotoToVoteAdapter extends PagerAdapter {
	
	/**
	 * Holds only the most recent download, because each cache miss in instantiateItem overwrites
	 * it.
	 */
	private DownloadImageTask mDownloadImageTask;
	
	private Activity activity;
	private ArrayList<PhotoRanking> photosList;
	private LayoutInflater inflater;
	private String token;
	private Styles style;
	private DiskLruImageCache mDiskLruImageCache;
		
	public MyPagesPhotoToVoteAdapter(ArrayList<PhotoRanking> photosList,
			LayoutInflater inflater, String token, DiskLruImageCache mDiskLruImageCache, Activity activity) {
		this.photosList = photosList;
		this.inflater = inflater;
		this.token = token;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.activity = activity;
		this.style = new Styles(this.activity);
	}

	@Override
	public int getCount() {
		return photosList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// The page is inflated without a parent and added to the container explicitly before it is
		// returned.
		final View page = inflater.inflate(R.layout.photo_full_screen, null);
		
		final ImageView mIvPhoto = (ImageView) page.findViewById(R.id.iv_photo_full_screen);
		String key = Utils.getKeyOfPhoto(photosList.get(position).getUrl());
		if(mDiskLruImageCache.getBitmap(key) == null){
			mDownloadImageTask = new DownloadImageTask(mIvPhoto, photosList.get(position).getUrl(), key, mDiskLruImageCache, activity, true);
			mDownloadImageTask.execute();
		}else{
			Bitmap bitmap = mDiskLruImageCache.getBitmap(key);
			mIvPhoto.setImageBitmap(bitmap);
		}
		final TextView mTvTitle = (TextView) page.findViewById(R.id.tv_title_photo_full_screen);
		// A null title, the literal text "null" or an empty title all count as missing and show an
		// empty title.
		if(photosList.get(position).getTitle()!=null
				&& !photosList.get(position).getTitle().equals("null")
				&& !photosList.get(position).getTitle().equals("")){
			mTvTitle.setText(photosList.get(position).getTitle());	
		}else{
			mTvTitle.setText("");
		}
		mTvTitle.setTypeface(style.getRoboto_bold());
		final RatingBar mRbScore = (RatingBar) page.findViewById(R.id.rb_score_photo_full_screen);
		// The tap toggles the title and the bar together, based on the bar's current visibility.
		mIvPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRbScore.getVisibility() == View.VISIBLE) {
					mTvTitle.setVisibility(View.INVISIBLE);
					mRbScore.setVisibility(View.INVISIBLE);
				} else {
					mTvTitle.setVisibility(View.VISIBLE);
					mRbScore.setVisibility(View.VISIBLE);
				}
			}
		});
		// A score of -1 marks an unrated photo, and only such photos get a listener that accepts
		// input.
		if (photosList.get(position).getScore() == -1) {
			mRbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The bar is locked first so a second drag cannot rate again. The score is
					// stored on the list item, so a page rebuilt later goes to the read-only
					// branch.
					mRbScore.setIsIndicator(true);
					photosList.get(position).setScore(rating);
					mRbScore.setVisibility(View.VISIBLE);
					mTvTitle.setVisibility(View.VISIBLE);
					// Removing the tap handler keeps the title and the bar visible after rating.
					mIvPhoto.setOnClickListener(null);
					UserRatePhotoInSwipeModeTask mUserRatePhoto = new UserRatePhotoInSwipeModeTask(photosList.get(position),rating,token,activity);
					mUserRatePhoto.execute();
				}
			});
		} else {
			// An already rated photo shows its stored score as a read-only indicator.
			mRbScore.setIsIndicator(true);
			mRbScore.setRating(photosList.get(position).getScore());
		}
		
		// The page is added at index 0 of the container.
		container.addView(page, 0);
		return page;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page that instantiateItem added, so removing it undoes that add.
		container.removeView((View) object);
    }


}
