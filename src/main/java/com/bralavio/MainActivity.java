/*
 * Chooses at launch between forwarding to SignIn and showing the intro pager with the
 * create-account form. Both the redirect and the sign-in button go through goToSignIn, which
 * copies the push option or the shared image's Uri into the SignIn intent and closes this screen.
 * The create button hands the typed fields to a CreateAccountTask, which reports into mTvErrors.
 */
package com.bralavio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltalio.activities.SignIn;
import com.eltalio.adapters.FragmentAdapter;
import com.eltalio.tasks.CreateAccountTask;
import com.eltalio.utilities.Globals;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Launcher: the intro slides and the create-account form. A start from a push (option extra) or
 * from an image shared to the app goes straight on to SignIn with what it carries.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * These are bound only on the form route of onCreate; after a redirect they stay null.
	 */
	private EditText mEtUserName;
	private EditText mEtEmail;
	private EditText mEtPhone;
	private EditText mEtPassword;
	private RadioGroup mRgGenre;
	private TextView mTvErrors;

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

		Intent intent = getIntent();
		// Checked before setContentView, so a redirected start never inflates the layout; the
		// return keeps the rest of onCreate from looking up views that were never created.
		if (intent.hasExtra(Globals.OPTION) || Intent.ACTION_SEND.equals(intent.getAction())) {
			goToSignIn();
			return;
		}

		setContentView(R.layout.main_activity);

		ViewPager pager = (ViewPager) findViewById(R.id.vp_intro);
		pager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), this));

		mEtUserName = (EditText) findViewById(R.id.et_user_name_create);
		mEtEmail = (EditText) findViewById(R.id.et_email_create);
		mEtPhone = (EditText) findViewById(R.id.et_phone_create);
		mEtPassword = (EditText) findViewById(R.id.et_password_create);
		mRgGenre = (RadioGroup) findViewById(R.id.rg_genre_create);
		mTvErrors = (TextView) findViewById(R.id.tv_errors_create);

		((Button) findViewById(R.id.bt_create_account)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Genre is sent as "0" for male and "1" for female.
				String genre = mRgGenre.getCheckedRadioButtonId() == R.id.rb_female ? "1" : "0";
				// The sixth argument is the fixed string "email" and the last two are null; the
				// task also receives this activity and the error view.
				new CreateAccountTask(mEtUserName.getText().toString(), mEtPassword.getText().toString(), genre,
						mEtEmail.getText().toString(), mEtPhone.getText().toString(), "email", MainActivity.this, mTvErrors,
						null, null).execute();
			}
		});

		((Button) findViewById(R.id.bt_go_to_sign_in)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSignIn();
			}
		});
	}

	/**
	 * Opens SignIn with the push option and, for a shared image, its Uri as data and option 7.
	 */
	private void goToSignIn() {
		Intent intent = getIntent();
		Intent signIn = new Intent(this, SignIn.class);
		if (intent.hasExtra(Globals.OPTION)) {
			// The -1 default never applies here, because hasExtra was checked just before.
			signIn.putExtra(Globals.OPTION, intent.getIntExtra(Globals.OPTION, -1));
		}
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			signIn.setData((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
			// This runs after the option copy, so when both are present the shared image wins and
			// option 7 replaces the pushed one.
			signIn.putExtra(Globals.OPTION, 7);
		}
		startActivity(signIn);
		// Finishing here means Back from SignIn does not return to the intro.
		finish();
	}
}
