package com.telsavan.common.os.mac.common.ioreg;

import java.util.HashMap;

/**
 * Parses ioreg text into a map from property label to value, one entry for each line that contains
 * '='.
 */
public class IoRegClass {

	private HashMap<String,String> cls_Values = new HashMap<String,String>();
	
	public IoRegClass(String input) {
		int startBracketIdx = input.indexOf('{'); // char '{' 
		int endBracketIdx = input.lastIndexOf('}'); // char '}'
		
		int startIdx = startBracketIdx >= 0 ? startBracketIdx : 0;
		int endIdx = endBracketIdx >= 0 ? endBracketIdx : input.length();
		
		String[] lines = input.split("\n");
		for(int i = 0; i < lines.length; i++) {
			// Splits at the first '=', so a value that contains '=' stays whole. A repeated label
			// overwrites the earlier value.
			int eqIdx = lines[i].indexOf('=');  //char '='
			if(eqIdx >= 0) {
				String rawLabel = lines[i].substring(0, eqIdx).trim();
				if(rawLabel.startsWith("|")) {
					rawLabel = rawLabel.substring(1).trim();
				}
				// The label must have one wrapping character on each side, such as quotes. A label
				// shorter than two characters throws.
				String label = rawLabel.substring(1, rawLabel.length() - 1);
				String rawValue = lines[i].substring(eqIdx + 1).trim();
				
				// Order matters: <"abc"> is unwrapped to abc here, but if the "<" rule ran first
				// it would leave "abc" with the quotes still on. Each rule strips only when both
				// ends match.
				rawValue = unwrap(rawValue, "\"", "\"");
				rawValue = unwrap(rawValue, "<\"", "\">");
				rawValue = unwrap(rawValue, "(\"", "\")");
				rawValue = unwrap(rawValue, "(<", ">)");
				rawValue = unwrap(rawValue, "<", ">");
				
				cls_Values.put(label, rawValue);
			}
		}
	}
	
	/**
	 * Get a previously stored property value.
	 * @param label
	 * @return
	 */
	public String getValue(String label) {
		return cls_Values.get(label);
	}
	
	/**
	 * Get a previously stored property value, or the default value if the label is not present.
	 * @param label
	 * @param defaultValue
	 * @return
	 */
	public String getValue(String label, String defaultValue) {
		// Only a missing label gives the default, since parsed values are never null.
		if(!cls_Values.containsKey(label)) {
			return defaultValue;
		}
		
		return getValue(label);
	}
	
	/**
	 * Remove the brackets for the value if necessary.
	 * @param value
	 * @param startBracket
	 * @param endBracket
	 * @return
	 */
	private static String unwrap(String value, String startBracket, String endBracket) {
		if(value.startsWith(startBracket) && value.endsWith(endBracket)) {
			value = value.substring(startBracket.length(), value.length() - endBracket.length());
		}
		
		return value;
	}
}
