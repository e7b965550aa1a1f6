/*
 * Downloads a group image, crops it to a square thumbnail and rounds it. On the UI thread it puts
 * the image into the ImageView if the view still exists, caches it by key and refreshes an
 * optional adapter. The view is held through a WeakReference, so a pending download does not keep
 * it alive. The constructor prepares a progress dialog without showing it, and onPostExecute
 * dismisses it.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.bralavio.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadRoundGroupImageTask extends AsyncTask<Void, Void, Bitmap> {
	private ImageView bmImage;
	private String url;
	private String key;
	private ProgressDialog dialog;
	private DiskLruImageCache mDiskLruImageCache;
	private Styles roundImage;
	private WeakReference<ImageView> imageViewReference;
	/**
	 * The thumbnail edge is 220 dp, which dpToPx turns into pixels before extractThumbnail uses
	 * it.
	 */
	private int resolutionImage = 220;
	private BaseAdapter adapter;

	public DownloadRoundGroupImageTask(ImageView bmImage, String url,
			String key, DiskLruImageCache mDiskLruImageCache,
			Activity activity, BaseAdapter adapter) {
		this.bmImage = bmImage;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.url = url;
		this.key = key;
		dialog = new ProgressDialog(activity);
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
			// extractThumbnail center-crops and scales to the given size, so a 400x300 source
			// becomes a square of dpToPx(220) pixels per side.
			if (in != null)
				bitmap = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeStream(in),
						roundImage.dpToPx(this.resolutionImage),
						roundImage.dpToPx(this.resolutionImage));

		} catch (Exception e) {
			System.out.println("Error getting photo.");
		}

		if (bitmap != null)
			try {
				bitmap = roundImage.roundProfileImage(bitmap, 40);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			// A cancelled task discards its bitmap, so neither the view nor the cache changes.
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					// The bitmap from doInBackground is rounded again here with radius 40, and
					// this second result is the one shown and cached.
					Bitmap aux = roundImage.roundProfileImage(bitmap, 40);
					imageView.setImageBitmap(aux);
					mDiskLruImageCache.put(key, aux);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
		dialog.dismiss();
	}
}
