/*
 * Runs the app's main screen: a navigation drawer, a bottom bar of three icons and a content frame
 * whose fragments ManageFragment swaps by tag. onCreate reads the user id, start option and server
 * token from the launching intent, builds the drawer header and items from AndroidSQL, then opens
 * the start screen through showFragment. Between onResume and onPause a broadcast receiver lets
 * other components refresh the drawer counts or switch screens. Camera and gallery results come
 * back through onActivityResult and become a SelectedToUploadPhoto fragment. Back presses pop the
 * manager's tag stack before the activity's default back.
 */
package com.eltalio.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalio.adapters.MyNavigationDrawerAdapter;
import com.eltalio.fragments.ModifyProfile;
import com.eltalio.fragments.MyFriends;
import com.eltalio.fragments.MyGroups;
import com.eltalio.fragments.MyInvitations;
import com.eltalio.fragments.PhotosViewPager;
import com.eltalio.fragments.SelectedToUploadPhoto;
import com.eltalio.fragments.Settings;
import com.eltalio.fragments.UserProfile;
import com.eltalio.objects.ItemNavigationDrawer;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabUser;
import com.eltalio.tasks.DownloadRoundProfileImageTask;
import com.eltalio.tasks.LogOutTask;
import com.eltalio.utilities.Dialogs;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Globals;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.BralaVio;
import com.bralavio.ManageFragment;
import com.bralavio.Manifest;
import com.bralavio.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
public class NavigationDrawer extends ActionBarActivity {

