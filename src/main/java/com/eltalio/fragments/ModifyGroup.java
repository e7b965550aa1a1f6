package com.eltalio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltalio.activities.NavigationDrawer;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.DownloadAllUsersInGroupTask;
import com.eltalio.tasks.DownloadImageTask;
import com.eltalio.tasks.ModifyMyGroupTask;
import com.eltalio.utilities.DiskLruImageCache;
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
import java.util.ArrayList;

/**
 * Screen for viewing and editing one group. Everything beyond basic view setup happens only when
 * arguments are supplied, and only the group's owner can change the description.
 */
@SuppressLint("ClickableViewAccessibility")
public class ModifyGroup extends Fragment {
	
	/**
	 * Image view for the group photo.
	 */
		
	private ImageView mIvPhotoGroup;
	
	/**
	 * Name of group edit text view.
	 */
	
	private EditText mEtNameOfGroup;
	
	/**
	 * Description of group edit text view.
	 */
	
	private EditText mEtDescription;
	
	/**
	 * The button to save the changes of the group.
	 */
	
	private Button mBtNext;
	
	/**
	 * The text view to include any error.
	 */
	
	private TextView mTvError;
	
	/**
	 * The scrolll view.
	 */
	
	private ScrollView mSvModifyGroup;
	
	/**
	 * The linear layout to add the list of the users in a group.
	 */
		
	private LinearLayout mLlListOfUsersInGroup;
	
	/**
	 * The group that we want to modify.
	 */
	
	private FrabGroups group;
	
	/**
	 * The server token.
	 */
	
	private String token;
	
	/**
	 * list of users in the group.
	 */
	
	private ArrayList<FrabUser> listOfUsersInGroup;
	
	/**
	 * The fragment itself.
	 */
	
	private Fragment fragment;

	/**
	 * The database.
	 */
	
	private AndroidSQL sql;
	
	/**
	 * The main user.
	 */
	
	private FrabUser user;
	
	/**
	 * Download the users in the group.
	 */
	
	private DownloadAllUsersInGroupTask mDownloadAllUsersInGroupTask;
	
	/**
	 * Download the group image.
	 */
	
	private DownloadImageTask mDownloadImageTask;
	
	/**
	 * The disk cache.
	 */
	
	private DiskLruImageCache mDiskLruImageCache;
	
	/**
	 * Description string.
	 */
	
	private String description;
	
	/**
	 * Boolean variable that tells if user is superuser or not.
	 */
	
	private boolean isAdmin = false;
	
	/**
	 * Sends the changes of the group.
	 */
	
	private ModifyMyGroupTask mModifyMyGroupTask;
	
	/**
	 * Photo path.
	 */
	
	private String photoPath = null;
	
	/**
	 * Whether the changes have already been sent from the keyboard.
	 */
	
	private boolean modify = false;
	
