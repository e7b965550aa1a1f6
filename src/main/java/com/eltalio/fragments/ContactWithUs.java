/*
 * A contact form: the user types a comment, and Send passes it with the server token to a
 * SendComentTask, while a label opens the FAQ page in a browser. The edit text also serves as its
 * own message area. An empty comment, or one still holding the prompt text, is replaced by a red
 * empty-comment message, and touching the field clears that message and sets the text back to
 * black. Views and listeners are set up only when arguments exist, and each interaction logs an
 * analytics event.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltalio.utilities.FrabAPI;
import com.eltalio.tasks.SendComentTask;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ContactWithUs extends Fragment {

	private Button mBtSend;
	private ScrollView mSvContactWithUs;
	private EditText mEtComent;
	private TextView mTvContact1, mTvContact2;
	/**
	 * coment holds the text read on the last Send press.
	 */
	private String token, coment;
	private Fragment fragment;
	/**
	 * Set to true by any touch on the comment field.
	 */
	private boolean editable = false;
	

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View rootView = inflater.inflate(R.layout.contact_with_us, container, false);
		
		/******* GOOGLE ANALYTICS *********/
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
			    BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("ContactWithUs");
		t.send(new HitBuilders.AppViewBuilder().build());

		// The title is set even when there are no arguments and the form stays inert.
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.contact_us));

		Styles style = new Styles(getActivity());

		fragment = this;
		Bundle bundle = getArguments();
		if(bundle != null){
			token = bundle.getString("Token_Server");
			mSvContactWithUs = (ScrollView) rootView.findViewById(R.id.ll_contact_with_us);
			mEtComent = (EditText) rootView.findViewById(R.id.et_ask);
			mBtSend = (Button) rootView.findViewById(R.id.bt_contact_with_us_send);
			mTvContact1 = (TextView) rootView.findViewById(R.id.tv_contact_1);
			mTvContact2 = (TextView) rootView.findViewById(R.id.tv_contact_2);

			mEtComent.setTypeface(style.getRoboto_light());
			mBtSend.setTypeface(style.getRoboto_light());
			mTvContact1.setTypeface(style.getRoboto_light());
			mTvContact2.setTypeface(style.getRoboto_light());

			mTvContact1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder
						      .createEvent("ui_action",
						            "label_pressed", "top_tag_faqs",
						            null)        
						   .build());
					
					// The address is built from the host FrabAPI reports plus the FAQ path, and
					// ACTION_VIEW lets any installed browser open it.
					Uri uri = Uri.parse("http://" + new FrabAPI().getAPP_HOST() + "/app_dev.php/faq");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			
			mBtSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder
						      .createEvent("ui_action",
						            "button_pressed", "send_comment",
						            null)        
						   .build());
					
					coment = mEtComent.getText().toString();
					// Rejects an empty field and the write-here prompt; e.g. if the field still
					// shows that prompt, nothing is sent.
					if(!coment.equals("") && !coment.equals(getResources().getString(R.string.write_here_your_question)))
					{				
						SendComentTask mSendComentTask = new SendComentTask(token, coment, fragment);
						mSendComentTask.execute();
					}
					else
					{						
						// The error is written into the field itself in red, replacing whatever
						// was typed.
						mEtComent.setText(getResources().getString(R.string.empty_coment));
						mEtComent.setTextColor(Color.RED);
					}
				}
			});

			// Touching the scroll area hides the keyboard; returning false lets the scroll still
			// happen.
			mSvContactWithUs.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		

					return false;
				}
			});

			mEtComent.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					boolean pressEnter = false;

					// Enter hides the keyboard and is consumed, so the Enter key never puts a
					// newline into the comment.
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

						InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		    	

						pressEnter = true;
					}    		
					return pressEnter ;
				}
			});

			mEtComent.setOnTouchListener(new View.OnTouchListener(){

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					String txt = mEtComent.getText().toString();
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
					easyTrack.send(MapBuilder
						      .createEvent("ui_action",
						            "edit_text_pressed", "content_of_coment",
						            null)        
						   .build());

					editable = true;
					// If the field shows the empty-comment error, it is blanked so the user starts
					// typing in an empty field.
					if(txt.equals(getResources().getString(R.string.empty_coment)))
					{
						mEtComent.setText("");
						editable = true;						
					}
					else if(!editable)
					{						
						mEtComent.setText("");
						editable = false;
					}
					
					// Always resets to black, undoing the red error colour; returning false lets
					// the EditText still place the cursor and show the keyboard.
					mEtComent.setTextColor(Color.BLACK);
					return false;
				}

			});

		}

		return rootView;
	}
}
