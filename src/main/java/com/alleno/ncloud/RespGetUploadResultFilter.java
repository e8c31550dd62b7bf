/*
 * Response interceptor that reads the ETag header of an upload reply and stores it on the session
 * as the upload result. A reply without an ETag fails instead of producing a result.
 */
package com.alleno.ncloud;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class RespGetUploadResultFilter implements HttpResponseInterceptor {
	
	private static RespGetUploadResultFilter _mInstance = new RespGetUploadResultFilter();
	
	private RespGetUploadResultFilter() {}
	
	public static RespGetUploadResultFilter getInstance() {
		return _mInstance;
	}
	
	@Override
	public void process(final HttpResponse response, final HttpContext httpContext) 
			throws HttpException, IOException {
		FSHttpSession session = (FSHttpSession)httpContext;
		
		// If the reply carries several ETag headers, only the last one is used.
		Header header = response.getLastHeader("ETag");
		
		if (header == null)
			throw new HttpException("No ETag header at response");

		FSUploadFileResult result = new FSUploadFileResult();
		
		result.setETag(header.getValue());
		
		session.setUploadFileResult(result);
	}	
}