	/**
	 * The onCreateView method for this fragmnet.
	 */
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.modify_group, container, false);
		
	    Tracker t = ((BralaVio) getActivity().getApplication()).getTracker(
		         BralaVio.TrackerName.APP_TRACKER);
	    t.setScreenName("ModifyGroup");
	    t.send(new HitBuilders.AppViewBuilder().build());
		
	    // Kept so the anonymous listeners below can hand this fragment to the tasks they start.
	    fragment = this;
		
		Styles style = new Styles(getActivity());
		
		getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.group_information));
		
		// The host activity must be a NavigationDrawer; the cast fails in any other activity.
		sql = ((NavigationDrawer) getActivity()).getSql();
		
		// get the view of the XML
		
		mIvPhotoGroup = (ImageView) rootView.findViewById(R.id.iv_photo_add_group);
		mEtNameOfGroup = (EditText) rootView.findViewById(R.id.et_name_of_group);
		mEtDescription = (EditText) rootView.findViewById(R.id.et_description);
		mBtNext = (Button) rootView.findViewById(R.id.bt_next_modify_group);
		mTvError = (TextView) rootView.findViewById(R.id.tv_info_error);
		mSvModifyGroup = (ScrollView) rootView.findViewById(R.id.sv_container_modify_group);

		// change all the texts to font Roboto_light.
		
		mEtNameOfGroup.setTypeface(style.getRoboto_light());
		mEtDescription.setTypeface(style.getRoboto_light());
		mBtNext.setTypeface(style.getRoboto_light());
		mTvError.setTypeface(style.getRoboto_light());
		
		// get the variables passed from the main activity
		
		Bundle bundle = this.getArguments();
		
		// check if bundle exists
		
		if (bundle != null) {
			
			// put the token from the server
			
			this.token = bundle.getString("Token_Server");
			
			// put the main user of the app
			
			this.user = sql.getUser(bundle.getInt("user_id"));
			
			// put the group
			
			this.group = sql.getGroup(bundle.getInt("group_id"));
			
			// initialize the arraylist
			
			this.listOfUsersInGroup = new ArrayList<FrabUser>();
			
			// get the layout 
			
			mLlListOfUsersInGroup = (LinearLayout) rootView.findViewById(R.id.ll_list_of_users_in_group_modify_group);
			
			// execute the asyntask to download the users
		
			mDownloadAllUsersInGroupTask = new DownloadAllUsersInGroupTask(token, group.getId(), listOfUsersInGroup, mLlListOfUsersInGroup, fragment);
			// Runs asynchronously, filling listOfUsersInGroup and mLlListOfUsersInGroup after this
			// method returns.
			mDownloadAllUsersInGroupTask.execute();
			
			
			// put the original information of the group
			mEtNameOfGroup.setText(group.getName());
			
			mDiskLruImageCache = ((NavigationDrawer) getActivity()).getmDiskLruImageCache();
			
			String key = Utils.getKeyOfPhoto(group.getPhoto());

			// On a cache miss the image is downloaded; on a hit the cached bitmap is shown with
			// its corners rounded at radius 20.
			if (mDiskLruImageCache.getBitmap(key) == null) {
				
				mDownloadImageTask = new DownloadImageTask(mIvPhotoGroup, group.getPhoto(), key, mDiskLruImageCache, fragment.getActivity(), true);
				mDownloadImageTask.execute();
				
			} else {
				
				Styles s = new Styles();
				Bitmap bitmap =  s.roundCornerImage(mDiskLruImageCache.getBitmap(key), 20);
				
				mIvPhotoGroup.setImageBitmap(bitmap);
			}
			
			// check if the mainUser is the same that owns the group.
			
			isAdmin = (user.getId() == Integer.valueOf(group.getOwner()));
			
			
			// if the main user does not own the group,
			// don't allow to modify the description and don't let the user open the keyboard
			if (!isAdmin) {
				// Only the description is locked for non-owners; the name field stays editable for
				// everyone.
				mEtDescription.setEnabled(false);
				mEtDescription.setKeyListener(null);
			} 
			
			mTvError.setVisibility(View.INVISIBLE);
	
			description = group.getDescription();
			mEtDescription.setText(description);
			
		    mBtNext.setOnClickListener(new View.OnClickListener() {
	
			    @Override
			    public void onClick(View v) {
			    	
				    EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			    	easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required) 	
				    		          "button_pressed",  // Event action (required) 
					                   "update_info_group",       // Event label 
					                   null)         // Event value 
					        .build());
				    
				    	
				    String nameOfGroup = mEtNameOfGroup.getText().toString();
				    // This local shadows the description field and reads the current text, which
				    // for non-owners is still the original description.
				    String description = mEtDescription.getText().toString();
				    
				    // Only an empty name is rejected; a name of spaces alone is sent.
				    if (!nameOfGroup.equals("")) {
				    	mModifyMyGroupTask = new ModifyMyGroupTask(token, description, nameOfGroup, photoPath, group, fragment);
				    	mModifyMyGroupTask.execute();
				    	
				    } else {
				    	
				    	mTvError.setVisibility(View.VISIBLE);
				    }
			    }
			
		    });
			
		    mSvModifyGroup.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					
					// Returning false lets the scroll view still handle the touch after the
					// keyboard is hidden.
					return false;
					
				}
			});
			
			mEtNameOfGroup.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					
				}
			
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			

				// Any edit to the name clears the empty-name error.
				public void afterTextChanged(Editable s) {

					if (mTvError.getVisibility() == View.VISIBLE) {
						
						mTvError.setVisibility(View.INVISIBLE);
					}
				}
			  
			});
			
		    mIvPhotoGroup.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// send the tracker event.
					
				    EasyTracker easyTrack = EasyTracker.getInstance(getActivity());
			    	easyTrack.send(MapBuilder.createEvent("ui_action",     // Event category (required) 	
				    		          "image_pressed",  // Event action (required) 
					                   "image_group",       // Event label 
					                   null)         // Event value 
					        .build());
					
					// get the library of photos
					
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			        startActivityForResult(intent, Globals.RESULT_LOAD_IMAGE);
					
				}
			});
		    
			mEtNameOfGroup.setOnKeyListener(new View.OnKeyListener() {
				
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					boolean window = false;
					String nameOfGroup = mEtNameOfGroup.getText().toString();
				    String description = mEtDescription.getText().toString();
				    
		            // onKey fires for both key down and key up, and the modify flag keeps Enter
		            // from sending twice. The flag is never reset, so Enter sends at most once per
		            // fragment instance, while the button can send any number of times.
		            if (keyCode == KeyEvent.KEYCODE_ENTER && !nameOfGroup.equals("")) {  
		                
		            	if (!modify ) {
		            		
		            		InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            		
		            		modify = true;
		            		
		            		mModifyMyGroupTask = new ModifyMyGroupTask(token, description, nameOfGroup, photoPath, group, fragment);
							mModifyMyGroupTask.execute();
			            	window = true;
		            	}
		            
		            } 
		            
		            // True consumes the Enter that started the update. Every other key, and Enter
		            // once modify is set, returns false and gets the EditText's normal handling.
		            return window;

				}
			});
	
		}
	
		return rootView;
	}

	/**
	   * Gets the result of the intent.
	   */
	  
	  
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    // Only a successful pick from the gallery request with a returned Intent is handled; a
	    // cancelled pick leaves photoPath unchanged.
	    if (resultCode==Activity.RESULT_OK && requestCode==Globals.RESULT_LOAD_IMAGE && data != null) {
	    	
	    	Styles style = new Styles();
	        
	        Uri uri = data.getData();
	        
	        // try the uri
	        
	        photoPath = getRealPathFromURI(uri);
	        
	        // A null path means the MediaStore query gave no cursor or no row. The stream is then
	        // decoded, saved through Utils.getImageUri, and the saved copy's path is used instead.
	        if (photoPath == null) {
	        	
	            Bitmap bitmap;
				try {
					
					bitmap = BitmapFactory.decodeStream(getActivity().getApplicationContext().getContentResolver().openInputStream(uri));
	            	
	        		Uri tempUri = Utils.getImageUri(getActivity().getApplicationContext(), bitmap);
	        		
	        		// get the actual path of the saved image
        		
	        		File finalFile = new File(Utils.getRealPathFromURI(tempUri, getActivity()));
	        		
	        		photoPath = finalFile.getAbsolutePath();
	        		
	        		mIvPhotoGroup.setImageBitmap(style.roundCornerImage(bitmap, 20));
	            	
				} catch (FileNotFoundException e) {
					
					// If the stream cannot be opened, photoPath stays null.
					e.printStackTrace();
				}
	        	
	        } else {
	        	 
	        	// convert the path of the image to a file and encode it as a bitmap
	        	 
	        	mIvPhotoGroup.setImageBitmap(style.roundCornerImage(BitmapFactory.decodeFile(photoPath), 20));
	        }

        	// Both branches above are overridden here by a fresh decode of photoPath, so the view
        	// shows the file at the path ModifyMyGroupTask will be given.
        	Bitmap bm = style.roundCornerImage(BitmapFactory.decodeFile(photoPath), 20);
        
        	mIvPhotoGroup.setImageBitmap(bm);
	    }
	  }

    /**
     *  Method used to get the path to the image that we retrieved from libraries.
     * @param contentUri    the uri on which we perform the query.
     */

    public String getRealPathFromURI(Uri contentUri) {
		// Returns null when the query yields no cursor or no first row. The cursor is closed
		// whenever one is returned.
		    String res = null;
		    String[] proj = {MediaStore.Images.Media.DATA};
		    Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
		    if(cursor != null){
		       if(cursor.moveToFirst()){
		          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		          res = cursor.getString(column_index);
		       }
		       cursor.close();
		    }
		    
		return res;
	}
}
