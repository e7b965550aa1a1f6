/*
 * Shows a delete-account screen that asks the user to retype their stored email. Only on an exact
 * match, followed by a yes in a confirmation dialog, does it start a CancelAccountTask with the
 * server token. onCreateView reads the user id and token from the arguments, loads the user record
 * from local SQL storage and wires the button. The button handler calls showDialog, which performs
 * the final step. Without arguments the screen is inert: only the error label is looked up, and
 * nothing is wired.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.CancelAccountTask;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DeleteAccount extends Fragment{
	
	private EditText mEtEmail;
	private Button mBtDeleteAccount;
	private TextView mTvDeleteAccount,mTvDeleteItemsAccount,mTvErrors;
	/**
	 * Server token read from the "Token_Server" argument in onCreateView and later handed to
	 * CancelAccountTask; it stays null when no arguments were given.
	 */
	private String token;
	private AndroidSQL sql;
	private CancelAccountTask mCancelAccountTask;
	private LinearLayout mLlDeleteAccount;
	/**
	 * Local user record looked up by the "user_id" argument; its email is the value the typed text
	 * must match before deletion can be confirmed.
	 */
	private FrabUser user;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.delete_account, container, false);
		
		// Reports a screen view named "DeleteAccount" to the application's app tracker each time
		// the view is created.
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("DeleteAccount");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.delete_account));
		
		sql = new AndroidSQL(getActivity().getApplicationContext());
		
        Styles style = new Styles(getActivity());
		
		mTvErrors = (TextView) rootView.findViewById(R.id.tv_delete_errors);
		
		Bundle bundle = getArguments();		
		
		// All wiring below depends on the arguments; when they are absent the button gets no
		// listener, so nothing on this screen can trigger deletion.
		if(bundle != null){
			
			user = sql.getUser(bundle.getInt("user_id"));
			
			token = bundle.getString("Token_Server");
			
			mLlDeleteAccount = (LinearLayout) rootView.findViewById(R.id.ll_delete_account);
			// Touching the layout background hides the soft keyboard; returning false leaves the
			// touch unconsumed so normal event handling still runs.
			mLlDeleteAccount.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager in=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
			});
			
			mEtEmail = (EditText) rootView.findViewById(R.id.et_email_delete_account);
			
			mBtDeleteAccount = (Button) rootView.findViewById(R.id.bt_delete_account);
			mTvDeleteAccount = (TextView) rootView.findViewById(R.id.tv_delete_account);
			mTvDeleteItemsAccount = (TextView) rootView.findViewById(R.id.tv_delete_items_account);
			
			mEtEmail.setTypeface(style.getRoboto_light());
			mBtDeleteAccount.setTypeface(style.getRoboto_light());
			mTvDeleteAccount.setTypeface(style.getRoboto_light());
			mTvDeleteItemsAccount.setTypeface(style.getRoboto_light());
			
			mBtDeleteAccount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder.createEvent("ui_action","button_pressed", "delete_account_button", null).build());
					
					// Clears any earlier error first, so a correct retry does not keep showing a
					// previous mismatch message.
					mTvErrors.setText("");
					
						if(user.getEmail().equals(mEtEmail.getText().toString())){
							
							showDialog();
							
						}else{
							
							mTvErrors.setText(getResources().getString(R.string.email_is_not_correct));
							
						}
					
				}
			});
		
		}
		
		return rootView;
	}
	
	
	/**
	 * Builds a yes/no confirmation where only the positive button starts deletion; each button
	 * press is logged as its own analytics event before acting.
	 */
	protected void showDialog() {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		
		alertDialogBuilder.setMessage(R.string.message_delete_account);
		alertDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						
						EasyTracker easyTrack = EasyTracker.getInstance(getActivity());						
						easyTrack.send(MapBuilder.createEvent("ui_action","button_pressed", "delete_account_dialog_button", null).build());
						
						// A new task is built on each confirmation and kept in mCancelAccountTask,
						// using the token read in onCreateView.
						mCancelAccountTask = new CancelAccountTask(token, getActivity());
						mCancelAccountTask.execute();
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						EasyTracker easyTrack = EasyTracker.getInstance(getActivity());						
						easyTrack.send(MapBuilder.createEvent("ui_action","button_pressed", "cancel_account_dialog_button", null).build());
						
						// The negative button only closes the dialog; no task is created and the
						// typed email stays in the field.
						dialog.cancel(); 
						
						
					}
					
				});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
