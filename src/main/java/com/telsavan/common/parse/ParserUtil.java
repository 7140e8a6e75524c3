/*
 * Reads an attribute and returns null both when it is missing and when its value is the text
 * "null" in any case, for example "NULL".
 */
package com.telsavan.common.parse;

import org.xml.sax.Attributes;

public class ParserUtil {

    private final static String NULL_STRING = "null";
    
    public static String getNonNullAttribute(Attributes a, String attributeName) {
        String s = a.getValue(attributeName);
        if ((s == null) || NULL_STRING.equalsIgnoreCase(s)) {
            return null;
        }
        return s;
    }
    
}
