/*
 * Adapts an Apache HttpRequestBase and an optional request entity to the signpost OAuth
 * HttpRequest interface. Signpost can then read the method, URL, headers and body, and write
 * headers straight back onto the wrapped request.
 */
package com.alleno.ncloud;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.http.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

public class FSOAuthHttpRequest implements HttpRequest {
	private HttpRequestBase request;
	private HttpEntity entity;
	
	public FSOAuthHttpRequest(HttpRequestBase request, HttpEntity entity) {
		this.request = request;
		this.entity = entity;
	}
	
	@Override
	public String getMethod() {
		return request.getMethod();
	}

	@Override
	public String getRequestUrl() {
		return request.getURI().toString();
	}

	@Override
	public void setRequestUrl(String url) {
		// The URL cannot be changed through this adapter; any call throws an Error.
		throw new Error("should not happen");
	}

	@Override
	public void setHeader(String name, String value) {
		request.setHeader(name, value);
	}

	@Override
	public String getHeader(String name) {
		// Header names are matched case-sensitively, and the first matching header wins.
		Header[] headers = request.getAllHeaders();
		for(Header h : headers) {
			if(h.getName().equals(name)) {
				return h.getValue();
			}
		}
		return null;
	}

	@Override
	public Map getAllHeaders() {
		// When a header name repeats, the last value seen is the one kept.
		HashMap map = new HashMap();
		Header[] headers = request.getAllHeaders();
		for(Header h : headers) {
			map.put(h.getName(), h.getValue());
		}
		return map;
	}

	@Override
	public InputStream getMessagePayload() throws IOException {
		if(this.entity != null) {
			InputStream ins;
			try {
				// An entity whose content cannot be supplied, signalled by IllegalStateException,
				// is treated like no payload and yields null.
				ins = entity.getContent();
			}
			catch(IllegalStateException e) {
				return null;
			}
			return ins;
		}
		else {
			return null;
		}
	}

	@Override
	public String getContentType() {
		return this.entity != null ? this.entity.getContentType().getValue() : null;
	}

	@Override
	public Object unwrap() {
		return null;
	}
}
