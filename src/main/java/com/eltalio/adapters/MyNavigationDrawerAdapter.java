/*
 * Binds navigation drawer items into recycled rows, showing each item's title, icon resource and
 * count. The count is hidden when it is zero or less.
 */
package com.eltalio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalio.objects.ItemNavigationDrawer;
import com.eltalio.utilities.Styles;
import com.bralavio.R;

import java.util.ArrayList;

public class MyNavigationDrawerAdapter extends BaseAdapter {

	private Activity activity;
	private Styles style;
	/**
	 * Package-private, and holds the caller's list by reference, so changes to that list show up
	 * after notifyDataSetChanged.
	 */
	ArrayList<ItemNavigationDrawer> arrayItems;

	public MyNavigationDrawerAdapter(Activity activity,
			ArrayList<ItemNavigationDrawer> listArray) {
		this.activity = activity;
		arrayItems = listArray;
		this.style = new Styles(this.activity);
	}

	@Override
	public int getCount() {
		return arrayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View holder stored in the row tag, so findViewById runs only when a row is first inflated.
	 */
	public static class Row {
		TextView title_item;
		TextView number_of_items;
		ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflator = activity.getLayoutInflater();
		ItemNavigationDrawer item = arrayItems.get(position);
		Row row;
		if (convertView == null) {
			row = new Row();
			convertView = inflator.inflate(R.layout.item_list_navigation_drawer,
					null);
			row.title_item = (TextView) convertView.findViewById(R.id.tv_title_item_navigation_drawer);
			row.icon = (ImageView) convertView.findViewById(R.id.iv_icon_item_navigation_drawer);
			row.number_of_items = (TextView) convertView.findViewById(R.id.tv_number_item_navigation_drawer);
			convertView.setTag(row);
		} else {
			row = (Row) convertView.getTag();
		}
		row.title_item.setText(item.getTitulo());
		row.title_item.setTypeface(style.getRoboto_light());
		row.number_of_items.setTypeface(style.getRoboto_light());
		// getIcono is used as a drawable resource id.
		row.icon.setImageResource(item.getIcono());
		// A count of 3 shows "3". A count of 0 hides the field with INVISIBLE, which keeps its
		// space so the titles stay aligned across rows.
		if(item.getNumberOfItems()>0){
			row.number_of_items.setVisibility(View.VISIBLE);
			row.number_of_items.setText(String.valueOf(item.getNumberOfItems()));
		}else{
			row.number_of_items.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
