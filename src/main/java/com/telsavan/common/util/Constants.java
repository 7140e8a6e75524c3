/*
 * Holds shared static constants: "1"/"0" string flags for configured, installed and running
 * states, ${NAME} placeholder tokens, integer codes for interface types and login styles,
 * time-unit multipliers, a file-existence delimiter, and two enums.
 */
package com.telsavan.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Constants {
    public static final String NOT_FOUND = "Not Found";
    
    public static final long IS = 1L;
    public static final long IS_NOT = 0L;

    /**
     * String forms of IS and IS_NOT, "1" and "0", matching the CONFIGURED, INSTALLED and RUNNING
     * string flags below.
     */
    public static final String STR_IS = String.valueOf(IS);
    public static final String STR_IS_NOT = String.valueOf(IS_NOT);

    public static final int CONFIGURED_INT = 1;

    public static final String CONFIGURED = "1";
    public static final String UNCONFIGURED = "0";
    public static final String INSTALLED = "1";
    public static final String NOT_INSTALLED = "0";
    public static final String RUNNING = "1";
    public static final String NOT_RUNNING = "0";

    public static final String VARIABLE_DEFAULT_HELP = "${DEFAULT_HELP}";
    public static final String VARIABLE_SETTING_NAME = "${SETTING_NAME}";
    public static final String VARIABLE_SETTING_VALUE = "${SETTING_VALUE}";
    public static final String VARIABLE_ADDITIONAL_VALUE = "${ADDITIONAL_VALUE}";

    /**
     * Reads and writes dates as eight digits (year, month, day) with no separators; Locale.US
     * keeps the digits independent of the host locale.
     */
    public static final SimpleDateFormat DATE_BASIC = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static final int INTERFACE_TYPE_BRIDGE = 0;
    public static final int INTERFACE_TYPE_WIRED = 1;
    public static final int INTERFACE_TYPE_WIRELESS = 2;
    public static final int INTERFACE_TYPE_OTHER = 3;
    
    public static final int LOGIN_STYLE_NONE = 1;
    public static final int LOGIN_STYLE_DOT1X = 2;
    public static final int LOGIN_STYLE_WEB = 3;
    

    public enum SectionType {
        APPLICATION(0),
        NETWORK(1),
        AUTHENTICATION(2),
        NONE(-1);
        
        private final int cls_Id;
        
        private SectionType(int id) {
            cls_Id = id;
        }
        
        public int getId() {
            return cls_Id;
        }
    }
    
    public enum FixPreventionReason {
        NONE,
        PERMISSIONS,
        MISSING_EXE,
        GENERAL_ERROR,
        SERVICE_NOT_INSTALLED
    }
    
    public static final int MILLIS_IN_SECOND = 1000;
    /**
     * Each unit multiplies the one before it, so MILLIS_IN_DAY is 1000 × 60 × 60 × 24 =
     * 86,400,000, which still fits in an int.
     */
    public static final int MILLIS_IN_MINUTE = MILLIS_IN_SECOND * 60;
    public static final int MILLIS_IN_HOUR = MILLIS_IN_MINUTE * 60;
    public static final int MILLIS_IN_DAY = MILLIS_IN_HOUR * 24;

    public static final int SECONDS_IN_MINUTE = 60;
    public static final int SECONDS_IN_HOUR = SECONDS_IN_MINUTE * 60;
    public static final int SECONDS_IN_DAY = SECONDS_IN_HOUR * 24;

    /**
     * Builds a new array on every call, so a caller may modify it without affecting later callers.
     */
    public static int[] getAllInterfaceTypes() {
        return new int[] { INTERFACE_TYPE_BRIDGE, INTERFACE_TYPE_WIRED, INTERFACE_TYPE_WIRELESS, INTERFACE_TYPE_OTHER } ;
    }

    public static final String FILE_EXISTS_DELIMITER = "||";
    /**
     * The same two-pipe separator escaped for regex use such as String.split, where a bare pipe
     * would mean alternation.
     */
    public static final String FILE_EXISTS_DELIMITER_REGEX = "\\|\\|";

}
