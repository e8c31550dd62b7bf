/*
 * Describes what to upload: either an open InputStream with a caller-given type and length, or a
 * File whose content type is given or guessed, plus metadata. Which source is set depends on the
 * constructor used. The other source field stays null, and contentLength stays 0 under the File
 * constructors unless set later.
 */
package com.alleno.ncloud;

import java.io.File;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URLConnection;

public class FSUploadSourceInfo {
	private InputStream ins;
	private String contentType;
	private long contentLength;
	private FSMetaData metaData;
	private File file;
	
	public FSUploadSourceInfo(InputStream ins, String contentType, long contentLength, FSMetaData metaData) {
		this.ins = ins;
		this.contentType = contentType;
		this.contentLength = contentLength;
		this.metaData = metaData;
	}
	
	public FSUploadSourceInfo(File file, FSMetaData metaData) {
		this.file = file;
		contentType = guessContentType(file);
		this.metaData = metaData;
	}
	
	public FSUploadSourceInfo(File file, String contentType, FSMetaData metaData) {
		this.file = file;
		this.contentType = contentType;
		
		this.metaData = metaData;
	}
	
	private String guessContentType(File file) {
		// Looks up the type in the JDK file-name map using the file's URL, so only the name
		// matters, not the content. A MalformedURLException also leaves the
		// application/octet-stream default in place.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
	    String type = "application/octet-stream";
	    try {
			String guessed = fileNameMap.getContentTypeFor(file.toURI().toURL().toString());
			// keep the default for unknown extensions
			if(guessed != null) {
				type = guessed;
			}
		} catch (MalformedURLException e) {}
	    
	    return type;
	}
	
	public InputStream getInputStream() {
		return ins;
	}
	
	public void setInputStream(InputStream ins) {
		this.ins = ins;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public void setContentType(String contentType){
		this.contentType = contentType;
	}
	
	public String getContentType() {
		return contentType;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	
	public long getContentLength() {
		return contentLength;
	}
	
	public FSMetaData getMetaData() {
		return metaData;
	}
	
	public void setMetaData(FSMetaData metaData) {
		this.metaData = metaData;
	}
}
