/*
 * Downloads one image off the UI thread, optionally at half resolution, then shows it in the given
 * ImageView and stores it in the disk cache under the given key. The constructor shows a
 * non-cancelable progress dialog that stays up until onPostExecute runs.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.R;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
	private ImageView bmImage;
	private String url;
	private String key;
	private Boolean cutPhoto;
	private ProgressDialog dialog;
	private DiskLruImageCache mDiskLruImageCache;

	public DownloadImageTask(ImageView bmImage, String url, String key,
			DiskLruImageCache mDiskLruImageCache, Activity activity,
			boolean cutPhoto) {
		this.bmImage = bmImage;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.url = url;
		this.key = key;
		this.cutPhoto = cutPhoto;
		dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getApplicationContext().getString(
				R.string.downloading_photo));
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... args) {
		Bitmap bitmap = null;
		try (InputStream in = new URL(url).openStream()) {
			if (this.cutPhoto) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inSampleSize 2 the decoder keeps every second pixel in each direction, so a
				// 1000x800 image decodes as 500x400, a quarter of the memory.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} else {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			// Any failure, whether in the network or the decode, leaves bitmap null; onPostExecute
			// then leaves the view and the cache alone and only closes the dialog.
			System.out.println("Error getting foto.");
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			bmImage.setImageBitmap(bitmap);
			mDiskLruImageCache.put(key, bitmap);
		}
		dialog.dismiss();
	}
}
