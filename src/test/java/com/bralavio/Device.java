/*
 * Acts as the device's providers by answering both the media store and contacts authorities with
 * one ContentProvider, registered again by each helper call. The data lives in static lists, so
 * every provider instance Robolectric creates reads the same pictures and numbers. photo() writes
 * a JPEG and returns a Uri whose last segment is that file's index; query turns the segment back
 * into the path. contacts() replaces the number list that query returns.
 */
package com.bralavio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper, the device's part: its media store (pictures as the gallery returns them, files the
 * camera writes) and its contacts provider (phone numbers).
 */
public class Device extends ContentProvider {

	/**
	 * Only grows: an index once handed out in a Uri keeps pointing at the same file.
	 */
	private static final List<String> photos = new ArrayList<String>();
	private static final List<String> numbers = new ArrayList<String>();
	/** The last contacts cursor handed out. */
	public static MatrixCursor contactsRead;

	/** Adds a small JPEG to the media store; answers its content Uri. */
	public static Uri photo() throws Exception {
		Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
		File file = File.createTempFile("gallery", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		photos.add(file.getAbsolutePath());
		// Indexes start at 0: the third photo added gets a Uri ending in "/2".
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photos.size() - 1));
	}

	/** The contacts' phone numbers. */
	public static void contacts(String... phoneNumbers) {
		// Each call replaces the earlier numbers instead of adding to them.
		numbers.clear();
		numbers.addAll(Arrays.asList(phoneNumbers));
		Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// A last segment that is not a number, or is past the list's end, makes this throw.
			cursor.addRow(new Object[] { photos.get(Integer.parseInt(uri.getLastPathSegment())) });
			return cursor;
		}
		// Every other authority gets all the numbers in one column, whatever projection, selection
		// or sort order was asked.
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
		for (String number : numbers) {
			cursor.addRow(new Object[] { number });
		}
		// Kept in the static field so tests can reach the very cursor the app was given.
		contactsRead = cursor;
		return cursor;
	}

	/** The media scanner's part: a file handed to the camera (its path in arg) keeps its own Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle scanned = new Bundle();
		// The method name and extras are ignored; arg must be a path, since a null arg makes the
		// File constructor throw.
		scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return scanned;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
