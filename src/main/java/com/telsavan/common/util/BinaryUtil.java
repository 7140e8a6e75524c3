package com.telsavan.common.util;

/**
 * Hex forms of bytes and of strings, two digits a byte or a char.
 */
public class BinaryUtil {

    public static String convertToHexByBytes(byte[] bytes, boolean spaced) {
        String hex = Util.hexify(bytes);
        return spaced ? space(hex) : hex;
    }

    public static String convertToHex(String value) {
        return convertToHex2(value, true);
    }

    public static String convertToHex2(String value, boolean spaced) {
        StringBuilder sb = new StringBuilder();
        for (char c : UtilBasic.getNonNull(value).toCharArray()) {
            sb.append(String.format("%02X", c & 0xff));
        }
        return spaced ? space(sb.toString()) : sb.toString();
    }

    public static String convertFromSpacelessHex(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    private static String space(String hex) {
        return hex.replaceAll("(..)(?!$)", "$1 ");
    }
}
