/*
 * Collects string key-value metadata, checks both key and value on insert, and writes the entries
 * as an XML document of item elements with key and value attributes. Entries live in a TreeMap, so
 * both iteration and the XML output are in key order, and setting an existing key replaces its
 * value.
 */
package com.alleno.ncloud;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class FSMetaData {
	private TreeMap map;
	
	public FSMetaData() {
		map = new TreeMap();
	}
	
	private void checkKeyOrValue(String keyOrValue) {
		// Each key and value may be at most 30 characters and may use only ASCII letters, digits,
		// '-', '_' or '/'. An empty string passes, and null throws NullPointerException here.
		if(keyOrValue.length() > 30) {
			throw new IllegalArgumentException("To long (max 30):"+keyOrValue);
		}
		
		for(int i = 0; i < keyOrValue.length(); ++i) {
			checkValidChar(keyOrValue.charAt(i));
		}
	}
	
	private void checkValidChar(char ch) {
		if(ch == '-' || ch == '_' || ch == '/') {
			return;
		}
		if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
			return;
		}
		
		throw new IllegalArgumentException("Invalid char:"+ch);
	}
	
	public Set getKeySet() {
		return map.keySet();
	}
	
	public String getMetaData(String key) {
		return (String)map.get(key);
	}
	
	public void setMetaData(String key, String value) {
		checkKeyOrValue(key);
		checkKeyOrValue(value);
			
		map.put(key, value);
	}
	
	public String toXMLString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<metaData>\n");
		Set keySet = map.keySet();
		for(Iterator iter = keySet.iterator(); iter.hasNext();) {
			String key = (String)iter.next();
			sb.append("<item ");
			sb.append("key=\"" + StringEscapeUtils.escapeXml(key) + "\"");
			sb.append(' ');
			sb.append("value=\"" + StringEscapeUtils.escapeXml((String)map.get(key)) + "\"");
			sb.append(" />\n");
		}
		sb.append("</metaData>\n");
		
		return sb.toString();
	}	
}
