/*
 * Drives a signed-in NavigationDrawer through the group actions of a PhotosGroup screen and
 * through photo uploads, each test against a FrabServer that setUp starts and tearDown stops.
 * setUp creates three accounts and one group holding ana and bob, which leaves carol outside it
 * for the invite test. Tests click through the drawer's content frame and use Backend.waitFor to
 * wait for loading dialogs to close or for the shown fragment to change. They then check the
 * drawer's local store through getSql, and the server through a fresh FrabAPI call, often made as
 * another account so the change is seen from outside the drawer.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SignIn;
import com.eltalio.fragments.ModifyGroup;
import com.eltalio.fragments.MyGroups;
import com.eltalio.fragments.MyListOfFriends;
import com.eltalio.fragments.PhotosGroup;
import com.eltalio.fragments.SelectGroup;
import com.eltalio.fragments.SelectedToUploadPhoto;
import com.eltalio.utilities.FrabAPI;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.FrabServer;

/** The group menu's actions and photo uploads, from a signed-in drawer. */
@RunWith(AppTestRunner.class)
public class GroupActionsTest {

	private FrabServer server;
	private String ana;
	private String bob;
	private String carol;
	/**
	 * Kept as text for API calls, and parsed with Integer.parseInt for lookups in the drawer's
	 * local store.
	 */
	private String groupId;

