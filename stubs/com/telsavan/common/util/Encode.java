package com.telsavan.common.util;

/**
 * STAND-IN, not the real class. The maker's licence-key and password-obfuscation scheme is not
 * part of this source and cannot be had. encode never yields a value that a licence key can equal,
 * so every licence check refuses and every network shows as unlicensed; the two deobfuscators hand
 * their input back unchanged.
 */
public class Encode {

    public static String encode(String data) {
        return "\u0000unlicensed";
    }

    public static String xpcDeobsfucate(String value) {
        return value == null ? "" : value;
    }

    public static String xpcCompoundDeobsfucate(String value) {
        return value == null ? "" : value;
    }
}
