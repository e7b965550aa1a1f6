/*
 * Shows a help menu whose three rows open about, FAQ and contact screens by passing a new fragment
 * and a tag to the NavigationDrawer activity's getManager().addFragment. The rows are wired only
 * when arguments exist, because the contact screen needs the "Token_Server" value read from them.
 * The three labels get the light Roboto typeface in either case. Each row press logs a
 * label_pressed analytics event before navigating.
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
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Help extends Fragment{
	
	private LinearLayout mLlContactWithUs,mLlFrequentAsk,mLlAboutOf;
	/**
	 * Reused by every click, so it holds whichever screen was opened most recently.
	 */
	private Fragment fragment;
	private TextView mTvContactWithUs,mTvFrequentAsk,mTvAboutOf;
	/**
	 * Copied from the arguments and forwarded unchanged to ContactWithUs.
	 */
	private String token;
	private Bundle bundle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.help, container, false);		
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("Help");
		t.send(new HitBuilders.AppViewBuilder().build());
		
        Styles style = new Styles(getActivity());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.help));
		
		Bundle extra = getArguments();
		
		// Without arguments no row gets a click listener, so the menu still shows but cannot
		// navigate anywhere.
		if(extra != null){
			
			token = getArguments().getString("Token_Server");
			
			mLlAboutOf = (LinearLayout) rootView.findViewById(R.id.ll_about_of);
			mLlAboutOf.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());						
					easyTrack.send(MapBuilder.createEvent("ui_action","label_pressed", "about_us", null).build());
					
					// AboutOf is opened with no arguments.
					fragment  = new AboutOf();
					((NavigationDrawer)getActivity()).getManager().addFragment(fragment, "about_of");
				}
			});
			
			mLlFrequentAsk = (LinearLayout) rootView.findViewById(R.id.ll_frequent_asks);
			mLlFrequentAsk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());						
					easyTrack.send(MapBuilder.createEvent("ui_action","label_pressed", "faqs", null).build());
					
					// FrequentAsks needs no arguments; it picks its page from the device locale.
					fragment = new FrequentAsks();
					((NavigationDrawer)getActivity()).getManager().addFragment(fragment, "requent_asks");
				}
			});
			
			mLlContactWithUs = (LinearLayout) rootView.findViewById(R.id.ll_contact_with_us);
			mLlContactWithUs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());						
					easyTrack.send(MapBuilder.createEvent("ui_action","label_pressed", "contact_with_us", null).build());
					
					fragment = new ContactWithUs();
					
					// A fresh Bundle per click, so each ContactWithUs instance gets its own
					// arguments object rather than one shared with an earlier instance.
					bundle = new Bundle();
					
					bundle.putString("Token_Server",token);
					
					fragment.setArguments(bundle);
					
					((NavigationDrawer)getActivity()).getManager().addFragment(fragment,"contact_with_us");
				}
			});
			
			
		}
		
		// Typeface setup sits outside the arguments check, so the labels are styled even when the
		// rows are left unwired.
		mTvAboutOf = (TextView) rootView.findViewById(R.id.tv_about_of);
		mTvContactWithUs = (TextView) rootView.findViewById(R.id.tv_contact_with_us);
		mTvFrequentAsk = (TextView) rootView.findViewById(R.id.tv_frequent_asks);
		
		mTvAboutOf.setTypeface(style.getRoboto_light());
		mTvContactWithUs.setTypeface(style.getRoboto_light());
		mTvFrequentAsk.setTypeface(style.getRoboto_light());
		
		
		return rootView;
	}

}
