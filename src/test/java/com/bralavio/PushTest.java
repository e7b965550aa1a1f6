/*
 * Drives GCMIntentService the way a delivered push arrives. Each test builds a RECEIVE Intent
 * carrying an option and a JSON content, starts the service through Robolectric and polls until it
 * stops itself. Results are read back from three places: the local database through AndroidSQL,
 * notification 1 in the shadow NotificationManager, and the option extra saved in that
 * notification's tap intent. Tests that need a signed-in drawer start the backend server and stop
 * it in a finally block, and call runningTask before a push so the service treats the app as in
 * the foreground. The last test checks that a stored registration id counts only for the app
 * version saved with it.
 */
package com.bralavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SignIn;
import com.eltalio.fragments.MyGroups;
import com.eltalio.fragments.MyInvitations;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabInvitations;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import stub.backend.FrabServer;

/** Pushes delivered to GCMIntentService as the GCM stand-in delivers them, and GCM's registration rule. */
@RunWith(AppTestRunner.class)
public class PushTest {

	/**
	 * Nested date object with date, timezone_type and timezone fields, used as created_at in every
	 * group JSON built below.
	 */
	private static final String DATE = "{\"date\":\"2014-05-01 10:00:00\",\"timezone_type\":3,\"timezone\":\"UTC\"}";

	private final Context context = RuntimeEnvironment.getApplication();
	private final AndroidSQL sql = new AndroidSQL(context);

	/**
	 * Builds a group JSON whose users field is always "3", so after a push that replaces a group
	 * its stored users value must read "3".
	 */
	private static String group(int id, String name, String photos) {
		return "{\"id\":" + id + ",\"owner\":1,\"name\":\"" + name + "\",\"photo\":null,\"description\":\"d\",\"users\":\"3\","
				+ "\"photos\":\"" + photos + "\",\"created_at\":" + DATE + "}";
	}

	/** Starts the service with a message as GCM delivers it and waits until it has been handled. */
	private void push(String option, String content) throws Exception {
		// Both extras are strings, as a push payload delivers them; the tests use options "1" to
		// "5" to pick how the content JSON is handled.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("option", option).putExtra("content", content);
		// startCommand(0, 1) queues the Intent with no flags and start id 1; the IntentService
		// handles it on its own worker thread, not on this one.
		final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1).get();
		// IntentService stops itself once its queue is empty, so by the time this returns the
		// database writes and the notification are done.
		Backend.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private Notification notification() {
		// Id 1 is the only notification id the tests read; the shadow gives null when nothing was
		// posted under it, which the running-app test relies on.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String notificationText() {
		return shadowOf(notification()).getContentText().toString();
	}

	/** Lets GCMIntentService see the app's task as running. */
	private void runningTask() {
		// Reports one running task whose base activity is NavigationDrawer; with it the service
		// refreshes the drawer instead of posting a notification.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(context, NavigationDrawer.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private int tapOption() {
		// Reads the option extra that tapping the notification would deliver; -1 means the extra
		// is missing.
		return shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("option", -1);
	}

	@Test
	public void option1ReplacesTheGroup() throws Exception {
		sql.insertGroup(new FrabGroups(9, "1", "Trip", "null", "", "2", "4", "2014-05-01 10:00:00", 1));
		// The message carries the whole group, so the new name and the photo count "5" come from
		// the JSON, not from the stored row.
		push("1", "{\"code\":300,\"group\":" + group(9, "Trip 2", "5") + "}");
		assertEquals("Trip 2", sql.getGroup(9).getName());
		assertEquals("5", sql.getGroup(9).getPhotos());
		assertEquals(context.getString(R.string.app_name), shadowOf(notification()).getContentTitle().toString());
		assertEquals(context.getString(R.string.code_300), notificationText());
		assertEquals(1, tapOption());
	}

