package com.eltalio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyFriendSelectedAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabFriends;
import com.eltalio.sql.FrabGroups;
import com.eltalio.tasks.CreateGrupTask;
import com.eltalio.tasks.DeleteUsersInGroup;
import com.eltalio.tasks.DownloadFriendsNotInGroup;
import com.eltalio.tasks.DownloadUsersInGroupTask;
import com.eltalio.tasks.InviteFriendsTask;
import com.eltalio.tasks.UploadFriendsTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Fragment encargado de listar todos los contactos del usuario para crear un
 * grupo, borrar usuarios de un grupo o invitar usuarios a un grupo.
 * 
 */
public class MyListOfFriends extends Fragment {

	private ListView mLvMyFriends; // Listview para mostrar todos los contactos
									// de usuario
	private MyFriendSelectedAdapter myAdapter; // Adaptador del listview
	private ArrayList<FrabFriends> list; // Listado de contactos
	private AndroidSQL sql; // Acceso a la sql
	private Fragment fragment; // Fragment

	// Estas variables se ponen a true, si vienen del método crear grupo, borrar
	// usuarios o invitar usuarios.
	private boolean createGroup = false; 
	private boolean deleteUsers = false;
	private boolean inviteUsers = false;

	// En caso de querer crear un grupo traemos el nombre, la descripcion
	// y la ruta de la imagen.
	private String nameOfGroup = null;
	private String descriptionGroup = null;
	private String pathPhoto = null;

	private FrabGroups group; // Grupo con el que se está trabajando
	private String token = null; // token de acceso al servicio rest

	private ArrayList<String> phoneList; // Lista de telefonos

	private DiskLruImageCache mDiskLruImageCache; // Utilizamos un sistema de caché por disco para evitar estrés de memoria.

	// Tareas asíncronas que se van a utilizar para obtener o dar información
	// con el servicio 
	private DownloadUsersInGroupTask mDownloadUsersInGroupTask;
	private DeleteUsersInGroup mDeleteUsersInGroup;
	private CreateGrupTask mCreateGroupTask;
	private InviteFriendsTask mInviteFriendsTask;
	private DownloadFriendsNotInGroup mDownloadFriendsNotInGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Stays null when the arguments hold none of create_group, delete_users or invite_users;
		// the fragment then has no view.
		View rootView = null;
		// Opens its own AndroidSQL on the application context instead of taking the host's.
		sql = new AndroidSQL(getActivity().getApplicationContext());

		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("MyListOfFriends");
		t.send(new HitBuilders.AppViewBuilder().build());

		// Kept so the inner tasks can be given this fragment.
		fragment = this;

		// Intercambiamos informacion.
		Bundle b = getArguments();
		mDiskLruImageCache = ((NavigationDrawer) getActivity())
				.getmDiskLruImageCache();

		// Si estamos creando un grupo...
		if ((b != null) && (b.containsKey("create_group"))) {

			// Establecemos el nombre del action bar
			getActivity().getActionBar().setTitle(
					getResources().getString(R.string.invite_user));

			createGroup = b.getBoolean("create_group");
			token = b.getString("Token_Server");
			group = sql.getGroup(b.getInt("group_id"));
			descriptionGroup = b.getString("group_description");
			pathPhoto = b.getString("photo_path");
			nameOfGroup = b.getString("group_name");

			rootView = inflater.inflate(R.layout.my_list_of_friend, container,
					false);

			mLvMyFriends = (ListView) rootView
					.findViewById(R.id.lv_my_list_of_friends);
			
			// Obtenemos el listado de amigos y lo cargamos en un adaptador.
			list = sql.getAllFriends();
			if(list==null){
				list = new ArrayList<FrabFriends>();
			}
			// A null entry is put at index 0 only in create_group mode, so code walking this list
			// must skip it.
			list.add(0, null);
			myAdapter = new MyFriendSelectedAdapter(getActivity(), list,
					mDiskLruImageCache, "create_group");
			
			mLvMyFriends.setAdapter(myAdapter);
		}
		// Si queremos borrar usuarios de un grupo.
		if ((b != null) && (b.containsKey("delete_users"))) {

			deleteUsers = b.getBoolean("delete_users");
			token = b.getString("Token_Server");
			// group_id is required here: group.getId() is dereferenced below, so getGroup must
			// return a group.
			group = sql.getGroup(b.getInt("group_id"));

			rootView = inflater.inflate(R.layout.my_list_of_friend, container,
					false);

			mLvMyFriends = (ListView) rootView
					.findViewById(R.id.lv_my_list_of_friends);
			// Obtenemos el listado de amigos y lo cargamos en un adaptador.
			list = new ArrayList<FrabFriends>();
			myAdapter = new MyFriendSelectedAdapter(getActivity(), list,
					mDiskLruImageCache, "delete_users");
			mLvMyFriends.setAdapter(myAdapter);

			// Llamada a la tarea asíncrona.
			mDownloadUsersInGroupTask = new DownloadUsersInGroupTask(token,
					group.getId(), list, myAdapter, fragment);
			mDownloadUsersInGroupTask.execute();
		}

