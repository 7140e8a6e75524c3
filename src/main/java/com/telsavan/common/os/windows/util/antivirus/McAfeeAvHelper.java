/*
 * Reads McAfee's definition date and last scheduled scan time from the registry through the
 * injected Wzccmd, and turns each into epoch milliseconds. The definition date is a text value
 * parsed with a fixed pattern. The scan time is a raw binary value reduced to whole days past a
 * fixed reference point. Both methods return zero when the value is missing, empty or unparsable.
 */
package com.telsavan.common.os.windows.util.antivirus;

import com.telsavan.common.os.windows.util.RegistryKey;
import com.telsavan.common.os.windows.util.Wzccmd;
import com.telsavan.common.util.BinaryUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class McAfeeAvHelper implements AntivirusHelper {

    private static final Logger log = Logger.getLogger(McAfeeAvHelper.class);
    public static final RegistryKey DAT_DATE = new RegistryKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\McAfee\\AvEngine", "AVDatDate", "REG_SZ");
    public static final RegistryKey SCAN_DATE = new RegistryKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\McAfee\\VsCore\\VirusScanner\\ScheduledScan", "PreviousScanTime", "REG_BINARY");

    /**
     * Shared by every instance; this pattern matches a value such as "yyyy/MM/dd" text in US form,
     * and the result is midnight in the JVM's default time zone.
     */
    private static final SimpleDateFormat DAT_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    //The scan time is stored as raw little-endian bytes counted from a custom epoch
    //Jan 1, 2000 in MFUs
    private static final long JAN_1_2000_IN_MFU = new Long("4675252908797722624");
    //MFUs per day
    private static final long MFUS_PER_DAY = new Long("137438953472");
    //Jan 1, 2000 in System Time Float, i.e. millis
    private static final long JAN_1_2000_IN_MILLIS = new Long("946710000000");
    /**
     * 86,400,000 milliseconds per day; with the constants above it maps a day count onto the
     * millisecond scale.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private final Wzccmd wzccmd;

    public McAfeeAvHelper(Wzccmd wzccmd) {
        this.wzccmd = wzccmd;
    }

    public long getLastDatUpdateTimestamp() {
        String s = wzccmd.getRegistryKey(DAT_DATE);
        if ((s == null) || (s.length() <= 0)) {
            return 0;
        }
        try {
            Date d = DAT_DATE_FORMAT.parse(s);
            if (d == null) {
                return TIMESTAMP_UNKNOWN;
            }
            return d.getTime();
        } catch (ParseException pe) {
            log.warn("Failed to parse McAfee timestamp of '" + s + "'.");
        }
        return 0;
    }

    public long getLastScanExecutionTimestamp() {
        String s = wzccmd.getRegistryKey(SCAN_DATE);
        if ((s == null) || (s.length() <= 0)) {
            return 0;
        }
        log.debug("Last scan time read as " + BinaryUtil.convertToHex(s));
        return convertMfuToMillis(s);
    }

    /**
     * Builds an integer from the string's characters and then converts whole days only. For
     * example, an input worth exactly JAN_1_2000_IN_MFU + 3 * MFUS_PER_DAY gives days = 3 and
     * returns JAN_1_2000_IN_MILLIS + 259,200,000. Integer division drops any part of a day.
     */
    public static final long convertMfuToMillis(String s) {
        long max = 0;
        for (int i = s.length() - 1; i >= 0; i--) {
            // Character i is weighted by 256^i, so the first character is the least significant
            // byte and each character is expected to hold a single byte value.
            max += (s.charAt(i) * Math.pow(2, 8 * i));
        }
        long days = (max - JAN_1_2000_IN_MFU) / MFUS_PER_DAY;
        return JAN_1_2000_IN_MILLIS + (MILLIS_PER_DAY * days);
    }

}
