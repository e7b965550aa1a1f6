/*
 * Handles incoming push messages. onMessage keeps the intent's extras, then sendNotification reads
 * an option number that picks one local database change: refresh a group, store an invitation,
 * count a new photo, drop a group, or refresh a group and store a new member. Each handler parses
 * the "content" JSON and sets the shared message field to a string resource chosen from the push's
 * "code". createNotification then either posts a system notification, when no task of this package
 * is running, or broadcasts an update to the running app. The extras, sql and message fields carry
 * state from one step to the next, so they must be set in that order.
 */
package com.bralavio;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.eltalio.sql.AndroidSQL;
import com.eltalio.sql.FrabGroups;
import com.eltalio.sql.FrabInvitations;
import com.eltalio.sql.FrabUser;
import com.eltalio.utilities.Globals;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GGMBIntentService";
	private Bundle extras;
	private AndroidSQL sql;
	/**
	 * Resource id of the notification text. Each handler sets it from the push's code; option 5
	 * then replaces it with its own text.
	 */
	private int message;
	
	/**
	 * The base service receives the sender id kept in Globals.
	 */
	public GCMIntentService(){
		super(Globals.SENDER_ID);

	}

	@Override
	public void onDestroy(){
		Log.d(TAG, "terminando servicio");
		super.onDestroy();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		Log.i(TAG, "onRegistered");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		Log.i(TAG, "onUnregistered");
	}

	@Override
	protected void onError(Context context, String errorId) {
		
		Log.e(TAG, "onError: errorId = " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		// Kept in a field because the handlers read the option and "content" strings from it
		// rather than taking parameters.
		extras = intent.getExtras();
		
		sendNotification(context);

	}
	
	private void sendNotification(Context ctx) {
		
		// A new database helper is created for each message and shared by whichever handler runs
		// below.
		sql = new AndroidSQL(ctx);
		
		// The option arrives as a string extra, so a missing or non-numeric value makes
		// Integer.valueOf throw NumberFormatException. Options other than 1 to 5 change nothing
		// and show nothing.
		int option = Integer.valueOf(extras.getString(Globals.OPTION));
		
		if(option == 1){
			
			updateGroup(false);
			createNotification(option,true);
			
		}else
			if(option == 2){
				
				insertInvitation();
				createNotification(option,true);
			}else
				if(option == 3){
					
					numberOfNewPhotosOfGroup();
					createNotification(option,true);
				}else
					if(option == 4){
						
						deleteUserOfGroup();
						createNotification(option,true);
					}else
						if(option == 5){
							
							updateGroup(true);
							// Set after updateGroup, so this text replaces the one updateGroup
							// chose from the push's code.
							message = R.string.new_user_in_group;
							createNotification(option, true);
						}
	}
	
	/**
	 * Every caller passes true for updateMyGroupsFragment, so a running app always gets the
	 * broadcast instead of a notification.
	 */
	private void createNotification(int option, boolean updateMyGroupsFragment){
		
		Intent resultIntent = new Intent(getApplication(), MainActivity.class);
		
		Bundle data = new Bundle();
		
		// Pushes about the user's groups (3 new photos, 4 removed from a group, 5 a new member)
		// are passed on as option 1, so receivers handle them like a group update.
		if(option == 3 || option == 4 || option == 5){
			
			option = 1;
			data.putInt(Globals.OPTION,1);
		}else
			data.putInt(Globals.OPTION, option);
		
		// isRunning decides the path: with no task of this package the user sees a notification,
		// otherwise only the broadcast below is sent.
		if(!isRunning(getApplicationContext())){
			
			resultIntent.putExtras(data);
			// FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take these
			// new extras, so a tap opens MainActivity with the latest option.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplication(),0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplication())
			.setSmallIcon(R.drawable.com_eltalio_app_icon)
			.setContentTitle(getResources().getString(R.string.app_name));
			mBuilder.setContentText(getResources().getString(message))
			.setSound(getNotificationSound())
			.setVibrate(getVibrate())
			.setContentIntent(resultPendingIntent)
			.setAutoCancel(true);
			
			// The fixed notification id 1 used below means each new push replaces the previous
			// notification rather than adding another.
			NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			
			// mId allows you to update the notification later on.
			mNotificationManager.notify(1, mBuilder.build());
		}else
			if(updateMyGroupsFragment){
				
				updateContentMyGroupsFragment(option);
			}
	}
	
	private void updateContentMyGroupsFragment(int option){
		
		// Receivers registered for the Globals.PACKAGE action get UPDATE_FRAGMENT_GUI set to true
		// and the option after remapping, so 3, 4 and 5 arrive as 1.
		Intent intent = new Intent();
		intent.setAction(Globals.PACKAGE);
		Bundle bundle = new Bundle();
		bundle.putBoolean(Globals.UPDATE_FRAGMENT_GUI, true);
		bundle.putInt(Globals.OPTION, option);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	private void numberOfNewPhotosOfGroup(){
		
		try {
			
			JSONObject jData = new JSONObject(extras.getString("content"));
			
			/*
			 * Get groupID to increase its new photos counter.
			 */
			int id = jData.getInt("groupId");
			
			message = getIdFromCode(jData.getInt("code"));
			
			// The row is replaced rather than edited: it is read, removed, and inserted again with
			// both counters raised. photos is stored as text, so it is parsed and rebuilt, for
			// example "7" becomes "8".
			FrabGroups group = sql.getGroup(id);
			sql.removeGroup(id);
			group.setNewPhotos(group.getNewPhotos()+1);
			group.setPhotos(String.valueOf(Integer.valueOf(group.getPhotos())+1));
			sql.insertGroup(group);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	private void deleteUserOfGroup(){
		
		try {
			
			JSONObject jData = new JSONObject(extras.getString("content"));
			
			JSONObject group = jData.getJSONObject(Globals.GROUP);
			
			/*
			 * Get groupID of the group to remove locally.
			 */
			int id = group.getInt("id");
			
			message = getIdFromCode(jData.getInt("code"));
			
			// Only the local row is removed; unlike updateGroup, nothing is inserted in its place.
			sql.removeGroup(id);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	private void insertInvitation(){
		
		try {
			
			JSONObject jData = new JSONObject(extras.getString("content"));
			
			JSONObject invitation = jData.getJSONObject("invitation");
			
			int id = invitation.getInt("id");
			String name = invitation.getString("owner_name");
			String idGroup = invitation.getString(Globals.GROUP_ID);
			String groupName = invitation.getString(Globals.GROUP_NAME);
			
			FrabInvitations inv = new FrabInvitations(id, name, idGroup, groupName);
			
			// The invitation is stored before the code is read, so a push with a missing code
			// still leaves it in the database.
			sql.insertInvitation(inv);
			
			message = getIdFromCode(jData.getInt("code"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	private void updateGroup(boolean addUser){
		
		try {
			
			JSONObject jData = new JSONObject(extras.getString("content"));
			
			JSONObject group = jData.getJSONObject(Globals.GROUP);
			
			int id = group.getInt("id");
			String owner = group.getString("owner"); 
			String name = group.getString("name");
			String photo = group.getString(Globals.PHOTO);
			String description = group.getString("description");
			String users = group.getString("users");
			String photos = group.getString("photos");
			// Takes the text of created_at up to its first comma, splits it at double quotes and
			// keeps the fourth piece. For {"date":"X","tz":1} the pieces are {, date, :, X, so the
			// result is X; fewer than four pieces throws ArrayIndexOutOfBoundsException.
			String date = group.get("created_at").toString().split(",")[0].split("\"")[3];
			
			FrabGroups grupo = new FrabGroups(id, owner, name, photo, description, users, photos, date, 0);
			
			// Remove and then insert acts as an upsert keyed by the group id.
			sql.removeGroup(id);
			sql.insertGroup(grupo);
			
			if(addUser){
				
				JSONObject user = jData.getJSONObject("user");
				
				String userName = user.getString("username");
				String userEmail = user.getString("email");
				String userDescription = user.getString("description");
				String userAvatar = user.getString("avatar");
				String userGenre = user.getString("genre");
				String userPhone = user.getString("phone");
				
				String userScore = null;
				
				// A score whose string form is "null" is stored as "0".
				if(user.getString("score").equals("null"))
					userScore = "0";
				else
					userScore = user.getString("score");
				
				// Stored in Frab_User under the member's own id; a FrabFriends row carries a
				// last_login column that Frab_User lacks.
				FrabUser grupoUser = new FrabUser(
						user.getInt("id"), userName, userEmail, 
						userPhone, userScore, 
						userDescription, userAvatar, 
						userGenre);
				
				if(grupoUser != null)
					sql.insertUser(grupoUser);
			}
			
			// The message is chosen last, so it is only set once the group and any new member have
			// been stored.
			message = getIdFromCode(jData.getInt("code"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	private Uri getNotificationSound() {

		Uri alarmSound;

		// Reads the user's chosen sound URI from the NOTIFICATION preferences and falls back to
		// the system's default notification sound when none is stored.
		SharedPreferences prefs = getSharedPreferences(Globals.NOTIFICATION, MODE_PRIVATE);

		String uriSound = prefs.getString(Globals.SOUND, null);

		if(uriSound == null)
			alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		else
			alarmSound = Uri.parse(uriSound);

		return alarmSound;
	}

	private long[] getVibrate() {

		SharedPreferences prefs = getSharedPreferences(Globals.NOTIFICATION, MODE_PRIVATE);
		// Vibration is off unless enabled. In the pattern the first value is a delay and the rest
		// alternate on and off, so this waits one second and then vibrates twice for one second
		// each; null sets no pattern.
		boolean enable = prefs.getBoolean(Globals.VIBRATION, false);
		if(enable)
			return new long[] {1000, 1000, 1000, 1000, 1000};
		else
			return null;
	}
	
	/**
	 * Returns true when any running task has a base activity from this package, compared without
	 * case; a task left in the background also counts.
	 */
	public boolean isRunning(Context ctx) {
	    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

	    for (ActivityManager.RunningTaskInfo task : tasks) {
	        if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) 
	            return true;                
	    }

	    return false;
	}
	
	/**
	 * Maps a server status code to a string resource: 302 gives code_302, and any code not listed,
	 * such as 500, gives code_999.
	 */
	private int getIdFromCode(int code){
		
		int id = 0;
		
		switch (code) {
		case 400:
			
			id = R.string.code_400;
			
			break;
		case 306:
			
			id = R.string.code_306;
			
			break;
			
		case 300:
			
			id = R.string.code_300;
			
			break;
			
		case 301:
			
			id = R.string.code_301;
			
			break;
			
		case 302:
			
			id = R.string.code_302;
			
			break;
			
		case 303:
			
			id = R.string.code_303;
			
			break;
			
		case 304:
			
			id = R.string.code_304;
			
			break;
			
		case 305:
			
			id = R.string.code_305;
			
			break;

		default:
			
			id = R.string.code_999;
			
			break;
		}
		
		return id;
	}

}
