/*
 * The background call sends both tokens. A reply code of 99 stores the server token in
 * accessTokenFrab; any other code becomes -1 and leaves the token null. On the UI thread a null
 * token shows the error text and closes the dialog. Otherwise the token, the friends string and
 * the UI references go on to FindFriendsTask, which then owns the dialog.
 */
package com.eltalio.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.eltalio.fragments.ProgressDialogFragment;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges the user and GCM tokens for a server token, then chains FindFriendsTask.
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {

	private int code;
	private String accessTokenFrab;
	private FragmentActivity activity;
	private int optionFragment;
	private String tokenUser;	
	private String tokenGCM;
	private Uri uri;
	private TextView errors;
	private ProgressDialogFragment dialog;
	private String friends;
	
	
	public LoginTask(String tokenUser,String tokenGCM,String friends,FragmentActivity activity,int optionFragment,Uri uri,TextView errors,ProgressDialogFragment dialog) {
		this.tokenUser = tokenUser;
		this.tokenGCM = tokenGCM;
		this.activity = activity;
		this.optionFragment = optionFragment;
		this.uri = uri;
		this.errors = errors;
		this.dialog = dialog;
		this.friends = friends;
	}


	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_GetToken(tokenUser,tokenGCM);
		JSONObject jObj = frab.getjObj();
		if(jObj != null){
			try {
				// For example, a code of "99" reads the "token" field, while "98" is rewritten as
				// -1 and leaves accessTokenFrab null.
				code = Integer.parseInt(jObj.getString("code"));
				if(code == 99){
					accessTokenFrab = jObj.getString("token");
				}else{
					code = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// No token means no session: a refused sign-in, no reply or a reply without the token.
		if(accessTokenFrab == null){
			errors.setText(R.string.code_98);
			dialog.dismiss();
		}else{
			FindFriendsTask task = new FindFriendsTask(accessTokenFrab,friends,activity,optionFragment,dialog,uri,errors);
			task.execute();
		}
	}
}
