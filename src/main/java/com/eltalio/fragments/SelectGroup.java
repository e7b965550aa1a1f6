/*
 * Lists the groups stored locally in a grid so the user can pick where a photo is uploaded. The
 * token, photo path and title come from the arguments, which SelectedToUploadPhoto fills in.
 * Tapping a group starts an UploadPhotoTask with those values, the group's id converted to a
 * string, and the activity. Without arguments the grid stays empty and taps are not handled.
 */
package com.eltalio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyGroupsAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.tasks.UploadPhotoTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class SelectGroup extends Fragment {

	private GridView mGvMyGroups;
	private AndroidSQL sql;
	
	private DiskLruImageCache mDiskLruImageCache;
	private MyGroupsAdapter myAdapter;
	
	/**
	 * Captured at view creation and passed to both the adapter and each upload task.
	 */
	private Activity activity;
	
	private ArrayList<FrabGroups> myGroups;
	private String token;
	
	private String path;
	private String nameOfPhoto;
	
	public SelectGroup(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.select_group, container, false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("SelectGroupToUploadPhoto");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.title_select_group_to_upload_photo));
		
		sql = ((NavigationDrawer) getActivity()).getSql();
		
		activity = getActivity();
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			token = bundle.getString("Token_Server");
			path = bundle.getString("photo_path");
			nameOfPhoto = bundle.getString("title_photo");

			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();
			
			mGvMyGroups = (GridView) rootView.findViewById(R.id.gv_select_group);
			myGroups = sql.getAllGroups();
			// If getAllGroups returns null, it is replaced with an empty list so the adapter
			// always gets a list.
			if(myGroups == null)
				myGroups = new ArrayList<FrabGroups>();
			
			myAdapter = new MyGroupsAdapter(activity, myGroups, mDiskLruImageCache, false);
			mGvMyGroups.setAdapter(myAdapter);
			
			mGvMyGroups.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "item_group_pressed",  // Event action (required)
	 					                 "group_selected_to_upload_photo",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
					
					// The tapped position indexes myGroups, the list the adapter shows. Each tap
					// creates and executes a new upload, so tapping twice starts two uploads.
					UploadPhotoTask uploadPhotoTask = new UploadPhotoTask(
							token, 
							path, 
							String.valueOf(myGroups.get(position).getId()), 
							nameOfPhoto, 
							activity);
					uploadPhotoTask.execute();
					
				}});
		}
		
		return rootView;
	}
	
}
