/*
 * Checked exception the storage client raises for invalid resource ids, unparsable dates and URI
 * construction failures.
 */
package com.alleno.ncloud;

public class FSClientException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public FSClientException(Throwable t) {
		super(t);
	}
	
	public FSClientException(String causeString) {
		super(causeString);
	}
	
	public FSClientException(String causeString, Throwable e) {
		super(causeString, e);
	}
}
