/*
 * Serves as the per-upload context shared by the client and its HTTP filters. It carries fixed
 * connection settings and credentials, and keeps everything else as named entries in an attribute
 * map. The typed getters and setters are thin wrappers over getAttribute and setAttribute with
 * fixed string keys. Because it implements HttpContext, it can be passed directly to HttpClient
 * interceptors as their context argument.
 */
package com.alleno.ncloud;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;

public class FSHttpSession implements HttpContext {
	private String host, accessKey, secretKey;
	private int port;
	/**
	 * Values are cast only when read, so a wrong type stored under a typed key fails with
	 * ClassCastException only when the typed getter is called.
	 */
	private HashMap attrMap;
	private int httpStatusCode;
	
	private boolean noMoreResponseFilterProcessing; // 참일 경우, 더 이상 응답 필터링을 수행하지 않는다.
	
	private boolean suppress404;
	
	public FSHttpSession(String host, int port, String accessKey, String secretKey){
		this.host = host;
		this.port = port;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		
		attrMap = new HashMap();
	}
	
	public String getAccessKey() {
		return accessKey;
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	
	public String getUserAgent(){
		return "NCloudFileStorage Java API/0.8";
	}
	
	@Override
	public Object getAttribute(String id) {
		// Returns null for keys that were never set, which is why getUploadFileResult yields null
		// when no filter stored a result.
		return attrMap.get(id);
	}
	
	@Override
	public Object removeAttribute(String id) {
		return attrMap.remove(id);
	}
	
	@Override
	public void setAttribute(String id, Object obj) {
		attrMap.put(id, obj);
	}
	
	public void setResourceID(FSResourceID resourceId){
		setAttribute("resourceID", resourceId);
	}
	
	public void setUploadSrcInfo(FSUploadSourceInfo info) {
		setAttribute("uploadSrcInfo", info);
	}
	
	public FSUploadSourceInfo getUploadSrcInfo() {
		return (FSUploadSourceInfo)getAttribute("uploadSrcInfo");
	}
	
	public int getServerPort() {
		return port;
	}
	
	public String getServerHost() {
		return host;
	}
	
	public void setCommand(HttpRequestBase command) {
		setAttribute("command", command);
	}
	
	public HttpEntity getRequestHttpEntity() {
		return (HttpEntity)getAttribute("requestHttpEntity");
	}
	
	public HttpRequestBase getCommand() {
		return (HttpRequestBase)getAttribute("command");
	}
	
	public void setRequestHttpEntity(HttpEntity entity) {
		setAttribute("requestHttpEntity", entity);
	}
	

	public FSUploadFileResult getUploadFileResult() {
		return (FSUploadFileResult)getAttribute("uploadFileResult");
	}
	
	public void setUploadFileResult(FSUploadFileResult result) {
		setAttribute("uploadFileResult", result);
	}
	
	
	
	
	public void setNoMoreResponseFilterProcessing(boolean noMoreProcessing) {
		// FSClient checks this after each response filter. Nothing here resets it, so once set it
		// stays set for this session.
		this.noMoreResponseFilterProcessing = noMoreProcessing;
	}
	
	public boolean isNoMoreResponseFilterProcessing() {
		return noMoreResponseFilterProcessing;
	}
	
	
}
