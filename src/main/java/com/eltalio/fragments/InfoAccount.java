/*
 * Shows account information with two links, privacy and delete account, that open Privacity and
 * DeleteAccount through the NavigationDrawer activity's manager. Both forward the "Token_Server"
 * and "user_id" arguments this screen was given, so the links are wired only when arguments exist.
 * Only the delete link logs an analytics event.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoAccount extends Fragment{
	
	private TextView mTvDeleteAccount;
	private String token;
	private Fragment fragment;
	private Bundle bundle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.info_account, container, false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("InfoAccount");
		t.send(new HitBuilders.AppViewBuilder().build());
		
        Styles style = new Styles(getActivity());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.info_account));
		
		// Final so the click listeners can read "user_id" from it when clicked instead of copying
		// it now.
		final Bundle extras = getArguments();
		
		if(extras != null){
			
			token = extras.getString("Token_Server");
			
			TextView mTvPrivacity = (TextView) rootView.findViewById(R.id.tv_privacity);
			mTvPrivacity.setTypeface(style.getRoboto_light());
			mTvPrivacity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Privacity receives the token and the user id; this link sends no analytics
					// event.
					fragment = new Privacity();
					bundle = new Bundle();
					bundle.putString("Token_Server", token);
					bundle.putInt("user_id", extras.getInt("user_id"));
					fragment.setArguments(bundle);
					((NavigationDrawer)getActivity()).getManager().addFragment(fragment, "privacity");
				}
			});

			mTvDeleteAccount = (TextView) rootView.findViewById(R.id.tv_delete_account);
			mTvDeleteAccount.setTypeface(style.getRoboto_light());
			mTvDeleteAccount.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());						
					easyTrack.send(MapBuilder.createEvent("ui_action","label_pressed", "go_to_delete_account", null).build());
					
					// DeleteAccount reads "user_id" to load the stored email it checks the typed
					// address against, and "Token_Server" for the cancellation task.
					fragment = new DeleteAccount();
					
					bundle = new Bundle();
					
					bundle.putString("Token_Server",token);
					bundle.putInt("user_id", extras.getInt("user_id"));
					bundle.putBoolean("edit_privacity", true);
					
					fragment.setArguments(bundle);
					
					((NavigationDrawer)getActivity()).getManager().addFragment(fragment, "delete_account");
				}
			});
			
		}
		
		
		return rootView;
	}

}
