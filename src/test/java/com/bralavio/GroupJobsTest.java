/*
 * Tests creating a group, the my-groups grid with its new-photo badges and navigation, and the
 * drawer's header and counters, each against a FrabServer started for that test. anaWithFriendBob
 * makes two accounts, links them with a friend lookup and signs ana in, while the badge test sets
 * up its own group and upload instead. The shown screen is read two ways: top asks the drawer's
 * manager for the top of its stack, and shown reads the fragment attached to content_frame. This
 * lets the tests check both views after back and home presses.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.fragments.AddGroup;
import com.eltalio.fragments.MyGroups;
import com.eltalio.fragments.MyListOfFriends;
import com.eltalio.fragments.PhotosGroup;
import com.eltalio.fragments.UserProfile;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.FrabAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.backend.FrabServer;

@RunWith(AppTestRunner.class)
public class GroupJobsTest {

	private FrabServer server;
	/**
	 * Set by whichever setup a test uses, for server lookups made as bob.
	 */
	private String bob;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** bob is ana's friend; ana is signed in on the drawer. */
	private NavigationDrawer anaWithFriendBob() throws Exception {
		Backend.account("ana", "ana@example.org", "600111222", "1");
		bob = Backend.account("bob", "bob@example.org", "600333444", "0");
		// The lookup runs as bob with ana's phone number, yet ana's friend list and counter later
		// show bob, so this one call links both accounts.
		new FrabAPI().frab_get_list_of_friends_with_app_installed(bob, "findFriends", "600111222");
		return Backend.signIn("ana@example.org");
	}

	private static void clickGridItem(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment top(NavigationDrawer drawer) {
		// Reads the drawer manager's own stack rather than the support fragment manager.
		return drawer.getManager().getTopOfStack();
	}

	@Test
	public void createAGroupWithAFriendFromMyGroups() throws Exception {
		final NavigationDrawer drawer = anaWithFriendBob();
		GridView grid = (GridView) top(drawer).getView().findViewById(R.id.gv_groups);
		// The last grid tile, after the groups, opens AddGroup.
		clickGridItem(grid, grid.getAdapter().getCount() - 1);
		AddGroup add = (AddGroup) top(drawer);

		// With the name empty, next shows group_name_empty and AddGroup stays on top.
		add.getView().findViewById(R.id.bt_next_add_group).performClick();
		assertEquals(drawer.getString(R.string.group_name_empty), ((TextView) add.getView().findViewById(R.id.tv_info_error)).getText().toString());
		assertTrue(top(drawer) instanceof AddGroup);

		((EditText) add.getView().findViewById(R.id.et_name_of_group)).setText("Trip");
		((EditText) add.getView().findViewById(R.id.et_description)).setText("Summer");
		add.getView().findViewById(R.id.bt_next_add_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(drawer) instanceof MyListOfFriends);
		// Back from the friend list must return to the very same AddGroup instance, and next must
		// work again from it.
		drawer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(add, shown(drawer));
		add.getView().findViewById(R.id.bt_next_add_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyListOfFriends friends = (MyListOfFriends) top(drawer);
		ListView list = (ListView) friends.getView().findViewById(R.id.lv_my_list_of_friends);
		// bob is expected at index 1 of the list, not 0.
		View bobRow = list.getAdapter().getView(1, null, list);
		assertEquals("bob", ((TextView) bobRow.findViewById(R.id.tv_name_my_friend_selected)).getText().toString());
		bobRow.findViewById(R.id.cb_my_friend_selected).performClick();

		Backend.tapOnBar(drawer, R.id.item_menu_my_list_of_friends);
		// getAllGroups is checked for null as well, since it can be null until the new group is
		// stored locally.
		Backend.waitFor(() -> top(drawer) instanceof MyGroups && drawer.getSql().getAllGroups() != null);
		FrabGroups trip = drawer.getSql().getAllGroups().get(0);
		assertEquals("Trip", trip.getName());
		// The group counts "1" user while bob holds only an invitation, which the next check reads
		// from the server.
		assertEquals("1", trip.getUsers());

		FrabAPI api = new FrabAPI();
		api.frab_get_all_data_of_user(bob, "collection");
		assertEquals("Trip", api.getjObj().getJSONArray("invitations").getJSONObject(0).getString("groupName"));
	}

	@Test
	public void myGroupsShowsNewPhotoBadgesAndBackAndHomeReturnToIt() throws Throwable {
		String ana = Backend.account("ana", "ana@example.org", "600111222", "1");
		bob = Backend.account("bob", "bob@example.org", "600333444", "0");
		String groupId = Backend.group(ana, bob);
		Backend.upload(bob, groupId, "Beach");
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		GridView grid = (GridView) shown(drawer).getView().findViewById(R.id.gv_groups);
		// A single group still gives three tiles, so the grid holds entries besides groups, and
		// the group is the first.
		assertEquals(3, grid.getAdapter().getCount());
		View trip = grid.getAdapter().getView(0, null, grid);
		assertEquals("Trip", ((TextView) trip.findViewById(R.id.tv_name_group)).getText().toString());
		// bob's upload shows on ana's tile as a visible badge reading "1".
		assertEquals(View.VISIBLE, trip.findViewById(R.id.tv_number_of_new_photos).getVisibility());
		assertEquals("1", ((TextView) trip.findViewById(R.id.tv_number_of_new_photos)).getText().toString());

		clickGridItem(grid, 0);
		assertTrue(shown(drawer) instanceof PhotosGroup);
		// Back from the group screen, and home from the profile, both return to MyGroups.
		drawer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(drawer) instanceof MyGroups);

		drawer.findViewById(R.id.iv_my_profile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(drawer) instanceof UserProfile);
		drawer.findViewById(R.id.iv_home).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(drawer) instanceof MyGroups);
	}

	private static Fragment shown(NavigationDrawer drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void drawerShowsTheUserAndCountersAndMyGroups() throws Exception {
		NavigationDrawer drawer = anaWithFriendBob();
		ListView list = (ListView) drawer.findViewById(R.id.lista);
		// Row 0 of the drawer list is the header with the signed-in name, and row 3 holds a
		// counter that reads "1" with bob as ana's only friend.
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name_header_profile);
		assertEquals("ana", name.getText().toString());
		TextView friends = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv_number_item_navigation_drawer);
		assertEquals("1", friends.getText().toString());
		Fragment top = drawer.getManager().getTopOfStack();
		assertTrue(top instanceof MyGroups);

		// Tapping add_group opens AddGroup, after which the add_group item must be gone from the
		// window or at least not shown.
		Backend.tapOnBar(drawer, R.id.add_group);
		assertTrue(drawer.getManager().getTopOfStack() instanceof AddGroup);
		View gone = drawer.getWindow().getDecorView().findViewById(R.id.add_group);
		assertTrue(gone == null || !gone.isShown());
	}
}
