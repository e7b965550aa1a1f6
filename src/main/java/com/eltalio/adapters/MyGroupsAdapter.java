/*
 * Binds a list of FrabGroups to rows that show the group name, member count, photo count and a
 * round group image. The image comes from the disk cache, or a DownloadRoundGroupImageTask fetches
 * it when the cache has none. When showNumberOfNewPhotos is set, the last two positions become
 * action rows with an icon and a label, and group rows show a new-photo badge. When it is not set,
 * every position is a group row and the badge stays hidden. getViewTypeCount and getItemViewType
 * must agree, so the list only hands back a recycled convertView whose layout matches the position
 * being bound.
 */
package com.eltalio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalio.sql.FrabGroups;
import com.eltalio.tasks.DownloadRoundGroupImageTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

@SuppressLint("InflateParams") 
public class MyGroupsAdapter extends BaseAdapter {
	
	/**
	 * Holds only the most recently started download, because each cache miss in getView overwrites
	 * it.
	 */
	private DownloadRoundGroupImageTask mDownloadImageTask;
	private DiskLruImageCache mDiskLruImageCache;
	private Activity activity;
	private ArrayList<FrabGroups> groups;
	private boolean showNumberOfNewPhotos;
	private Styles style;
	
	/**
	 * Type ids returned by getItemViewType. They must stay in the range 0 to getViewTypeCount()-1,
	 * so VIEW_TYPE_ACTION is valid only when the count is 2.
	 */
	private final int VIEW_TYPE_GROUP = 0;
	private final int VIEW_TYPE_ACTION = 1;
	
	public MyGroupsAdapter(Activity activity, ArrayList<FrabGroups> groups, DiskLruImageCache mDiskLruImageCache, boolean showNumberOfNewPhotos){
		this.activity = activity;
		this.groups = groups;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.showNumberOfNewPhotos = showNumberOfNewPhotos;
		this.style = new Styles(this.activity);		
	}
	
	/**
	 * View holder stored in the row's tag, so findViewById runs once per inflated row and not on
	 * every bind.
	 */
	public static class MyGroup{
		TextView nameOfGroup;
		TextView numberOfMembers;
		TextView numberOfPhotos;
		TextView numberOfNewPhotos;
		ImageView imageOfGroup;
		ImageView numberOfNewPhotosImage;
	}
	
