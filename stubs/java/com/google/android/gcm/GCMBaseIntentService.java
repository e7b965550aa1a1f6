package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (a device service these machines
 * lack): a message delivered as an Intent with action com.google.android.c2dm.intent.RECEIVE goes
 * to onMessage with its extras as sent; registration results go to onRegistered, onUnregistered
 * or onError.
 */
public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/**
	 * The sender ids are ignored here; the library keeps them for registration retries.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		// Every RECEIVE reaches onMessage; the library passes deleted_messages types to
		// onDeletedMessages instead.
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, intent.getStringExtra("unregistered"));
			} else {
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
