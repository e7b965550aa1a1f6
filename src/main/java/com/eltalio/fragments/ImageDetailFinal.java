/*
 * Shows the closing slide: a single label with the start_now string in bold Roboto, after logging
 * an ImageDetailFinal screen view. Unlike ImageDetail it reads no arguments and always shows the
 * same content.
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

public class ImageDetailFinal extends Fragment{
	
	private TextView mTvInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.image_detail_final, container,false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("ImageDetailFinal");
		t.send(new HitBuilders.AppViewBuilder().build());
		
        Styles style = new Styles(getActivity());
		
		mTvInfo = (TextView) rootView.findViewById(R.id.tv_info_image_detail_final);
		mTvInfo.setTypeface(style.getRoboto_bold());
		// Set in code from resources, so it replaces whatever text the layout gives the label and
		// follows the device language.
		mTvInfo.setText(getActivity().getResources().getString(R.string.start_now));
		
		return rootView;
	}

}
