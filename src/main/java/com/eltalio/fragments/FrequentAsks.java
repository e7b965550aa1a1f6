/*
 * Displays the app's conditions page in a WebView, choosing a Spanish or English version from the
 * device's default locale, after logging a screen view and setting the action bar title.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bralavio.BralaVio;
import com.bralavio.R;
import com.eltalio.utilities.FrabAPI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class FrequentAsks extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.frequent_asks, container, false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("FrequentAsks");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.frequent_ask));
		
		WebView mWebview;  
		
		mWebview  = (WebView) rootView.findViewById(R.id.com_eltalio_user_conditions);
		// Together these let the page use its own viewport width and start zoomed out so its
		// content fits the screen width.
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mWebview.getSettings().setUseWideViewPort(true);
		
		// The test is on the locale's display name rather than its language code: a default shown
		// as "español (España)" loads the "es" path, while any name without that word, such as
		// "English (United States)", loads "en".
		if(Locale.getDefault().getDisplayName().toLowerCase().contains("espa\u00f1ol")){
			mWebview .loadUrl("http://" + new FrabAPI().getAPP_HOST() + "/app_dev.php/conditions/es");
		}else{
			mWebview .loadUrl("http://" + new FrabAPI().getAPP_HOST() + "/app_dev.php/conditions/en");
		}
		
		return rootView;
	}

}
