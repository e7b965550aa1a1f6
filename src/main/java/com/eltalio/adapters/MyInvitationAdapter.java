/*
 * Lists pending group invitations, each with an HTML-formatted message and accept and cancel
 * buttons. Pressing a button sends an analytics event, removes the invitation from the list,
 * refreshes the rows, then starts AcceptInvitationTask or CancelInvitationTask. The task receives
 * the invitation id, the token, the fragment and the same list object, so the adapter and the task
 * share that list by reference.
 */
package com.eltalio.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltalio.sql.FrabInvitations;
import com.eltalio.tasks.AcceptInvitationTask;
import com.eltalio.tasks.CancelInvitationTask;
import com.eltalio.utilities.Styles;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class MyInvitationAdapter extends BaseAdapter {

	private ArrayList<FrabInvitations> lista;
	private Activity activity;
	private Fragment fragment;
	private int resourceLayout;
	private String token;
	private Styles style;

	public MyInvitationAdapter(Activity activity, int resourceLayout, ArrayList<FrabInvitations> lista, String token, Fragment fragment){
		this.activity = activity;
		this.resourceLayout = resourceLayout;
		this.lista = lista;
		this.token = token;
		this.fragment = fragment;
		this.style = new Styles(this.activity);
	}

	public ArrayList<FrabInvitations> getLista(){
		return this.lista;
	}

	/**
	 * Only swaps the reference. Callers must call notifyDataSetChanged themselves for the rows to
	 * reflect the new list.
	 */
	public void setLista(ArrayList<FrabInvitations> lista){
		this.lista = lista;		
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int pos) {
		return lista.get(pos);
	}

	@Override
	public long getItemId(int id) {
		// The position is returned as the id, so ids do not follow an invitation after removals.
		return id;
	}

	/**
	 * View holder cached in the row tag, so findViewById runs only for newly inflated rows.
	 */
	static class InvitationHolder {
		TextView text;
		Button accept;
		Button cancel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final InvitationHolder holder;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// Inflating against the parent with false applies the parent's layout params without
			// attaching the row, which the list does itself.
			row = inflater.inflate(resourceLayout, parent, false);
			holder = new InvitationHolder();
			holder.text = (TextView) row.findViewById(R.id.tv_info_invitation);
			holder.accept = (Button) row.findViewById(R.id.bt_accept_invitation);
			holder.cancel = (Button) row.findViewById(R.id.bt_cancel_invitation);
			row.setTag(holder);
		} else {
			holder = (InvitationHolder) row.getTag();
		}

		// Setting the text
		FrabInvitations invitation = lista.get(position);
		// The owner and group names are HTML-escaped before the tags are added, so markup in a
		// name shows as text. String.valueOf turns a null name into "null". Both strings are read
		// through the fragment's activity, so the fragment must be attached.
		String text = "<b>" + TextUtils.htmlEncode(String.valueOf(invitation.getOwner_name())) + "</b> " + fragment.getActivity().getApplicationContext().getString(R.string.invitated_at) + " " + TextUtils.htmlEncode(String.valueOf(invitation.getGroup_name())) + ". "
				+ fragment.getActivity().getApplicationContext().getString(R.string.do_you_want_to_join);
		holder.text.setText(Html.fromHtml(text));		
		
		// Setting style
		holder.text.setTypeface(style.getRoboto_light());
		holder.accept.setTypeface(style.getRoboto_light());
		holder.cancel.setTypeface(style.getRoboto_light());
		
		// Listeners are set again on every bind, because a recycled row still carries the listener
		// that captured an earlier position.
		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTrack = EasyTracker.getInstance(activity);
				easyTrack.send(MapBuilder.createEvent("ui_action", "button_pressed", "accept_invitation", null).build());
				
				// The id is read before removal, since afterwards position points at the next
				// invitation or past the end.
				int idInvitation= lista.get(position).getId();
				lista.remove(position);
				// The row disappears at once, before the task runs.
				notifyDataSetChanged();
				new AcceptInvitationTask(idInvitation, token, fragment, lista).execute();
			}
		});

		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker easyTrack = EasyTracker.getInstance(activity);
				easyTrack.send(MapBuilder.createEvent("ui_action", "button_pressed", "cancel_invitation", null).build());
				
				int idInvitation= lista.get(position).getId();
				lista.remove(position);
				notifyDataSetChanged();
				new CancelInvitationTask(idInvitation, token, lista, fragment).execute();
			}
		});
		return row;
	}
}
