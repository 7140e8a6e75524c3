package com.telsavan.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null hashes as "".
     */
    public static String md5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(UtilBasic.getNonNull(value).getBytes(StandardCharsets.UTF_8));
            return Util.hexify(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
