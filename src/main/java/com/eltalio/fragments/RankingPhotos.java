/*
 * Shows a grid of ranked photos for one group and opens a photo pager when one is tapped.
 * onCreateView reads the token and group_id from its arguments and looks up the group in the
 * activity's database. It then gives a DownloadRankingPhotosOfGroupTask an empty list, the grid's
 * adapter and this fragment. The same list object goes into the pager's bundle on a tap, so the
 * pager receives whatever the list holds at that moment.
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
import com.eltalio.sql.FrabGroups;
import com.eltalio.tasks.DownloadRankingPhotosOfGroupTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class RankingPhotos extends Fragment {

	private GridView mGvRankingPhotos;
	
	private AndroidSQL sql;
	
	private String token;
	private FrabGroups group;
	
	/**
	 * Shared by the adapter, the download task and the pager bundle; it is created empty in
	 * onCreateView.
	 */
	private ArrayList<PhotoRanking> myRankingPhotos;
	
	private MyRankingPhotosAdapter myAdapter;
	
	private DiskLruImageCache mDiskLruImageCache;
	
	private DownloadRankingPhotosOfGroupTask mDownloadRankingPhotosOfGroupTask;
	private Fragment fragment;
	
	public RankingPhotos(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View root = inflater.inflate(R.layout.tab_ranking_photos, container, false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("RankingPhotos");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Kept in a field so the adapter and the task receive this fragment.
		fragment = this;
		 
		// The host activity must be a NavigationDrawer, because the database, the image cache and
		// the fragment manager all come from it.
		sql = ((NavigationDrawer) getActivity()).getSql();
		
		Bundle bundle = getArguments();

		// Without arguments, the grid gets no adapter, no download starts and taps are not
		// handled.
		if (bundle != null) {
			token = getArguments().getString("Token_Server");
			group = sql.getGroup(getArguments().getInt("group_id"));
			
			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();
			
			mGvRankingPhotos = (GridView) root.findViewById(R.id.gv_ranking_photos);
			myRankingPhotos = new ArrayList<PhotoRanking>();
			
			myAdapter = new MyRankingPhotosAdapter(fragment, myRankingPhotos, mDiskLruImageCache, true);
	
			mGvRankingPhotos.setAdapter(myAdapter);
			
			// group.getId() requires that the group was found locally; the task receives the same
			// list and adapter that the grid shows.
			mDownloadRankingPhotosOfGroupTask = new DownloadRankingPhotosOfGroupTask(token, group.getId(), myRankingPhotos, myAdapter, fragment);
			mDownloadRankingPhotosOfGroupTask.execute();
			
			mGvRankingPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "item_photo",  // Event action (required)
	 					                 "ranking_photo_selected",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
					
					// The grid position becomes the pager's start index, and it matches the list
					// order because the adapter was given this same list.
					Fragment fragment = new PhotosViewPager();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("photos_to_vote", myRankingPhotos);
					bundle.putString("Token_Server", token);
					// The pager gets the ranked list under the photos_to_vote key, together with
					// the photos_ranking flag set to true.
					bundle.putBoolean("photos_ranking", true);
					fragment.setArguments(bundle);

					((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "photos_view_pager");
				}
				
			});
		}

		return root;
	}
}
