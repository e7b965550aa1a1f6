/*
 * Shows a grid of a group's new photos and opens a photo pager when one is tapped. onCreateView
 * reads the token, the visited flag and the group id from the arguments, then looks the group up
 * in the local SQL store. It creates one empty photo list that is shared by the grid adapter and a
 * download task, and starts that task. onActivityResult replaces the list and adapter with the
 * list returned after a vote.
 */
package com.eltalio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyNewPhotosAdapter;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.tasks.DownloadNewPhotosOfGroupTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Globals;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class NewPhotos extends Fragment {

	private AndroidSQL sql; // Acceso a la sql
	private GridView mGvNewPhotos;
	private MyNewPhotosAdapter myAdapter;
	private String token;
	private FrabGroups group;
	private ArrayList<PhotoRanking> myNewPhotos;
	/**
	 * Read from the arguments and only passed on to the download task.
	 */
	private boolean newPhotosVisited;
	private DiskLruImageCache mDiskLruImageCache; // Utilizamos un sistema de caché por disco para evitar estrés de memoria.

	private DownloadNewPhotosOfGroupTask mDownloadNewPhotosOfGroupTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstance) {

		// Obtenemos la vista
		View root = inflater.inflate(R.layout.tab_new_photos, container, false);

		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("NewPhotos");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Acceso a la sql
		sql = ((NavigationDrawer) getActivity()).getSql();

		// Obtenemos el token y el grupo para pedir las fotos nuevas del grupo
		Bundle bundle = getArguments();

		// Without arguments, only the view and the screen hit are set up. The grid, adapter and
		// task fields stay null and no click listener is attached.
		if (bundle != null) {
			token = bundle.getString("Token_Server");
			newPhotosVisited = bundle.getBoolean("new_photos_visited");

			group = sql.getGroup(getArguments().getInt("group_id"));

			mDiskLruImageCache = ((NavigationDrawer) getActivity())
					.getmDiskLruImageCache();

			mGvNewPhotos = (GridView) root.findViewById(R.id.gv_new_photos);
			// This one list instance is handed to both the adapter and the download task, so they
			// work on the same data.
			myNewPhotos = new ArrayList<PhotoRanking>();
			myAdapter = new MyNewPhotosAdapter(getActivity(), myNewPhotos,
					mDiskLruImageCache);
			mGvNewPhotos.setAdapter(myAdapter);

			mDownloadNewPhotosOfGroupTask = new DownloadNewPhotosOfGroupTask(
					token, group.getId(), myNewPhotos, myAdapter, this,
					newPhotosVisited);
			mDownloadNewPhotosOfGroupTask.execute();

			mGvNewPhotos
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {

							EasyTracker easyTrack = EasyTracker
									.getInstance(getActivity());
							easyTrack.send(MapBuilder
									.createEvent("ui_action", "item_photo",
											"new_photo_selected", null).build());

							Fragment fragment = new PhotosViewPager();

							Bundle b = new Bundle();
							// The tapped position indexes myNewPhotos, because the adapter was
							// built on that list. The whole list is passed so the pager can start
							// at that photo.
							b.putInt("position", position);
							b.putSerializable("photos_to_vote", myNewPhotos);
							b.putString("Token_Server", token);
							b.putBoolean("photos_ranking", false);

							fragment.setArguments(b);

							((NavigationDrawer) getActivity()).getManager()
									.addFragment(fragment, "photos_view_pager");

						}
					});
		}

		return root;
	}

	/**
	 * Only a RESULT_OK answer to a PHOTO_VOTED request is handled. The returned list replaces
	 * myNewPhotos, and a new adapter is set because the old one still holds the previous list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == Globals.PHOTO_VOTED) {

				myNewPhotos = (ArrayList<PhotoRanking>) data.getExtras()
						.getSerializable("photos_to_vote");
				myAdapter = new MyNewPhotosAdapter(getActivity(), myNewPhotos,
						mDiskLruImageCache);
				mGvNewPhotos.setAdapter(myAdapter);
			}
		}
	}
}
