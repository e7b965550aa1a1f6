/*
 * Shows the static about-us screen: inflates the layout, reports an "About Us" screen view to the
 * application's analytics tracker, applies the light Roboto typeface to the info text and sets the
 * action bar title.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutOf extends Fragment {

	private TextView mTvInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.about_of, container, false);
		
		/******* GOOGLE ANALYTICS *********/
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
			    BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("About Us");
		t.send(new HitBuilders.AppViewBuilder().build());
		

		Styles style = new Styles(getActivity());

		mTvInfo = (TextView) rootView.findViewById(R.id.tv_info);
		mTvInfo.setTypeface(style.getRoboto_light());

		getActivity().getActionBar().setTitle(getResources().getString(R.string.about_us));

		return rootView;
	}
}
