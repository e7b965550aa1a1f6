/*
 * Downloads a profile picture, scales it to 200x200 px and rounds it. On the UI thread it shows
 * the picture in the ImageView if that view is still alive and not tagged for another url, caches
 * it by key and refreshes an optional adapter. The view is held weakly, and the progress dialog is
 * prepared but only dismissed.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.bralavio.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadRoundProfileImageTask extends
		AsyncTask<Void, Void, Bitmap> {
	private ImageView bmImage;
	private String url;
	private String key;
	private ProgressDialog dialog;
	private DiskLruImageCache mDiskLruImageCache;
	private Styles roundImage;
	private WeakReference<ImageView> imageViewReference;
	private BaseAdapter adapter;

	public DownloadRoundProfileImageTask(ImageView bmImage, String url,
			String key, DiskLruImageCache mDiskLruImageCache,
			Activity activity, BaseAdapter adapter) {
		this.bmImage = bmImage;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.url = url;
		this.key = key;
		dialog = new ProgressDialog(activity.getApplicationContext());
		dialog.setMessage(activity.getApplicationContext().getString(
				R.string.downloading_photo));
		dialog.setCancelable(false);
		roundImage = new Styles();
		imageViewReference = new WeakReference<ImageView>(bmImage);
		this.adapter = adapter;
	}

	@Override
	protected Bitmap doInBackground(Void... args) {
		Bitmap bitmap = null;
		try (InputStream in = new URL(this.url).openStream()) {
			// The scale ignores aspect ratio, so a 400x300 photo comes out as 200x200; false turns
			// off filtering.
			bitmap = Bitmap.createScaledBitmap(
					BitmapFactory.decodeStream(in), 200, 200, false);
		} catch (Exception e) {
			System.out.println("Error getting photo.");
		}

		try {
			// This runs even when the download left bitmap null; any exception is caught and the
			// bitmap is returned as it was.
			bitmap = roundImage.roundProfileImage(bitmap, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					Bitmap aux = roundImage.roundProfileImage(bitmap, 500);
					// A view tagged with another url now shows someone else and keeps its image.
					if (imageView.getTag() == null || url.equals(imageView.getTag()))
						imageView.setImageBitmap(aux);
					// Caching happens whether or not the view took the image, so the key is filled
					// even when the view now shows another url.
					mDiskLruImageCache.put(key, aux);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
		dialog.dismiss();
	}
}
