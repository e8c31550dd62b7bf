/*
 * Request interceptor that stamps each outgoing request with Date, Host and User-Agent headers
 * taken from the session. When the session has an access key, it also OAuth-signs the session's
 * command. One shared instance serves every request.
 */
package com.alleno.ncloud;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class ReqDefaultHeadersFilter implements HttpRequestInterceptor {
	
	private static ReqDefaultHeadersFilter _mInstance = new ReqDefaultHeadersFilter();
	
	private ReqDefaultHeadersFilter() {}
	
	public static ReqDefaultHeadersFilter getInstance() {
		return _mInstance;
	}
	
	@Override
	public void process(final HttpRequest request, final HttpContext httpContext) 
			throws HttpException, IOException {
		// The context must be an FSHttpSession; any other context fails this cast.
		FSHttpSession session = (FSHttpSession)httpContext;
		
		String strDate = FSHttpUtil.getDateGen().getCurrentDate();
		request.setHeader("Date", strDate);
		// The Host header always carries the port, e.g. "files.example:8080".
		request.setHeader("Host", session.getServerHost() + ":" + session.getServerPort());
		request.setHeader("User-Agent", session.getUserAgent());
		
		// Without an access key, the request goes out unsigned.
		if (session.getAccessKey() != null) {
			OAuthConsumer consumer = new DefaultOAuthConsumer(
					session.getAccessKey(), session.getSecretKey());
			
			try {
				// The signature is applied to a wrapper around the session's command rather than
				// to the intercepted request object.
				FSOAuthHttpRequest oAuthRequest = new FSOAuthHttpRequest(session.getCommand(), null);
				consumer.sign(oAuthRequest);
			} catch( Exception ex) {
				// Any signing failure is turned into an HttpException, which aborts the request.
				throw new HttpException("Failed to make authenticate header:" + ex.toString());
			}
		}
	}
}
