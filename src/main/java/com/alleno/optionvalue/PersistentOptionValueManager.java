/*
 * Android backup agent that registers the "rentagent" preferences file for backup and restore. The
 * same file also holds a per-install random UUID. It is created on first request and returned
 * unchanged after that.
 */
package com.alleno.optionvalue;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import com.alleno.rental_android.R;

import java.io.IOException;
import java.util.UUID;

public class PersistentOptionValueManager extends BackupAgentHelper {

	public static final String optionPreference = "rentagent";
	
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, optionPreference);
		// The helper is registered under a key read from a string resource; the same key has to be
		// used on restore for the data to match.
		addHelper(getString(R.string.api_key), prefs);
	}
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		// Adds nothing to the helper-based backup; the registered helpers do the work.
		super.onBackup(oldState, data, newState);
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		super.onRestore(data, appVersionCode, newState);
	}
	
    private static synchronized String makeNewDeviceId(){
        return UUID.randomUUID().toString();
    }
    
    private static void setDeviceUUID(Context _context, String _data) {
		SharedPreferences settings = _context.getSharedPreferences(optionPreference, 0);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("setDeviceUUID", _data);
		// commit writes synchronously, so the id is on disk before getDeviceUUID returns.
		prefEditor.commit();
	}
    
	/**
	 * The first call generates a UUID and saves it. Later calls read the saved value, so the id
	 * stays the same until the app data is cleared.
	 */
	public static String getDeviceUUID(Context _context) {
		SharedPreferences settings = _context.getSharedPreferences(optionPreference, 0);
		String result = settings.getString("setDeviceUUID", null);
		if (result == null) {
			result = makeNewDeviceId();
			setDeviceUUID(_context, result);
		}
		return result;
	}
}
