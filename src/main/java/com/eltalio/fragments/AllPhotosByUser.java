/*
 * Shows every photo of one user in a grid and opens a swipeable viewer when one is tapped. The
 * user id from the arguments is looked up first as a friend and otherwise as a local user, whose
 * profile is copied into a FrabFriends. One empty list is shared by the adapter, which shows no
 * top badges, and by a DownloadAllPhotosOfUserTask that also gets the token, the user id, the
 * adapter and this fragment; the grid shows whatever that list holds. A tap passes the whole list,
 * the position and the token to PhotosViewPager.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyRankingPhotosAdapter;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.DownloadAllPhotosOfUserTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class AllPhotosByUser extends Fragment {

	private GridView mGvRankingPhotos;
	private ArrayList<PhotoRanking> myRankingPhotos;
	private AndroidSQL sql;
	private FrabFriends friend;
	private MyRankingPhotosAdapter myAdapter;
	private Fragment fragment; 
	private DownloadAllPhotosOfUserTask mDownloadAllPhotosOfUserTask;
	private DiskLruImageCache mDiskLruImageCache;
	private String token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

		View root = inflater.inflate(R.layout.top_photos_by_user, container, false);
		
		/******* GOOGLE ANALYTICS *********/
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
			    BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("AllPhotosOfUser");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Both the adapter and the task receive this fragment; the click listener below declares
		// its own local of the same name.
		fragment = this;

		sql = ((NavigationDrawer)getActivity()).getSql();

		Bundle bundle = getArguments();

		if(bundle != null)
		{
			// A missing user_id key reads as 0 from the Bundle.
			friend = sql.getFriend(bundle.getInt("user_id"));
			if(friend == null)
			{
				// The id is not a friend, so it is looked up as a local user and its fields are
				// copied in, with null as the last argument.
				FrabUser user = sql.getUser(bundle.getInt("user_id"));
				friend = new FrabFriends(user.getId(), user.getUsername(), user.getEmail(),
						user.getPhone(), user.getScore(), user.getDescription(), user.getAvatar(),
						user.getGenre(), null);				
			}

			token = bundle.getString("Token_Server");

			mGvRankingPhotos = (GridView) root.findViewById(R.id.gv_top_photos_by_user);

			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();
			// Starts empty; the same instance goes to the adapter and the task, so both work on
			// one list.
			myRankingPhotos = new ArrayList<PhotoRanking>();
			// false: this grid shows no top-three badges.
			myAdapter = new MyRankingPhotosAdapter(fragment, myRankingPhotos, mDiskLruImageCache, false);
			mGvRankingPhotos.setAdapter(myAdapter);

			mDownloadAllPhotosOfUserTask = new DownloadAllPhotosOfUserTask(token, myRankingPhotos, 
					friend.getId(), myAdapter, fragment);
			mDownloadAllPhotosOfUserTask.execute();

			mGvRankingPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder
							.createEvent("ui_action",
									"photo_user",
									"item_photo_user", null)
							.build());

					Fragment fragment = new PhotosViewPager();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					// The whole list goes along so the pager can swipe across all photos, starting
					// at the tapped position.
					bundle.putSerializable("photos_to_vote", myRankingPhotos);
					// Taken from the tapped photo's own user id rather than from friend.
					bundle.putInt("friend_id", myRankingPhotos.get(position).getUserId());
					bundle.putString("Token_Server", token);
					bundle.putBoolean("photos_ranking", true);

					fragment.setArguments(bundle);
					((NavigationDrawer)getActivity()).getManager()
							.addFragment(fragment, "photos_view_pager"); 
				}
			});
		}
		// Without arguments the bare layout is returned, with no adapter or listeners.
		return root;
	}
}
