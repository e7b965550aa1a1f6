/*
 * Checks three list adapters against row recycling. Each test binds a row to one position, then
 * rebinds the same View to another position and verifies that nothing from the first item remains.
 * setUp starts the backend, creates an account with one group and signs in to reach
 * NavigationDrawer. It also borrows the drawer's disk image cache, which the adapters use for
 * photos. tearDown stops the server after every test.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.adapters.MyGroupsAdapter;
import com.eltalio.adapters.MyRankingPhotosAdapter;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.FrabAPI;
import com.eltalio.utilities.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.backend.FrabServer;

/** A row that a list hands back for another item shows that item, whatever the row showed before. */
@RunWith(AppTestRunner.class)
public class RecycledRowsTest {

	private FrabServer server;
	private String ana;
	private String groupId;
	private NavigationDrawer drawer;
	private DiskLruImageCache cache;
	private ListView parent;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		ana = Backend.account("ana", "ana@example.org", "600111222", "1");
		groupId = Backend.group(ana);
		drawer = Backend.signIn("ana@example.org");
		cache = drawer.getmDiskLruImageCache();
		parent = new ListView(drawer);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aFriendsPhotoDownloadLeavesARowNowShowingAnotherFriend() throws Throwable {
		Backend.upload(ana, groupId, "Face");
		FrabAPI api = new FrabAPI();
		api.frab_get_ranking_photos_by_group(ana, "getTopPhotos", groupId);
		// The avatar is the URL of a photo that was really uploaded, so its download succeeds and
		// lands in the cache.
		final String avatar = api.getjObj().getJSONArray("top_photos").getJSONObject(0).getString("url");
		ArrayList<FrabFriends> friends = new ArrayList<FrabFriends>(Arrays.asList(
				new FrabFriends(2, "bob", "bob@example.org", "600333444", "0", "", avatar, "0", null),
				new FrabFriends(3, "carl", "carl@example.org", "600555666", "0", "", "null", "0", null)));
		MyFriendSelectedAdapter adapter = new MyFriendSelectedAdapter(drawer, friends, cache, "delete_users");

		View row = adapter.getView(0, null, parent);
		// Rebinds row 0's view to the second friend, who has no photo, while the first friend's
		// download may still be running.
		adapter.getView(1, row, parent);
		ImageView photo = (ImageView) row.findViewById(R.id.iv_user_photo_my_friend_selected);
		Drawable carls = photo.getDrawable();
		// A cached bitmap means the first friend's download has finished; the row must still show
		// what the second binding set.
		Backend.waitFor(() -> cache.getBitmap(Utils.getKeyOfPhoto(avatar)) != null);
		assertSame(carls, photo.getDrawable());
	}

	@Test
	public void aTopPhotoRowShowsItsBadgeAfterServingALaterPosition() {
		Fragment fragment = drawer.getManager().getTopOfStack();
		ArrayList<PhotoRanking> photos = new ArrayList<PhotoRanking>();
		for (int i = 0; i < 4; i++) {
			photos.add(new PhotoRanking(i, "http://" + server.host() + "/app_dev.php/files/none.jpg", 1, 1, 4 - i, 0, "p" + i, null, null));
		}
		MyRankingPhotosAdapter adapter = new MyRankingPhotosAdapter(fragment, photos, cache, true);
		View row = adapter.getView(3, null, parent);
		// Position 3 shows no badge; rebinding to position 0 must make it VISIBLE again, so the
		// adapter has to set visibility in both cases.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_ranking_position).getVisibility());
		adapter.getView(0, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_ranking_position).getVisibility());
	}

	@Test
	public void aGroupWithoutPhotoShowsNoneOfTheGroupBefore() {
		String url = "http://" + server.host() + "/app_dev.php/files/group.jpg";
		// Caching a bitmap under the first group's photo key gives row 0 an image without a
		// download, so a leftover image would show.
		cache.put(Utils.getKeyOfPhoto(url), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		ArrayList<FrabGroups> groups = new ArrayList<FrabGroups>(Arrays.asList(
				new FrabGroups(1, "1", "Trip", url, "", "2", "1", "2014-05-01 10:00:00", 0),
				new FrabGroups(2, "1", "Party", "null", "", "2", "0", "2014-05-01 10:00:00", 0)));
		MyGroupsAdapter adapter = new MyGroupsAdapter(drawer, groups, cache, false);
		View row = adapter.getView(0, null, parent);
		// The second group's photo is the string "null", which must clear the ImageView rather
		// than keep the first group's bitmap.
		adapter.getView(1, row, parent);
		assertNull(((ImageView) row.findViewById(R.id.iv_image_group)).getDrawable());
	}
}
