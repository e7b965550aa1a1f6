/*
 * Pages through a list of ranked photos, one VotedPhoto fragment per page, starting at a chosen
 * position. On first creation the list, token and start position come from the arguments and an
 * adapter is attached; updateContent later swaps in a new list and jumps to a given page.
 */
package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltalio.objects.PhotoRanking;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class PhotosViewPager extends Fragment {
	
	/**
	 * Static, so it holds no reference to the enclosing fragment; page fragments are created on
	 * demand from the shared list and token.
	 */
	public static class MyAdapterStatePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<PhotoRanking> list;
		private String token;

		public MyAdapterStatePagerAdapter(FragmentManager fm, ArrayList<PhotoRanking> list, String token, int position) {
			super(fm);
			this.list = list;
			this.token = token;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Derives two flags from each photo's score: score != -1 and score == 0. For example,
			// -1 gives false, false; 0 gives true, true; 7 gives true, false.
			return VotedPhoto.init(list, token, position, (list.get(position).getScore() != -1), (list.get(position).getScore() == 0));
		}
	}

	private ViewPager mViewPager;
	private ArrayList<PhotoRanking> list;
	private String token;
	private View mView;
	private MyAdapterStatePagerAdapter myAdapter;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Google Analytics
	 	Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
	 	t.setScreenName("PhotosViewPager");
	 	t.send(new HitBuilders.AppViewBuilder().build());
	 	
		// The view is built once and reused. On later calls it is first removed from its old
		// parent, if it still has one, because a view with a parent cannot be added again.
		if(mView == null) {
			mView = inflater.inflate(R.layout.photos_view_pager, container, false);
			getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.title_voted_photos));
			Bundle bundle = getArguments();
			if(bundle != null){
				list = (ArrayList<PhotoRanking>)(bundle.getSerializable("photos_to_vote"));
				token = bundle.getString("Token_Server");
				position = bundle.getInt("position");
				mViewPager = (ViewPager) mView.findViewById(R.id.photos_view_pager);
				// Uses the activity's support fragment manager, not this fragment's child manager,
				// so the page fragments are registered with the activity.
				myAdapter = new MyAdapterStatePagerAdapter(getActivity().getSupportFragmentManager(), list, token, position);
				mViewPager.setAdapter(myAdapter);
				mViewPager.setCurrentItem(position);
			}
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		}
		
		return mView;	
	}
	
	/**
	 * Requires onCreateView to have run with arguments, since list and mViewPager must already
	 * exist. The old list is cleared before the field is replaced, and a new adapter is built
	 * rather than updating the old one; position then selects the page shown.
	 */
	public void updateContent(ArrayList<PhotoRanking> newList, int position) {
		list.clear();
		list = newList;
		myAdapter = new MyAdapterStatePagerAdapter(getActivity().getSupportFragmentManager(), list, token, position);
		mViewPager.setAdapter(myAdapter);
		mViewPager.setCurrentItem(position);
		myAdapter.notifyDataSetChanged();
	}
}