	/**
	 * Holder for the two action rows, which share the option_image layout.
	 */
	public static class MyOptions{
		TextView nameOption;
		ImageView imageOption;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are added or removed.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// A second type exists only when action rows can appear. Returning 2 while every row was a
		// group would just leave one recycling pool unused.
		if(showNumberOfNewPhotos){
			return 2;
		}else{
			return 1;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		int typeOfElement = VIEW_TYPE_GROUP;
		// The last two positions are actions. With 5 entries, positions 3 and 4 become action
		// rows. With 1 entry, size-2 is -1, so position 0 is already an action row.
		if(showNumberOfNewPhotos && position >= groups.size()-2){
			typeOfElement = VIEW_TYPE_ACTION;
		}
		return typeOfElement;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflator = activity.getLayoutInflater();
		// The entry is read before the type check, so action positions also read the list, even
		// though those rows use nothing from it.
		FrabGroups group = groups.get(position);
		int type = getItemViewType(position);
		if(showNumberOfNewPhotos){
			if(type == VIEW_TYPE_GROUP){
				MyGroup myGroup;
				// Inflation happens only when there is no recycled view. The null parent means the
				// root's layout params are not resolved against the list.
				if (convertView == null) {
					convertView = inflator.inflate(R.layout.item_group, null);
					myGroup = new MyGroup();
					myGroup.nameOfGroup = (TextView) convertView.findViewById(R.id.tv_name_group);
					myGroup.numberOfMembers = (TextView) convertView.findViewById(R.id.tv_number_of_members);
					myGroup.numberOfPhotos = (TextView) convertView.findViewById(R.id.tv_number_of_photos);
					myGroup.imageOfGroup = (ImageView) convertView.findViewById(R.id.iv_image_group);
					myGroup.numberOfNewPhotos = (TextView) convertView.findViewById(R.id.tv_number_of_new_photos);
					myGroup.numberOfNewPhotosImage = (ImageView) convertView.findViewById(R.id.iv_number_of_new_photos);
					convertView.setTag(myGroup);
				} else {
					myGroup = (MyGroup) convertView.getTag();
				}
				myGroup.nameOfGroup.setText(group.getName());
				myGroup.nameOfGroup.setTypeface(style.getRoboto_light());
				myGroup.numberOfMembers.setText(group.getUsers());
				myGroup.numberOfMembers.setTypeface(style.getRoboto_light());
				myGroup.numberOfPhotos.setText(group.getPhotos());
				myGroup.numberOfPhotos.setTypeface(style.getRoboto_light());
				// The badge and its image appear only for a positive count. Zero or less hides
				// both with INVISIBLE, which keeps the row's layout space.
				if(group.getNewPhotos() > 0){
					myGroup.numberOfNewPhotos.setVisibility(View.VISIBLE);
					myGroup.numberOfNewPhotosImage.setVisibility(View.VISIBLE);
					myGroup.numberOfNewPhotos.setText(String.valueOf(group.getNewPhotos()));
				}else{
					myGroup.numberOfNewPhotos.setVisibility(View.INVISIBLE);
					myGroup.numberOfNewPhotosImage.setVisibility(View.INVISIBLE);
				}
				
				// A null key, an empty key or the literal text "null" all count as having no
				// photo, and the row falls back to the com_white drawable.
				String key = Utils.getKeyOfPhoto(group.getPhoto());
				if(key == null || key.equals("") || key.equals("null")){
					myGroup.imageOfGroup.setImageResource(R.drawable.com_white);		
				}else{
					// On a miss, the task gets the target view, the URL, the key, the cache and
					// this adapter. On a hit, the cached bitmap is read again and rounded with 40
					// passed to roundProfileImage.
					if(mDiskLruImageCache.getBitmap(key) == null){
						mDownloadImageTask = new DownloadRoundGroupImageTask(myGroup.imageOfGroup, group.getPhoto(), key, mDiskLruImageCache, activity, this);
						mDownloadImageTask.execute();
					}else{
						Styles roundImage = new Styles();
						Bitmap bitmap = roundImage.roundProfileImage(mDiskLruImageCache.getBitmap(key), 40);
						myGroup.imageOfGroup.setImageBitmap(bitmap);
					}
				}				
			}else{
				if(type == VIEW_TYPE_ACTION){
					// The last position and the one before it both use option_image, so a recycled
					// view can come from either. Both branches therefore reset the icon and the
					// label on every bind.
					if(position == groups.size()-1){
						MyOptions option;
						if (convertView == null) {
							option = new MyOptions();
							convertView = inflator.inflate(R.layout.option_image, null);
							option.imageOption = (ImageView) convertView.findViewById(R.id.iv_options);
							option.nameOption = (TextView) convertView.findViewById(R.id.tv_option_name);
							convertView.setTag(option);
						} else {
							option = (MyOptions) convertView.getTag();
						}
						option.imageOption.setImageResource(R.drawable.frab_button_invite_friends);
						option.nameOption.setText(activity.getResources().getString(R.string.com_eltalio_groups_icon_group));
						option.nameOption.setTypeface(style.getRoboto_light());
					}else if(position == groups.size()-2){
						MyOptions option;
						if (convertView == null) {
							option = new MyOptions();
							convertView = inflator.inflate(R.layout.option_image, null);
							option.imageOption = (ImageView) convertView.findViewById(R.id.iv_options);
							option.nameOption = (TextView) convertView.findViewById(R.id.tv_option_name);
							convertView.setTag(option);
						} else {
							option = (MyOptions) convertView.getTag();
						}
						option.imageOption.setImageResource(R.drawable.frab_button_create_group);
						option.nameOption.setText(activity.getResources().getString(R.string.com_eltalio_groups_icon_invite_friends));
						option.nameOption.setTypeface(style.getRoboto_light());
					}
				}
			}
			
		}else{
			// With the flag off, getItemViewType always returns VIEW_TYPE_GROUP, so only this
			// branch runs.
			if(type == VIEW_TYPE_GROUP){
				MyGroup myGroup;
				if (convertView == null) {
					myGroup = new MyGroup();
					convertView = inflator.inflate(R.layout.item_group, null);
					myGroup.nameOfGroup = (TextView) convertView.findViewById(R.id.tv_name_group);
					myGroup.numberOfMembers = (TextView) convertView.findViewById(R.id.tv_number_of_members);
					myGroup.numberOfPhotos = (TextView) convertView.findViewById(R.id.tv_number_of_photos);
					myGroup.imageOfGroup = (ImageView) convertView.findViewById(R.id.iv_image_group);
					myGroup.numberOfNewPhotos = (TextView) convertView.findViewById(R.id.tv_number_of_new_photos);
					myGroup.numberOfNewPhotosImage = (ImageView) convertView.findViewById(R.id.iv_number_of_new_photos);
					convertView.setTag(myGroup);
				} else {
					myGroup = (MyGroup) convertView.getTag();
				}	
				myGroup.nameOfGroup.setText(group.getName());
				myGroup.nameOfGroup.setTypeface(style.getRoboto_light());
				myGroup.numberOfMembers.setText(group.getUsers());
				myGroup.numberOfMembers.setTypeface(style.getRoboto_light());
				myGroup.numberOfPhotos.setText(group.getPhotos());
				myGroup.numberOfPhotos.setTypeface(style.getRoboto_light());
				// The badge is forced hidden on every bind, because a recycled row could otherwise
				// keep a visible badge.
				myGroup.numberOfNewPhotos.setVisibility(View.INVISIBLE);
				myGroup.numberOfNewPhotosImage.setVisibility(View.INVISIBLE);
				String key = Utils.getKeyOfPhoto(group.getPhoto());
				// Without a key, the view gets a white background and its drawable is cleared, so
				// a recycled row does not keep the previous group's image.
				if(key == null || key.equals("") || key.equals("null")){
					myGroup.imageOfGroup.setBackgroundColor(Color.WHITE);
					myGroup.imageOfGroup.setImageDrawable(null);
				}else{
					if(mDiskLruImageCache.getBitmap(key) == null){
						mDownloadImageTask = new DownloadRoundGroupImageTask(myGroup.imageOfGroup, group.getPhoto(), key, mDiskLruImageCache, activity, this);
						mDownloadImageTask.execute();
					}else{
						Styles roundImage = new Styles();
						Bitmap bitmap = roundImage.roundProfileImage(mDiskLruImageCache.getBitmap(key), 40);
						myGroup.imageOfGroup.setImageBitmap(bitmap);
					}
				}
			}
		}
		// For an action position other than the last two, nothing is bound, and the recycled or
		// null convertView is returned unchanged.
		return convertView;
	}
}
