/*
 * Supplies the four pages of a swipeable fragment pager. Positions 0 to 2 each get a new
 * ImageDetail whose Bundle carries a drawable id under "image" and a resolved string under
 * "slide". Position 3 gets an ImageDetailFinal with no arguments. The activity is kept only to
 * resolve those strings when a page is built.
 */
package com.eltalio.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltalio.fragments.ImageDetail;
import com.eltalio.fragments.ImageDetailFinal;
import com.bralavio.R;

public class FragmentAdapter extends FragmentPagerAdapter {

	/**
	 * getCount reports this fixed value, so it has to match the cases in getItem; a position with
	 * no case returns null.
	 */
	private final int numberOfSlides = 4;
	private FragmentActivity activity;
	
	public FragmentAdapter(FragmentManager fm, FragmentActivity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.numberOfSlides;
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment = null;
		
		Bundle b = new Bundle();
		switch (position) {
		case 0:
			fragment = new ImageDetail();
			b.putInt("image", R.drawable.com_eltalio_first_open_2);
			b.putString("slide", activity.getResources().getString(R.string.com_eltalio_first_open_0));
			fragment.setArguments(b);
			break;
		case 1:
			fragment = new ImageDetail();
			b.putInt("image", R.drawable.com_eltalio_first_open_1);
			b.putString("slide", activity.getResources().getString(R.string.com_eltalio_first_open_1));
			fragment.setArguments(b);
			break;
		case 2:
			fragment = new ImageDetail();
			b.putInt("image", R.drawable.com_eltalio_first_open_0);
			b.putString("slide", activity.getResources().getString(R.string.com_eltalio_first_open_2));
			fragment.setArguments(b);
			break;
		case 3:
			fragment = new ImageDetailFinal();
			break;
		}
		
		return fragment;
	}


}
