/*
 * Request interceptor for uploads that sets a PUT body and its headers from the session's upload
 * source info. The body comes from a supplied stream, or else from a file. The same entity is also
 * stored back on the session. Metadata entries become custom request headers.
 */
package com.alleno.ncloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class ReqUploadFileFilter implements HttpRequestInterceptor {
	
	private static ReqUploadFileFilter _mInstance = new ReqUploadFileFilter();
	
	private ReqUploadFileFilter() {}
	
	public static ReqUploadFileFilter getInstance() {
		return _mInstance;
	}
	
	@Override
	public void process(final HttpRequest request, final HttpContext httpContext) 
			throws HttpException, IOException {
		FSHttpSession session = (FSHttpSession)httpContext;
		
		FSUploadSourceInfo uploadSrcInfo = session.getUploadSrcInfo();
		HttpPut httpPut = (HttpPut)session.getCommand();
		long contentLen;
		
		try {
			String strContentType = uploadSrcInfo.getContentType();

			// With no content type given, the body is sent as generic binary.
			if (strContentType == null)
				strContentType = "application/octet-stream";
			request.addHeader("Content-Type", strContentType);
			
			InputStream is = uploadSrcInfo.getInputStream();
			// The supplied length is used only when a stream is supplied. With a file, it is
			// replaced by the file's size.
			contentLen = uploadSrcInfo.getContentLength();
			if (is == null)	{

				File file = uploadSrcInfo.getFile();
				if (file !=null) {
					is = new FileInputStream(file);
					contentLen = file.length();
				}
				else {
					// Neither a stream nor a file means nothing can be sent, so the request is
					// aborted.
					throw new HttpException("Can't get inputstream to send from upload file request");
				}
			}

			// The entity declares contentLen as its length, so that value should match the number
			// of bytes the stream holds.
			InputStreamEntity entity = new InputStreamEntity(is, contentLen);
			
			httpPut.setEntity(entity);
			session.setRequestHttpEntity(entity);
			
			FSMetaData meta = uploadSrcInfo.getMetaData();
			if (meta != null) {
				for (String key : (Set<String>)meta.getKeySet()) {
					String value = meta.getMetaData(key);
					// Each metadata key gets the prefix, so key "owner" is sent as header
					// "x-ncloud-meta-owner".
					request.setHeader("x-ncloud-meta-" + key, value);
				}
			}
		} catch(HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e.toString(), e);
		}
		
	}
}
