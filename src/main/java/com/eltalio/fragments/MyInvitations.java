package com.eltalio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.adapters.MyInvitationAdapter;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabInvitations;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/**
 * Lists the invitations stored in the local sql. The host must be a NavigationDrawer, which
 * supplies sql.
 */
public class MyInvitations extends Fragment {

	private AndroidSQL sql; // acceso a la sql
	private ListView mLvInvitations; // list view de invitaciones.
	private ArrayList<FrabInvitations> invitations; // Listado de invitaciones.
	private MyInvitationAdapter myAdapter; // Adaptador del listview
	private String token; // Token de acceso al servicio rest.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.my_invitations, container,
				false);

		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("MyInvitations");
		t.send(new HitBuilders.AppViewBuilder().build());

		Activity activity = getActivity();
		String title = getActivity().getResources().getString(
				R.string.title_my_invitations);
		activity.getActionBar().setTitle(title);

		// Acceso a la sql
		sql = ((NavigationDrawer) getActivity()).getSql();

		Bundle bundle = getArguments();

		// Without arguments the list view gets no adapter and token stays null.
		if (bundle != null) {

			// Cogemos el token.
			token = bundle.getString("Token_Server");

			mLvInvitations = (ListView) rootView
					.findViewById(R.id.lv_invitations);

			// Cogemos todas las invitaciones de la sql
			invitations = sql.getAllInvitations();
			// A null result becomes an empty list so the adapter is always given a list.
			if(invitations==null){
				invitations = new ArrayList<FrabInvitations>();
			}
			// Creamos el adaptador con las invitaciones cargadas desde la sql.
			myAdapter = new MyInvitationAdapter(getActivity(),
					R.layout.row_invitation, invitations, token, this);
			// The adapter receives the token and this fragment.
			mLvInvitations.setAdapter(myAdapter);
		}

		return rootView;
	}
}
