/*
 * Tests rating photos in a group: the tab a group opens on, rating a new photo from the pager, and
 * rating or profile failures when the server is stopped. Also covers opening a rater's profile,
 * and rating inside SwipePhotos with the result handed back to the drawer. setUp makes ana, bob
 * and a group of the two, and each test uploads its photos before ana signs in so the drawer's
 * download sees them. Helpers find fragments nested in child fragment managers, pick the
 * VotedPhoto the pager is showing, and tap a RatingBar at a chosen fraction of its width.
 */
package com.bralavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.activities.SwipePhotos;
import com.eltalio.fragments.NewPhotos;
import com.eltalio.fragments.PhotosGroup;
import com.eltalio.fragments.PhotosViewPager;
import com.eltalio.fragments.RankingPhotos;
import com.eltalio.fragments.UserProfile;
import com.eltalio.fragments.UserRatingList;
import com.eltalio.fragments.VotedPhoto;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.utilities.FrabAPI;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.backend.FrabServer;

@RunWith(AppTestRunner.class)
public class PhotoJobsTest {

	private FrabServer server;
	private String ana;
	private String bob;
	private String groupId;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		ana = Backend.account("ana", "ana@example.org", "600111222", "1");
		bob = Backend.account("bob", "bob@example.org", "600333444", "0");
		groupId = Backend.group(ana, bob);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Intents cross processes as parcels on a device: the receiver gets copies of the extras. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds so the copy is read from the bytes just written; after recycling, only the copy
		// remains.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static Fragment top(NavigationDrawer drawer) {
		return drawer.getManager().getTopOfStack();
	}

	private static void clickGridItem(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
		// Returns the first child fragment of the type, or null while none is attached, so it can
		// serve as a waitFor condition.
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	private static VotedPhoto shownVotedPhoto(NavigationDrawer drawer) {
		for (Fragment f : drawer.getSupportFragmentManager().getFragments()) {
			// The pager keeps neighbouring VotedPhoto pages resumed as well, so the shown one is
			// picked by its user-visible hint; null if none is shown.
			if (f instanceof VotedPhoto && f.isResumed() && f.getUserVisibleHint()) {
				return (VotedPhoto) f;
			}
		}
		return null;
	}

	/** A finger's touch at this fraction of the view's width. */
	private static void tap(View view, float fraction) {
		// x is the left padding plus the fraction of the content width: with width 200 and padding
		// 10 on each side, 0.7 gives 10 + 0.7 × 180 = 136. The tests expect a rating of 4 at 0.7
		// and a rating of 5 at 0.95.
		float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
		// A down, then an up 10 ms later at the same point, half way down the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
	}

	/** Signs ana in and opens the group from my groups. */
	private PhotosGroup openGroup(final NavigationDrawer drawer) throws Exception {
		GridView grid = (GridView) top(drawer).getView().findViewById(R.id.gv_groups);
		clickGridItem(grid, 0);
		// Opening a group sets the action bar title to its name.
		assertEquals("Trip", drawer.getActionBar().getTitle());
		return (PhotosGroup) top(drawer);
	}

	@Test
	public void aGroupWithoutNewPhotosOpensOnItsRankingBestFirst() throws Throwable {
		Backend.upload(ana, groupId, "Mine");
		Backend.upload(bob, groupId, "Beach");
		FrabAPI api = new FrabAPI();
		api.frab_get_ranking_photos_by_group(ana, "getTopPhotos", groupId);
		String beachId = api.getjObj().getJSONArray("top_photos").getJSONObject(1).getString("id");
		// Index 1 of the unrated ranking is taken as bob's photo. Once ana rates it, neither photo
		// is new for her, so the group should open on RankingPhotos.
		api.frab_user_rate_photo(ana, "ratePhoto", beachId, "4.0");

		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		final PhotosGroup group = openGroup(drawer);
		Backend.waitFor(() -> child(group, RankingPhotos.class) != null);
		final GridView ranking = (GridView) child(group, RankingPhotos.class).getView().findViewById(R.id.gv_ranking_photos);
		Backend.waitFor(() -> ranking.getAdapter().getCount() == 2);
		View first = ranking.getAdapter().getView(0, null, ranking);
		// The rated photo ranks first and shows ana's rating of 4.
		assertEquals(4f, ((RatingBar) first.findViewById(R.id.rb_qualification)).getRating(), 0.01);
	}

	@Test
	public void ratingANewPhotoShowsWhoRatedAndLowersTheNewCount() throws Throwable {
		Backend.upload(bob, groupId, "Beach");
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		// bob's upload counts as one new photo for ana before she opens the group.
		assertEquals(1, drawer.getSql().getGroup(Integer.parseInt(groupId)).getNewPhotos());
		final PhotosGroup group = openGroup(drawer);
		final NewPhotos newPhotos = child(group, NewPhotos.class);
		final GridView grid = (GridView) newPhotos.getView().findViewById(R.id.gv_new_photos);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
		clickGridItem(grid, 0);
		assertTrue(top(drawer) instanceof PhotosViewPager);

		final VotedPhoto voted = shownVotedPhoto(drawer);
		RatingBar bar = (RatingBar) voted.getView().findViewById(R.id.rb_score_voted);
		tap(bar, 0.7f);
		// After a vote the bar turns into an indicator, so it cannot be rated again.
		assertTrue(bar.isIndicator());
		// The rater list appears under the photo once the vote is saved, with ana as its only row.
		Backend.waitFor(() -> child(voted, UserRatingList.class) != null
				&& ((LinearLayout) child(voted, UserRatingList.class).getView().findViewById(R.id.ll_user_rating_list)).getChildCount() == 1);
		// The vote clears the group's new count and sets bob's score in the local store to 4.
		assertEquals(0, drawer.getSql().getGroup(Integer.parseInt(groupId)).getNewPhotos());
		assertEquals(4f, Float.parseFloat(drawer.getSql().getUser(Backend.me(bob).getInt("id")).getScore()), 0.01);
		assertEquals(4f, bar.getRating(), 0.01);

		View rater = ((LinearLayout) child(voted, UserRatingList.class).getView().findViewById(R.id.ll_user_rating_list)).getChildAt(0);
		assertEquals("ana", ((TextView) rater.findViewById(R.id.tv_user_name_member_of_group_vote)).getText().toString());
		// The rater row opens that user's profile, and back returns to the pager.
		rater.performClick();
		Backend.waitFor(() -> top(drawer) instanceof UserProfile);
		assertEquals("ana", ((TextView) top(drawer).getView().findViewById(R.id.tv_user_name_user_profile)).getText().toString());
		drawer.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PhotosViewPager);

		// With the server stopped, the same row click fails with the code_400 toast and the pager
		// stays on top.
		server.stop();
		((LinearLayout) child(voted, UserRatingList.class).getView().findViewById(R.id.ll_user_rating_list)).getChildAt(0).performClick();
		Backend.waitFor(() -> drawer.getString(R.string.code_400).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(top(drawer) instanceof PhotosViewPager);
	}

	@Test
	public void aRatingThatFailsChangesNothingAndSaysSo() throws Throwable {
		Backend.upload(bob, groupId, "Beach");
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		final GridView grid = (GridView) child(openGroup(drawer), NewPhotos.class).getView().findViewById(R.id.gv_new_photos);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
		clickGridItem(grid, 0);
		// Stopping the server just before the vote makes the rating fail: the toast appears and
		// the new count stays 1.
		server.stop();
		tap((RatingBar) shownVotedPhoto(drawer).getView().findViewById(R.id.rb_score_voted), 0.7f);
		Backend.waitFor(() -> drawer.getString(R.string.code_400).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, drawer.getSql().getGroup(Integer.parseInt(groupId)).getNewPhotos());
	}

	@Test
	public void aRaterWhoIsNotStoredLocallyOpensTheirProfile() throws Throwable {
		String carol = Backend.account("carol", "carol@example.org", "600555666", "1");
		// carol joins and rates bob's photo through the API alone, before ana signs in.
		Backend.join(ana, groupId, carol);
		FrabAPI api = new FrabAPI();
		Backend.upload(bob, groupId, "Beach");
		api.frab_get_ranking_photos_by_group(carol, "getTopPhotos", groupId);
		api.frab_user_rate_photo(carol, "ratePhoto", api.getjObj().getJSONArray("top_photos").getJSONObject(0).getString("id"), "2.0");

		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		final PhotosGroup group = openGroup(drawer);
		final GridView grid = (GridView) child(group, NewPhotos.class).getView().findViewById(R.id.gv_new_photos);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
		// The group has a new photo for ana, so its ranking button opens the ranking tab before it
		// is read.
		group.getView().findViewById(R.id.bt_ranking_photos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final GridView ranking = (GridView) child(group, RankingPhotos.class).getView().findViewById(R.id.gv_ranking_photos);
		Backend.waitFor(() -> ranking.getAdapter().getCount() == 1);
		clickGridItem(ranking, 0);
		final VotedPhoto voted = shownVotedPhoto(drawer);
		Backend.waitFor(() -> child(voted, UserRatingList.class) != null
				&& ((LinearLayout) child(voted, UserRatingList.class).getView().findViewById(R.id.ll_user_rating_list)).getChildCount() == 1);
		((LinearLayout) child(voted, UserRatingList.class).getView().findViewById(R.id.ll_user_rating_list)).getChildAt(0).performClick();
		Backend.waitFor(() -> top(drawer) instanceof UserProfile);
		assertEquals("carol", ((TextView) top(drawer).getView().findViewById(R.id.tv_user_name_user_profile)).getText().toString());
	}

	@Test
	public void swipeVotingRatesAndHandsTheListBackToThePager() throws Throwable {
		Backend.upload(bob, groupId, "Beach");
		Backend.upload(bob, groupId, "Hill");
		final NavigationDrawer drawer = Backend.signIn("ana@example.org");
		final PhotosGroup group = openGroup(drawer);
		final GridView grid = (GridView) child(group, NewPhotos.class).getView().findViewById(R.id.gv_new_photos);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 2);
		clickGridItem(grid, 0);
		// Tapping the photo in the voted view starts SwipePhotos for a result.
		shownVotedPhoto(drawer).getView().findViewById(R.id.iv_photo_voted).performClick();

		Intent swipe = shadowOf(drawer).getNextStartedActivityForResult().intent;
		assertEquals(SwipePhotos.class.getName(), swipe.getComponent().getClassName());
		// Parcels the intent first, so SwipePhotos works on copies of the extras as it would on a
		// device.
		SwipePhotos swipePhotos = Robolectric.buildActivity(SwipePhotos.class, parcelled(swipe)).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) swipePhotos.findViewById(R.id.vp_swipe_photos);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		RatingBar bar = null;
		// The pager keeps more than one page as a child view, and child order need not match page
		// order, so the Hill page is found by its title.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ("Hill".equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv_title_photo_full_screen)).getText().toString())) {
				bar = (RatingBar) pager.getChildAt(i).findViewById(R.id.rb_score_photo_full_screen);
			}
		}
		// Tapping near the right end gives Hill 5 stars.
		tap(bar, 0.95f);
		// Polls the server until ana has one new photo left, which shows the swipe vote was sent;
		// a failed call counts as not yet.
		Backend.waitFor(() -> {
			try {
				FrabAPI api = new FrabAPI();
				api.frab_get_new_photos_by_group(ana, "getNewPhotos", groupId);
				return api.getjObj().getJSONArray("photos").length() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		swipePhotos.finish();
		// Parcels the result too before it reaches the drawer, which receives it against the
		// request intent it started.
		Intent result = parcelled(shadowOf(swipePhotos).getResultIntent());
		shadowOf(drawer).receiveResult(swipe, shadowOf(swipePhotos).getResultCode(), result);
		shadowOf(Looper.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		ArrayList<PhotoRanking> back = (ArrayList<PhotoRanking>) result.getSerializableExtra("photos_to_vote");
		// The returned photos_to_vote list carries the 5 for Hill at index 1.
		assertEquals(5f, back.get(1).getScore(), 0.01);
		android.support.v4.view.ViewPager photos = (android.support.v4.view.ViewPager) top(drawer).getView().findViewById(R.id.photos_view_pager);
		// The drawer's pager moves to page 1, the page SwipePhotos was left on, and its shown
		// VotedPhoto has a non-zero rating.
		assertEquals(1, photos.getCurrentItem());
		assertNotNull(shownVotedPhoto(drawer));
		assertFalse(((RatingBar) shownVotedPhoto(drawer).getView().findViewById(R.id.rb_score_voted)).getRating() == 0);
	}
}
