/*
 * Static helpers that load a plist through PlistConstants and fall back to a caller's default, and
 * that read typed values from a Dict. Each scalar getter returns its default when the key is
 * missing or holds another type. The array getters keep only elements of the wanted type and
 * return an empty array rather than a default. generateGuid makes a new upper-case random
 * identifier.
 */
package com.telsavan.common.os.mac.common.plist;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.os.mac.common.plist.pojo.ValueDate;
import com.telsavan.common.os.mac.common.plist.pojo.ValueInteger;
import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.util.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.apache.log4j.Logger;

public class PlistUtil {
	private static final Logger log = Logger.getLogger(PlistUtil.class);
	
	/**
	 * Parses a plist file and returns a pojo representation, or the given default
	 * if the file is missing or cannot be parsed.
	 */
	public static Plist getCurrentPlist(FileHandler fileHandler, CommandHandler cmdHandler, File file, Plist defaultVal) {
		log.debug("[CPN~] Will read from file " + file);
		// A null handler or a missing file returns defaultVal without running any command.
		if (fileHandler == null || !fileHandler.exists(file)) {
			log.debug(file.getAbsolutePath() + " config file doesn't exist.  Will use blank.");
			return defaultVal;
		}
		
		Plist plist = null;
		try {
			plist = PlistConstants.readPlist(cmdHandler, fileHandler, file);
		} catch (Exception e) {
			log.debug("Error occurred while parsing " + file.getName() + " config file.  Will use default.", e);
			plist = defaultVal;
		}
		return plist;
	}
	
	/**
	 * Returns the stored value only when the key maps to a ValueBoolean. A ValueString such as
	 * "true" gives defaultVal.
	 */
	public static boolean getBooleanValue(Dict dict, String key, boolean defaultVal) {
		PairValue pVal = dict.getKeyValue(key);
		if (pVal != null && (pVal instanceof ValueBoolean)) {
			return ((ValueBoolean)pVal).getValue();
		}
		return defaultVal;
	}
	
	/**
	 * Same rule for ValueInteger. Any other type, or a missing key, gives defaultVal.
	 */
	public static long getIntegerValue(Dict dict, String key, long defaultVal) {
		PairValue pVal = dict.getKeyValue(key);
		if (pVal != null && (pVal instanceof ValueInteger)) {
			return ((ValueInteger)pVal).getValue();
		}
		return defaultVal;
	}
	
	public static String getStringValue(Dict dict, String key, String defaultVal) {
		PairValue pVal = dict.getKeyValue(key);
		if (pVal != null && (pVal instanceof ValueString)) {
			return ((ValueString)pVal).getValue();
		}
		return defaultVal;
	}
	
	/**
	 * Returns the ValueDate timestamp as given by getTimestamp, or defaultVal for a missing key or
	 * another type.
	 */
	public static long getDateValue(Dict dict, String key, long defaultVal) {
		PairValue pVal = dict.getKeyValue(key);
		if (pVal != null && (pVal instanceof ValueDate)) {
			return ((ValueDate)pVal).getTimestamp();
		}
		return defaultVal;
	}
	
	/**
	 * Non-integer elements are skipped. For example, an array holding 1, "x" and 3 gives {1, 3},
	 * and a missing key or a non-array gives an empty array, never null.
	 */
	public static long[] getIntArrayValue(Dict dict, String key) {
		ArrayList<Long> values = new ArrayList<Long>();
		
		PairValue pVal = dict.getKeyValue(key);
		if (pVal != null && (pVal instanceof ValueArray)) {
			ValueArray vArr = (ValueArray)pVal;
			for (int i = 0; i < vArr.getValueCount(); i++) {
				PairValue tmp = vArr.getValue(i);
				if (tmp != null && (tmp instanceof ValueInteger)) {
					 long val = ((ValueInteger)tmp).getValue();
					 values.add(val);
				}
			}
		}
		
		// Unboxes the collected Longs into a primitive array of exactly the kept count.
		long[] rval = new long[values.size()];
		for (int i = 0; i < rval.length; i++) {
			rval[i] = values.get(i);
		}
		
		return rval;
	}
	
	/**
	 * Works like getIntArrayValue but for ValueString elements. It returns an empty array when
	 * nothing matches.
	 */
	public static String[] getStringArrayValue(Dict dict, String key) {
		ArrayList<String> values = new ArrayList<String>();
		
		PairValue pVal = dict.getKeyValue(key);
		if (pVal != null && (pVal instanceof ValueArray)) {
			ValueArray vArr = (ValueArray)pVal;
			for (int i = 0; i < vArr.getValueCount(); i++) {
				PairValue tmp = vArr.getValue(i);
				if (tmp != null && (tmp instanceof ValueString)) {
					 String val = ((ValueString)tmp).getValue();
					 values.add(val);
				}
			}
		}
		
		String[] rval = new String[values.size()];
		values.toArray(rval);
		
		return rval;
	}
	
	public static String generateGuid() {
		// A random UUID is 36 characters of hex digits and hyphens in 8-4-4-4-12 groups. Locale.US
		// keeps the upper-casing from depending on the default locale.
		return UUID.randomUUID().toString().toUpperCase(Locale.US);
	}
}