	@Before
	public void setUp() throws Exception {
		// Started before the accounts are made and stopped in tearDown, so each test gets its own
		// run of the server.
		server = Backend.start();
		// Backend.account returns the value that each account's FrabAPI calls and Backend helpers
		// take as their first argument.
		ana = Backend.account("ana", "ana@example.org", "600111222", "1");
		bob = Backend.account("bob", "bob@example.org", "600333444", "0");
		carol = Backend.account("carol", "carol@example.org", "600555666", "1");
		// Runs ana's friend lookup with the phone numbers given to bob and carol, so both can
		// appear in the friend lists that the invite and remove screens download for ana.
		new FrabAPI().frab_get_list_of_friends_with_app_installed(ana, "findFriends", "600333444,600555666");
		// Later checks assert the group's name as Trip, so that name comes from Backend.group; the
		// group's id comes back as a string.
		groupId = Backend.group(ana, bob);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The fragment shown in the drawer's content frame. */
	private static Fragment top(NavigationDrawer drawer) {
		// Reads whatever fragment is attached to content_frame at this moment, so a caller that
		// needs a new screen must first idle the looper or wait.
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void clickMenuItem(NavigationDrawer drawer, int id) {
		// The action is picked by the item id; callers then read top() or wait for the screen it
		// leads to.
		Backend.tapOnBar(drawer, id);
	}

	private static void clickGridItem(GridView grid, int position) {
		// Builds a fresh row view from the adapter for the click and passes the position as the
		// item id too. Idling the main looper then runs the transaction and any other work the
		// click posted, so top() shows the new screen.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the group and waits for its first tab's download. */
	private static PhotosGroup openGroup(NavigationDrawer drawer) throws Exception {
		// Position 0 is the first group tile of MyGroups, the group made in setUp.
		clickGridItem((GridView) top(drawer).getView().findViewById(R.id.gv_groups), 0);
		// The group screen shows a dialog while its first tab downloads, and the wait ends once
		// the latest dialog is closed, so this relies on the click having shown one.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return (PhotosGroup) top(drawer);
	}

	private static JSONArray members(String token, String groupId) throws Exception {
		FrabAPI api = new FrabAPI();
		// Asks the server, as the given account, for the group's members and returns the friends
		// array of the response, e.g. of length 1 once a member has gone.
		api.frab_get_all_users_of_group(token, "getAllUsersOfGroup", groupId);
		return api.getjObj().getJSONArray("friends");
	}

	/** Ticks the list row whose name is given, once the list's download has finished. */
	private static void tick(final MyListOfFriends list, final String name) throws Exception {
		final ListView view = (ListView) list.getView().findViewById(R.id.lv_my_list_of_friends);
		// Both conditions are needed, because the dialog closing alone does not prove the named
		// row is in the adapter yet. row() is called again for the click because the lambda does
		// not keep its result.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && row(view, name) != null);
		row(view, name).findViewById(R.id.cb_my_friend_selected).performClick();
	}

	private static View row(ListView view, String name) {
		// Scans every adapter position, building each view fresh with no recycled view. Returns
		// the first row whose name text equals the name exactly, skips rows without that text
		// view, and returns null when nothing matches yet.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			TextView text = (TextView) row.findViewById(R.id.tv_name_my_friend_selected);
			if (text != null && name.equals(text.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void onlyTheOwnerGetsTheRemoveMembersItem() throws Exception {
		NavigationDrawer drawer = Backend.signIn("bob@example.org");
		PhotosGroup group = openGroup(drawer);
		// The fragment's own onCreateOptionsMenu inflates straight into a RoboMenu, so only the
		// fragment's visibility rules are checked, not the activity's menu.
		RoboMenu menu = new RoboMenu(drawer);
		group.onCreateOptionsMenu(menu, new MenuInflater(drawer));
		// ana made the group in setUp, so bob is a plain member and must see leave_group but not
		// delete_user.
		assertFalse(menu.findItem(R.id.delete_user).isVisible());
		assertTrue(menu.findItem(R.id.leave_group).isVisible());
	}

	@Test
	public void inviteAFriendWhoIsNotInTheGroup() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		openGroup(drawer);
		// invite_user opens MyListOfFriends, where carol is ticked.
		clickMenuItem(drawer, R.id.invite_user);
		tick((MyListOfFriends) top(drawer), "carol");
		// The same bar item confirms the ticked choice and sends the invitation; on success the
		// drawer returns to the group screen.
		clickMenuItem(drawer, R.id.item_menu_my_list_of_friends);
		Backend.waitFor(() -> top(drawer) instanceof PhotosGroup);
		FrabAPI api = new FrabAPI();
		// Reads carol's account data back from the server to find the invitation under
		// "invitations".
		api.frab_get_all_data_of_user(carol, "collection");
		assertEquals("Trip", api.getjObj().getJSONArray("invitations").getJSONObject(0).getString("groupName"));
	}

	@Test
	public void theOwnerRemovesAMember() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		// Before the removal, the local store counts two users, stored as the string "2".
		assertEquals("2", drawer.getSql().getGroup(Integer.parseInt(groupId)).getUsers());
		openGroup(drawer);
		clickMenuItem(drawer, R.id.delete_user);
		tick((MyListOfFriends) top(drawer), "bob");
		clickMenuItem(drawer, R.id.item_menu_my_list_of_friends);
		// Unlike an invite, a removal ends on MyGroups rather than on the group screen.
		Backend.waitFor(() -> top(drawer) instanceof MyGroups);
		assertEquals("1", drawer.getSql().getGroup(Integer.parseInt(groupId)).getUsers());
		// Both the local count and the server's member list, read as ana, drop to one.
		assertEquals(1, members(ana, groupId).length());
	}

	@Test
	public void modifyTheGroupNameAndDescription() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		openGroup(drawer);
		clickMenuItem(drawer, R.id.modify_group);
		final ModifyGroup modify = (ModifyGroup) top(drawer);
		// Waits until the member list has its two rows for ana and bob, so the screen's download
		// is done before the name field is edited.
		Backend.waitFor(() -> ((android.view.ViewGroup) modify.getView().findViewById(R.id.ll_list_of_users_in_group_modify_group)).getChildCount() == 2);
		((EditText) modify.getView().findViewById(R.id.et_name_of_group)).setText("");
		// Pressing next with a blank name must show the group_name_empty error instead of saving.
		modify.getView().findViewById(R.id.bt_next_modify_group).performClick();
		TextView error = (TextView) modify.getView().findViewById(R.id.tv_info_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(drawer.getString(R.string.group_name_empty), error.getText().toString());
		((EditText) modify.getView().findViewById(R.id.et_name_of_group)).setText("Trip 2014");
		((EditText) modify.getView().findViewById(R.id.et_description)).setText("Beach week");
		// With both fields set, next saves and returns to the group screen.
		modify.getView().findViewById(R.id.bt_next_modify_group).performClick();
		Backend.waitFor(() -> top(drawer) instanceof PhotosGroup);
		assertEquals("Trip 2014", drawer.getSql().getGroup(Integer.parseInt(groupId)).getName());
		FrabAPI api = new FrabAPI();
		// Reads the change from bob's side, where the group is the first entry of his groups.
		api.frab_get_groups_by_user(bob, "groups");
		JSONObject group = api.getjObj().getJSONArray("groups").getJSONObject(0);
		assertEquals("Trip 2014", group.getString("name"));
		assertEquals("Beach week", group.getString("description"));
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("bob@example.org");
		openGroup(drawer);
		clickMenuItem(drawer, R.id.leave_group);
		// Leaving ends on MyGroups and removes the group from the local store, so getGroup returns
		// null.
		Backend.waitFor(() -> top(drawer) instanceof MyGroups);
		assertNull(drawer.getSql().getGroup(Integer.parseInt(groupId)));
		// The server keeps the group, with ana as its one member.
		assertEquals(1, members(ana, groupId).length());
	}

	@Test
	public void uploadAPhotoFromTheGallery() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		pickFromTheGallery(drawer);
		uploadShownPhoto(drawer);
	}

	/** The photo button, then the gallery, which answers with a picture. */
	private static void pickFromTheGallery(NavigationDrawer drawer) throws Exception {
		drawer.findViewById(R.id.iv_photo).performClick();
		// Tapping the photo button opens a dialog, and its gallery row starts the picker for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery_upload_photos).performClick();
		Intent pick = shadowOf(drawer).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the picker with RESULT_OK and a Device photo Uri as the data; idling then lets
		// the drawer show the preview screen that uploadShownPhoto reads.
		shadowOf(drawer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Device.photo()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anImageSharedToTheAppIsUploadedAfterSignIn() throws Exception {
		Uri image = Device.photo();
		// Builds a share from another app: ACTION_SEND with a JPEG type and the image in
		// EXTRA_STREAM.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
		// With nobody signed in, MainActivity must hand over to SignIn instead of showing the
		// image.
		Intent toSignIn = shadowOf(main).getNextStartedActivity();
		assertEquals(SignIn.class.getName(), toSignIn.getComponent().getClassName());
		NavigationDrawer drawer = Backend.signIn("ana@example.org", toSignIn);
		// Signing in with the intent MainActivity started must keep the shared image, so the stack
		// ends on the upload preview above my groups.
		assertEquals(Arrays.asList("my_groups", "select_to_upload_photo"), drawer.getManager().getStack());
		uploadShownPhoto(drawer);
	}

	/** From the photo preview: a title, then the group, then the upload. */
	private void uploadShownPhoto(final NavigationDrawer drawer) throws Exception {
		// Throws ClassCastException unless the caller left the preview on top.
		SelectedToUploadPhoto selected = (SelectedToUploadPhoto) top(drawer);
		((EditText) selected.getView().findViewById(R.id.et_title_photo_selected_to_upload_photo)).setText("Sunset");
		selected.getView().findViewById(R.id.bt_send_selected_to_upload_photo).performClick();
		// Idling runs the transaction to SelectGroup before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		SelectGroup select = (SelectGroup) top(drawer);
		// Choosing the first group, the one from setUp, starts the upload, after which the drawer
		// returns to MyGroups.
		clickGridItem((GridView) select.getView().findViewById(R.id.gv_select_group), 0);
		Backend.waitFor(() -> top(drawer) instanceof MyGroups);
		// The group's local photo count becomes "1", and bob, as another member, gets the photo
		// from the server with its title.
		assertEquals("1", drawer.getSql().getGroup(Integer.parseInt(groupId)).getPhotos());
		FrabAPI api = new FrabAPI();
		api.frab_get_new_photos_by_group(bob, "getNewPhotos", groupId);
		assertEquals("Sunset", api.getjObj().getJSONArray("photos").getJSONObject(0).getString("title"));
	}

	@Test
	public void aFailedUploadCountsNoPhotoAndSaysSo() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		pickFromTheGallery(drawer);
		top(drawer).getView().findViewById(R.id.bt_send_selected_to_upload_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Stops the server only after the group picker is shown, so the upload itself is what
		// fails.
		server.stop();
		clickGridItem((GridView) top(drawer).getView().findViewById(R.id.gv_select_group), 0);
		// The failure must surface as a toast with the code_400 text, and the local photo count
		// stays "0".
		Backend.waitFor(() -> drawer.getString(R.string.code_400).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", drawer.getSql().getGroup(Integer.parseInt(groupId)).getPhotos());
	}

	@Test
	public void aPhotoTakenWhileTheDrawerIsRecreatedReachesThePreview() throws Exception {
		// Uses a controller rather than a bare activity so the drawer can be recreated partway
		// through; the null is the intent passed to signInController.
		ActivityController<NavigationDrawer> controller = Backend.signInController("ana@example.org", null);
		NavigationDrawer drawer = controller.get();
		// Makes Device answer for MediaStore's authority during this test.
		Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
		shadowOf(drawer.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Reports a camera and gives ACTION_IMAGE_CAPTURE a resolving activity, so runCamera can
		// start the capture request.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(drawer.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		drawer.runCamera();
		Intent capture = shadowOf(drawer).getNextStartedActivityForResult().intent;

		// Recreating the drawer while the capture is out mirrors the system destroying the
		// activity behind the camera; the result below reaches the new instance.
		drawer = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The result carries no data, so the new drawer has to take the photo's Uri from the
		// EXTRA_OUTPUT it set before recreation.
		shadowOf(drawer).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The preview fragment must get that same Uri as its "data" argument.
		assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), top(drawer).getArguments().getParcelable("data"));
	}
}
