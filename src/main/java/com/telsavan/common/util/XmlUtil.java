package com.telsavan.common.util;

/**
 * Builds XML text by hand: each element ends in a newline, attributes start with a space, and
 * values are escaped. Also converts the text read back by the parsers.
 */
public class XmlUtil {

    public static String createElement(String name, String value) {
        return createElement(name, value, true);
    }

    /**
     * With writeBlank false, a null or empty value writes nothing at all.
     */
    public static String createElement(String name, String value, boolean writeBlank) {
        if (!writeBlank && (value == null || value.length() == 0)) {
            return "";
        }
        return "<" + name + ">" + escape(value, false) + "</" + name + ">\n";
    }

    public static String createElementOpen(String name) {
        return "<" + name + ">\n";
    }

    public static String createElementClose(String name) {
        return "</" + name + ">\n";
    }

    public static String createElementIsolated(String name) {
        return "<" + name + "/>\n";
    }

    public static String createElementData(String text) {
        return escape(text, false);
    }

    public static String createAttribute(String name, String value) {
        return " " + name + "=\"" + escape(value, true) + "\"";
    }

    /**
     * The forms with a default write nothing when the value equals the default.
     */
    public static String createAttribute(String name, String value, String def) {
        if (value == null ? def == null : value.equals(def)) {
            return "";
        }
        return createAttribute(name, value);
    }

    public static String createAttribute(String name, int value) {
        return createAttribute(name, "" + value);
    }

    public static String createAttribute(String name, int value, int def) {
        return value == def ? "" : createAttribute(name, value);
    }

    public static String createAttribute(String name, long value) {
        return createAttribute(name, "" + value);
    }

    public static String createAttribute(String name, long value, long def) {
        return value == def ? "" : createAttribute(name, value);
    }

    public static String createAttribute(String name, boolean value, boolean def) {
        return value == def ? "" : createAttribute(name, getBooleanAsInt(value));
    }

    public static int getStringAsInt(String value, int def) {
        return Util.getStringAsInt(value == null ? null : value.trim(), def);
    }

    public static long getStringAsLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Reads "1"/"0" and "true"/"false" in any case; anything else gives the default.
     */
    public static boolean getStringAsBoolean(String value, boolean def) {
        String v = value == null ? "" : value.trim();
        if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
            return false;
        }
        return def;
    }

    public static int getBooleanAsInt(boolean value) {
        return value ? 1 : 0;
    }

    private static String escape(String value, boolean attribute) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
