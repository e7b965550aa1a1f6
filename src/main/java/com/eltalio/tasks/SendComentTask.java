/*
 * Posts the comment text with the token under "comment". The dialog appears as soon as the task is
 * built. After the call, a toast confirms the send, "contact_with_us" is popped from the drawer's
 * manager, and the dialog is closed.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

public class SendComentTask extends AsyncTask<Void, Void, Void> {

	private String coment;
	private String token;
	private Fragment fragment;
	private ProgressDialog dialog;
	
	public SendComentTask(String token,String coment,Fragment fragment){
		this.coment = coment;
		this.token = token;		
		this.fragment = fragment;
		this.dialog = new ProgressDialog(fragment.getActivity());
		this.dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		FrabAPI frab = new FrabAPI();
		frab.frab_send_coment(token, "comment", coment);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// The confirmation appears whatever the server replied, since the call's result is never
		// read.
		Toast.makeText(fragment.getActivity().getApplicationContext(), fragment.getActivity().getResources().getString(R.string.coment_sent), Toast.LENGTH_SHORT).show();
		((NavigationDrawer)fragment.getActivity()).getManager().popCurrentFragment("contact_with_us");
		dialog.dismiss();
	}
	

}
