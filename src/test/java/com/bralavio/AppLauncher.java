/*
 * Starts the backend before building the activity, so the host property is already set when the
 * app makes its first calls. The main looper is then idled so work posted during setup runs before
 * anything is read from the views. The view tree is printed by a recursive walk, and the decor
 * view is drawn at its laid-out size into a PNG under target.
 */
package com.bralavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.FrabServer;

/**
 * Not a test (its name matches none of Surefire's patterns): the app's start under Robolectric,
 * its host here. Starts the backend stand-in, launches the launcher activity, prints the view tree
 * and saves a screenshot. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		FrabServer server = Backend.start();
		System.out.println("Backend stand-in on " + server.host());
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs callbacks that activity setup posted, so layout and any early results are in place
		// before the dump and the draw.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		System.out.println("Launched " + activity.getClass().getName() + ", title bar: " + activity.getActionBar().getTitle());
		dump(decor, "");
		// The bitmap takes the decor view's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/launch.png").getAbsoluteFile();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + out);
		server.stop();
	}

	/**
	 * Prints one line per visible view, indented two more spaces at each depth; a view that is not
	 * VISIBLE is skipped together with its whole subtree.
	 */
	private static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		// Ids of zero or below have no resource entry, and an id with no entry name makes the
		// lookup throw, so the line is then printed without an id.
		if (v.getId() > 0) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "";
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth()
				+ "x" + v.getHeight() + "]");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
