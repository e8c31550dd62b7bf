// Stand-in for push registration, a service that can't be had here; see README.md.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Stand-in for push registration, a service that can't be had here. A completed registration
 * leaves its id in the "com.google.android.gcm" preferences under "regId", where this reads it;
 * register only records the request there, and no id comes of it by itself.
 */
public final class GCMRegistrar {
	public static final String PREFERENCES = "com.google.android.gcm";
	public static final String PROPERTY_REG_ID = "regId";
	public static final String PROPERTY_REQUESTED_SENDERS = "requestedSenders";

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		preferences(context).edit().putString(PROPERTY_REQUESTED_SENDERS, TextUtils.join(",", senderIds)).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
