/*
 * Binds a list of friends to rows showing a name, a round avatar and a checkbox. A check is
 * recorded twice: as a flag on the friend item and as an entry in a separate selectedUsers list
 * that callers read through getSelectedUsers. When the screen type is "create_group" or
 * "invite_users", position 0 uses a second layout and view type: a share-app row that opens a
 * plain-text share chooser. Avatars come from the disk cache when present; otherwise a
 * DownloadRoundProfileImageTask is started for the row's ImageView. Friends without an avatar get
 * a default image chosen by genre.
 */
package com.eltalio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalio.sql.FrabFriends;
import com.eltalio.tasks.DownloadRoundProfileImageTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

public class MyFriendSelectedAdapter extends BaseAdapter {

	//#Variables
	private ArrayList<FrabFriends>		lista;
	/**
	 * Filled and emptied by the checkbox click listeners in click order; getSelectedUsers returns
	 * it by reference, so callers also see clicks made after they fetched it.
	 */
	private ArrayList<FrabFriends>		selectedUsers;
	private Activity					activity;
	private DownloadRoundProfileImageTask mDownloadImageTask;
	private DiskLruImageCache			mDiskLruImageCache;
	private Styles style;
	/**
	 * Fixed in the constructor; it decides both the view type count and whether position 0 becomes
	 * the share row.
	 */
	private boolean showShareApp;
	
	//#View type
	private final int VIEW_TYPE_USER = 0;
	private final int VIEW_TYPE_ACTION = 1;


	//#Constructor
	public MyFriendSelectedAdapter(Activity activity , ArrayList<FrabFriends> usuarios , DiskLruImageCache mDiskLruImageCache , String typeOfScreen) {
		this.activity = activity;
		this.lista = usuarios;
		this.mDiskLruImageCache = mDiskLruImageCache; 
		this.selectedUsers = new ArrayList<FrabFriends>();
		this.style = new Styles(this.activity);
		
		// typeOfScreen must not be null, since equals is called on it; only these two values
		// enable the share row.
		if(typeOfScreen.equals("create_group") || typeOfScreen.equals("invite_users"))
			this.showShareApp = true;
		else this.showShareApp = false;
		
	}


	public int getCount() {
		return this.lista.size();
	}

