/*
 * Binds a list of PhotoRanking items to rows that show the photo, a star rating taken from the
 * score and, optionally, a top-three badge. getView reuses rows through a holder kept in the
 * view's tag. It then shows the bitmap from the disk cache under a key derived from the photo URL,
 * or starts a DownloadImageTask for that key when the cache has no bitmap. The list is kept by
 * reference rather than copied, so whatever the caller later puts in it is what getCount and
 * getView read.
 */
package com.eltalio.adapters;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.eltalio.objects.PhotoRanking;
import com.eltalio.tasks.DownloadImageTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

public class MyRankingPhotosAdapter extends BaseAdapter{

	/**
	 * Shared with the caller; getCount, getItem and getView read it directly on every call.
	 */
	private ArrayList<PhotoRanking> ranking_photos;
	private Fragment fragment;
	/**
	 * Holds only the most recently started download; each cache miss in getView replaces it.
	 */
	private DownloadImageTask mDownloadImageTask;
	private DiskLruImageCache mDiskLruImageCache;
	/**
	 * When true, rows 0 to 2 get a top-1, top-2 or top-3 badge; when false no row shows a badge.
	 */
	private boolean isTopPhotosByUser;


	public MyRankingPhotosAdapter(Fragment fragment, ArrayList<PhotoRanking> new_photos,
			DiskLruImageCache mDiskLruImageCache, boolean isTopPhotosByUser){
		this.fragment = fragment;
		this.ranking_photos = new_photos;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.isTopPhotosByUser = isTopPhotosByUser;
	}

	@Override
	public int getCount() {
		return ranking_photos.size();
	}

	@Override
	public Object getItem(int position) {
		return ranking_photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		MyRankingPhotos myRankingPhotos;

		// Needs the fragment attached to an activity, since both the inflater and the download
		// task's context come from it.
		LayoutInflater inflator = fragment.getActivity().getLayoutInflater();
		PhotoRanking photoRanking = ranking_photos.get(position);

		// Inflate and look up the three child views only for a fresh row; a recycled row brings
		// its holder back through getTag.
		if(convertView==null){
			myRankingPhotos = new MyRankingPhotos();
			convertView = inflator.inflate(R.layout.item_ranking_photo, null);

			myRankingPhotos.photo = (ImageView)convertView.findViewById(R.id.iv_ranking_photo);
			myRankingPhotos.qualification = (RatingBar)convertView.findViewById(R.id.rb_qualification);
			myRankingPhotos.ranking_position = (ImageView) convertView.findViewById(R.id.iv_ranking_position);

			convertView.setTag(myRankingPhotos);
		}
		else{
			myRankingPhotos = (MyRankingPhotos) convertView.getTag();
		}

		// The key comes from the URL alone, so every row with the same URL shares one cached
		// bitmap.
		String key = Utils.getKeyOfPhoto(photoRanking.getUrl());
		// On a miss the task gets the row's ImageView, the URL, the key and the cache, so the
		// download can fill both the view and the cache.
		if(mDiskLruImageCache.getBitmap(key) == null){
			mDownloadImageTask = new DownloadImageTask(myRankingPhotos.photo, photoRanking.getUrl(), 
					key, mDiskLruImageCache, fragment.getActivity(), true);
			mDownloadImageTask.execute();
		}
		else{
			Bitmap bitmap = mDiskLruImageCache.getBitmap(key);
			// A cached bitmap is scaled to a fixed 180x180 without filtering, whatever its
			// original proportions.
			myRankingPhotos.photo.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 180, 180, false));
		}
		myRankingPhotos.qualification.setRating(photoRanking.getScore());
		
		//OPTION TO SHOW THE RANKING OF TOP PHOTOS OF USERS
		if(isTopPhotosByUser)
		{
			// Visibility is set on every bind because rows are recycled: a reused row that showed
			// a badge must be reset.
			myRankingPhotos.ranking_position.setVisibility(View.VISIBLE);
			switch (position) 
			{
				case 0:
					myRankingPhotos.ranking_position.setImageResource(R.drawable.com_eltalio_score_top1);
					break;
				case 1:
					myRankingPhotos.ranking_position.setImageResource(R.drawable.com_eltalio_score_top2);
					break;
				case 2:
					myRankingPhotos.ranking_position.setImageResource(R.drawable.com_eltalio_score_top3);
					break;
				// Positions 3 and beyond hide the badge; e.g. position 4 falls to default and
				// turns INVISIBLE, keeping its layout space.
				default:
					myRankingPhotos.ranking_position.setVisibility(View.INVISIBLE);
					break;
			}
		}
		else
		{
			myRankingPhotos.ranking_position.setVisibility(View.INVISIBLE);
		}
		

		return convertView;
	}

	/**
	 * Row holder stored in the view tag so a recycled row skips the findViewById lookups.
	 */
	public static class MyRankingPhotos{
		ImageView photo;
		RatingBar qualification;
		ImageView ranking_position;
	}
}
