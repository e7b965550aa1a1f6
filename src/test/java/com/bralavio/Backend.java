/*
 * Gives the tests shared helpers. They start the backend and point the "frab.host" property at it,
 * which must happen before any FrabAPI call. They build server-side state (accounts, groups,
 * memberships, photos) with the same FrabAPI calls the app makes, passing session tokens around as
 * user handles. They also drive the UI: signing in through SignIn, tapping action-bar or overflow
 * items, and pumping the main looper while background work finishes on real threads.
 */
package com.bralavio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SignIn;
import com.eltalio.utilities.FrabAPI;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.backend.FrabServer;

/** Test helper: the backend stand-in with the host setting pointed at it, and a wait for AsyncTasks. */
public final class Backend {

	private Backend() {
	}

	public static FrabServer start() throws Exception {
		// Port 0 lets the server pick a free port; host() answers the address that goes into the
		// property.
		FrabServer server = FrabServer.start(0);
		System.setProperty("frab.host", server.host());
		return server;
	}

	/** A new active account, made through FrabAPI; answers its server session token. */
	public static String account(String name, String email, String phone, String genre) throws Exception {
		FrabAPI api = new FrabAPI();
		// Every account uses the password "secret123", which signInController also types. The
		// token call sends "email:password" with an empty second argument.
		api.frab_Create_Account(email, "secret123", name, phone, genre, "email");
		api.frab_activate_account(email, "secret123");
		api.frab_GetToken(email + ":secret123", "");
		// getjObj holds the reply to the api's last call, here the token request.
		return api.getjObj().getString("token");
	}

	/** The user behind a session token, as the server answers "me". */
	public static JSONObject me(String token) throws Exception {
		FrabAPI api = new FrabAPI();
		api.frab_get_user_profile(token, "me");
		return api.getjObj();
	}

	/** The owner's new group "Trip", which each member joins; answers its id. */
	public static String group(String owner, String... members) throws Exception {
		FrabAPI api = new FrabAPI();
		api.frab_create_group_by_user(owner, "newgroup", "Trip", "Summer", "");
		api.frab_get_groups_by_user(owner, "groups");
		JSONArray groups = api.getjObj().getJSONArray("groups");
		// Takes the last group in the owner's list as the new one, so this relies on the server
		// listing groups in creation order.
		String groupId = groups.getJSONObject(groups.length() - 1).getString("id");
		for (String member : members) {
			join(owner, groupId, member);
		}
		return groupId;
	}

	/** The member joins the group through the owner's invitation. */
	public static void join(String owner, String groupId, String member) throws Exception {
		FrabAPI api = new FrabAPI();
		// owner and member are session tokens; the invitee is named by the id its own token
		// resolves to through me.
		api.frab_invite_friends_to_group(owner, "invite", groupId, me(member).getString("id"));
		api.frab_get_all_data_of_user(member, "collection");
		JSONArray invitations = api.getjObj().getJSONArray("invitations");
		// Accepts the last invitation in the member's collection, taken to be the one just sent.
		api.frab_accept_invitations(member, "joinGroup", invitations.getJSONObject(invitations.length() - 1).getString("id"));
	}

	/** A small JPEG uploaded to the group as the app uploads photos. */
	public static void upload(String token, String groupId, String title) throws Throwable {
		File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		new FrabAPI().frab_upload_photo(token, "uploadPhoto", file.getAbsolutePath(), groupId, title, 80);
	}

	/** Signs in through SignIn as the app does and opens the NavigationDrawer it starts. */
	public static NavigationDrawer signIn(String user) throws Exception {
		return signIn(user, null);
	}

	/** As signIn(user), with SignIn started by the given intent (null for the launcher's). */
	public static NavigationDrawer signIn(String user, Intent start) throws Exception {
		return signInController(user, start).get();
	}

	/** As signIn(user, start), answering the controller of the NavigationDrawer it starts. */
	public static ActivityController<NavigationDrawer> signInController(String user, Intent start) throws Exception {
		final SignIn signIn = Robolectric.buildActivity(SignIn.class, start).setup().get();
		((EditText) signIn.findViewById(R.id.et_user_sign_in)).setText(user);
		((EditText) signIn.findViewById(R.id.et_password_sign_in)).setText("secret123");
		signIn.findViewById(R.id.bt_sign_in).performClick();
		// The click does the sign-in off the main thread; waitFor pumps the looper until SignIn
		// has started its next activity.
		waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		// peekNextStartedActivity above leaves the intent in place; this call takes it.
		Intent next = shadowOf(signIn).getNextStartedActivity();
		// NavigationDrawer is built from the intent SignIn started, so it gets whatever SignIn put
		// into that intent.
		ActivityController<NavigationDrawer> drawer = Robolectric.buildActivity(NavigationDrawer.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return drawer;
	}

	/** Taps a menu item as a user does: on the action bar, or else in its overflow menu; fails when neither shows it. */
	public static void tapOnBar(Activity activity, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// The bar is found by the framework's own "action_bar" id, looked up through the system
		// resources rather than the app's.
		View bar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		View item = bar.findViewById(id);
		if (item != null && item.isShown()) {
			item.performClick();
		} else {
			// The overflow button is matched by simple class name, because its class belongs to
			// the framework.
			View overflow = find(bar, v -> v.getClass().getSimpleName().equals("OverflowMenuButton"));
			assertTrue("no such item on the action bar", overflow != null && overflow.isShown());
			overflow.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The opened overflow menu lives in a window of its own, so every window root is
			// searched for a ListView that shows the item.
			for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
				ListView list = (ListView) find(root, v -> v instanceof ListView && position((ListView) v, id) >= 0);
				if (list != null) {
					int position = position(list, id);
					// ListView children cover only the visible rows, so the child index is the
					// adapter position minus the first visible position: position 3 with first
					// visible 1 is child 2.
					list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
			fail("no such item in the action bar's overflow menu");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the adapter index of the visible MenuItem with that id, or -1 when there is no
	 * adapter or no such item.
	 */
	private static int position(ListView list, int id) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id && ((MenuItem) item).isVisible()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Depth-first, the view itself first; answers the first match or null.
	 */
	private static View find(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (tasks' doInBackground run on real threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Allows 15 seconds. Each round idles the looper and sleeps 10 ms so background threads
		// can progress. A final idle runs callbacks posted after the last check, and the assertion
		// fails if the condition is still false.
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
