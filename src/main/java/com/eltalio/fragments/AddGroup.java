/*
 * First step of group creation: it collects a name, a description and an optional photo, then
 * passes them with the server token to a MyListOfFriends fragment flagged with create_group. The
 * root view is inflated once and kept in a field; later onCreateView calls detach it from its old
 * parent and return it, so typed text and the chosen photo survive while the fragment sits on the
 * back stack. The photo is chosen from the system gallery, and onActivityResult turns the pick
 * into a file path in pathPhoto, which the Next button reads. Listeners are attached only when
 * arguments are present.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.utilities.Globals;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;

public class AddGroup extends Fragment {

	private EditText mEtNameOfGroup, mEtDescription;
	private Button mBtNext;
	private TextView mTvError;
	private LinearLayout mLlAddGroup;
	private String token;
	private ImageView photo;
	private View rootView;
	/**
	 * Stays null until a pick succeeds; it is put in the bundle as is, so the next screen can
	 * receive null.
	 */
	private String pathPhoto = null;

	final int PIC_CROP = 2;
	Uri picUri = null;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		/******* GOOGLE ANALYTICS *********/
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
			    BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("Create Group");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		// The view is built only once per fragment instance; the analytics hit above is still sent
		// on every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.add_group, container, false);

			((NavigationDrawer)getActivity()).getmDiskLruImageCache();
			
			Styles style = new Styles(getActivity());

			photo = (ImageView) rootView.findViewById(R.id.iv_photo_add_group);
			mEtNameOfGroup = (EditText) rootView.findViewById(R.id.et_name_of_group);

			final EasyTracker easyTrackerNEXT = EasyTracker.getInstance(getActivity());
			mBtNext = (Button) rootView.findViewById(R.id.bt_next_add_group);
			mTvError = (TextView) rootView.findViewById(R.id.tv_info_error);
			mTvError.setVisibility(View.INVISIBLE);
			mEtDescription = (EditText) rootView.findViewById(R.id.et_description);

			mEtNameOfGroup.setTypeface(style.getRoboto_light());
			mBtNext.setTypeface(style.getRoboto_light());
			mTvError.setTypeface(style.getRoboto_light());
			mEtDescription.setTypeface(style.getRoboto_light());
			
			
			Bundle bundle = getArguments();				
			// With no arguments none of the listeners below are attached, so the button, the photo
			// and the keyboard handling do nothing.
			if(bundle != null){

				token = bundle.getString("Token_Server", null);

				mBtNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						easyTrackerNEXT.send(MapBuilder
							      .createEvent("ui_action",    // Event category (required)
							            "button_pressed",  // Event Action (required)
							            "button_create_group_to_invited_friends",   // Event label
							            null)            // Event value
							   .build());
						
						// Only an exactly empty name is rejected; a name of just spaces passes
						// this check.
						if(!mEtNameOfGroup.getText().toString().equals("")){
							Bundle bundle = new Bundle();
							bundle.putBoolean("create_group", true);
							bundle.putString("group_name", mEtNameOfGroup.getText().toString());
							bundle.putString("group_description", mEtDescription.getText().toString());
							bundle.putString("photo_path", pathPhoto);
							bundle.putString("Token_Server", token);

							// The next screen gets everything it needs in its arguments and is
							// pushed through the activity's manager under its own tag.
							Fragment fragment = new MyListOfFriends();
							fragment.setArguments(bundle);

							((NavigationDrawer)getActivity()).getManager()
									.addFragment(fragment, "my_list_of_friends_create_group");	
						}
						else{
							mTvError.setText(R.string.group_name_empty);
							mTvError.setVisibility(View.VISIBLE);
						}			
					}
				});

				mLlAddGroup = (LinearLayout) rootView.findViewById(R.id.ll_add_group);
				// A touch anywhere on the container hides the keyboard; returning false lets the
				// touch carry on to other handlers.
				mLlAddGroup.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		

						return false;
					}
				});

				mEtNameOfGroup.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {

						// Typing in the name both hides and clears the error, while the
						// description watcher below only hides it.
						if(mTvError.getVisibility() == View.VISIBLE){
							mTvError.setVisibility(View.INVISIBLE);
							mTvError.setText("");
						}			      
					}
				});

				mEtDescription.addTextChangedListener(new TextWatcher() {


					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {						
					}

					@Override
					public void afterTextChanged(Editable s) {

						if(mTvError.getVisibility() == View.VISIBLE){
							mTvError.setVisibility(View.INVISIBLE);
						}						
					}
				});

				photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
						easyTrack.send(MapBuilder
							      .createEvent("ui_action",    
							            "image_view",  
							            "change_image_group",   
							            null)            
							   .build());

						// Gallery pick; the chosen item comes back to onActivityResult with
						// Globals.RESULT_LOAD_IMAGE.
						Intent intent = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						// Calling the fragment's own startActivityForResult routes the result to
						// this fragment's onActivityResult.
						startActivityForResult(intent, Globals.RESULT_LOAD_IMAGE);
					}
				});

				mEtNameOfGroup.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean pressEnter = false;
						String msg = mEtNameOfGroup.getText().toString();

						// Enter is consumed only when the name has text: with "Trip" it returns
						// true and no newline is added, and with an empty field it returns false
						// and the key passes through.
						if ((keyCode == KeyEvent.KEYCODE_ENTER && !msg.equals("") && !msg.equals("\n"))) {
							pressEnter = true;
						}    		
						return pressEnter ;
					}
				});
			}
		}

		else
		{
			// A kept view may still be attached to the previous container; removing it first lets
			// the framework add it to the new one without a "child already has a parent" error.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
	    }

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Activity activity = this.getActivity();
		// Cancelled picks, other request codes and results without data are ignored.
		if(resultCode == Activity.RESULT_OK && requestCode == Globals.RESULT_LOAD_IMAGE && data != null){

			Styles style = new Styles();
			Uri selectedImage = data.getData();
			// Asks the MediaStore for the DATA column to turn the picked content URI into a file
			// path.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// DATA can be null for the picked URI; the branch below covers that case.
			pathPhoto = cursor.getString(columnIndex);
			cursor.close();

			if(pathPhoto == null){

				// Decodes the picked stream, hands the bitmap to Utils.getImageUri and resolves
				// the returned URI with Utils.getRealPathFromURI, so pathPhoto ends up as a file
				// path.
				try {			
					Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getApplicationContext().getContentResolver().openInputStream(selectedImage));

					Uri tempUri = Utils.getImageUri(activity.getApplicationContext(), bitmap);
					File finalFile = new File(Utils.getRealPathFromURI(tempUri, activity));			
					pathPhoto = finalFile.getAbsolutePath();

					// Both branches show the preview with a corner radius of 20.
					photo.setImageBitmap(style.roundCornerImage(bitmap, 20));

				} catch (FileNotFoundException e) {
					// If the stream cannot be opened, pathPhoto stays null and the preview keeps
					// its previous image.
					e.printStackTrace();
				}
			}
			else{
				// The file is decoded at full size before rounding for the preview.
				photo.setImageBitmap(style.roundCornerImage(BitmapFactory.decodeFile(pathPhoto), 20));
			}
		}	
	}
}
