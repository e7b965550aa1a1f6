/*
 * Compresses each bitmap into a single-value DiskLruCache entry and decodes it back on read. If
 * opening fails, mDiskCache stays null and every method does nothing or returns null, so a miss
 * and an unusable cache look the same to callers. clearCache wipes the directory and reopens it
 * with the same size limit.
 */
package com.eltalio.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept on disk under the keys of Utils.getKeyOfPhoto, in a DiskLruCache inside the app's
 * cache folder.
 */
public class DiskLruImageCache {

	/**
	 * This value is part of the cache journal; opening with a different value discards existing
	 * entries.
	 */
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	private static final String TAG = "DiskLruImageCache";

	private DiskLruCache mDiskCache;
	private final Bitmap.CompressFormat mCompressFormat;
	private final int mCompressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
		try {
			mDiskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			Log.e(TAG, "Cannot open the cache", e);
		}
	}

	public void put(String key, Bitmap bitmap) {
		if (mDiskCache == null || key == null || bitmap == null) {
			return;
		}
		DiskLruCache.Editor editor = null;
		try {
			// edit returns null while another edit of the same key is open, and the write is then
			// skipped.
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			boolean written = bitmap.compress(mCompressFormat, mCompressQuality, out);
			// The stream is closed before commit so that every buffered byte is in the entry file.
			out.close();
			if (written) {
				mDiskCache.flush();
				editor.commit();
			} else {
				editor.abort();
			}
		} catch (IOException | IllegalArgumentException e) {
			Log.e(TAG, "Cannot store " + key, e);
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}
	}

	public Bitmap getBitmap(String key) {
		if (mDiskCache == null || key == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			try {
				// A file that does not decode yields null, the same as a miss.
				return BitmapFactory.decodeStream(in);
			} finally {
				snapshot.close();
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	public void clearCache() {
		if (mDiskCache == null) {
			return;
		}
		try {
			File directory = mDiskCache.getDirectory();
			long maxSize = mDiskCache.getMaxSize();
			// delete closes the cache and removes its files, so a fresh open is needed before the
			// next put or get.
			mDiskCache.delete();
			mDiskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize);
		} catch (IOException e) {
			Log.e(TAG, "Cannot clear the cache", e);
		}
	}
}
