package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GCM client (a device service these machines lack):
 * registers this device through the GCM client stand-in and gives its registration id.
 */
public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		GCMRegistrar.register(context, senderIds);
		return GCMRegistrar.getRegistrationId(context);
	}
}
