/*
 * Drives a signed-in NavigationDrawer under Robolectric against a local FrabServer, started in
 * every setUp and stopped after each test. setUp creates three accounts and keeps what
 * Backend.account returns for the first two in ana and bob; tests pass these wherever FrabAPI and
 * Backend.me take a token. Each test taps views or bar items, drains the main looper and waits for
 * later results with Backend.waitFor. It then checks the screen, the local database through
 * getSql, the preferences and the server's answers. The last two tests stop the server midway to
 * check that a failure leaves stored data unchanged.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.fragments.AddGroup;
import com.eltalio.fragments.AllPhotosByUser;
import com.eltalio.fragments.ContactWithUs;
import com.eltalio.fragments.MyFriends;
import com.eltalio.fragments.MyListOfFriends;
import com.eltalio.fragments.PhotosViewPager;
import com.eltalio.fragments.TopPhotosByUser;
import com.eltalio.fragments.UserProfile;
import com.eltalio.utilities.FrabAPI;
import com.google.android.gcm.GCMRegistrar;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.FrabServer;

/** Invitations, friends, profiles, settings, the account and log out, from a signed-in drawer. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	/**
	 * Kept so tearDown can stop it and tests can read its host and the comments it received.
	 */
	private FrabServer server;
	private String ana;
	private String bob;

	@Before
	public void setUp() throws Exception {
		// Paired with the stop in tearDown, so each test runs against its own server instance.
		server = Backend.start();
		ana = Backend.account("ana", "ana@example.org", "600111222", "1");
		bob = Backend.account("bob", "bob@example.org", "600333444", "0");
		Backend.account("carol", "carol@example.org", "600555666", "1");
		// Called with bob's token and the first account's phone number before any sign-in; the
		// friend lists checked later start from this state.
		new FrabAPI().frab_get_list_of_friends_with_app_installed(bob, "findFriends", "600111222");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The fragment shown in the drawer's content frame. */
	private static Fragment top(NavigationDrawer drawer) {
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void click(View view) {
		view.performClick();
		// Drains the main looper so that work the click posted has run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickMenuItem(NavigationDrawer drawer, int id) {
		Backend.tapOnBar(drawer, id);
	}

	/** A row of the drawer's list (0 is the header). */
	private static void drawerRow(NavigationDrawer drawer, int position) {
		ListView list = (ListView) drawer.findViewById(R.id.lista);
		// Builds the row view from the adapter and passes it to performItemClick, so the list's
		// item listener runs as it would for a tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String counter(NavigationDrawer drawer, int position) {
		ListView list = (ListView) drawer.findViewById(R.id.lista);
		TextView number = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_number_item_navigation_drawer);
		// A hidden counter reads as "", so asserting "" means the row shows no number at all.
		return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static void type(Fragment fragment, int id, String value) {
		((EditText) fragment.getView().findViewById(id)).setText(value);
	}

	private static int loginCode(String user, String password) throws Exception {
		FrabAPI api = new FrabAPI();
		// Signs in straight through the API, using the same colon-joined form the sign-in screen
		// builds and an empty registration id. In these tests a replaced password then yields code
		// 98 and the current one 99.
		api.frab_GetToken(user + ":" + password, "");
		return api.getjObj().getInt("code");
	}

	private static NavigationDrawer openSettings(NavigationDrawer drawer) {
		// The tests rely on row 5 of the drawer list opening the settings screen.
		drawerRow(drawer, 5);
		return drawer;
	}

	@Test
	public void acceptAnInvitationAndDeclineAnother() throws Exception {
		FrabAPI api = new FrabAPI();
		String anaId = Backend.me(ana).getString("id");
		// Two invitations to the first account are created before sign-in, so row 2 shows 2 from
		// the start.
		api.frab_create_group_by_user(bob, "newgroup", "Trip", "", anaId);
		api.frab_create_group_by_user(bob, "newgroup", "Party", "", anaId);
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		assertEquals("2", counter(drawer, 2));

		drawerRow(drawer, 2);
		final ListView invitations = (ListView) top(drawer).getView().findViewById(R.id.lv_invitations);
		View first = invitations.getAdapter().getView(0, null, invitations);
		assertTrue(((TextView) first.findViewById(R.id.tv_info_invitation)).getText().toString().contains("Trip"));
		// Accepting the invitation whose text mentions Trip should store that group locally;
		// waitFor polls until getAllGroups returns a list.
		click(first.findViewById(R.id.bt_accept_invitation));
		Backend.waitFor(() -> drawer.getSql().getAllGroups() != null);
		assertEquals("Trip", drawer.getSql().getAllGroups().get(0).getName());

		// The list is fetched again, and index 0 is expected to be the remaining invitation, which
		// is then declined.
		final ListView rest = (ListView) top(drawer).getView().findViewById(R.id.lv_invitations);
		click(rest.getAdapter().getView(0, null, rest).findViewById(R.id.bt_cancel_invitation));
		// The test expects null, not an empty list, once no invitation is stored.
		Backend.waitFor(() -> drawer.getSql().getAllInvitations() == null);
		// The counter is refreshed by hand before checking that row 2 no longer shows a number.
		drawer.updateListOfDrawer();
		assertEquals("", counter(drawer, 2));
		// The server must agree: no invitation is left and there is exactly one group, so the
		// decline did not join the second group.
		api.frab_get_all_data_of_user(ana, "collection");
		assertEquals(0, api.getjObj().getJSONArray("invitations").length());
		assertEquals(1, api.getjObj().getJSONArray("groups").length());
	}

	@Test
	public void updateMyFriendsFromTheContacts() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		drawerRow(drawer, 3);
		final MyFriends friends = (MyFriends) top(drawer);
		// Contacts come in mixed formats, with a country prefix, dashes, brackets and spaces, plus
		// one entry that is not a phone number. The update is expected to end with exactly two
		// stored friends.
		Device.contacts("+34 600-555-666", "(600) 333 444", "12.34");
		clickMenuItem(drawer, R.id.update_my_friends);
		Backend.waitFor(() -> drawer.getSql().getAllFriends() != null && drawer.getSql().getAllFriends().size() == 2);
		// The contacts cursor must be closed once the update has read it.
		assertTrue(Device.contactsRead.isClosed());
		ListView list = (ListView) friends.getView().findViewById(R.id.lv_my_friends);
		assertTrue(list.getAdapter().getCount() >= 2);
	}

	@Test
	public void refreshTheFriendListWhileCreatingAGroup() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		GridView grid = (GridView) top(drawer).getView().findViewById(R.id.gv_groups);
		// The last grid cell is the one that opens AddGroup, as the cast below expects.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		shadowOf(Looper.getMainLooper()).idle();
		AddGroup add = (AddGroup) top(drawer);
		type(add, R.id.et_name_of_group, "Trip");
		click(add.getView().findViewById(R.id.bt_next_add_group));
		final MyListOfFriends list = (MyListOfFriends) top(drawer);
		final ListView view = (ListView) list.getView().findViewById(R.id.lv_my_list_of_friends);
		// There are two candidates before the contacts refresh.
		assertEquals(2, view.getAdapter().getCount());

		Device.contacts("600 555 666");
		// Adding the third account's number and tapping update_list should grow the list to three,
		// while getAllFriends still returns two.
		clickMenuItem(drawer, R.id.update_list);
		Backend.waitFor(() -> view.getAdapter().getCount() == 3);
		View carol = view.getAdapter().getView(2, null, view);
		assertEquals("carol", ((TextView) carol.findViewById(R.id.tv_name_my_friend_selected)).getText().toString());
		assertEquals(2, drawer.getSql().getAllFriends().size());
	}

	@Test
	public void myProfileShowsTopAndAllPhotos() throws Throwable {
		String groupId = Backend.group(ana, bob);
		Backend.upload(ana, groupId, "Beach");
		Backend.upload(ana, groupId, "Hill");
		FrabAPI api = new FrabAPI();
		api.frab_get_new_photos_by_group(bob, "getNewPhotos", groupId);
		// The second account fetches its new photos in the group and rates the one at index 1 with
		// 3.0. Exactly one upload then has a rating, so the profile's top list is expected to show
		// one photo.
		api.frab_user_rate_photo(bob, "ratePhoto", api.getjObj().getJSONArray("photos").getJSONObject(1).getString("id"), "3.0");

		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		DrawerLayout drawerLayout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(Gravity.LEFT, false);
		assertTrue(drawerLayout.isDrawerOpen(Gravity.LEFT));
		// Back with the drawer open must only close it, so the manager's stack is still just
		// my_groups.
		drawer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("my_groups"), drawer.getManager().getStack());
		click(drawer.findViewById(R.id.iv_my_profile));
		final UserProfile profile = (UserProfile) top(drawer);
		assertEquals("ana", text(profile, R.id.tv_user_name_user_profile));
		// Top photos come from a child fragment whose view may not exist yet, so the helper
		// returns null until it does.
		Backend.waitFor(() -> topPhotos(profile) != null && topPhotos(profile).getAdapter().getCount() == 1);

		click(profile.getView().findViewById(R.id.bt_all_photos_user_profile));
		Backend.waitFor(() -> allPhotos(profile) != null && allPhotos(profile).getAdapter().getCount() == 2);
		GridView all = allPhotos(profile);
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a photo in the all-photos grid opens the pager screen.
		assertTrue(top(drawer) instanceof PhotosViewPager);
		click(drawer.findViewById(R.id.iv_my_profile));
		// Tapping the profile icon again should leave it showing its pressed drawable.
		assertEquals(R.drawable.com_eltalio_bar_action_profile_pressed,
				shadowOf(((android.widget.ImageView) drawer.findViewById(R.id.iv_my_profile)).getDrawable()).getCreatedFromResId());
	}

	private static GridView topPhotos(UserProfile profile) {
		for (Fragment f : profile.getChildFragmentManager().getFragments()) {
			if (f instanceof TopPhotosByUser && f.getView() != null) {
				return (GridView) f.getView().findViewById(R.id.gv_top_photos_by_user);
			}
		}
		return null;
	}

	private static GridView allPhotos(UserProfile profile) {
		for (Fragment f : profile.getChildFragmentManager().getFragments()) {
			if (f instanceof AllPhotosByUser && f.getView() != null) {
				// Both helpers search the profile's child fragments by type; AllPhotosByUser's
				// grid has the same id as TopPhotosByUser's.
				return (GridView) f.getView().findViewById(R.id.gv_top_photos_by_user);
			}
		}
		return null;
	}

	@Test
	public void modifyMyProfileWithANameAndACroppedGalleryPhoto() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		ListView list = (ListView) drawer.findViewById(R.id.lista);
		// Row 0 is the drawer header, and tapping it opens the profile editor.
		click(list.getAdapter().getView(0, null, list));
		final Fragment modify = top(drawer);
		type(modify, R.id.et_name_modify_profile, "");
		// An empty name must be refused on accept with the empty-name message.
		clickMenuItem(drawer, R.id.accept_modify_profile);
		assertEquals(drawer.getString(R.string.field_user_name_is_empty), text(modify, R.id.tv_errors_modify_profile));

		type(modify, R.id.et_name_modify_profile, "Ana María");
		type(modify, R.id.et_description_modify_profile, "Fotógrafa aficionada");
		click(modify.getView().findViewById(R.id.iv_modify_profile));
		// Picking and then cropping are two chained results. The pick answers with Device.photo();
		// the crop must use the camera CROP action and answers with a 30x30 bitmap in the "data"
		// extra.
		Intent pick = shadowOf(drawer).getNextStartedActivityForResult().intent;
		shadowOf(drawer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Device.photo()));
		Intent crop = shadowOf(drawer).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(drawer).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Waits until the stored avatar is no longer the text "null", which this test takes to
		// mean the cropped photo was saved.
		Backend.waitFor(() -> !"null".equals(drawer.getSql().getUser(idOf(drawer)).getAvatar()));

		clickMenuItem(drawer, R.id.accept_modify_profile);
		// Accepting again must store the new name locally and show it in the drawer header.
		Backend.waitFor(() -> "Ana María".equals(drawer.getSql().getUser(idOf(drawer)).getUsername()));
		assertEquals("Ana María", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name_header_profile)).getText().toString());
		// The server must hold the new description and an avatar address on its own host.
		JSONObject me = Backend.me(ana);
		assertEquals("Fotógrafa aficionada", me.getString("description"));
		assertTrue(me.getString("avatar").startsWith("http://" + server.host()));
	}

	private static int idOf(NavigationDrawer drawer) {
		// The drawer's start intent carries the signed-in user's id under "user_id".
		return drawer.getIntent().getExtras().getInt("user_id");
	}

	@Test
	public void helpShowsAboutFaqAndSendsAComment() throws Exception {
		final NavigationDrawer drawer = openSettings(Backend.signIn("ana@example.org"));
		click(top(drawer).getView().findViewById(R.id.ll_help));
		Fragment help = top(drawer);
		click(help.getView().findViewById(R.id.ll_frequent_asks));
		WebView web = (WebView) top(drawer).getView().findViewById(R.id.com_eltalio_user_conditions);
		// The FAQ page must load from the configured server host, under its conditions path.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://" + server.host() + "/app_dev.php/conditions/"));
		drawer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		click(top(drawer).getView().findViewById(R.id.ll_about_of));
		assertEquals(drawer.getString(R.string.about_text), text(top(drawer), R.id.tv_info));
		drawer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		click(top(drawer).getView().findViewById(R.id.ll_contact_with_us));
		final ContactWithUs contact = (ContactWithUs) top(drawer);
		click(contact.getView().findViewById(R.id.bt_contact_with_us_send));
		EditText comment = (EditText) contact.getView().findViewById(R.id.et_ask);
		// An empty send puts the error text into the comment field itself, in red, and the server
		// receives no comment.
		assertEquals(drawer.getString(R.string.empty_coment), comment.getText().toString());
		assertEquals(Color.RED, comment.getCurrentTextColor());
		assertTrue(server.comments.isEmpty());
		comment.setText("Great app");
		click(contact.getView().findViewById(R.id.bt_contact_with_us_send));
		// A real comment must reach the server's comment list.
		Backend.waitFor(() -> server.comments.contains("Great app"));
	}

	@Test
	public void notificationToneAndVibrationAreStored() throws Exception {
		final NavigationDrawer drawer = openSettings(Backend.signIn("ana@example.org"));
		click(top(drawer).getView().findViewById(R.id.ll_chat_settings));
		Fragment settings = top(drawer);
		click(settings.getView().findViewById(R.id.cb_vibration));
		// The vibration checkbox writes straight to the notification preferences.
		assertTrue(drawer.getSharedPreferences("notification", 0).getBoolean("vibration", false));

		click(settings.getView().findViewById(R.id.ll_notification_tone));
		Intent picker = shadowOf(drawer).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(drawer).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// The picked tone is stored as its Uri string under sound.
		assertEquals(tone.toString(), drawer.getSharedPreferences("notification", 0).getString("sound", null));
	}

	private static Fragment accountInfo(NavigationDrawer drawer) {
		openSettings(drawer);
		click(top(drawer).getView().findViewById(R.id.ll_info_account));
		return top(drawer);
	}

	@Test
	public void deleteTheAccountOnlyWithItsEmail() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		click(accountInfo(drawer).getView().findViewById(R.id.tv_delete_account));
		Fragment delete = top(drawer);
		type(delete, R.id.et_email_delete_account, "other@example.org");
		click(delete.getView().findViewById(R.id.bt_delete_account));
		// A mismatching email is refused with a message before any confirmation.
		assertEquals(drawer.getString(R.string.email_is_not_correct), text(delete, R.id.tv_delete_errors));

		type(delete, R.id.et_email_delete_account, "ana@example.org");
		click(delete.getView().findViewById(R.id.bt_delete_account));
		// The correct email asks for confirmation first, and the positive button carries out the
		// deletion.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Deleting finishes the drawer and returns to MainActivity. The old password is then
		// refused with 98, the local user row is gone and the stored password is cleared.
		Backend.waitFor(() -> drawer.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
		assertEquals(98, loginCode("ana@example.org", "secret123"));
		assertNull(drawer.getSql().getUser(idOf(drawer)));
		assertNull(drawer.getSharedPreferences("Login_User", 0).getString("user_password", null));
	}

	@Test
	public void changePasswordChecksItsRulesInOrderThenTakesTheNewOne() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		click(accountInfo(drawer).getView().findViewById(R.id.tv_privacity));
		Fragment privacity = top(drawer);
		assertEquals("ana@example.org", text(privacity, R.id.et_email_privacity));
		// Each row holds the new password, its repeat, the current password and the expected
		// message id. The id is turned into text with + "" and parsed back for getString. Rows run
		// from all fields empty to all filled, and each expects the message of the rule its input
		// breaks, such as a five-letter password for the length rule.
		String[][] cases = {
				{ "", "", "", R.string.field_password + "" },
				{ "newpass1", "", "", R.string.repeat_password + "" },
				{ "newpass1", "newpass1", "", R.string.field_current_passord + "" },
				{ "newpass1", "newpass1", "wrong", R.string.field_current_password_error + "" },
				{ "short", "short", "secret123", R.string.field_error_length_new_password + "" },
				{ "newpass12", "newpass13", "secret123", R.string.field_password_error + "" } };
		for (String[] c : cases) {
			type(privacity, R.id.et_password_privacity, c[0]);
			type(privacity, R.id.et_password_privacity_2, c[1]);
			type(privacity, R.id.et_current_passowrd_privacity, c[2]);
			click(privacity.getView().findViewById(R.id.bt_edit_privacity));
			assertEquals(drawer.getString(Integer.parseInt(c[3])), text(privacity, R.id.tv_errors_privacity));
		}

		// The current-password field still holds secret123 from the last row, so only the new pair
		// is retyped.
		type(privacity, R.id.et_password_privacity, "newpass12");
		type(privacity, R.id.et_password_privacity_2, "newpass12");
		click(privacity.getView().findViewById(R.id.bt_edit_privacity));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// A confirmation dialog precedes the change, and its positive button sends it.
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		Backend.waitFor(() -> "newpass12".equals(drawer.getSharedPreferences("Login_User", 0).getString("user_password", null)));
		assertEquals(98, loginCode("ana@example.org", "secret123"));
		// Afterwards the old password gets 98 and the new one 99.
		assertEquals(99, loginCode("ana@example.org", "newpass12"));
	}

	@Test
	public void logOutEndsTheSessionAndClearsLocalData() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		// Token_Server is kept so the server can be asked about it after log out.
		final String token = drawer.getIntent().getExtras().getString("Token_Server");
		// Vibration is set first so the later empty-preferences check proves that something was
		// removed.
		drawer.getSharedPreferences("notification", 0).edit().putBoolean("vibration", true).commit();
		assertTrue(GCMRegistrar.getRegistrationId(drawer).length() > 0);
		// Row 6 is log out, confirmed through the custom dialog's yes button.
		drawerRow(drawer, 6);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_yes));
		Backend.waitFor(() -> drawer.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
		// After log out the old token gets 401, the push registration id is empty, the
		// notification preferences are empty and the local user row is gone.
		assertEquals(401, Backend.me(token).getInt("code"));
		assertEquals("", GCMRegistrar.getRegistrationId(drawer));
		assertTrue(drawer.getSharedPreferences("notification", 0).getAll().isEmpty());
		assertNull(drawer.getSql().getUser(idOf(drawer)));
	}

	@Test
	public void anInvitationStaysWhenAcceptingItFails() throws Exception {
		new FrabAPI().frab_create_group_by_user(bob, "newgroup", "Trip", "", Backend.me(ana).getString("id"));
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		drawerRow(drawer, 2);
		ListView invitations = (ListView) top(drawer).getView().findViewById(R.id.lv_invitations);
		// Stopping the server before the tap makes the accept fail; the code_400 toast appears and
		// the invitation stays stored.
		server.stop();
		click(invitations.getAdapter().getView(0, null, invitations).findViewById(R.id.bt_accept_invitation));
		Backend.waitFor(() -> drawer.getString(R.string.code_400).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, drawer.getSql().getAllInvitations().size());
	}

	@Test
	public void aProfileThatCannotBeReadBackKeepsTheStoredOne() throws Exception {
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		ListView list = (ListView) drawer.findViewById(R.id.lista);
		click(list.getAdapter().getView(0, null, list));
		type(top(drawer), R.id.et_name_modify_profile, "Ana María");
		// With the server down, accepting still leaves the editor, but the stored username keeps
		// its old value.
		server.stop();
		clickMenuItem(drawer, R.id.accept_modify_profile);
		Backend.waitFor(() -> !drawer.getManager().getStack().contains("modify_profile"));
		assertEquals("ana", drawer.getSql().getUser(idOf(drawer)).getUsername());
	}
}
