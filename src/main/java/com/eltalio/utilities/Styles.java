/*
 * Stateless helpers: both constructors do nothing, and each method depends only on its arguments
 * and the system display metrics.
 */
package com.eltalio.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Fonts, rounded images and dp/px conversions shared by the screens.
 */
public class Styles {

	public Styles() {
	}

	public Styles(Context context) {
	}

	/**
	 * Uses the platform's sans-serif-light family rather than a bundled font.
	 */
	public Typeface getRoboto_light() {
		return Typeface.create("sans-serif-light", Typeface.NORMAL);
	}

	public Typeface getRoboto_bold() {
		return Typeface.create("sans-serif", Typeface.BOLD);
	}

	/** A copy of the bitmap with round corners; a radius of half the size or more gives a circle. */
	public Bitmap roundCornerImage(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clamps the radius to half the shorter side: a 100x60 bitmap with radius 50 gets r = 30,
		// which rounds each short side into a half circle.
		float r = Math.min(radius, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
		canvas.drawRoundRect(rect, r, r, paint);
		// SRC_IN keeps the source pixels only inside the rounded shape, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public Bitmap roundProfileImage(Bitmap bitmap, float radius) {
		return roundCornerImage(bitmap, radius);
	}

	public int dpToPx(int dp) {
		// 10 dp at density 2.0 gives 20 px; because of rounding, the dp and px conversions are not
		// always exact inverses.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public int pxToDp(int px) {
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}
}