	@Test
	public void option2StoresTheInvitationAndTheTapOpensTheInvitationsAfterSignIn() throws Exception {
		push("2", "{\"code\":301,\"invitation\":{\"id\":5,\"owner_name\":\"bob\",\"group_id\":\"9\",\"group_name\":\"Party\"}}");
		FrabInvitations invitation = sql.getAllInvitations().get(0);
		assertEquals("Party", invitation.getGroup_name());
		assertEquals(context.getString(R.string.code_301), notificationText());

		// The tap goes to MainActivity, which forwards to SignIn with option 2; after sign-in the
		// drawer puts invitations on top of groups.
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), signIn.getComponent().getClassName());
		assertEquals(2, signIn.getIntExtra("option", -1));

		FrabServer server = Backend.start();
		try {
			Backend.account("ana", "ana@example.org", "600111222", "1");
			NavigationDrawer drawer = Backend.signIn("ana@example.org", signIn);
			assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyInvitations);
			assertEquals(Arrays.asList("my_groups", "my_invitations"), drawer.getManager().getStack());
			runningTask();
			push("2", "{\"code\":301,\"invitation\":{\"id\":6,\"owner_name\":\"bob\",\"group_id\":\"8\",\"group_name\":\"Trip\"}}");
			// Work the push posts to the main thread runs only when the main looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			// One back press must reach MyGroups, so the refresh caused by the second push must
			// not leave another invitations entry above it.
			drawer.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyGroups);
		} finally {
			server.stop();
		}
	}

	@Test
	public void option3CountsANewPhotoAndIsPassedOnAsOption1() throws Exception {
		sql.insertGroup(new FrabGroups(9, "1", "Trip", "null", "", "2", "4", "2014-05-01 10:00:00", 1));
		push("3", "{\"code\":302,\"groupId\":9}");
		assertEquals(2, sql.getGroup(9).getNewPhotos());
		// The message holds only the group id, so the "5" can only come from the stored count "4"
		// raised by one.
		assertEquals("5", sql.getGroup(9).getPhotos());
		assertEquals(context.getString(R.string.code_302), notificationText());
		assertEquals(1, tapOption());
	}

	@Test
	public void option4RemovesTheGroup() throws Exception {
		sql.insertGroup(new FrabGroups(9, "1", "Trip", "null", "", "2", "4", "2014-05-01 10:00:00", 1));
		push("4", "{\"code\":303,\"group\":{\"id\":9}}");
		assertNull(sql.getGroup(9));
		assertEquals(context.getString(R.string.code_303), notificationText());
		assertEquals(1, tapOption());
	}

	@Test
	public void option5StoresTheNewMemberUnderTheirOwnId() throws Exception {
		// The local user and the group share id 9, so storing the new member under the group id
		// would overwrite this row; the check on user 9's name catches that.
		sql.insertUser(new com.eltalio.sql.FrabUser(9, "me", "me@example.org", "600000000", "0", "", "null", "0"));
		sql.insertGroup(new FrabGroups(9, "1", "Trip", "null", "", "2", "4", "2014-05-01 10:00:00", 0));
		push("5", "{\"code\":304,\"group\":" + group(9, "Trip", "4") + ",\"user\":{\"id\":12,\"username\":\"carol\",\"email\":\"c@example.org\","
				+ "\"phone\":\"600555666\",\"score\":null,\"description\":\"\",\"avatar\":null,\"genre\":\"1\"}}");
		assertEquals("carol", sql.getUser(12).getUsername());
		assertEquals("me", sql.getUser(9).getUsername());
		assertEquals("3", sql.getGroup(9).getUsers());
		assertEquals(context.getString(R.string.new_user_in_group), notificationText());
		assertEquals(1, tapOption());
	}

	@Test
	public void theNotificationTakesTheStoredToneAndVibration() throws Exception {
		push("2", "{\"code\":301,\"invitation\":{\"id\":5,\"owner_name\":\"bob\",\"group_id\":\"9\",\"group_name\":\"Party\"}}");
		// With nothing stored in the notification preferences, the default notification tone is
		// used and there is no vibration.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification().sound);
		assertNull(notification().vibrate);

		// commit writes synchronously, so the next push already reads the new sound and vibration.
		context.getSharedPreferences("notification", 0).edit().putString("sound", "content://media/internal/audio/media/7").putBoolean("vibration", true).commit();
		push("2", "{\"code\":301,\"invitation\":{\"id\":6,\"owner_name\":\"bob\",\"group_id\":\"10\",\"group_name\":\"Party 2\"}}");
		assertEquals("content://media/internal/audio/media/7", notification().sound.toString());
		// Vibration set to true becomes a fixed pattern of five entries of 1000.
		assertArrayEquals(new long[] { 1000, 1000, 1000, 1000, 1000 }, notification().vibrate);
	}

	@Test
	public void whileTheAppRunsThePushRefreshesTheDrawerInstead() throws Exception {
		FrabServer server = Backend.start();
		try {
			Backend.account("ana", "ana@example.org", "600111222", "1");
			final NavigationDrawer drawer = Backend.signIn("ana@example.org");
			runningTask();
			int drawerReceivers = 0;
			// Exactly one drawer receiver must be registered, guarded by the app's C2D_MESSAGE
			// permission; a second one would handle each push twice.
			for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (receiver.broadcastReceiver instanceof NavigationDrawer.MyBroadcastReceiver) {
					assertEquals(Manifest.permission.C2D_MESSAGE, receiver.broadcastPermission);
					drawerReceivers++;
				}
			}
			assertEquals(1, drawerReceivers);

			push("2", "{\"code\":301,\"invitation\":{\"id\":5,\"owner_name\":\"bob\",\"group_id\":\"9\",\"group_name\":\"Party\"}}");
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(notification());
			assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyInvitations);
			ListView list = (ListView) drawer.findViewById(R.id.lista);
			// The badge on row 2 of the drawer list must read 1 after the single invitation push.
			assertEquals("1", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_number_item_navigation_drawer)).getText().toString());

			// Selecting row 1 returns to groups and leaves my_groups as the only stack entry.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Collections.singletonList("my_groups"), drawer.getManager().getStack());
			// A group removal while groups is showing must refresh in place: no activity is
			// started and MyGroups stays in the frame.
			push("4", "{\"code\":303,\"group\":{\"id\":9}}");
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(drawer).getNextStartedActivity());
			assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyGroups);
		} finally {
			server.stop();
		}
	}

	@Test
	public void theServiceEndsItsWorkerThreadWhenDestroyed() throws Exception {
		ServiceController<GCMIntentService> controller = Robolectric.buildService(GCMIntentService.class).create();
		// mServiceLooper is a private IntentService field, read by reflection because the class
		// has no getter for the worker's Looper.
		Field serviceLooper = IntentService.class.getDeclaredField("mServiceLooper");
		serviceLooper.setAccessible(true);
		final Thread worker = ((Looper) serviceLooper.get(controller.get())).getThread();
		assertTrue(worker.isAlive());
		controller.destroy();
		// The thread ends asynchronously after destroy quits its looper, so it is polled rather
		// than checked once.
		Backend.waitFor(() -> !worker.isAlive());
	}

	@Test
	public void theRegistrationIdCountsOnlyForTheAppVersionItWasStoredWith() throws Exception {
		SignIn activity = Robolectric.buildActivity(SignIn.class).setup().get();
		GCM gcm = new GCM(activity);
		// Creating GCM registers in the background, so the id is polled until it appears.
		Backend.waitFor(() -> !gcm.getRegistrationId(activity).isEmpty());
		assertEquals(com.google.android.gcm.GCMRegistrar.getRegistrationId(activity), gcm.getRegistrationId(activity));

		// The test expects an appVersion of 0 to differ from the running version, so the id must
		// count as absent; with no appVersion stored at all it is absent too.
		activity.getSharedPreferences(SignIn.class.getSimpleName(), 0).edit().putInt("appVersion", 0).commit();
		assertEquals("", gcm.getRegistrationId(activity));
		activity.getSharedPreferences(SignIn.class.getSimpleName(), 0).edit().clear().commit();
		assertEquals("", gcm.getRegistrationId(activity));
	}
}
