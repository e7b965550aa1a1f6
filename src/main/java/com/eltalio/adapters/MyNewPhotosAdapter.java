/*
 * Binds photo thumbnails to recycled item_new_photo rows. Each photo's URL is turned into a cache
 * key. A cached bitmap is set directly; otherwise a DownloadImageTask loads it into the view and
 * the cache.
 */
package com.eltalio.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.FrabPhotos;
import com.eltalio.tasks.DownloadImageTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

public class MyNewPhotosAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PhotoRanking> new_photos;
	/**
	 * Holds only the last download started, because each cache miss in getView replaces it.
	 */
	private DownloadImageTask mDownloadImageTask;
	private DiskLruImageCache mDiskLruImageCache;
	
	public MyNewPhotosAdapter(Activity activity, ArrayList<PhotoRanking> new_photos, DiskLruImageCache mDiskLruImageCache){
		this.activity = activity;
		this.new_photos = new_photos;
		this.mDiskLruImageCache = mDiskLruImageCache;
	}
	
	/**
	 * Holder for the single image view, stored in the row tag.
	 */
	public static class MyNewsPhotos{
		ImageView newPhoto;
	}
	
	@Override
	public int getCount() {
		
		return new_photos.size();
	}

	@Override
	public Object getItem(int position) {
		return new_photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();
		// A fresh holder is built on every call, but for a recycled row it is replaced by the one
		// in the tag.
		MyNewsPhotos myNewsPhotos = new MyNewsPhotos();
		// The assignment compiles only because PhotoRanking is a FrabPhotos, which provides
		// getUrl.
		FrabPhotos photo = new_photos.get(position);
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.item_new_photo, null);
			myNewsPhotos.newPhoto = (ImageView) convertView.findViewById(R.id.iv_new_photo);
			convertView.setTag(myNewsPhotos);
		} else {
			myNewsPhotos = (MyNewsPhotos) convertView.getTag();
		}
		String key = Utils.getKeyOfPhoto(photo.getUrl());
		// On a hit, the bitmap is read a second time and set as it is, without rounding. On a
		// miss, the task also receives the activity and the flag true.
		if(mDiskLruImageCache.getBitmap(key) == null){
			mDownloadImageTask = new DownloadImageTask(myNewsPhotos.newPhoto, photo.getUrl(), key, mDiskLruImageCache, activity, true);
			mDownloadImageTask.execute();
		}else{
			Bitmap bitmap = mDiskLruImageCache.getBitmap(key);
			myNewsPhotos.newPhoto.setImageBitmap(bitmap);
		}
		
		
		return convertView;
	}

}
