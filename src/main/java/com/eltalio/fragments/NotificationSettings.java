/*
 * Shows notification settings: a row that opens the system picker for a notification tone, and a
 * vibration checkbox whose state is kept as the boolean "vibration" in the private "notification"
 * preferences. onCreateView inflates the layout, records a screen view, reads the stored flag into
 * the checkbox, wires both click handlers, and applies typefaces. The chosen tone is not handled
 * here; the picker result goes to the hosting activity under the request code
 * Globals.CHANGE_NOTIFICATION_SOUND.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalio.utilities.Globals;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@SuppressLint("CommitPrefEdits")
public class NotificationSettings extends Fragment {
	
	/**
	 * Vibration flag as read from preferences when the view is created; later clicks write to
	 * preferences but do not update this field.
	 */
	private boolean vibrate;
	private TextView mTvTitle, mTvNotificationTitle, mTvNotificationInfo, mTvInfoVibration;
	private LinearLayout mLlNotificationSound;
	private CheckBox mCbVibrate;
	
	public NotificationSettings() {
		
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView;
        rootView = inflater.inflate(R.layout.group_settings, container, false);

        //Google Analytics
	 	Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
	 	t.setScreenName("NotificationSettings");
	 	t.send(new HitBuilders.AppViewBuilder().build());
        
        final Styles style = new Styles(getActivity());
        getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.notification_settings));
        
        // The preference file "notification" and the key "vibration" hold this setting; a missing
        // key reads as false, so vibration stays off until the user checks the box.
        final SharedPreferences sp = getActivity().getSharedPreferences("notification", Context.MODE_PRIVATE);
        vibrate = sp.getBoolean("vibration", false);
        // One editor is created per view and captured by the checkbox listener, so every click
        // reuses it.
        final SharedPreferences.Editor editor = sp.edit();
        
        mLlNotificationSound = (LinearLayout) rootView.findViewById(R.id.ll_notification_tone);
        mLlNotificationSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//Google Analytics
        		EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
				easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required)
							          "label_pressed",  	// Event action (required)
							          "notification_tone",   			// Event label
							          null)            				// Event value
							   .build()
							  );

				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, 
		                        getResources().getString(R.string.select_a_tone));
		        // A null existing URI means the picker opens with no tone preselected.
		        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		        // Started on the activity rather than the fragment, so the result arrives in the
		        // activity's onActivityResult, not in this fragment.
		        getActivity().startActivityForResult(intent, Globals.CHANGE_NOTIFICATION_SOUND);
			}
		});
        
        mCbVibrate = (CheckBox) rootView.findViewById(R.id.cb_vibration);
        mCbVibrate.setTypeface(style.getRoboto_bold());
        // Set before the listener is attached; setChecked does not fire an OnClickListener, so
        // restoring the state does not rewrite the preference.
        mCbVibrate.setChecked(vibrate);
        mCbVibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Google Analytics
        		EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
				easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required)
							          "radio_button",  	// Event action (required)
							          "change_state_vibration",   			// Event label
							          null)            				// Event value
							   .build()
							  );
				
	            // Mirrors the checkbox into the preference: a click that leaves it checked stores
	            // true, otherwise false.
	            if(((CheckBox)v).isChecked()) {
	                editor.putBoolean("vibration", true);
	            }
	            else {
	            	editor.putBoolean("vibration", false);
	            }
	            // commit writes synchronously and returns only after the value is stored.
	            editor.commit();
			}
		});
        
        mTvInfoVibration = (TextView) rootView.findViewById(R.id.tv_info_vibration);
        mTvNotificationInfo = (TextView) rootView.findViewById(R.id.tv_info_sound_notification);
        mTvNotificationTitle = (TextView) rootView.findViewById(R.id.tv_sound_notification);
        mTvTitle = (TextView) rootView.findViewById(R.id.tv_title_new_notifications);
        
        mTvInfoVibration.setTypeface(style.getRoboto_light());
        mTvNotificationInfo.setTypeface(style.getRoboto_light());
        mTvNotificationTitle.setTypeface(style.getRoboto_bold());
        mTvTitle.setTypeface(style.getRoboto_light());
        
        return rootView;
	}
}
