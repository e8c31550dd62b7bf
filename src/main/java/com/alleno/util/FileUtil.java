package com.alleno.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * The app's own folder on external storage, where the camera can write too; the internal files
	 * folder when there is no external storage.
	 */
	public static String getRootFolder(Context context) {
		File folder = context.getExternalFilesDir(null);
		if (folder == null) {
			folder = context.getFilesDir();
		}
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
