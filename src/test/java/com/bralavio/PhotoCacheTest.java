/*
 * Checks that Utils.getKeyOfPhoto turns photo URLs into short, repeatable keys and gives null for
 * a missing URL. Also checks that DiskLruImageCache returns stored bitmaps by key until clearCache
 * empties it.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PhotoCacheTest {

	@Test
	public void photoKeysAreCacheLegalAndMissingUrlsGiveNone() {
		String key = Utils.getKeyOfPhoto("http://127.0.0.1:8080/app_dev.php/files/12.jpg");
		// Keys must be 1 to 64 lowercase letters, digits, underscores or hyphens, and the same URL
		// must always give the same key.
		assertTrue(key.matches("[a-z0-9_-]{1,64}"));
		assertEquals(key, Utils.getKeyOfPhoto("http://127.0.0.1:8080/app_dev.php/files/12.jpg"));
		assertNotEquals(key, Utils.getKeyOfPhoto("http://127.0.0.1:8080/app_dev.php/files/13.jpg"));
		assertNull(Utils.getKeyOfPhoto(null));
		assertNull(Utils.getKeyOfPhoto(""));
		assertNull(Utils.getKeyOfPhoto("null"));
	}

	@Test
	public void cachedBitmapsComeBackUntilCleared() {
		// The cache may hold 1 << 20 = 1048576 bytes and stores PNG at quality 100.
		DiskLruImageCache cache = new DiskLruImageCache(RuntimeEnvironment.getApplication(), "photos", 1 << 20,
				Bitmap.CompressFormat.PNG, 100);
		String key = Utils.getKeyOfPhoto("http://host/a.jpg");
		assertNull(cache.getBitmap(key));
		// A null key reads as a miss rather than an error.
		assertNull(cache.getBitmap(null));

		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		cache.put(key, bitmap);
		Bitmap back = cache.getBitmap(key);
		assertEquals(4, back.getWidth());
		assertEquals(3, back.getHeight());

		cache.clearCache();
		assertNull(cache.getBitmap(key));
	}
}
