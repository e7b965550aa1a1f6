/*
 * Shows a grid of one user's top-ranked photos and opens a photo pager when a cell is tapped.
 * onCreateView resolves the user from the local database, builds an adapter over an empty list,
 * and starts a download task that receives that same list and adapter. The grid therefore shows
 * whatever the task puts into the shared list. The tap listener hands the whole list and the
 * tapped position to a PhotosViewPager, which the activity's manager adds.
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
import com.eltalio.tasks.DownloadTopPhotosByUserTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/*
 * 
 * Fragment that shows the top photos of a user.
 * 
 */
public class TopPhotosByUser extends Fragment {

	/**
	 * Obtained from the hosting NavigationDrawer, so the adapter reads and writes the same disk
	 * cache as the other screens.
	 */
	private DiskLruImageCache mDiskLruImageCache;

	/**
	 * One instance is shared by the adapter, the download task and the click listener; replacing
	 * it would disconnect them.
	 */
	private ArrayList<PhotoRanking> myRankingPhotos;
	private MyRankingPhotosAdapter myAdapter;

	private GridView mGvRankingPhotos;

	private DownloadTopPhotosByUserTask mDownloadTopPhotosByUserTask;

	private String token;
	/**
	 * Only its id is read here, as the user whose photos are downloaded.
	 */
	private FrabFriends friend;
	
	private AndroidSQL sql;
	
	/*
	 * Called once the fragment has been created in order for it to create its user interface.
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

		View rootView = inflater.inflate(R.layout.top_photos_by_user, container, false);
					
		Tracker mTracker;
		BralaVio application = (BralaVio) getActivity().getApplication();
		mTracker = application.getTracker(BralaVio.TrackerName.APP_TRACKER); 
		mTracker.setScreenName("TopPhotosByUser");
		// An app-view hit is sent on every view creation, including re-creation after the fragment
		// is restored.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		sql = ((NavigationDrawer) getActivity()).getSql();
		
		Bundle bundle = this.getArguments();

		// Without arguments nothing is wired up and the inflated layout is returned empty.
		if (bundle != null) {
			friend = sql.getFriend(bundle.getInt("user_id"));
			
			// A user_id that is not in the friends table falls back to the stored user, copied
			// into a FrabFriends with a null last field.
			if(friend == null){
				FrabUser user = sql.getUser(bundle.getInt("user_id"));
				friend = new FrabFriends(user.getId(), user.getUsername(), user.getEmail(), user.getPhone(), user.getScore(), user.getDescription(),
						user.getAvatar(), user.getGenre(), null);
			}
			
			// Kept in a field because the click listener later forwards it to the pager.
			token = bundle.getString("Token_Server");

			mGvRankingPhotos = (GridView) rootView.findViewById(R.id.gv_top_photos_by_user);

			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();

			myRankingPhotos = new ArrayList<PhotoRanking>();

			// Set the adapter.
			myAdapter = new MyRankingPhotosAdapter(this, myRankingPhotos, mDiskLruImageCache, true);
			mGvRankingPhotos.setAdapter(myAdapter);

			// Download my best photos.
			mDownloadTopPhotosByUserTask = new DownloadTopPhotosByUserTask(token, friend.getId(), myRankingPhotos, myAdapter, this);
			// Started only after the adapter is attached, so the grid is bound before the task
			// starts filling the shared list.
			mDownloadTopPhotosByUserTask.execute();

			// Set a listener to the Ranking Photo.
			mGvRankingPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					// Send event.
					EasyTracker easyTrack = EasyTracker.getInstance(TopPhotosByUser.this.getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action", "item_pressed", "top_photo_user",null).build());
					
					Fragment fragment = new PhotosViewPager();

					Bundle bundle = new Bundle();

					bundle.putInt("position", position);
					bundle.putSerializable("photos_to_vote", myRankingPhotos);
					// Taken from the tapped photo rather than from friend, so the pager receives
					// each photo's own owner id.
					bundle.putInt("friend_id", myRankingPhotos.get(position).getUserId());
					bundle.putString("Token_Server", token);
					// Tells the pager that the list holds ranking photos.
					bundle.putBoolean("photos_ranking", true);

					fragment.setArguments(bundle);
					((NavigationDrawer)getActivity()).getManager().addFragment(fragment, "photos_view_pager");
				}

			});

		}
		
		return rootView;

	}

}
