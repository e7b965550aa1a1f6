/*
 * Shows the friends stored in the activity's AndroidSQL database in a list and opens a UserProfile
 * fragment for the tapped friend. onCreateView sets up the token, phoneList, friend list and
 * adapter only when arguments are present. The update menu item depends on those fields: it calls
 * getNumber, which fills phoneList from the device contacts through readPhones. It then hands the
 * numbers to DownloadFriendsWithAppInstalledTask, together with the same adapter and friend list
 * that the ListView shows.
 */
package com.eltalio.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendsAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.tasks.DownloadFriendsWithAppInstalledTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class MyFriends extends Fragment {

	private ListView mLvMyFriends;
	private ArrayList<String> phoneList;
	private ArrayList<FrabFriends> myFriends;
	private MyFriendsAdapter myAdapter;
	private DiskLruImageCache mDiskLruImageCache;
	private AndroidSQL sql;
	private String token;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.my_friends, container, false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("MyFriends");
		t.send(new HitBuilders.AppViewBuilder().build());
		

		sql = ((NavigationDrawer) getActivity()).getSql();

		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.title_my_friends));

		Bundle extras = getArguments();

		if (extras != null) {
			token = extras.getString("Token_Server");

			phoneList = new ArrayList<String>();
			mLvMyFriends = (ListView) rootView.findViewById(R.id.lv_my_friends);
			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();

			myFriends = sql.getAllFriends();

			// A null result from getAllFriends becomes an empty list, so the adapter, the click
			// listener and the download task all get a usable list.
			if (myFriends == null) {
				myFriends = new ArrayList<FrabFriends>();
			}

			myAdapter = new MyFriendsAdapter(getActivity(), myFriends, mDiskLruImageCache);
			mLvMyFriends.setAdapter(myAdapter);

			mLvMyFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
					//Enviamos un evento a la cuenta de Google Analytics para monitorizar las pulsaciones que se realizan sobre el item de "friend"
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action", "item_pressed","friend", null).build());
					
					Fragment fragment = new UserProfile();
					Bundle bundle = new Bundle();
					// The clicked position indexes myFriends directly, which works because the
					// adapter was built on this same list object.
					bundle.putInt("user_id", myFriends.get(position).getId());
					bundle.putString("Token_Server", token);
					fragment.setArguments(bundle);
					((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "user_profile");
				}
			});

		}

		setHasOptionsMenu(true);
		return rootView;

	}

	/*
	 * Metodo para recorrer los numeros de telefono y coger los ultimos 9 caracteres sin espacios, guiones, parentesis ni signos +
	 */
	public void getNumber(ContentResolver cr) {

		readPhones(cr, phoneList);

		// getNumber relies on onCreateView having run with arguments, because phoneList, myAdapter
		// and myFriends are created only there.
		new DownloadFriendsWithAppInstalledTask(token, phoneList, getActivity(), myAdapter, myFriends, this).execute();
	}

	/*
	 * Adds the contacts' numbers to phoneList, each once, as getNumber sends them.
	 */
	public static void readPhones(ContentResolver cr, ArrayList<String> phoneList) {

		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		String phoneNumber;

		// Each number loses its spaces, hyphens, parentheses and plus signs, and then keeps its
		// last 9 characters. For example, "+34 (612) 345-678" becomes "34612345678" and then
		// "612345678". A number shorter than 9 characters is kept whole.
		while (phones.moveToNext()) {
			phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "").replaceAll("-", "").replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\+", "");

			if (phoneNumber.length() >= 9) {
				phoneNumber = phoneNumber.substring(phoneNumber.length() - 9, phoneNumber.length());
			}

			// The contains check is a linear scan, and it skips a number already read from another
			// contact. Anything left with a non-digit character, such as "*123", is dropped.
			if (!phoneList.contains(phoneNumber) && isNumeric(phoneNumber)) {
				phoneList.add(phoneNumber);
			}
		}
		phones.close();
	}

	/*
	 * Metodo para saber si el string es un numero
	 */
	public static boolean isNumeric(String str) {
		// A string with no characters skips the loop and counts as numeric, so a number stripped
		// down to nothing is added to phoneList once.
		boolean result = false;

		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c)) {
				return result;
			}
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_friends, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.update_my_friends:
			
			//Enviamos un evento a la cuenta de Google Analytics para monitorizar las pulsaciones que se realizan sobre el menu de "update_friends"
			EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item", "update_friends",null).build());
			
			ContentResolver cr = getActivity().getContentResolver();
			getNumber(cr);
			
		// The update case has no break and falls through to default, which only breaks. Both paths
		// end at the superclass call.
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
