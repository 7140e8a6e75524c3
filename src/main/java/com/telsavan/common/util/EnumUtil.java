/*
 * Converts a constant name to an enum value, returning the caller's default when the name does not
 * match.
 */
package com.telsavan.common.util;

import org.apache.log4j.Logger;

public abstract class EnumUtil {
    private static final Logger log = Logger.getLogger(EnumUtil.class);

    public static Enum parse(Class type, String text, Enum defaultValue) {
    	Enum result = null;
    	try {
    		result = Enum.valueOf(type, text);
    	}
    	catch (Throwable t) {
    		log.warn("Did not understand "+type+" of '"+text+"'.");
    		result = defaultValue;
    	}
        return result;
    }
}
