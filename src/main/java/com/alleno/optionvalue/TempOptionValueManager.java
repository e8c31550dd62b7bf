/*
 * Static getters and setters for the user id and device token, kept in the "rental" preferences
 * file, which is separate from the backed-up "rentagent" file.
 */
package com.alleno.optionvalue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class TempOptionValueManager {
	public static final String optionPreference = "rental";

    public static Gson gson = new Gson();
	
	public static void setUserId(Context _context, int _data) {
		SharedPreferences settings = _context.getSharedPreferences(optionPreference, 0);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("setUserId", _data);
		// commit writes synchronously; its success flag is ignored.
		prefEditor.commit();
	}
	public static int getUserId(Context _context) {
		SharedPreferences settings = _context.getSharedPreferences(optionPreference, 0);
		// -1 means no user id has been stored yet.
		return settings.getInt("setUserId", -1);
	}
    public static void setDeviceToken(Context _context, String _data) {
        SharedPreferences settings = _context.getSharedPreferences(optionPreference, 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString("setDeviceToken", _data);
        prefEditor.commit();
    }
    public static String getDeviceToken(Context _context) {
        SharedPreferences settings = _context.getSharedPreferences(optionPreference, 0);
        // Returns null when no token has been stored.
        return settings.getString("setDeviceToken", null);
    }

}