	/**
	 * Drawer labels from nav_options; list position p shows titles[p - 1], because the header view
	 * takes position 0.
	 */
	private String titles[];
	/**
	 * Icon resources parallel to titles, read by index with -1 as the fallback id.
	 */
	private TypedArray NavIcons;
	private DrawerLayout mDrawerLayout;
	private ListView NavList;
	private ManageFragment manager;
	private String token;
	private FrabUser user;
	private AndroidSQL sql;
	/**
	 * Drawer position to open at start, taken from the intent's "option" extra.
	 */
	private int option;
	private MyBroadcastReceiver myBroadcastReceiver;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Always six items; the first three carry counts of groups, invitations and friends, the rest
	 * carry -1.
	 */
	private ArrayList<ItemNavigationDrawer> NavItms;
	private MyNavigationDrawerAdapter NavAdapter;
	private ImageView mIvUserPhotoProfile,mIvHome, mIvPhoto, mIvMyProfile;
	private TextView mTvUserName;
	private DownloadRoundProfileImageTask mDownloadImageTask;
	private DiskLruImageCache mDiskLruImageCache;
	private Activity activity;
	/**
	 * Static, so isInBackGround can be read without an instance; onStop sets it true and onResume
	 * sets it false.
	 */
	private static boolean inBackGround;
	/**
	 * Written only by uploadPhoto, which builds the saved file's location from them.
	 */
	private  String path, imageFileName;
	/**
	 * Target of the camera capture, set by runCamera or from the intent in showFragment case 7,
	 * and read back in onActivityResult.
	 */
	private Uri uri;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the receiver is registered.
		setInBackGround(false);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.eltalio");
		// A new receiver is made on every resume, and onPause unregisters that same instance.
		myBroadcastReceiver = new MyBroadcastReceiver();
		// Only senders that hold the app's own signature permission reach it.
		registerReceiver(myBroadcastReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
		// When the visible fragment is the groups list, its screen and the drawer counts are
		// redrawn on each resume; other tags are left alone.
		Fragment fragment = manager.getCurrentFragment();
		if (fragment !=null)
			if (fragment.getTag() != null)
				if (fragment.getTag().equals("my_groups")) {
					((MyGroups) fragment).updateGUI();
					updateListOfDrawer();
				}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration in onResume, so the receiver is active only while the activity
		// is in the foreground.
		unregisterReceiver(myBroadcastReceiver);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database helper that onCreate opened; nothing in this class uses sql after
		// this point.
		sql.close();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the app as in the background before the analytics activity stop is recorded.
		setInBackGround(true);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menus go on the framework action bar (getActionBar()); AppCompat's window callback
		// refuses every options menu that is not its own, so the window calls the activity directly.
		getWindow().setCallback(this);
		// After a recreation, the token and the pending camera uri come from the saved state; the
		// intent extras read below overwrite the token when present.
		if (savedInstanceState != null) {
			token = savedInstanceState.getString("Token_Server");
			uri = savedInstanceState.getParcelable("uri");
		} else
			System.out.println();
		// Sends a screen-view hit to the application's app tracker.
		Tracker tracker = ((BralaVio) getApplication()).getTracker(BralaVio.TrackerName.APP_TRACKER);
		tracker.setScreenName("NavigationDrawer");
	    tracker.send(new HitBuilders.AppViewBuilder().build());
		setContentView(R.layout.navigation_drawer);
		mIvHome = (ImageView) findViewById(R.id.iv_home);
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mIvMyProfile = (ImageView) findViewById(R.id.iv_my_profile);
		// The manager places fragments in content_frame and also receives the home and profile
		// icons.
		manager = new ManageFragment(this, R.id.content_frame, mIvHome, mIvMyProfile);
		sql = new AndroidSQL(getApplicationContext());
		// Disk cache of downloaded photos, shared with the download and logout tasks through the
		// field and its getter.
		mDiskLruImageCache = new DiskLruImageCache(getApplicationContext(),"photos", 10485760, Bitmap.CompressFormat.JPEG, 70);
		activity = this;
		Bundle bundle = this.getIntent().getExtras();

		// The drawer, its header, the toggle and the start screen are all set up only when the
		// launching intent has extras.
		if ( bundle != null) {
			user = sql.getUser(bundle.getInt("user_id"));
			option = bundle.getInt("option");
			token = bundle.getString("Token_Server");
			NavList = (ListView) findViewById(R.id.lista); // navigationDrawer
			View header = getLayoutInflater().inflate(R.layout.header_navigation_drawer, null);
			mIvUserPhotoProfile = (ImageView) header.findViewById(R.id.iv_photo_header_profile);
			mTvUserName = (TextView) header.findViewById(R.id.tv_name_header_profile);
			mTvUserName.setText(user.getUsername());
			String key = Utils.getKeyOfPhoto(user.getAvatar());
			// An avatar that is null, the text "null" or empty gets a placeholder by genre: "0"
			// male, "1" female, and any other value leaves the view unchanged.
			if (user.getAvatar() == null || user.getAvatar().equals("null")|| user.getAvatar().equals("")) {
				if (user.getGenre().equals("0")) {
					mIvUserPhotoProfile.setImageDrawable(NavigationDrawer.this.getResources().getDrawable(
							R.drawable.com_eltalio_profile_avata_male));
				} else {
					if (user.getGenre().equals("1")) {
						mIvUserPhotoProfile.setImageDrawable(NavigationDrawer.this.getResources().getDrawable(
								R.drawable.com_eltalio_profile_avata_female));
					}
				}
			} else
				if (key != null)
					if (!key.equals("") && !key.equals("null")) {
						// A cache miss starts a task that downloads the avatar by its key into the
						// cache and the header view; a hit is rounded here with a radius of 500
						// and shown at once.
						if (mDiskLruImageCache.getBitmap(key) == null) {
							mDownloadImageTask = new DownloadRoundProfileImageTask(mIvUserPhotoProfile,	user.getAvatar(), key, mDiskLruImageCache,activity, null);
							mDownloadImageTask.execute();
						} else {
							Styles style = new Styles();
							Bitmap bitmap = style.roundCornerImage(mDiskLruImageCache.getBitmap(key), 500);
							mIvUserPhotoProfile.setImageBitmap(bitmap);
						}
					}

			initializeNavigationBar();
			// Tapping the header opens ModifyProfile with the token and user id, then closes the
			// drawer.
			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Fragment fragment = null;
					fragment = new ModifyProfile();
					Bundle bundle = new Bundle();
					bundle.putString("Token_Server", token);
					bundle.putInt("user_id", user.getId());
					fragment.setArguments(bundle);
					manager.addFragment(fragment, "modify_profile");
					mDrawerLayout.closeDrawer(NavList);
				}
			});

			// The header is added before setUpListOfDrawer sets the adapter, an order ListView
			// required on older platforms.
			NavList.addHeaderView(header); //agregamos el encabezado
			NavIcons = getResources().obtainTypedArray(R.array.navigation_icons); // List ListView	
			titles = getResources().getStringArray(R.array.nav_options); //panel navigation
			// Needs titles and NavIcons loaded first, since each item reads both by index.
			setUpListOfDrawer();
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// Each time the drawer opens, its counts and avatar are reloaded from the database.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.com_eltalio_action_back,R.string.app_name, R.string.frab) {

				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
				}

				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					updateListOfDrawer();
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);

			getActionBar().setDisplayHomeAsUpEnabled(true);

			NavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // selección list navigation
					// The position counts the header as 0, which matches the cases in
					// showFragment.
					showFragment(position);
				}
			});

			// Option 2 adds the groups list first so that invitations, opened by showFragment(2),
			// lands above it on the manager's stack.
			if (option == 2) {
				Fragment fragment = new MyGroups();
				String tag = "my_groups";
				Bundle groupsBundle = new Bundle();
				groupsBundle.putString("Token_Server", token);
				groupsBundle.putInt("user_id", user.getId());
				fragment.setArguments(groupsBundle);
				manager.addFragment(fragment, tag);
				showFragment(option);
			} else
				showFragment(option);
			
			// evitar que se vea el cursor al iniciar la activity
			mDrawerLayout.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Builds the six items from the database; a null list from sql counts as 0, and -1 marks items
	 * that show no counter.
	 */
	private void setUpListOfDrawer() {
		NavItms = new ArrayList<ItemNavigationDrawer>();

		if (sql.getAllGroups() != null)
			NavItms.add(new ItemNavigationDrawer(titles[0], NavIcons.getResourceId(0, -1), sql.getAllGroups().size()));
		else
			NavItms.add(new ItemNavigationDrawer(titles[0],NavIcons.getResourceId(0, -1), 0));

		if (sql.getAllInvitations() != null)
			NavItms.add(new ItemNavigationDrawer(titles[1],NavIcons.getResourceId(1, -1), sql.getAllInvitations().size()));
		else
			NavItms.add(new ItemNavigationDrawer(titles[1],NavIcons.getResourceId(1, -1), 0));

		if (sql.getAllFriends() != null)
			NavItms.add(new ItemNavigationDrawer(titles[2], NavIcons.getResourceId(2, -1),sql.getAllFriends().size()));
		else
			NavItms.add(new ItemNavigationDrawer(titles[2], NavIcons.getResourceId(2, -1), 0));

		NavItms.add(new ItemNavigationDrawer(titles[3], NavIcons.getResourceId(3, -1), -1));
		NavItms.add(new ItemNavigationDrawer(titles[4], NavIcons.getResourceId(4, -1), -1));
		NavItms.add(new ItemNavigationDrawer(titles[5], NavIcons.getResourceId(5, -1), -1));
		NavAdapter = new MyNavigationDrawerAdapter(this, NavItms);
		NavList.setAdapter(NavAdapter);
	}

	/**
	 * Replaces the three counted items in place, reloads the user from sql and redraws the avatar
	 * and name, so it needs the drawer that onCreate built. Unlike onCreate, it picks the
	 * placeholder from the photo key and rounds with roundProfileImage.
	 */
	public void updateListOfDrawer() {

		if (sql.getAllGroups() != null)
			NavItms.set(0, new ItemNavigationDrawer(titles[0], NavIcons.getResourceId(0, -1),sql.getAllGroups().size()));
		else
			NavItms.set(0, new ItemNavigationDrawer(titles[0], NavIcons.getResourceId(0, -1),0));

		if (sql.getAllInvitations() != null)
			NavItms.set(1, new ItemNavigationDrawer(titles[1],	NavIcons.getResourceId(1, -1), sql.getAllInvitations().size()));
		else
			NavItms.set(1, new ItemNavigationDrawer(titles[1],NavIcons.getResourceId(1, -1), 0));

		if (sql.getAllFriends() != null)
			NavItms.set(2, new ItemNavigationDrawer(titles[2], NavIcons.getResourceId(2, -1), sql.getAllFriends().size()));
		else
			NavItms.set(2, new ItemNavigationDrawer(titles[2],	NavIcons.getResourceId(2, -1), 0));

		// The user is reloaded so that a changed avatar or username appears.
		user = sql.getUser(user.getId());
		NavAdapter.notifyDataSetChanged();
		String key = Utils.getKeyOfPhoto(user.getAvatar());
		if (key == null || key.equals("") || key.equals("null")) {
			if (user.getGenre().equals("0")) {
				mIvUserPhotoProfile.setImageDrawable(NavigationDrawer.this.getResources().getDrawable(	R.drawable.com_eltalio_profile_avata_male));
			} else
				if (user.getGenre().equals("1"))
					mIvUserPhotoProfile.setImageDrawable(NavigationDrawer.this.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female));

		} else {
			if (mDiskLruImageCache.getBitmap(key) == null) {
				mDownloadImageTask = new DownloadRoundProfileImageTask(mIvUserPhotoProfile, user.getAvatar(),key, mDiskLruImageCache,activity, null);
				mDownloadImageTask.execute();
			} else {
				Styles roundImage = new Styles();
				Bitmap bitmap = roundImage.roundProfileImage(mDiskLruImageCache.getBitmap(key), 500);
				mIvUserPhotoProfile.setImageBitmap(bitmap);
			}
		}
		mTvUserName.setText(user.getUsername());
	}
	
	/**
	 * Wires the bottom bar: home goes to the groups list, photo opens the dialog from Dialogs, and
	 * profile opens the user's own profile.
	 */
	private void initializeNavigationBar() {
		mIvHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.showMyGroups("my_groups");
			}
		});

		mIvPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialogs.showDialog(activity);
			}
		});
		
		mIvMyProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragment = new UserProfile();
				Bundle bundle = new Bundle();
				bundle.putString("Token_Server", token);
				bundle.putInt("user_id", user.getId());
				// is_user set to true tells UserProfile the profile belongs to the signed-in user.
				bundle.putBoolean("is_user", true);
				fragment.setArguments(bundle);
				// Shown through the same manager call that showFragment uses for drawer screens.
				manager.showFragmentFollowedByMyGroups(fragment, "user_profile");
			}
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; cancelled or failed ones are ignored.
		if (resultCode ==  RESULT_OK) {
			// The camera writes to the uri chosen in runCamera and returns no image in the intent.
			// A null uri shows a toast, and the fragment is still added with a null "data".
			if (requestCode == Globals.CAMERA_RESULT) {
				Fragment fragment = null;
				fragment = new SelectedToUploadPhoto();
				Bundle bundle = new Bundle();
				bundle.putString("Token_Server", token);
				if (uri == null)
					Toast.makeText(activity, getResources().getString(R.string.error_taking_photo), Toast.LENGTH_SHORT).show();
				bundle.putParcelable("data", uri);
				bundle.putBoolean("photo", true);
				fragment.setArguments(bundle);
				manager.addFragment(fragment, "select_to_upload_photo");
		    }
		    else
		    	if (requestCode == Globals.GALLERY_RESULT) {
		    		Uri selectedImageUri = data.getData();
		    		Fragment fragment = null;
		    		fragment = new SelectedToUploadPhoto();
		    		Bundle bundle = new Bundle();
		    		bundle.putString("Token_Server", token);
		    		bundle.putParcelable("data", selectedImageUri);
		    		bundle.putBoolean("photo", false);
		    		fragment.setArguments(bundle);
		    		manager.addFragment(fragment, "select_to_upload_photo");
		    	} else
		    		if (requestCode == Globals.PHOTO_VOTED) {
		    			Toast.makeText(getApplicationContext(), "VOTED_PHOTO", Toast.LENGTH_SHORT).show();
		    		} else
		    			if (requestCode == Globals.SCROLL_PHOTOS_BY_VOTE) {
		    				// Hands the returned photo list and position to the pager only when it
		    				// is the current fragment.
		    				if (data != null) {
		    					Bundle bundle = data.getExtras();
		    					ArrayList<PhotoRanking> photos_to_vote = (ArrayList<PhotoRanking>)bundle.getSerializable("photos_to_vote");
		    					int position = bundle.getInt("position");
		    					Fragment f;
		    					f = manager.getCurrentFragment();
		    					if (f.getTag().equals("photos_view_pager"))
		    						((PhotosViewPager)f).updateContent(photos_to_vote, position);
		    				}
		    			} else
		    				if (requestCode == Globals.CHANGE_NOTIFICATION_SOUND) {
		    					if (data != null) {
		    						Uri newUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		    						// A null pick leaves the stored sound unchanged; otherwise the
		    						// ringtone uri string is saved under "sound" in the
		    						// "notification" preferences.
		    						if (newUri != null) {
		    							SharedPreferences sp = getSharedPreferences("notification", MODE_PRIVATE);
		    							SharedPreferences.Editor editor = sp.edit();
		    							String chosenRingtone = newUri.toString();
		    							editor.putString("sound", chosenRingtone);
		    							editor.commit();
		    						}
		    					}
		    				}
	    }
	}

	/**
	 * Saves the small bitmap that a capture intent returns in its "data" extra as a JPEG at
	 * quality 100 under dataDir/photos/frab_yyyyMMdd_HHmmss.jpeg. It then hands the file path as a
	 * String, not a Uri, to SelectedToUploadPhoto.
	 */
	@SuppressLint("SimpleDateFormat")
	private void uploadPhoto(Intent data) {
		
		try {
			String packageName = this.getPackageName();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);
		    path = packageInfo.applicationInfo.dataDir + "/photos/";
		    String timeStamp;
			timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			imageFileName = "frab_" + timeStamp + ".jpeg";
			File dir = new File(path);
			// Creates the photos folder, and any missing parent folders, on first use.
			if (!dir.exists()) dir.mkdirs();
			File file = new File(path, imageFileName);
			OutputStream fOut = null;
			fOut = new FileOutputStream(file);
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			Fragment f = null;
			f = new SelectedToUploadPhoto();
			Bundle b = new Bundle();
			b.putString("Token_Server", token);
			b.putString("data", path + imageFileName);
			f.setArguments(b);
			manager.addFragment(f, "select_to_upload_photo");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a content uri to a file path from the MediaStore DATA column of the first row; when
	 * the query returns no cursor, the uri's own path is returned.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver()
						.query(uri, projection, null, null, null);
		if (cursor != null) {
		    cursor.moveToFirst();
		    int column_index = cursor
		        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    String s = cursor.getString(column_index);
		    cursor.close();
			return s;
		}
		return uri.getPath();
	}

	/**
	 * Positions 1 to 6 are the drawer items below the header, and 7 is the start option that opens
	 * the groups list, then an upload of the intent's image. For position 3 the title is
	 * titles[2]. Sharing (4) and logout (6) leave fragment null, so neither the title nor the
	 * checked item changes here.
	 */
	private void showFragment(int position) {
		Fragment fragment = null;
		String tag = null;

		switch (position) {
		
		case 1:
			fragment = new MyGroups();
			tag = "my_groups";
			Bundle bundleMyGroups = new Bundle();
			bundleMyGroups.putString("Token_Server", token);
			bundleMyGroups.putInt("user_id", user.getId());
			fragment.setArguments(bundleMyGroups);
			break;

		case 2:
			fragment = new MyInvitations();
			tag = "my_invitations";
			Bundle bundleMyInvitations = new Bundle();
			bundleMyInvitations.putString("Token_Server", token);
			bundleMyInvitations.putInt("user_id", user.getId());
			fragment.setArguments(bundleMyInvitations);
			break;

		case 3:
			fragment = new MyFriends();
			tag = "my_friends";
			Bundle bundleMyFriends = new Bundle();
			bundleMyFriends.putString("Token_Server", token);
			// The friends screen receives only the token, with no user id.
			fragment.setArguments(bundleMyFriends);
			break;

		case 4:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_share_app));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_app)));
			break;

		case 5:
			fragment = new Settings();
			tag = "settings";
			Bundle bundleSettings = new Bundle();
			bundleSettings.putString("Token_Server", token);
			bundleSettings.putInt("user_id", user.getId());
			fragment.setArguments(bundleSettings);
			break;

		case 6:
			logOut();
			break;
			
		case 7:
			// add main fragment from intent
			fragment = new MyGroups();
			tag = "my_groups";
			Bundle bundleMain = new Bundle();
			bundleMain.putString("Token_Server", token);
			bundleMain.putInt("user_id", user.getId());
			fragment.setArguments(bundleMain);
			manager.addFragment(fragment, tag);
			// then, add fragment to upload photo
			fragment = null;
			fragment = new SelectedToUploadPhoto();
			Bundle bundleUpload = new Bundle();
			bundleUpload.putString("Token_Server", token);
			// The image to upload comes from the launching intent's data uri and is kept in the
			// field like a camera capture.
			uri = this.getIntent().getData();
			if (uri == null)
				Toast.makeText(activity, getResources().getString(R.string.error_taking_photo), Toast.LENGTH_SHORT).show();
			bundleUpload.putParcelable("data", uri);
			bundleUpload.putBoolean("photo", false);
			fragment.setArguments(bundleUpload);
			tag = "select_to_upload_photo";
			break;
		}

		if (fragment != null) {
			manager.showFragmentFollowedByMyGroups(fragment, tag);
			// Position 7 has no drawer item, so the checked item and title are set only for 1 to
			// 6.
			if (position < 7) {
				NavList.setItemChecked(position, true);
				NavList.setSelection(position);
				setTitle(titles[position - 1]);
			}
			mDrawerLayout.closeDrawer(NavList);
		}
		// The drawer is locked closed after every call, whether or not a fragment was shown.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	public void logOut() {
		// Closes the drawer first, because showFragment does not close it when the position is
		// logout.
		mDrawerLayout.closeDrawer(NavList);
		View vDialog = getLayoutInflater().inflate(R.layout.com_eltalio_dialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(vDialog);
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// The dialog cannot be dismissed by back or outside taps; only its two buttons end it.
		alertDialog.setCancelable(false);
		final EasyTracker easyTrackerOKlogout = EasyTracker.getInstance(this);
		final EasyTracker easyTrackerCANCELlogout = EasyTracker.getInstance(this);
		Button dOk = (Button) vDialog.findViewById(R.id.custom_dialog_yes);
		Button dCancel = (Button) vDialog.findViewById(R.id.custom_dialog_no);
		dOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				easyTrackerOKlogout.send(MapBuilder.createEvent("ui_action",     // category
				        "button_pressed",   // action
				        "logout_OK",   // label
				        null)            // values
				    .build());
				// Sends the logout analytics event, then runs LogOutTask with the token, the image
				// cache and the dialog itself.
				new LogOutTask(token, activity, mDiskLruImageCache, alertDialog).execute();
			}
		});

		dCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				easyTrackerCANCELlogout.send(MapBuilder.createEvent("ui_action",     // category
				        "button_pressed",   // action
				        "logout_CANCEL",   // label
				        null)            // values
				    .build());
				// Cancelling records its own event and only dismisses the dialog.
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	// The camera writes its photo to uri, which must outlive a recreation while the camera runs.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", uri);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	// AppCompat would refresh only its own menu; the fragments' menus are on the framework bar.
	@Override
	public void supportInvalidateOptionsMenu() {
		// Invalidates the framework options panel, so the fragments' menus on that bar are
		// rebuilt.
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		// Handle your other action bar items...
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {

		String poppedTag = null;
		boolean shown = false;
		String current = null;

		// An open drawer absorbs the back press and is only closed.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			return;
		}

		// Pops the top tag and removes its fragment. If another tag is left, it is shown;
		// otherwise the default back runs. With a stack of my_groups and then my_invitations,
		// invitations is removed and my_groups shown; with only my_groups, it is removed and the
		// activity goes back.
		if (this.getManager().getStack().peek() != null)
			poppedTag = this.getManager().getStack().pop();

		if (poppedTag != null)
			this.getManager().removeFragment(poppedTag);

		if (!this.getManager().getStack().isEmpty()) {
			current = this.getManager().getStack().peek();
			if (current != null) {
				this.getManager().showFragment(current);
				shown = true;
			} else {
				shown = false;
			}
		} else {
			shown = false;
		}

		if (!shown) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Handles broadcasts with the "com.eltalio" action sent by holders of the app's signature
	 * permission; the extras must not be null.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           Bundle bundle = intent.getExtras();
           
           // The "update_fragment_gui" key refreshes the groups list when it is on top and always
           // refreshes the drawer.
           if (bundle.containsKey("update_fragment_gui")) {
        	   Fragment fragment = manager.getTopOfStack();
        	   if (fragment != null)
        		   if (fragment.getTag().equals("my_groups") )
        			   ((MyGroups) fragment).updateGUI();
        	   NavigationDrawer.this.updateListOfDrawer(); // actualizado navigation
           }
        	   
           // The "option" key opens a screen with the same position numbering as the drawer, so 7
           // starts an upload of this activity's intent data. Both keys may arrive in one
           // broadcast and are handled in order.
           if (bundle.containsKey("option")) {
        	   int option = bundle.getInt("option");
        	   NavigationDrawer.this.showFragment(option);
           }
        }
    }

	public ManageFragment getManager() {
		return manager;
	}

	public void setManager(ManageFragment manager) {
		this.manager = manager;
	}

	/**
	 * Read statically, so it reflects the most recent onStop or onResume of any instance.
	 */
	public static boolean isInBackGround() {
		return inBackGround;
	}

	public void setInBackGround(boolean inBackGround) {
		NavigationDrawer.inBackGround = inBackGround;
	}

	public DiskLruImageCache getmDiskLruImageCache() {
		return mDiskLruImageCache;
	}

	public void setmDiskLruImageCache(DiskLruImageCache mDiskLruImageCache) {
		this.mDiskLruImageCache = mDiskLruImageCache;
	}

	public AndroidSQL getSql() {
		return sql;
	}

	public void setSql(AndroidSQL sql) {
		this.sql = sql;
	}
	
	/**
	 * Starts the camera only when the device has one and an app can handle the capture intent. The
	 * photo goes to a file from Utils.createImageFile, and its uri is kept in the field for
	 * onActivityResult. If the file cannot be made, nothing starts.
	 */
	public void runCamera() {
		
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    // Ensure that there's a camera activity to handle the intent
		    if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
		        // Create the File where the photo should go
		        File photoFile = null;
		        // Stays null, so Utils.createImageFile chooses the location itself.
		        String path = null;
		        try {
		            photoFile = Utils.createImageFile(path);
		        } catch (IOException ex) {
		            // Error occurred while creating the File
		        	ex.printStackTrace();
		        }
		        // Continue only if the File was successfully created
		        if (photoFile != null) {
		        	// Stored before the camera starts, so onSaveInstanceState can keep it if the
		        	// activity is recreated in the meantime.
		        	uri = Uri.fromFile(photoFile);
		            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		            takePictureIntent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.name());
		            startActivityForResult(takePictureIntent,Globals.CAMERA_RESULT);
		        }
		    }
		}
		else{
			// Devices without a camera get a long toast instead.
			Toast.makeText(activity.getBaseContext(), getResources().getString(R.string.camera_is_not_available), Toast.LENGTH_LONG).show();
		}
	}
}
