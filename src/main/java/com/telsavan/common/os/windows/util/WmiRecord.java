/*
 * Wraps one block of key=value text parsed by java.util.Properties and offers typed,
 * case-insensitive reads of it. The constructor loads the text and builds a map from each
 * lower-cased key to the key as written. Every getter maps the requested name through that map
 * before reading. The numeric and boolean getters hand the raw string, null when absent, to
 * XmlUtil with the caller's default.
 */
package com.telsavan.common.os.windows.util;

import com.telsavan.common.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WmiRecord {
	private static final Logger log = Logger.getLogger(WmiRecord.class);

	private final Properties properties;
	private final HashMap<String, String> keys = new HashMap<String, String>();
	
	public WmiRecord(String text) {
		this.properties = new Properties();
		// Properties.load treats backslashes as escapes, which is why WmiRecords doubles them
		// before building records.
		ByteArrayInputStream inStream = new ByteArrayInputStream(text.getBytes());
		try {
			properties.load(inStream);
		}
		catch (IOException ex) {
			// A load failure is only logged, and the record keeps whatever was read, possibly
			// nothing.
			log.warn("Failed to load properties from:\n" + text, ex);
		}
		
		// cache so can do lookups without case sensitivity
		String[] keyArray = new String[properties.size()];
		properties.keySet().toArray(keyArray);
		for (int i=0; i<keyArray.length; i++) {
			// Keys that differ only by case collide here, and only one of them stays reachable
			// through the lower-case lookup.
			keys.put(keyArray[i].toLowerCase(), keyArray[i]);
		}
	}
	
	private String getCaseName(String lowerCase) {
		String retval = keys.get(lowerCase.toLowerCase());
		if (retval == null) {
			// An unknown name is used as given, so the lookup simply misses.
			retval = lowerCase;
		}
		return retval;
	}
	
	public String[] getProperties() {
		String[] retval;
		synchronized(properties) {
		   retval = new String[properties.size()];
		   properties.keySet().toArray(retval);
		}
		return retval;
	}
	
	public boolean hasProperty(String name) {
		return properties.containsKey(getCaseName(name));
	}

	public String getString(String name, String defaultValue) {
		return properties.getProperty(getCaseName(name), defaultValue);
	}
	
	public int getInt(String name, int defaultValue) {
		return XmlUtil.getStringAsInt(properties.getProperty(getCaseName(name)), defaultValue);
	}
	
	public long getLong(String name, long defaultValue) {
		return XmlUtil.getStringAsLong(properties.getProperty(getCaseName(name)), defaultValue);
	}
	
	public boolean getBoolean(String name, boolean defaultValue) {
		return XmlUtil.getStringAsBoolean(properties.getProperty(getCaseName(name)), defaultValue);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		Object[] keysJ = properties.keySet().toArray();
		for (int j=0; j<keysJ.length; j++) {
			buf.append(keysJ[j] + "=" + properties.getProperty((String)keysJ[j]) + '\n');
		}
		return buf.toString();
	}
	
	public String toXml(String elementName) {
		StringBuffer buf = new StringBuffer();
		Object[] keysJ = properties.keySet().toArray();
		buf.append(XmlUtil.createElementOpen(elementName));
		for (int j=0; j<keysJ.length; j++) {
			buf.append(XmlUtil.createElement((String)keysJ[j], properties.getProperty((String)keysJ[j])));
		}
		buf.append(XmlUtil.createElementClose(elementName));
		return buf.toString();
	}
}
