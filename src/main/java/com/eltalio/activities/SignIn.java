/*
 * Prefills the credentials and registers for push messages. On sign in it hands the joined
 * credentials, the registration id and any option, Uri and extras from MainActivity to a
 * GetGCMTask. The INIT_SIGN_IN flag in the FIRST_TIME_SIGN_IN preferences opens the activation
 * dialog on arrival; the first sign-in attempt that passes the empty check clears it.
 */
package com.eltalio.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralavio.GCM;
import com.bralavio.R;
import com.eltalio.tasks.ForgotPasswordTask;
import com.eltalio.tasks.GetGCMTask;
import com.eltalio.utilities.Dialogs;
import com.eltalio.utilities.Globals;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

/**
 * Sign in by user (phone or email) and password. Right after an account is created it offers the
 * activation first.
 */
public class SignIn extends ActionBarActivity {

	private EditText mEtUser;
	private EditText mEtPassword;
	private TextView mTvErrors;
	private Button mBtSignIn;

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);

		mEtUser = (EditText) findViewById(R.id.et_user_sign_in);
		mEtPassword = (EditText) findViewById(R.id.et_password_sign_in);
		mTvErrors = (TextView) findViewById(R.id.tv_errors_sign_in);
		mBtSignIn = (Button) findViewById(R.id.bt_sign_in);

		// Filled from a new account's extras, else from the last sign-in.
		Bundle extras = getIntent().getExtras();
		SharedPreferences login = getSharedPreferences(Globals.LOGIN, Context.MODE_PRIVATE);
		// Only the presence of USER_PHONE picks the branch. A start that carries just an option or
		// a shared Uri still uses the stored values, which default to empty text when nothing was
		// saved.
		if (extras != null && extras.containsKey(Globals.USER_PHONE)) {
			mEtUser.setText(extras.getString(Globals.USER_PHONE));
			mEtPassword.setText(extras.getString(Globals.USER_PASSWORD));
		} else {
			mEtUser.setText(login.getString(Globals.USER_NAME, ""));
			mEtPassword.setText(login.getString(Globals.USER_PASSWORD, ""));
		}

		// Runs on every creation, before any click, so registration can begin before GetGCMTask
		// reads the id.
		new GCM(this).registerGCM();

		mBtSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = mEtUser.getText().toString();
				String password = mEtPassword.getText().toString();
				// Only emptiness is checked, with no trimming, so a single space counts as filled.
				if (user.equals("") || password.equals("")) {
					mTvErrors.setText(R.string.fields_to_sign_in);
					return;
				}
				// The flag is cleared before the task starts, so the activation dialog is not
				// offered automatically again, whatever the task's outcome; commit writes
				// synchronously.
				getSharedPreferences(Globals.FIRST_TIME_SIGN_IN, Context.MODE_PRIVATE).edit().putBoolean(Globals.INIT_SIGN_IN, false).commit();
				Bundle extras = getIntent().getExtras();
				// -1 means no option, both when there are no extras and when there is no OPTION
				// key.
				int option = extras != null ? extras.getInt(Globals.OPTION, -1) : -1;
				// User and password travel as one string joined by a colon, so user a and password
				// b give "a:b".
				new GetGCMTask(SignIn.this, GCMRegistrar.getRegistrationId(SignIn.this), user + ":" + password, mEtPassword, mEtUser,
						mTvErrors, option, mBtSignIn, getIntent().getData(), extras).execute();
			}
		});

		findViewById(R.id.tv_activate_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivation();
			}
		});

		findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SignIn.this);
				dialog.setContentView(R.layout.forgot_password_dialog);
				dialog.setTitle(R.string.forgot_password);
				final EditText email = (EditText) dialog.findViewById(R.id.et_email_forgot_password);
				dialog.findViewById(R.id.bt_send_forgot_password).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ForgotPasswordTask(email.getText().toString(), mEtUser, dialog, SignIn.this).execute();
					}
				});
				dialog.show();
			}
		});

		// Checked after the listeners are set; the false default means no dialog when the flag was
		// never written.
		if (getSharedPreferences(Globals.FIRST_TIME_SIGN_IN, Context.MODE_PRIVATE).getBoolean(Globals.INIT_SIGN_IN, false)) {
			showActivation();
		}
	}

	private void showActivation() {
		// Reads the fields at call time, so activation uses whatever is typed then, including the
		// prefill.
		Dialogs.showDialog(mEtUser.getText().toString(), mEtPassword.getText().toString(), this, mTvErrors, mBtSignIn);
	}
}
