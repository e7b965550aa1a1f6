/*
 * Shows a preview of a photo taken with the camera or picked from the gallery, lets the user type
 * a title, and passes both on to the group picker. The image arrives as a Uri under the data
 * argument. A camera photo uses the Uri's path directly, while a gallery pick is turned into a
 * file path through the media store by getRealPathFromURI. The send button puts the token, that
 * path and the title into a SelectGroup fragment, which is added through the NavigationDrawer's
 * manager.
 */
package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.utilities.Styles;
import com.bralavio.BralaVio;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SelectedToUploadPhoto extends Fragment {

	private Button mBtSendPhoto;
	
	private EditText mEtTitlePhoto;
	
	private ImageView mIvPhoto;
	
	/**
	 * The image's file-system path; it is null when no Uri arrived or when the media store lookup
	 * found no row.
	 */
	private String path;
	private String token;
	private String namePhoto;
	
	private RelativeLayout mRlSelectedToUploadPhoto;
	
	public SelectedToUploadPhoto(){}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.selected_to_upload_photo, container, false);
		
		Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
				BralaVio.TrackerName.APP_TRACKER);
		t.setScreenName("SelectToUploadPhoto");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Styles style = new Styles(getActivity());
		
		mIvPhoto = (ImageView) rootView.findViewById(R.id.iv_photo_selected_to_upload_photo);
		
		mEtTitlePhoto = (EditText) rootView.findViewById(R.id.et_title_photo_selected_to_upload_photo);
		
		mBtSendPhoto = (Button) rootView.findViewById(R.id.bt_send_selected_to_upload_photo);
		
		mRlSelectedToUploadPhoto = (RelativeLayout) rootView.findViewById(R.id.rl_selected_to_upload_photo);
		
		mBtSendPhoto.setTypeface(style.getRoboto_light());
		mEtTitlePhoto.setTypeface(style.getRoboto_light());
		
		Bundle bundle = getArguments();
		if(bundle != null) {

			token = bundle.getString("Token_Server");
			
			Uri selectedImageUri = bundle.getParcelable("data");
			boolean take_photo = bundle.getBoolean("photo");
			// The photo flag decides how the Uri becomes a path: true means its path part is the
			// file itself, and false means the path must be looked up.
			if(take_photo && selectedImageUri != null){
				path = selectedImageUri.getPath();
			} else if (selectedImageUri != null) {
				path = getRealPathFromURI(selectedImageUri);
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half the width and half the height, so a quarter of
			// the pixels; a 4000x3000 image becomes 2000x1500.
			options.inSampleSize = 2;
			Bitmap bm = BitmapFactory.decodeFile(path, options);
			mIvPhoto.setImageBitmap(bm);
			
			mBtSendPhoto.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
	 				easyTrack.send(MapBuilder
	 					    .createEvent("ui_action",     // Event category (required)
	 					                 "button_pressed",  // Event action (required)
	 					                 "upload_photo",   // Event label
	 					                  null)            // Event value
	 					    .build()
	 					);
	 				
					// The title is read when the button is tapped; an empty field is passed on as
					// an empty string.
					namePhoto = mEtTitlePhoto.getText().toString();
					Fragment fragment = new SelectGroup();
					Bundle bundle = new Bundle();
					bundle.putString("Token_Server", token);
					bundle.putString("photo_path", path);
					bundle.putString("title_photo", namePhoto);
					fragment.setArguments(bundle);
					((NavigationDrawer) getActivity()).getManager().addFragment(fragment, "select_group");
					
				}});
			
			// Tapping outside the title field hides the keyboard; returning false lets the touch
			// continue to other handlers.
			mRlSelectedToUploadPhoto.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
			});
		}	
		return rootView;
	}
	
	/**
	 * Queries the content resolver for the DATA column of the given Uri and returns the value from
	 * the first row. It returns null when the query gives no cursor or no rows.
	 * getColumnIndexOrThrow throws if the column is missing from the result, and the cursor is
	 * closed after reading whether or not a row was found.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
			cursor.close();
		}
		return res;
	}
	
}
