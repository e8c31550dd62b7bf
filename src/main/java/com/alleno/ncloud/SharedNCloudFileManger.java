/*
 * Lazily created shared holder of one FSClient, used to upload image files into the file storage.
 * The storage host and port are read from app resources when the instance is first created. The
 * upload reports success as a boolean and never throws.
 */
package com.alleno.ncloud;

import android.content.Context;

import com.alleno.rental_android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SharedNCloudFileManger {

	FSClient client;

	public static SharedNCloudFileManger instance;
	/**
	 * Created on the first call and reused afterwards; the file storage's host and port come from
	 * the context's settings.
	 */
	public static SharedNCloudFileManger getInstance(Context _context) {
		// Only the context of the first call is used; later calls return the same client whatever
		// context they pass.
		if (instance == null) {
			instance = new SharedNCloudFileManger();

			instance.client = new FSClient(_context.getString(R.string.file_storage_host),
					_context.getResources().getInteger(R.integer.file_storage_port), "YOUR_ACCESS_KEY",
					"YOUR_SECRET_KEY");
		}
		return instance;
	}
	
	public boolean putImageFile(Context _context, File _imageFile, String _bucketName, String _container_path) {
		boolean result = false;
		try {
			// The resource id is the bucket and the path joined by "/", e.g. "photos/2/a.jpg".
			FSResourceID rid = new FSResourceID(_bucketName + "/" + _container_path);
			
		    InputStream ins = new FileInputStream (_imageFile.getAbsolutePath());
		    
			// The content type is always image/jpeg, the length is the file's size, and no
			// metadata is sent.
			FSUploadSourceInfo sourceInfo = new FSUploadSourceInfo(ins, "image/jpeg", _imageFile.length(), null);
			FSUploadFileResult uploadResult = client.uploadFile(rid, sourceInfo);
			// Success means the client returned a non-null result.
			if (uploadResult != null)
				result = true;
		} catch (Exception ex) {
			System.out.println("ex upload-" + ex.toString());
			result = false;
		}
		return result;
	}
	
}
