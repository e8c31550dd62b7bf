/*
 * Mutable holder for a single ETag string describing an upload result.
 */
package com.alleno.ncloud;

public class FSUploadFileResult {
	private String eTag;
	
	public void setETag(String eTag) {
		this.eTag = eTag;
	}
	
	public String getETag() {
		return eTag;
	}
}
