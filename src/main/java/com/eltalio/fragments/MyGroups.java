package com.eltalio.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyGroupsAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Frament que muestra todos los grupos en que el usuario pertenece. Hemos utilizado un gridview para mostrar de forma eficiente los diferentes grupos.
 * 
 */
public class MyGroups extends Fragment {

	private GridView mGvMygroups; // Grid view de grupos
	private AndroidSQL sql; // Acceso a la sql
	private MyGroupsAdapter myAdapter; // Adaptador para el gridview
	private ArrayList<FrabGroups> myGroups; // Arraylist de grupos.
	private String token; // Token de acceso al servicio rest
	private int idUser; // Id del usuario.
	private DiskLruImageCache mDiskLruImageCache; // Utilizamos un sistema de caché por disco para evitar estrés de memoria.
										
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.my_groups, container,	false);

		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("MyGroups");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(getActivity().getResources().getString(R.string.title_fragment_create_group));
		
		// Obtenemos el acceso a la sql
		sql = ((NavigationDrawer) getActivity()).getSql();

		// The host must be a NavigationDrawer, which supplies sql, the disk cache and the fragment
		// manager.
		Bundle bundle = getArguments();
		// Obtenemos la información del token y del usuario
		if (getArguments() != null) {
			idUser = bundle.getInt("user_id");
			token = bundle.getString("Token_Server");
			
			mDiskLruImageCache = ((NavigationDrawer)getActivity()).getmDiskLruImageCache(); // Nuestra de caché de disco

			mGvMygroups = (GridView) rootView.findViewById(R.id.gv_groups);

			// Obtenemos todos los grupos de la sql
			myGroups = sql.getAllGroups();
			// A null result becomes an empty list so the two buttons are still shown.
			if(myGroups==null){
				myGroups = new ArrayList<FrabGroups>();
			}
			// Añadimos dos grupos vacíos al arraylist para mostrar en el grid
			// los botones correspondientes
			myGroups.add(new FrabGroups(-1, null, null, null, null, null, null,
					null, -1));
			myGroups.add(new FrabGroups(-1, null, null, null, null, null, null,
					null, -1));

			// Creamos un nuevo adpatador para el gridview
			myAdapter = new MyGroupsAdapter(getActivity(), myGroups, mDiskLruImageCache, true);
			mGvMygroups.setAdapter(myAdapter);
			
			mGvMygroups.setOnItemClickListener	(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Si es el último elemento del grid se comprueba si se quiere crear un grupo nuevo
					if (position == myGroups.size() - 1) {
						
			            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			            easyTrack.send(MapBuilder.createEvent("ui_action", "button_pressed", "create_group", null).build());
						
						createGroup();
					}

					// Si es el botón correspondiente a 'compartir app';
					else if(position == myGroups.size() -2){
						
			            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			            easyTrack.send(MapBuilder.createEvent("ui_action", "button_pressed", "share_app", null).build());
			            
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources().getString(R.string.text_share_app));
						sendIntent.setType("text/plain");
						startActivity(Intent.createChooser(sendIntent,
								getResources().getText(R.string.share_app)));
					}

					// Sino cargamos el fragment adecuado.
					else {
						
			            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			            easyTrack.send(MapBuilder.createEvent("ui_action", "item_pressed", "group", null).build());

						Fragment fragment = new PhotosGroup();

						Bundle b = new Bundle();
						b.putString("Token_Server", token);
						b.putInt("user_id", idUser);
						// Reads the field at click time, so after updateGUI swaps the list the
						// positions resolve against the new list.
						b.putInt("group_id", myGroups.get(position).getId());

						fragment.setArguments(b);

						((NavigationDrawer) getActivity()).getManager()
								.addFragment(fragment, "photos_group");
					}
				}
			});
		}
		// Indicamos que este fragment introduce items en la actionbar
		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * Inicia el fragment para crear un nuevo grupo.
	 */
	private void createGroup() {

		Fragment fragment = new AddGroup();

		Bundle b = new Bundle();
		// AddGroup only receives the token, not the user id.
		b.putString("Token_Server", token);

		fragment.setArguments(b);
		((NavigationDrawer) getActivity()).getManager().addFragment(fragment,
				"add_group");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.my_groups, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case R.id.add_group:

            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
            easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item", "create_group", null).build());
			
			createGroup();
			break;
			
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Actualiza el grid view
	 */
	public void updateGUI() {
		// Empties the list the current adapter still holds before the new list and adapter replace
		// it.
		if (myGroups != null) {
			myGroups.clear();
		}
		myGroups = sql.getAllGroups();
		if(myGroups==null){
			myGroups = new ArrayList<FrabGroups>();
		}
		// Añadimos dos grupos vacíos al arraylist para mostrar en el grid
		// los botones correspondientes
		myGroups.add(new FrabGroups(-1, null, null, null, null, null, null,
				null, -1));
		myGroups.add(new FrabGroups(-1, null, null, null, null, null, null,
				null, -1));

		// Creamos un nuevo adpatador para el gridview
		myAdapter = new MyGroupsAdapter(getActivity(), myGroups, mDiskLruImageCache, true);
		// Call only after onCreateView ran with arguments; otherwise mGvMygroups is null.
		mGvMygroups.setAdapter(myAdapter);

		myAdapter.notifyDataSetChanged();
	}
}
