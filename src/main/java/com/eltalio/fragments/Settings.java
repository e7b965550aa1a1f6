/*
 * Shows three settings entries, help, account info and notification settings, and each one opens
 * its own fragment through the NavigationDrawer's manager. Click listeners are attached only when
 * the fragment has arguments. Help and InfoAccount receive the token; InfoAccount also receives
 * the user_id taken from this fragment's arguments; NotificationSettings receives no arguments.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.utilities.Styles;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Settings extends Fragment {

	private LinearLayout mLlHelp;
	private LinearLayout mLlInfoAccount;
	private LinearLayout mLlChatSettings;
	
	private TextView mTvHelp;
	private TextView mTvInfoAccount;
	private TextView mTvChatSettings;
	
	/**
	 * Every listener reuses this field for the fragment it is about to add, and each click
	 * overwrites it.
	 */
	private Fragment fragment;
	
	/**
	 * Taken from the arguments and copied into the bundles for Help and InfoAccount.
	 */
	private String token;
	
	
	public Settings(){}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings, container, false);
				
		Styles style = new Styles(getActivity());
		
		// LINEAR LAYOUT
		mLlHelp = (LinearLayout) rootView.findViewById(R.id.ll_help);
		mLlInfoAccount = (LinearLayout) rootView.findViewById(R.id.ll_info_account);
		mLlChatSettings = (LinearLayout) rootView.findViewById(R.id.ll_chat_settings);
				
		// TEXT VIEW
		mTvHelp = (TextView) rootView.findViewById(R.id.tv_help);
		mTvInfoAccount = (TextView) rootView.findViewById(R.id.tv_info_account);
		mTvChatSettings = (TextView) rootView.findViewById(R.id.tv_chat_settings);
		
		// SET FONTS
		mTvHelp.setTypeface(style.getRoboto_light());
		mTvInfoAccount.setTypeface(style.getRoboto_light());
		mTvChatSettings.setTypeface(style.getRoboto_light());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.settings));

		// Declared final so the InfoAccount listener can read user_id from it when clicked.
		final Bundle extras = getArguments();
		// Without arguments the rows are styled but get no click listeners, so tapping them does
		// nothing.
		if (extras != null) {
			token = extras.getString("Token_Server");

			// LISTENERS FOR EACH OPTION
			mLlHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "label_pressed",  // Event action (required)
	 					                 "help",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
					fragment = new Help();

					Bundle bundle = new Bundle();
					bundle.putString("Token_Server", token);
					fragment.setArguments(bundle);

					((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "help");
				}
			});
			
			mLlInfoAccount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "label_pressed",  // Event action (required)
	 					                 "info_account",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
					fragment = new InfoAccount();
					
					Bundle bundle = new Bundle();
					bundle.putString("Token_Server", token);
					// user_id is read from this fragment's arguments at click time and defaults to
					// 0 if absent.
					bundle.putInt("user_id", extras.getInt("user_id"));
					fragment.setArguments(bundle);
					
					((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "info_account");
				}
			});
			
			mLlChatSettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "label_pressed",  // Event action (required)
	 					                 "notification_settings",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
					// Created without a bundle, so it gets neither the token nor the user id; it
					// is added under the tag group_settings.
					fragment = new NotificationSettings();
					
					((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "group_settings");
				}
			});
		}
				
		return rootView;
	}

}
