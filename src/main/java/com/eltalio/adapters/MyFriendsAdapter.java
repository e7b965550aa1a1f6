/*
 * Binds a list of friends to rows built from the header_user_profile layout, each showing a name,
 * an avatar and a read-only star rating. Views are recycled through a tag holder. Avatars follow
 * the same cache-then-download path as the selection adapter. The score string is parsed on every
 * bind.
 */
package com.eltalio.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltalio.sql.FrabFriends;
import com.eltalio.tasks.DownloadRoundProfileImageTask;
import com.eltalio.utilities.DiskLruImageCache;
import com.eltalio.utilities.Styles;
import com.eltalio.utilities.Utils;
import com.bralavio.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MyFriendsAdapter extends BaseAdapter {

	private ArrayList<FrabFriends>		list;

	private Activity					activity;
	private DownloadRoundProfileImageTask mDownloadImageTask;
	private DiskLruImageCache			mDiskLruImageCache;
	private Styles style;


	//#Constructor
	public MyFriendsAdapter(Activity activity , ArrayList<FrabFriends> usuarios , DiskLruImageCache mDiskLruImageCache) {
		this.activity = activity;
		this.list = usuarios;
		this.mDiskLruImageCache = mDiskLruImageCache;
		this.style = new Styles(this.activity);
	}


	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int pos) {
		return this.list.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflator = this.activity.getLayoutInflater();

		final FrabFriends friend = this.list.get(position);

		// A fresh holder is built on every call but replaced by the tagged holder whenever
		// convertView is reused.
		MyFriend myFriend = new MyFriend();
		//Aca preguntamos si la vista es nula (si no la inicializaron)
		if (convertView == null) {
			// Inflated with no parent, which is why the class suppresses the InflateParams lint
			// check.
			convertView = inflator.inflate(R.layout.header_user_profile , null);

			myFriend.userName = (TextView) convertView.findViewById(R.id.tv_user_name_header_user_profile);
			myFriend.userScore = (RatingBar) convertView.findViewById(R.id.rb_mean_score_header_user_profile);
			myFriend.userPhoto = (ImageView) convertView.findViewById(R.id.iv_photo_header_user_profile);
			convertView.setTag(myFriend);


		} else {
			myFriend = (MyFriend) convertView.getTag();
		}


		myFriend.userName.setText(friend.getUsername());
		myFriend.userName.setTypeface(this.style.getRoboto_light());

		// A missing avatar gets a default image chosen by genre. A cache hit is shown at once, and
		// a miss starts a download into this view. Here cached bitmaps go through
		// roundProfileImage rather than roundCornerImage.
		String key = Utils.getKeyOfPhoto(friend.getAvatar());

		if(friend.getAvatar() == null || friend.getAvatar().equals("null") || friend.getAvatar().equals("")) {

			if(friend.getGenre().equals("0")) {
				myFriend.userPhoto.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_male));
			} else if(friend.getGenre().equals("1")) {
				myFriend.userPhoto.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.com_eltalio_profile_avata_female)); 
			}

		} else {

			if(key == null || key.equals("") || key.equals("null")) { }
			else {
				if(mDiskLruImageCache.getBitmap(key) == null) {
					mDownloadImageTask = new DownloadRoundProfileImageTask(myFriend.userPhoto , friend.getAvatar() , key , mDiskLruImageCache , this.activity , this);
					mDownloadImageTask.execute();
				} else {
					Styles style = new Styles();
					Bitmap bitmap = style.roundProfileImage(mDiskLruImageCache.getBitmap(key) , 500f);
					myFriend.userPhoto.setImageBitmap(bitmap);
				}
			}

		}

		float score = 0f;

		// A score of "null" shows zero stars; otherwise Float.valueOf parses it, so "3.5" gives
		// three and a half stars. A non-numeric string throws NumberFormatException, and a null
		// score throws at the equals call.
		if(friend.getScore().equals("null")) score = 0f;
		else score = Float.valueOf(friend.getScore());

		myFriend.userScore.setRating(score);
		// Indicator mode makes the bar display-only, so taps cannot change a friend's score.
		myFriend.userScore.setIsIndicator(true);


		return convertView;
	}


	public static class MyFriend {
		TextView userName;
		ImageView userPhoto;
		RatingBar userScore;
	}

	//#END- View Holder
}