		// PAra invitar a usuarios a un grupo
		if ((b != null) && (b.containsKey("invite_users"))) {

			inviteUsers = b.getBoolean("invite_users");
			token = b.getString("Token_Server");
			group = sql.getGroup(b.getInt("group_id"));

			rootView = inflater.inflate(R.layout.my_list_of_friend, container,
					false);

			mLvMyFriends = (ListView) rootView
					.findViewById(R.id.lv_my_list_of_friends);
			// Obtenemos el listado de amigos y lo cargamos en un adaptador.
			list = new ArrayList<FrabFriends>();
			myAdapter = new MyFriendSelectedAdapter(getActivity(), list,
					mDiskLruImageCache, "invite_users");
			mLvMyFriends.setAdapter(myAdapter);

			mDownloadFriendsNotInGroup = new DownloadFriendsNotInGroup(token,
					group.getId(), list, myAdapter, fragment);
			mDownloadFriendsNotInGroup.execute();

		}

		// The menu is only added when arguments exist, so the menu callbacks never run without a
		// mode.
		if (b != null) {
			setHasOptionsMenu(true);
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_list_of_friend, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Assumes the menu has at least two items. Item 0 is hidden unless in create or invite
		// mode; item 1 is always shown, with its title set per mode.
		MenuItem aux = menu.getItem(0);
		aux.setVisible(false);

		aux = menu.getItem(1);

		// De esta forma cambiamos el titulo del icono de la action bar.
		if (createGroup) {
			aux = menu.getItem(0);
			aux.setVisible(true);
			aux = menu.getItem(1);
			aux.setTitle(R.string.send_request);
		}
		if (deleteUsers) {
			aux = menu.getItem(1);
			aux.setTitle(R.string.delete);
		}
		if (inviteUsers) {
			aux = menu.getItem(0);
			aux.setVisible(true);
			aux = menu.getItem(1);
			aux.setTitle(R.string.invite_users);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Only the create branch returns true; delete and invite start their task and then return
		// super's result.
		if (id == R.id.item_menu_my_list_of_friends) {

			if (createGroup) {
				
	            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	            easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item_pressed", "create_group", null).build());
				
				mCreateGroupTask = new CreateGrupTask(token, myAdapter,
						nameOfGroup, descriptionGroup, pathPhoto, fragment);
				mCreateGroupTask.execute();
				return true;
			} else if (deleteUsers) {
	            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	            easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item_pressed", "delete_users", null).build());
				mDeleteUsersInGroup = new DeleteUsersInGroup(token,
						group.getId(), myAdapter, fragment);
				mDeleteUsersInGroup.execute();
			} else if (inviteUsers) {
	            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	            easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item_pressed", "invite_user", null).build());
				mInviteFriendsTask = new InviteFriendsTask(token, group.getId(),
						fragment, myAdapter);
				mInviteFriendsTask.execute();
			}
		} 
		else if (id == R.id.update_list) {
			if (createGroup) {
	            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	            easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item_pressed", "create_group", null).build());
				phoneList = new ArrayList<String>();
				MyFriends.readPhones(getActivity().getContentResolver(), phoneList);
				new UploadFriendsTask(token, phoneList, getActivity(), list, myAdapter).execute();
				return true;
			} else if (inviteUsers) {
	            EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	            easyTrack.send(MapBuilder.createEvent("ui_action", "menu_item_pressed", "invite_users", null).build());
				mDownloadFriendsNotInGroup = new DownloadFriendsNotInGroup(
						token, group.getId(), list, myAdapter, fragment);
				mDownloadFriendsNotInGroup.execute();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
