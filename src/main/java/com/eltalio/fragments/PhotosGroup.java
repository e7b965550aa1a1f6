/*
 * Hosts a group's photo screen: two tab buttons swap a child fragment between a new-photos list
 * and a photo ranking inside R.id.my_group_container, and the options menu opens invite, modify,
 * leave and remove-user actions for the same group. onCreateView loads the user and group from the
 * activity's database using the ids in its arguments, then shows the new-photos tab first. The
 * token, group and user fields filled there are read by every later click and menu handler, so
 * those handlers depend on the arguments having been present. The selected tab is shown by
 * swapping the two buttons' backgrounds between the activated and deactivated drawables.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.LeaveGroupTask;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

public class PhotosGroup extends Fragment {
	
	private FrabUser user;
	private FrabGroups group;
	private String token;
	/**
	 * Passed to NewPhotos as "new_photos_visited"; false for the first load and set to true once
	 * the user taps the new-photos tab.
	 */
	private boolean newPhotosVisited = false;
	private View rootView;
	/**
	 * Database helper owned by the hosting NavigationDrawer activity; taken from it, not created
	 * here.
	 */
	private AndroidSQL sql;
	private Button mBtNewPhotos, mBtRankingPhotos;
	
	public PhotosGroup() {
		
	}
	
	@Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private mChildFragmentManager by reflection, so the
            // next attach of this fragment starts without the child manager from the previous
            // attach. If the field is not found or cannot be written, the checked exception is
            // rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.photos_group, container, false);

        //Google Analytics
	 	Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
	 	t.setScreenName("PhotosGroup");
	 	t.send(new HitBuilders.AppViewBuilder().build());
	 	
        final Styles style = new Styles(getActivity());
		
		// The cast assumes the host activity is a NavigationDrawer; any other host throws
		// ClassCastException.
		sql = ((NavigationDrawer)getActivity()).getSql();
		Bundle bundle = this.getArguments();
		
		// Without arguments no group is loaded and the buttons get no listeners; only the inflated
		// layout and the options-menu flag remain.
		if(bundle != null) {
			this.token = bundle.getString("Token_Server");
			// "user_id" and "group_id" are looked up in the local database; an absent key reads as
			// 0 from getInt.
			user = sql.getUser(bundle.getInt("user_id"));
			int groupID = bundle.getInt("group_id");
			group = sql.getGroup(groupID);
			
			getActivity().getActionBar().setTitle(group.getName());
		    // Must run after user and group are set, since loadInitialFragment reads their ids.
		    loadInitialFragment(new NewPhotos());
		    
		    mBtNewPhotos = (Button) rootView.findViewById(R.id.bt_new_photos);
		    mBtRankingPhotos = (Button) rootView.findViewById(R.id.bt_ranking_photos);
		    
		    mBtNewPhotos.setTypeface(style.getRoboto_light());
		    mBtRankingPhotos.setTypeface(style.getRoboto_light());
	
		    
		    // The initial highlight matches the initial child: new photos activated, ranking
		    // deactivated.
		    mBtNewPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
		    mBtRankingPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));
		    
		    mBtNewPhotos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Google Analytics
	        		EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required)
								          "tab_pressed",  	// Event action (required)
								          "new_photos",   			// Event label
								          null)            				// Event value
								   .build()
								  );
					
					// Uses the child fragment manager, so the swapped fragment lives inside this
					// fragment and goes away with it.
					android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		    		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		    		
		    		android.support.v4.app.Fragment fragment = new NewPhotos();
		    		Bundle bundle = new Bundle();
		    		bundle.putString("Token_Server", token);
		    		bundle.putInt("group_id", group.getId());
		    		// Set before it is put in the bundle, so from the first tap on, NewPhotos
		    		// receives true; unlike the initial load, this bundle carries no "user_id".
		    		newPhotosVisited = true;
		    		bundle.putBoolean("new_photos_visited", newPhotosVisited);
		    		fragment.setArguments(bundle);
		    		ft.replace(R.id.my_group_container, fragment);
		    		ft.commit();
		    		
		    		mBtNewPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
				    mBtRankingPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));
					
				}
			});
		    
		    mBtRankingPhotos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//Google Analytics
	        		EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required)
								          "tab_pressed",  	// Event action (required)
								          "ranking_photos",   			// Event label
								          null)            				// Event value
								   .build()
								  );
					
		    		android.support.v4.app.Fragment fragment = new RankingPhotos();
		    		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		    		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		    		
		    		// Ranking receives only the token and group id, without "user_id" or the
		    		// visited flag.
		    		Bundle bundle = new Bundle();
		    		bundle.putString("Token_Server", token);
		    		bundle.putInt("group_id", group.getId());
		    		fragment.setArguments(bundle);
		    		ft.replace(R.id.my_group_container, fragment);
		    		ft.commit();
		    		mBtNewPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));
				    mBtRankingPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
				}
			});
		}
		setHasOptionsMenu(true);
		
        return rootView;
	}
	
	/**
	 * Builds the first child's arguments from the already loaded group and user: group id, token,
	 * user id and the current visited flag, which is still false when called from onCreateView.
	 */
	private void loadInitialFragment(android.support.v4.app.Fragment fragment) {
		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		
		Bundle bundle = new Bundle();
		bundle.putInt("group_id", group.getId());
		bundle.putString("Token_Server", token);
		bundle.putInt("user_id", user.getId());
		bundle.putBoolean("new_photos_visited", newPhotosVisited);
		
		fragment.setArguments(bundle);
		ft.replace(R.id.my_group_container, fragment);
		ft.commit();
	}

	/**
	 * Lets callers put any ready-made fragment into the container; its arguments are not touched
	 * here. Only the tag "photos_ranking" moves the highlight to the ranking button; any other tag
	 * leaves both buttons as they were, and a null tag throws NullPointerException.
	 */
	public void changeFragment(android.support.v4.app.Fragment fragment, String tag) {
		android.support.v4.app.FragmentManager fm = getChildFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.my_group_container, fragment);
		ft.commit();
		
		if(tag.equals("photos_ranking")) {
			mBtNewPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_desactivated));
			mBtRankingPhotos.setBackground(getResources().getDrawable(R.drawable.com_eltalio_profile_button_activated));
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.photos_group, menu);
	    // The group's owner value is converted to an Integer and compared with the current user's
	    // id; for anyone but the owner the fourth item of R.menu.photos_group, chosen by index, is
	    // hidden, so reordering that menu changes which action is hidden.
	    if(user.getId() != Integer.valueOf(group.getOwner())) {
	    	menu.getItem(3).setVisible(false);
	    }
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    // The invite and remove-user cases both open MyListOfFriends for this group, with the
	    // boolean "invite_users" or "delete_users" selecting the mode. These fragments are added
	    // through the activity's manager, not into this fragment's child container.
	    case R.id.invite_user:
	    	//Google Analytics
    		EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required)
						          "menu_item",  	// Event action (required)
						          "invite_friends_photos_group",   			// Event label
						          null)            				// Event value
						   .build()
						  );
			
			Fragment fragment1 = new MyListOfFriends();
			Bundle bundle1 = new Bundle();
			bundle1.putBoolean("invite_users", true);
			bundle1.putInt("group_id", group.getId());
			bundle1.putString("Token_Server", token);
			fragment1.setArguments(bundle1);
			
			((NavigationDrawer) getActivity()).getManager().addFragment(fragment1, "my_list_of_friends_invite_user");
	        return true;
	    case R.id.modify_group:
	    	//Google Analytics
    		EasyTracker easyTrack2 = EasyTracker.getInstance(getActivity());
			easyTrack2.send(MapBuilder.createEvent("ui_action",     // Event category (required)
						          "menu_item",  	// Event action (required)
						          "modify_group_photos_group",   			// Event label
						          null)            				// Event value
						   .build()
						  );
			
			Fragment fragment2 = new ModifyGroup();
			Bundle bundle2 = new Bundle();
			bundle2.putInt("group_id", group.getId());
			bundle2.putString("Token_Server", token);
			bundle2.putInt("user_id", user.getId());
			fragment2.setArguments(bundle2);
			
			((NavigationDrawer) getActivity()).getManager().addFragment(fragment2, "modify_group");
	        return true;
	    case R.id.leave_group:
	    	//Google Analytics
    		EasyTracker easyTrack3 = EasyTracker.getInstance(getActivity());
			easyTrack3.send(MapBuilder.createEvent("ui_action",     // Event category (required)
						          "menu_item",  	// Event action (required)
						          "leave_group_photos_group",   			// Event label
						          null)            				// Event value
						   .build()
						  );
			
			// Leaving runs as an asynchronous task that receives this fragment, so its outcome is
			// handled after this handler has already returned true.
			LeaveGroupTask requestTask = new LeaveGroupTask(token, group.getId(), this);
			requestTask.execute();
	        return true;
	    case R.id.delete_user:
	    	//Google Analytics
    		EasyTracker easyTrack4 = EasyTracker.getInstance(getActivity());
			easyTrack4.send(MapBuilder.createEvent("ui_action",     // Event category (required)
						          "menu_item",  	// Event action (required)
						          "delete_users_photos_group",   			// Event label
						          null)            				// Event value
						   .build()
						  );
	    	
			Fragment fragment = new MyListOfFriends();
			Bundle bundle = new Bundle();
			bundle.putInt("group_id", group.getId());
			bundle.putString("Token_Server", token);
			bundle.putBoolean("delete_users", true);
			fragment.setArguments(bundle);
			
			((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "my_list_of_friends");
	        return true;
	    default:
	        // Unhandled items go to the default implementation, which returns false so that other
	        // handlers may process them.
	        return super.onOptionsItemSelected(item);
	    }
	}
	
}
