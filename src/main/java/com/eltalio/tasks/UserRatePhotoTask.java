/*
 * Sends a rating for a photo and reads the "user" object of the reply into a FrabUser. If a user
 * was parsed, the photo takes the score, the group's new-photo count drops by one, and the stored
 * user row is replaced. Then changeFragment shows a UserRatingList inside this fragment's own
 * layout. The dialog is shown at construction and closed on both outcomes: after the error toast,
 * or at the end of changeFragment.
 */
package com.eltalio.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.eltalio.fragments.UserRatingList;
import com.eltalio.objects.PhotoRanking;
import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRatePhotoTask extends AsyncTask<Void, Void, Void> {

	private Fragment fragment;
	private ProgressDialog dialog;
	private float score;
	private String token;
	private FrabUser frabUser;
	private PhotoRanking photoRanking;
	private AndroidSQL sql;
	
	public UserRatePhotoTask(PhotoRanking photoRanking,float score,String token,Fragment fragment,ArrayList<PhotoRanking> listOfNewPhotos){
		super();
		this.token = token;
		this.score = score;
		this.fragment = fragment;
		this.photoRanking = photoRanking;
		this.dialog = new ProgressDialog(fragment.getActivity());
		this.dialog.setMessage(fragment.getActivity().getApplicationContext().getString(R.string.loading_data));
		this.dialog.setCancelable(false);
		this.sql = new AndroidSQL(fragment.getActivity().getApplicationContext());
		if(!this.dialog.isShowing()){
			this.dialog.show();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_user_rate_photo(token, "ratePhoto" ,String.valueOf(photoRanking.getId()), String.valueOf(score));		
		JSONObject jObj = frab.getjObj();
		try {
    		// A missing key anywhere in the user object throws before frabUser is assigned, so
    		// onPostExecute takes the error path.
    		if(jObj!=null){
	    		JSONObject user = jObj.getJSONObject("user");
				int id = user.getInt("id");
				String name = user.getString("username");
				String email = user.getString("email");
				String phone = user.getString("phone");
				String description = user.getString("description");
				String avatar = user.getString("avatar");
				String genre = user.getString("genre");
				// This local string hides the float field of the same name. The field keeps the
				// submitted rating and is the value used in onPostExecute.
				String score = user.getString("score");
				// A JSON null read with getString comes back as the text "null", which is stored
				// as "0".
				if(score.equals("null")){
					score = "0";
				}else{
					score = user.getString("score");
				}
				frabUser = new FrabUser(
						  id,
						  name,
						  email,
						  phone,
						  score,
						  description,
						  avatar,
						  genre);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Without the user of the reply the rating did not go through, and nothing changes.
		if(frabUser == null){
			dialog.dismiss();
			Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.code_400, Toast.LENGTH_SHORT).show();
			return;
		}
		photoRanking.setScore(score);	
		FrabGroups group = sql.getGroup(photoRanking.getGroupId());
		// The group is removed and inserted again to store the lowered count: 3 new photos become
		// 2.
		sql.removeGroup(group.getId());
		group.setNewPhotos(group.getNewPhotos() - 1);
		sql.insertGroup(group);
		// Removing by id before inserting replaces the stored user with the copy returned in the
		// reply.
		sql.removeUser(frabUser.getId());
		sql.insertUser(frabUser);
		changeFragment();
	}
	
	/**
	 * Uses the fragment's child manager, so the rating list goes into a container inside this
	 * fragment. It carries the rated photo and the token, and the dialog is closed after the
	 * commit.
	 */
	public void changeFragment(){
		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment userRatingList = new UserRatingList();	
		Bundle args = new Bundle();
		// The ranking goes in as a Serializable, so PhotoRanking must implement Serializable.
		args.putSerializable("photos_ranking", photoRanking);	
		args.putString("Token_Server", token);
		userRatingList.setArguments(args);
		fragmentTransaction.replace(R.id.content_frame_voted_photo, userRatingList);
		fragmentTransaction.commit();
		dialog.dismiss();		
	}
}
