/*
 * Checks that each list download task leaves its list alone while its background work runs, and
 * changes it only when the main looper runs the task's result. Every task gets a list holding a
 * single old entry and an adapter over that same list, built on the signed-in drawer's top
 * fragment and image cache. The helper waits for AsyncTask's internal future instead of idling the
 * main looper. Anything the task posts to the UI thread is therefore still pending when the list
 * is compared with its copy.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.adapters.MyFriendsAdapter;
import com.eltalio.adapters.MyNewPhotosAdapter;
import com.eltalio.adapters.MyRankingPhotosAdapter;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.FrabFriends;
import com.eltalio.tasks.DownloadAllPhotosOfUserTask;
import com.eltalio.tasks.DownloadFriendsNotInGroup;
import com.eltalio.tasks.DownloadFriendsWithAppInstalledTask;
import com.eltalio.tasks.DownloadNewPhotosOfGroupTask;
import com.eltalio.tasks.DownloadRankingPhotosOfGroupTask;
import com.eltalio.tasks.DownloadTopPhotosByUserTask;
import com.eltalio.tasks.DownloadUsersInGroupTask;
import com.eltalio.utilities.DiskLruImageCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.backend.FrabServer;

/** The downloads that fill a list an adapter shows change it only on the UI thread, with their result. */
@RunWith(AppTestRunner.class)
public class ListTasksTest {

	/** Runs the task and waits for its background work without running the UI thread: the list must be as it was until then. */
	private static void changesOnlyWithItsResult(List<?> list, AsyncTask<Void, Void, Void> task) throws Exception {
		// Runs work already queued on the main looper, so only this task's result can change the
		// list after the copy is taken.
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> before = new ArrayList<Object>(list);
		// mFuture is AsyncTask's private field for the background work. Its isDone turns true when
		// doInBackground ends, while onPostExecute still waits for the main looper.
		Field future = AsyncTask.class.getDeclaredField("mFuture");
		future.setAccessible(true);
		task.execute();
		// Waits up to 15 seconds in 10 ms steps; on timeout the loop simply ends and the
		// assertions decide.
		long deadline = System.currentTimeMillis() + 15000;
		while (!((Future<?>) future.get(task)).isDone() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		// Equal here means the background work left the list alone. Unequal after idling means the
		// result was applied, so a download that changes nothing also fails.
		assertEquals(before, list);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(before, list);
	}

	private static ArrayList<PhotoRanking> photos() {
		return new ArrayList<PhotoRanking>(Arrays.asList(new PhotoRanking(0, "old", 0, 0, 0, 0, "old", null, null)));
	}

	private static ArrayList<FrabFriends> friends() {
		return new ArrayList<FrabFriends>(Arrays.asList(new FrabFriends(0, "old", "old@example.org", "0", "0", "", "null", "0", null)));
	}

	@Test
	public void everyDownloadFillsItsShownListOnTheUiThread() throws Throwable {
		FrabServer server = Backend.start();
		try {
			String ana = Backend.account("ana", "ana@example.org", "600111222", "1");
			String bob = Backend.account("bob", "bob@example.org", "600333444", "0");
			String groupId = Backend.group(ana, bob);
			Backend.upload(bob, groupId, "Beach");
			// bob's numeric id comes from his account data and feeds the user-based downloads.
			int bobId = Backend.me(bob).getInt("id");
			int group = Integer.parseInt(groupId);
			NavigationDrawer drawer = Backend.signIn("ana@example.org");
			Fragment fragment = drawer.getManager().getTopOfStack();
			DiskLruImageCache cache = drawer.getmDiskLruImageCache();

			ArrayList<PhotoRanking> all = photos();
			changesOnlyWithItsResult(all, new DownloadAllPhotosOfUserTask(ana, all, bobId, new MyRankingPhotosAdapter(fragment, all, cache, false), fragment));
			ArrayList<PhotoRanking> top = photos();
			changesOnlyWithItsResult(top, new DownloadTopPhotosByUserTask(ana, bobId, top, new MyRankingPhotosAdapter(fragment, top, cache, true), fragment));
			ArrayList<PhotoRanking> ranking = photos();
			changesOnlyWithItsResult(ranking, new DownloadRankingPhotosOfGroupTask(ana, group, ranking, new MyRankingPhotosAdapter(fragment, ranking, cache, false), fragment));
			ArrayList<PhotoRanking> newPhotos = photos();
			changesOnlyWithItsResult(newPhotos, new DownloadNewPhotosOfGroupTask(ana, group, newPhotos, new MyNewPhotosAdapter(drawer, newPhotos, cache), fragment, true));
			// After bob's single upload, the new-photos list must hold 2 entries.
			assertEquals(2, newPhotos.size());

			ArrayList<FrabFriends> members = friends();
			changesOnlyWithItsResult(members, new DownloadUsersInGroupTask(ana, group, members, new MyFriendSelectedAdapter(drawer, members, cache, "delete_users"), fragment));
			// After the download, bob is the first entry of the members list.
			assertEquals("bob", members.get(0).getUsername());
			ArrayList<FrabFriends> notInGroup = friends();
			DownloadFriendsNotInGroup invite = new DownloadFriendsNotInGroup(ana, group, notInGroup, new MyFriendSelectedAdapter(drawer, notInGroup, cache, "invite_users"), fragment);
			changesOnlyWithItsResult(notInGroup, invite);
			ArrayList<FrabFriends> myFriends = friends();
			changesOnlyWithItsResult(myFriends, new DownloadFriendsWithAppInstalledTask(ana, new ArrayList<String>(Arrays.asList("600333444")), drawer,
					new MyFriendsAdapter(drawer, myFriends, cache), myFriends, fragment));
			// The friends list must hold two entries, with bob at index 1.
			assertTrue(myFriends.size() == 2 && "bob".equals(myFriends.get(1).getUsername()));
		} finally {
			server.stop();
		}
	}
}
