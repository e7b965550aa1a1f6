/*
 * Shows the signed-in user's name, phone and email as read-only fields and lets the user set a new
 * password after confirming the current one. onCreateView loads the user from the local database
 * using the user_id argument, and reads the saved password from the Login_User preferences. The
 * edit button and the Enter key on the repeat field both run checkFields. checkFields stops at the
 * first rule that fails and writes that rule's message to the error text; only when every rule
 * passes does it call showDialog. Confirming the dialog starts a ChangeUserInfoTask with the
 * server token, the shown fields and the new password, and hands this fragment to the task.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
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
import com.eltalio.tasks.ChangeUserInfoTask;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Privacity extends Fragment {

	private EditText mEtUserName;
	private EditText mEtPhone;
	private EditText mEtEmail;
	private EditText mEtPassword;
	private EditText mEtPassword2;
	private EditText mEtCurrentPassword;
	private Button mBtEdit;
	private TextView mTvErrors;
	private LinearLayout mLlPrivacity;
	
	/**
	 * Loaded from the local database in onCreateView; it stays null when the fragment has no
	 * arguments.
	 */
	private FrabUser user;
	private String token;
	/**
	 * The password saved at login, which the current-password field must match exactly; if the
	 * preference is missing it is null, and no typed text equals it.
	 */
	private String currentPassword;
	
	private AndroidSQL sql;
	
	private ChangeUserInfoTask mChangeUserInfoTask;
	/**
	 * Holds this fragment so the dialog's click listener can pass it to the task, because inside
	 * that listener "this" is the listener.
	 */
	private Fragment fragment;
	
	/**
	 * Only the Enter-key listener on the repeat password field reads or writes this gate;
	 * checkFields does not.
	 */
	private boolean modifyUserInfo = false;
	
	public Privacity(){}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.privacity, container, false);

		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("Privacity");
		t.send(new HitBuilders.AppViewBuilder().build());

		Styles style = new Styles(getActivity());

		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.privacity));

		sql = new AndroidSQL(getActivity().getApplicationContext());
		
		// This is the only place currentPassword is set, so it keeps the value stored when the
		// view was created.
		currentPassword = this.getActivity().getSharedPreferences("Login_User", Context.MODE_PRIVATE).getString("user_password", null);
		
		fragment = this;

		// MY USER INFORMATION
		mEtUserName = (EditText) rootView.findViewById(R.id.et_name_privacity);
		mEtPhone = (EditText) rootView.findViewById(R.id.et_phone_privacity);
		mEtEmail = (EditText) rootView.findViewById(R.id.et_email_privacity);

		// BUTTONS
		mBtEdit = (Button) rootView.findViewById(R.id.bt_edit_privacity);
		
		// TEXT VIEWS
		mTvErrors = (TextView) rootView.findViewById(R.id.tv_errors_privacity);
		
		// EDIT TEXT
		mEtPassword = (EditText) rootView.findViewById(R.id.et_password_privacity);
		mEtPassword2 = (EditText) rootView.findViewById(R.id.et_password_privacity_2);
		
		// LINEAR LAYOUT
		mLlPrivacity = (LinearLayout) rootView.findViewById(R.id.ll_privacity_fragment);
		
		// EDIT TEXT
		mEtCurrentPassword = (EditText) rootView.findViewById(R.id.et_current_passowrd_privacity);
		
		// SET FONTS
		mEtUserName.setTypeface(style.getRoboto_light());
		mEtPhone.setTypeface(style.getRoboto_light());
		mEtEmail.setTypeface(style.getRoboto_light());
		mBtEdit.setTypeface(style.getRoboto_light());
		mTvErrors.setTypeface(style.getRoboto_light());
		mEtPassword.setTypeface(style.getRoboto_light());
		mEtPassword2.setTypeface(style.getRoboto_light());
		mEtCurrentPassword.setTypeface(style.getRoboto_light());
		
		// Clearing the key listeners stops keyboard input, so these three fields only display the
		// stored user data.
		mEtUserName.setKeyListener(null);
		mEtEmail.setKeyListener(null);
		mEtPhone.setKeyListener(null);
		
		// With no arguments, no user is loaded and no listeners are attached, so the fields stay
		// empty and the edit button does nothing.
		Bundle extras = getArguments();
		if (extras != null) {
			token = extras.getString("Token_Server");
			// The result of getUser is used directly, so the id must name a user stored locally; a
			// missing user_id reads as 0.
			user = sql.getUser(extras.getInt("user_id"));
			mEtUserName.setText(user.getUsername());
			mEtPhone.setText(user.getPhone());
			mEtEmail.setText(user.getEmail());
			
			// Touching the background hides the keyboard; returning false leaves the touch free
			// for other handlers.
			mLlPrivacity.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);		
					in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
				
			});
			
			mEtPassword2.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode == android.view.KeyEvent.KEYCODE_ENTER){
						InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);		
						in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// The flag is cleared on the key's release, so each press validates once.
						// The edit button has no such gate.
						if(!modifyUserInfo){
							modifyUserInfo = true;
							checkFields();							
						} else if(event.getAction() == KeyEvent.ACTION_UP)
							modifyUserInfo = false;
					}
					// Returning false lets the field still handle the key itself after the
					// keyboard is hidden.
					return false;
				}
				
			});

			mBtEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "button_pressed",  // Event action (required)
	 					                 "confirm_change_user_data",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
					// Logs the press first, then runs the same validation as the Enter key.
					checkFields();
				}
			});
		}
		return rootView;
	}
	
	/**
	 * Checks run in a fixed order and only the first failure's message is shown. The order is:
	 * empty name, phone, email, new password, repeat and current password; then a current password
	 * that differs from the saved one; then a new password under 8 characters; and last a mismatch
	 * between the two new ones. For example, the new password abcdefg with the correct current
	 * password fails the length rule even if the repeat matches. The error text is not cleared
	 * when all checks pass.
	 */
	public void checkFields() {
		if (mEtUserName.getText().toString().equals("")) {
			mTvErrors.setText(R.string.field_name);
		} else {
			if (mEtPhone.getText().toString().equals("")) {
				mTvErrors.setText(R.string.field_phone);
			} else {
				if (mEtEmail.getText().toString().equals("")) {
					mTvErrors.setText(R.string.field_email);
				} else {
					if (mEtPassword.getText().toString().equals("")) {
						mTvErrors.setText(R.string.field_password);
					} else {
						if (mEtPassword2.getText().toString().equals("")) {
							mTvErrors.setText(R.string.repeat_password);
						} else {
							if(mEtCurrentPassword.getText().toString().equals("")) {
								mTvErrors.setText(R.string.field_current_passord);
							} else {
								if(!mEtCurrentPassword.getText().toString().equals(currentPassword)) {
									mTvErrors.setText(R.string.field_current_password_error);
								} else {
									// The rule counts the characters of the new password: 8
									// characters pass and 7 fail.
									if(mEtPassword.getText().length() < 8) {
										mTvErrors.setText(R.string.field_error_length_new_password);
									} else {
										if (mEtPassword.getText().toString().equals(mEtPassword2.getText().toString())) {
											showDialog();
										} else {
											mTvErrors.setText(R.string.field_password_error);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Asks for confirmation before anything is sent. Yes logs the choice and starts the update
	 * task; no logs the choice and closes the dialog.
	 */
	protected void showDialog() {
		// get dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		// set dialog message
		alertDialogBuilder.setMessage(R.string.message_edit_privacity);
		alertDialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
		 				easyTrack.send(MapBuilder
		 					    .createEvent("ui_action",     // Event category (required)
		 					                 "button_pressed",  // Event action (required)
		 					                 "accept_change_information_user",   // Event label
		 					                  null)            // Event value
		 					    .build()
		 					);
						// The current password is not sent; the task receives the token, the three
						// profile fields and the new password.
						String userName = mEtUserName.getText().toString();
						String email = mEtEmail.getText().toString();
						String phone = mEtPhone.getText().toString();
						// The new password, which checkFields has checked against the repeat field.
						String password = mEtPassword.getText().toString();
						
						// Each confirmation creates and executes a new task, and the field keeps
						// only the latest one.
						mChangeUserInfoTask = new ChangeUserInfoTask(token, userName, email, phone, password, fragment);
						mChangeUserInfoTask.execute();
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
		 				easyTrack.send(MapBuilder
		 					    .createEvent("ui_action",     // Event category (required)
		 					                 "button_pressed",  // Event action (required)
		 					                 "cancel_change_information_user",   // Event label
		 					                  null)            // Event value
		 					    .build()
		 					);
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}

}
