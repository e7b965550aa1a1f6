package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's GCMRegistrar (a device service these machines lack):
 * registration gives this app an id kept in its own preferences, as the real client keeps it;
 * unregister forgets it.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Stores a random id at once, while the library asks the GCM service and receives the id
	 * later.
	 */
	public static void register(Context context, String... senderIds) {
		if (getRegistrationId(context).isEmpty()) {
			preferences(context).edit().putString(PROPERTY_REG_ID, "gcm-" + UUID.randomUUID()).commit();
		}
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
