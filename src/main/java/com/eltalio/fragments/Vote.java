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

/*
 * 
 * Fragment for enter in VOTING_MODE screen.
 * 
 */
public class Vote extends Fragment {
	
	private TextView mTvInfoVote;
	
	/*
	 * Called once the fragment has been created in order for it to create its user interface.
	 * 
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

		// This screen reads no arguments and starts no tasks. It only reports the screen view and
		// sets the bold font on the info text.
		View rootView = inflater.inflate(R.layout.vote_fragment, container, false);
		
		Tracker mTracker;
		BralaVio application = (BralaVio) getActivity().getApplication();
		mTracker = application.getTracker(BralaVio.TrackerName.APP_TRACKER); 
		mTracker.setScreenName("Vote");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		Styles style = new Styles(getActivity());
		
		mTvInfoVote = (TextView) rootView.findViewById(R.id.tv_vote_text);
		mTvInfoVote.setTypeface(style.getRoboto_bold());
		
		return rootView;
	}

}
