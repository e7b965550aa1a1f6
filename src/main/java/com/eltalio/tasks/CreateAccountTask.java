/*
 * Registers a new account on the server in the background and turns the reply's code into either a
 * successful registration or an error message. On success it marks the first sign-in in
 * preferences and, depending on the register type, either opens SignIn with the credentials or
 * fills the given login fields. On failure it writes a message into the errors view. It shows no
 * progress dialog. typeOfRegister must be non-null, since onPostExecute calls equals on it.
 */
package com.eltalio.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.eltalio.activities.SignIn;
import com.eltalio.utilities.FrabAPI;
import com.bralavio.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask for wait the end of sending and 
 * receiving REST to create a new account
 */
public class CreateAccountTask extends AsyncTask<Void, Void, Void> {

	private String genre;
	private String userName;
	private String email;
	private String password;
	private String phone;
	private String typeOfRegister;

	private TextView errors;
	/**
	 * Error message for the email path. It stays at code_400 when there is no reply or the code is
	 * outside 100 to 106.
	 */
	private int id = R.string.code_400;
	private boolean correctRegister;
	private Activity activity;
	private EditText fieldUser;
	private EditText fieldPassword;
	
	/**
	 * Constructor of create account task
	 * @param userName Name of the user
	 * @param password Password of the user
	 * @param genre Genre of the user
	 * @param email Email of the user
	 * @param phone Phone of the user
	 * @param typeOfRegister Type of register (Facebook, Email or Twitter)
	 * @param activity Active activity
	 * @param errors TextView for show the errors code
	 * @param fieldUser EditText for show the user
	 * @param fieldPassword EditText for show the password
	 */
	public CreateAccountTask(String userName, String password, String genre,
			String email, String phone, String typeOfRegister, Activity activity, TextView errors, EditText fieldUser, EditText fieldPassword) {
		this.userName = userName;
		this.genre = genre;
		this.email = email;
		this.password = password;
		this.phone = phone;
		this.activity = activity;
		this.typeOfRegister = typeOfRegister;
		this.errors = errors;
		this.fieldPassword = fieldPassword;	
		this.fieldUser = fieldUser;	
	}

	/**
	 * Do in background. Asynchronous execution will send request
	 * to the server
	 */
	@Override
	protected Void doInBackground(Void... params) {
		FrabAPI frab = new FrabAPI();
		frab.frab_Create_Account(email, password, userName, phone, genre,
				typeOfRegister);
		// 1 parseo de JSON
		JSONObject jObj = frab.getjObj();
		try {
			if (jObj != null) {
				// Obtiene el codigo de la respuesta de la peticion de registrar
				// usuario entrante
				int result = Integer.valueOf(jObj.getString("code").toString());
				// Only 101 counts as a successful registration. For example, a reply with code 104
				// sets id to code_104 and leaves correctRegister false.
				switch (result) {
				case 100:
					id = R.string.code_100;
					correctRegister = false;
					break;
				case 101:
					id = R.string.code_101;
					correctRegister = true;
					break;
				case 102:
					id = R.string.code_102;
					correctRegister = false;
					break;
				case 103:
					id = R.string.code_103;
					correctRegister = false;
					break;
				case 104:
					id = R.string.code_104;
					correctRegister = false;
					break;
				case 105:
					id = R.string.code_105;
					correctRegister = false;
					break;
				case 106:
					id = R.string.code_106;
					correctRegister = false;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Post execute function. When the thread has finished, redirect the new user to the login FRAB page
	 * with the user informations registered to avoid write in the login form. 
	 * If the error is other show in the corresponding TextView any message error
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (correctRegister) {
			// Written for every register type that succeeded, before the type-specific handling
			// below.
			SharedPreferences settings = activity.getSharedPreferences("First_Time_Sign_In",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("Init_Sign_In", true);
			editor.commit();
			// Email registrations leave this screen: SignIn receives the password and phone as
			// extras, and this activity is finished.
			if (typeOfRegister.equals("email")){
			Intent intent = new Intent(activity, SignIn.class);
			Bundle b = new Bundle();
			b.putString("user_password",password);
			b.putString("user_phone",phone);
			intent.putExtras(b); 
			activity.startActivity(intent);
			activity.finish();
			}else if (typeOfRegister.equals("facebook")){
				// For Facebook and Twitter, the phone value goes into the user field, so it serves
				// as the login name here.
				fieldUser.setText(phone);
				fieldPassword.setText(password);
			} else if (typeOfRegister.equals("twitter")){
				fieldUser.setText(phone);
				fieldPassword.setText(password);
			}
		} else {
			// Facebook and Twitter failures show a fixed message whatever id holds. Only email
			// shows the code-specific text, and any other register type shows nothing.
			if (typeOfRegister.equals("facebook")){
				errors.setText(activity.getResources().getString(R.string.problems_with_facebook));
			} else if (typeOfRegister.equals("twitter")){
				errors.setText(activity.getResources().getString(R.string.problems_with_twitter));
			} else if (typeOfRegister.equals("email")){
				errors.setText(activity.getResources().getString(id));
			}
		}
	}

}