	public Object getItem(int position) {
		return this.lista.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * ListView needs a count that covers every value getItemViewType can return, so that it keeps
	 * separate recycle pools and never hands a share-row view to a user row, or the other way
	 * round.
	 */
	@Override
	public int getViewTypeCount() {
		
		if(this.showShareApp)
			return 2;
		else 
			return 1;	
	}

	@Override
	public int getItemViewType(int position) {
		
		// getCount adds no row for the action, so in share mode the list element at index 0 is
		// drawn as the share row and not as a friend.
		if(this.showShareApp && position == 0)
			return this.VIEW_TYPE_ACTION;
		else
			return this.VIEW_TYPE_USER;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflator = this.activity.getLayoutInflater();
		MyFriendSelected myFriend = null;
		MyShareApp myShareApp = null;
		// Read for every position, including the share row, so the list must hold an element at
		// index 0 even in share mode.
		final FrabFriends friend = this.lista.get(position);
		int type = getItemViewType(position);
		
		if(this.showShareApp) {
		
			if(type == this.VIEW_TYPE_ACTION) {
				if (convertView == null) {
					myShareApp = new MyShareApp();
					// Inflated with no parent, so the layout parameters of the root view are not
					// applied.
					convertView = inflator.inflate(R.layout.share_app_adapter , null);
					myShareApp.mIvShareApp = (ImageView)convertView.findViewById(R.id.iv_user_photo_my_friend_selected_share_app);
					myShareApp.mTvShareApp = (TextView)convertView.findViewById(R.id.tv_name_my_friend_selected_share_app);
					convertView.setTag(myShareApp);
					
				} else myShareApp = (MyShareApp)convertView.getTag();
			
				myShareApp.mIvShareApp.setImageResource(R.drawable.frab_button_create_group);
				myShareApp.mTvShareApp.setText(this.activity.getResources().getString(R.string.com_eltalio_groups_icon_invite_friends));
				// Only the text view gets the listener; tapping the share icon does nothing.
				myShareApp.mTvShareApp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
			
						Intent sendIntent = new Intent();
		        		sendIntent.setAction(Intent.ACTION_SEND);
		        		sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.text_share_app));
		        		sendIntent.setType("text/plain");
		        		// Sends plain text through a system chooser titled with the share_app
		        		// string, so the user picks the receiving app.
		        		activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_app)));
						
					}
				});
				
			} else {
				if (convertView == null) {
					myFriend = new MyFriendSelected();
					convertView = inflator.inflate(R.layout.my_friend_selected, parent, false);
					myFriend.mIvUserPhoto = (ImageView)convertView.findViewById(R.id.iv_user_photo_my_friend_selected);
					myFriend.mTvUserName = (TextView)convertView.findViewById(R.id.tv_name_my_friend_selected);
					myFriend.mCbSelected = (CheckBox)convertView.findViewById(R.id.cb_my_friend_selected);
					
					convertView.setTag(myFriend);
			
				} else myFriend = (MyFriendSelected)convertView.getTag();
				
				// Set on every bind so recycled rows act on the current item
				myFriend.mCbSelected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						CheckBox box = (CheckBox) v;

						// A CheckBox toggles itself before calling its click listener, so
						// isChecked already holds the new state.
						boolean isSelected = box.isChecked();
						if (isSelected) {
							// The item's flag is what setChecked reads when a row is rebound, so
							// scrolling back shows the state the user left.
							lista.get(position).setSelected(true);
							selectedUsers.add(friend);
						} else {
							lista.get(position).setSelected(false);
							selectedUsers.remove(friend);
						}

					}
				});
				
				myFriend.mTvUserName.setText(friend.getUsername());
				myFriend.mTvUserName.setTypeface(this.style.getRoboto_light());
				// setChecked does not fire the OnClickListener, so restoring the state during
				// binding leaves selectedUsers unchanged.
				myFriend.mCbSelected.setChecked(friend.getIsSelected());
				
				// Computed before the avatar is checked, so getKeyOfPhoto receives the raw avatar
				// value, null included.
				String key = Utils.getKeyOfPhoto(friend.getAvatar());
				// The photo view carries the avatar it is for, so a download for a recycled row's
				// earlier friend leaves it alone.
				myFriend.mIvUserPhoto.setTag(String.valueOf(friend.getAvatar()));
				
				// An avatar counts as missing when it is null, empty or the literal text "null". A
				// default drawable is then picked for genre "0" or "1"; any other genre sets
				// nothing, and the view keeps the image it last showed.
				if(friend.getAvatar() == null || friend.getAvatar().equals("null") || friend.getAvatar().equals("")) {
					
					if(friend.getGenre().equals("0")) {
						myFriend.mIvUserPhoto.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_male));
					} else if(friend.getGenre().equals("1")) {
						myFriend.mIvUserPhoto.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female)); 
					}
					
				} else {
					
					// When the avatar is usable but the derived key is null, empty or "null", no
					// image is set either.
					if(key == null || key.equals("") || key.equals("null")) { }
					else {
						// On a cache miss, a task downloads the avatar for this row's view and is
						// given the key, the cache and this adapter. On a hit, the cached bitmap
						// is rounded with radius 500 and shown at once.
						if(mDiskLruImageCache.getBitmap(key) == null) {
							mDownloadImageTask = new DownloadRoundProfileImageTask(myFriend.mIvUserPhoto , friend.getAvatar() , key , mDiskLruImageCache , this.activity , this);
							mDownloadImageTask.execute();
						} else {
							Styles style = new Styles();
							Bitmap bitmap = style.roundCornerImage(mDiskLruImageCache.getBitmap(key) , 500f);
							myFriend.mIvUserPhoto.setImageBitmap(bitmap);
						}				
					}
					
				}
				
			}
			
		} else {
			// Without the share row every position is a friend row, bound exactly like the user
			// rows above.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.my_friend_selected, parent, false);
				
				myFriend = new MyFriendSelected();	
				myFriend.mTvUserName = (TextView)convertView.findViewById(R.id.tv_name_my_friend_selected);
				myFriend.mCbSelected = (CheckBox)convertView.findViewById(R.id.cb_my_friend_selected);
				myFriend.mIvUserPhoto = (ImageView)convertView.findViewById(R.id.iv_user_photo_my_friend_selected);
			
				convertView.setTag(myFriend);

			} else {
				myFriend = (MyFriendSelected)convertView.getTag();
			}
			
			// Set on every bind so recycled rows act on the current item
			myFriend.mCbSelected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					CheckBox box = (CheckBox) v;

					boolean isSelected = box.isChecked();
					if (isSelected) {
						lista.get(position).setSelected(true);
						selectedUsers.add(friend);
					} else {
						lista.get(position).setSelected(false);
						selectedUsers.remove(friend);
					}

				}
			});
			
			myFriend.mTvUserName.setText(friend.getUsername());
			myFriend.mTvUserName.setTypeface(this.style.getRoboto_light());
			myFriend.mCbSelected.setChecked(friend.getIsSelected());
			
			String key = Utils.getKeyOfPhoto(friend.getAvatar());
			// The photo view carries the avatar it is for, so a download for a recycled row's
			// earlier friend leaves it alone.
			myFriend.mIvUserPhoto.setTag(String.valueOf(friend.getAvatar()));
			
			if(friend.getAvatar() == null || friend.getAvatar().equals("null") || friend.getAvatar().equals("")) {
				
				if(friend.getGenre().equals("0")) {
					myFriend.mIvUserPhoto.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_male));
				} else if(friend.getGenre().equals("1")) {
					myFriend.mIvUserPhoto.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female)); 
				}
				
			} else {
				
				if(key == null || key.equals("") || key.equals("null")) { }
				else {
					if(mDiskLruImageCache.getBitmap(key) == null) {
						mDownloadImageTask = new DownloadRoundProfileImageTask(myFriend.mIvUserPhoto , friend.getAvatar() , key , mDiskLruImageCache , this.activity , this);
						mDownloadImageTask.execute();
					} else {
						Styles style = new Styles();
						Bitmap bitmap = style.roundCornerImage(mDiskLruImageCache.getBitmap(key) , 500f);
						myFriend.mIvUserPhoto.setImageBitmap(bitmap);
					}				
				}
				
			}
			
		}
				
		return convertView;
	}


	/**
	 * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class MyFriendSelected {
		protected TextView mTvUserName;
		protected ImageView mIvUserPhoto;
		protected CheckBox mCbSelected;
	}
	
	/**
	 * Holder for the share row, kept separate so the tag cast matches the row's view type.
	 */
	public static class MyShareApp {
		protected TextView mTvShareApp;
		protected ImageView mIvShareApp;
	}

	//#END - View Holder


	//#Getters and Setters
	public ArrayList<FrabFriends> getLista() {
		return lista;
	}
	/**
	 * Replacing the list leaves selectedUsers as it was; the ListView redraws only after
	 * notifyDataSetChanged.
	 */
	public void setLista(ArrayList<FrabFriends> lista) {
		this.lista = lista;
	}
	public ArrayList<FrabFriends> getSelectedUsers() {
		return selectedUsers;
	}
	public void setSelectedUsers(ArrayList<FrabFriends> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	//#EOF - Getters and Setters

}
