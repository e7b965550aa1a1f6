/*
 * Static photo helpers: cache keys from URLs, JPEG copies of bitmaps in new files from
 * createImageFile, and the paths behind Uris. getImageUri and getKeyOfPhoto report failure as null
 * rather than throwing.
 */
package com.eltalio.utilities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo helpers: cache keys, saved copies of picked images and files for the camera.
 */
public class Utils {

	/**
	 * @return a key that DiskLruCache accepts (32 hex digits of the URL's MD5), or null for a
	 *         photo that has no URL (null, "" or "null")
	 */
	public static String getKeyOfPhoto(String url) {
		if (url == null || url.equals("") || url.equals("null")) {
			return null;
		}
		try {
			// Hashing the UTF-8 bytes gives a fixed-length key of lowercase hex digits, which
			// meets the key rules of DiskLruCache.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// Sign 1 reads the digest as positive, and %032x pads with leading zeros, so a digest
			// that starts with a zero byte still yields 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			return null;
		}
	}

	/** Saves the bitmap as a JPEG among the app's pictures and returns its Uri. */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		try {
			File file = createImageFile(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Returns a file-scheme Uri, which getRealPathFromURI resolves without a query.
			return Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The file path behind a file Uri or a media store Uri. */
	public static String getRealPathFromURI(Uri uri, Activity activity) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			// Falls back to the Uri's own path when the query gives no cursor or no row; the
			// finally closes the cursor on both paths.
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** A new empty JPEG file in the folder given, or in the public pictures folder when null. */
	public static File createImageFile(String path) throws IOException {
		File dir = path != null ? new File(path) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// exists is checked first because mkdirs returns false for a folder that is already there.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// createTempFile adds a unique part between prefix and suffix, so two calls in the same
		// second still get different files.
		return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
	}
}
