/*
 * Uploads a file to an object-storage HTTP server by sending a PUT through a fixed chain of Apache
 * HttpClient interceptors. uploadFile checks its arguments, then creates an FSHttpSession holding
 * the connection settings, a copy of the resource id and the upload source. httpCommand passes
 * that session as the HttpContext to each request filter in list order, executes the request, and
 * then passes the session to each response filter. The filters share data only through the
 * session: whatever FSUploadFileResult a filter stores there is what uploadFile returns.
 */
package com.alleno.ncloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;

public class FSClient {
	private static HttpRequestInterceptor REQ_DEFAULT_HEADERS;
	private static HttpRequestInterceptor REQ_UPLOAD_FILE;
	
	private static HttpResponseInterceptor RESP_GET_UPLOAD_RESULT;
	
	private List uploadFileReqFilters, uploadFileRespFilters;
	
	private String host;
	private int port;
	private String accessKey;
	private String secretKey;
	
	public static String ENCODING = "utf-8";
	
	public FSClient(String host, int port, String accessKey, String secretKey) {
		this.host = host;
		this.port = port;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		
		// The filter singletons live in static fields, so every construction reassigns the same
		// shared references before this instance's lists are built.
		REQ_DEFAULT_HEADERS = ReqDefaultHeadersFilter.getInstance();
		REQ_UPLOAD_FILE = ReqUploadFileFilter.getInstance();
		RESP_GET_UPLOAD_RESULT = RespGetUploadResultFilter.getInstance();
		
		// List order is execution order, so the default-headers filter processes the request
		// before the upload filter does.
		uploadFileReqFilters = makeReqFilter(new HttpRequestInterceptor[] {REQ_DEFAULT_HEADERS, REQ_UPLOAD_FILE});
		uploadFileRespFilters = makeRespFilter(new HttpResponseInterceptor[] {RESP_GET_UPLOAD_RESULT});
		
	}
	
	/**
	 * Both arguments are required. Returns whatever result a response filter stored in the
	 * session, and null if none did; a failing filter, request or response throws.
	 */
	public FSUploadFileResult uploadFile(FSResourceID rid, FSUploadSourceInfo info) throws Exception {
		checkNotNull(rid, 1);
		checkNotNull(info, 2);
		
		FSHttpSession session = newSession(rid);
		session.setUploadSrcInfo(info);
		
		HttpRequestBase command = new HttpPut(makeURI(session, rid, null));
		httpCommand(session, command, uploadFileReqFilters, uploadFileRespFilters);
		return session.getUploadFileResult();
	}
	
	private FSHttpSession newSession(FSResourceID rid) {
		FSHttpSession session = new FSHttpSession(host, port, accessKey, secretKey);
		if(rid != null) {
			session.setResourceID(FSResourceID.copy(rid));
		}
		return session;
	}
	
	private void checkNotNull(Object arg, int argumentPosition) {
		if(arg == null) {
			throw new IllegalArgumentException("Argument " + argumentPosition+ " must be specified");
		}
	}
	
	private URI makeURI(FSHttpSession session, FSResourceID rid, FSUriQuery query) throws FSClientException {
		try {
			String queryString = null;
			if(query != null) {
				queryString = query.getQueryString();
			}
			// The scheme is always http. A resource id with an empty path yields a URI ending in a
			// slash, such as /photos/.
			return URIUtils.createURI("http", session.getServerHost(), session.getServerPort(), "/"+rid.getContainerName()+"/"+rid.getPath(),
				queryString, null);
		}
		catch(URISyntaxException e) {
			throw new FSClientException(e);
		}
	}
	
	private void httpCommand(FSHttpSession session, HttpRequestBase command, List reqFilters, List respFilters) throws Exception {
		// The command is stored before the filters run, so filters can reach the request through
		// the session as well as through the argument.
		session.setCommand(command);
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		
		try {
		
			Iterator reqIterator = reqFilters.iterator();
			while(reqIterator.hasNext()) {
				HttpRequestInterceptor filter = (HttpRequestInterceptor)reqIterator.next();
				filter.process(command, session);
			}
			
			response = client.execute(command);		
		
			HttpEntity responseEntity = response.getEntity();
				
			// The body is read to the end and its stream is closed before any response filter
			// runs.
			if(responseEntity != null) {
				InputStream instream = responseEntity.getContent();
				convertStreamToString(instream);
				
				instream.close();
			}
		
			Iterator respIterator = respFilters.iterator();
			while(respIterator.hasNext()) {
				HttpResponseInterceptor tempFilter = (HttpResponseInterceptor)respIterator.next();
				tempFilter.process(response, session);
				// A filter ends the chain by setting the session's noMoreResponseFilterProcessing
				// flag. The flag is checked after each filter, so the filter that sets it still
				// runs to completion.
				if(session.isNoMoreResponseFilterProcessing()) {
					break;
				}
			}
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Reads the stream as UTF-8 line by line and appends a newline after each line, so a body
	 * without a final newline gains one. The finally block closes the stream even when reading
	 * fails.
	 */
	private String convertStreamToString(InputStream is) {
	    BufferedReader reader = null;
	    StringBuilder sb = null;
	    
	    try {
	        reader = new BufferedReader(new InputStreamReader(is, ENCODING));
	        sb = new StringBuilder();

	        String line = null;
	        while ((line = reader.readLine()) != null) {
	       	
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Copies the array into a LinkedList in the same order, and httpCommand uses that order when
	 * it runs the filters.
	 */
	private List makeReqFilter(HttpRequestInterceptor[] filters) {
		List filterList = new LinkedList();
		for(HttpRequestInterceptor filter : filters) {
			filterList.add(filter);
		}
		return filterList;
	}
	
	private List makeRespFilter(HttpResponseInterceptor[] filters) {
		List filterList = new LinkedList();
		for(HttpResponseInterceptor filter : filters) {
			filterList.add(filter);
		}
		return filterList;
	}
}
