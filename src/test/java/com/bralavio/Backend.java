package com.bralavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SignIn;
import com.eltalio.utilities.FrabAPI;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stub.backend.FrabServer;

/** Test helper: the backend stand-in with the host setting pointed at it, and a wait for AsyncTasks. */
public final class Backend {

	private Backend() {
	}

	public static FrabServer start() throws Exception {
		FrabServer server = FrabServer.start(0);
		System.setProperty("frab.host", server.host());
		return server;
	}

	/** A new active account, made through FrabAPI; answers its server session token. */
	public static String account(String name, String email, String phone, String genre) throws Exception {
		FrabAPI api = new FrabAPI();
		api.frab_Create_Account(email, "secret123", name, phone, genre, "email");
		api.frab_activate_account(email, "secret123");
		api.frab_GetToken(email + ":secret123", "");
		return api.getjObj().getString("token");
	}

	/** Signs in through SignIn as the app does and opens the NavigationDrawer it starts. */
	public static NavigationDrawer signIn(String user) throws Exception {
		final SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
		((EditText) signIn.findViewById(R.id.et_user_sign_in)).setText(user);
		((EditText) signIn.findViewById(R.id.et_password_sign_in)).setText("secret123");
		signIn.findViewById(R.id.bt_sign_in).performClick();
		waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		Intent next = shadowOf(signIn).getNextStartedActivity();
		NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return drawer;
	}

	/** Runs the main looper until the condition holds (tasks' doInBackground run on real threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
