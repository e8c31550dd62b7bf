/*
 * Builds the query string for a file-storage request: an optional type word, then URL-encoded
 * key=value pairs joined by "&". The type is set through a constructor or setMetaType and can be
 * left null. Pairs are stored in a hash map under their encoded key. Putting the same key twice
 * keeps only the last value, and the pairs come out in the map's iteration order, not insertion
 * order.
 */
package com.alleno.ncloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FSUriQuery {
	private Map queryArgumentMap;
	private String queryType;
	
	public FSUriQuery() {
		this(null);
	}
	
	public FSUriQuery(String metaType) {
		queryType = metaType;
		queryArgumentMap = new HashMap();
	}

	public void setMetaType(String metaType) {
		queryType = metaType;
	}
	
	/**
	 * Encodes both key and value as UTF-8 form data before storing, so spaces become "+" and "&"
	 * or "=" inside a value cannot split the pair.
	 */
	private void putKeyValue(String key, String value) throws FSClientException {
		String strKey;
		String strValue;
		try {
			strKey = URLEncoder.encode(key, "UTF-8");
			strValue = URLEncoder.encode(value, "UTF-8");
		} catch(UnsupportedEncodingException ex) {
			throw new FSClientException("Failed to encode query value:" + ex.toString());
		}

		queryArgumentMap.put(strKey, strValue);
	}
	
	public void putPart(String key, String value) throws FSClientException {
		putKeyValue(key, value);
	}
	
	public void deletePart(String key) {
		if (queryArgumentMap.containsKey(key))
			queryArgumentMap.remove(key);
	}
	
	/**
	 * Example: with type "meta" and one pair a=b, the result is "meta&a=b"; with a null type it is
	 * just "a=b".
	 */
	public String getQueryString() {
		StringBuilder strBuilder = new StringBuilder("");
		boolean isFirst = true;
		
		// A null type adds nothing, so the first pair then gets no leading "&".
		if (queryType != null) {
			strBuilder.append(queryType);
			isFirst = false;
		}
		
		for(String key : (Set<String>)queryArgumentMap.keySet()) {
			if (isFirst == false) {
				strBuilder.append("&");
			}
			
			strBuilder.append(key);
			strBuilder.append("=");
			strBuilder.append((String)queryArgumentMap.get(key));
			isFirst = false;
		}
		return strBuilder.toString();
	}
	
	public static final String TYPE_META = "meta";
	public static final String TYPE_ACL = "acl";
	public static final String TYPE_LIST = "list";
	public static final String TYPE_FOLDER = "folder";
	public static final String TYPE_LARGEFILE_INITIATE = "largefile-initiate";
	public static final String TYPE_LARGEFILE_PART = "largefile-part";
	public static final String TYPE_LARGEFILE_PART_LIST = "largefile-part-list";
	public static final String TYPE_LARGEFILE_COMPLETE = "largefile-complete";
	
	public static final String QUERY_COMMIT = "commit";
	public static final String QUERY_PART_ID = "part-id";
	public static final String QUERY_PART_GT = "part-gt";
	public static final String QUERY_LIST_SIZE = "list-size";
	public static final String QUERY_LIST_MARKER = "list-marker";
	public static final String QUERY_PART_LIST_SIZE = "part-list-size";
}
