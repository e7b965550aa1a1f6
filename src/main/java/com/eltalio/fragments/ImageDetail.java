/*
 * Shows one slide: an image resource id under "image" and caption text under "slide", both read
 * from the arguments, with the caption in bold Roboto after a screen view is logged. Without
 * arguments the inflated layout is returned unfilled.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ImageDetail extends Fragment{
	
	private ImageView mIvImage;
	private TextView mTvDescription;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.details_app, container,false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("ImageDetails");
		t.send(new HitBuilders.AppViewBuilder().build());
		
        Styles style = new Styles(getActivity());
		
		Bundle bundle = getArguments();
		
		if(bundle != null){
			
			mIvImage = (ImageView) view.findViewById(R.id.iv_logo);
			// The value must be a drawable resource id; Bundle.getInt yields 0 when the "image"
			// key is absent.
			mIvImage.setImageResource(bundle.getInt("image"));
			
			mTvDescription = (TextView) view.findViewById(R.id.tv_description);
			// The caption is taken straight from the arguments as literal text, not looked up as a
			// string resource.
			mTvDescription.setText(bundle.getString("slide"));
			mTvDescription.setTypeface(style.getRoboto_bold());
			
		}
			
		return view;
	}

}
