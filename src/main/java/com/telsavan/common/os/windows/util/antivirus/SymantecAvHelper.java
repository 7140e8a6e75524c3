/*
 * Reports Symantec's definition date and last scan time as epoch milliseconds, returning zero when
 * either cannot be found or parsed. The definition date comes from the CurDefs entry of a
 * definitions file under the common program files folder that Wzccmd reports. The scan time comes
 * from a binary registry value laid out like the Windows SYSTEMTIME structure. From that value
 * only the year, month and day are used.
 */
package com.telsavan.common.os.windows.util.antivirus;

import com.telsavan.common.os.windows.util.RegistryKey;
import com.telsavan.common.os.windows.util.WmiRecord;
import com.telsavan.common.os.windows.util.Wzccmd;
import com.telsavan.common.util.BinaryUtil;
import com.telsavan.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public class SymantecAvHelper implements AntivirusHelper {

    private static final Logger log = Logger.getLogger(SymantecAvHelper.class);
    public static final RegistryKey SCAN_DATE = new RegistryKey("HKEY_LOCAL_MACHINE", "SOFTWARE\\Symantec\\Norton AntiVirus\\LastScan", "SystemTime", "REG_BINARY");
    /**
     * Parses CurDefs text of the form "yyyyMMdd.sss". The static instance is shared by every
     * caller.
     */
    private static final SimpleDateFormat DAT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd.sss", Locale.US);
    /**
     * Fed a month/day/year string rebuilt from the binary scan value; the default lenient parsing
     * applies.
     */
    private static final SimpleDateFormat BASIC_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private final Wzccmd wzccmd;

    public SymantecAvHelper(Wzccmd wzccmd) {
        this.wzccmd = wzccmd;
    }

    /**
     * Returns zero if the file is missing, blank, unreadable, or has a short or unparsable CurDefs
     * value. Read and parse problems are logged rather than thrown.
     */
    public long getLastDatUpdateTimestamp() {
        File f = getDatDateFile();
        if (f.exists()) {
            try {
                String wmi = FileUtil.read(f);
                if ((wmi == null) || (wmi.length() <= 0)) {
                    log.warn("Symantec file blank at " + f.getAbsolutePath() + ".");
                    return 0;
                }
                WmiRecord w = new WmiRecord(wmi);

                String s = w.getString("CurDefs", "");
                // Values shorter than seven characters are treated as absent, before any parse is
                // tried.
                if ((s == null) || (s.length() < 7)) {
                    return 0;
                }
                try {
                    return DAT_DATE_FORMAT.parse(s).getTime();
                } catch (ParseException pe) {
                    log.warn("Failed to parse Symantec dat date '" + s + "'.", pe);
                }
            } catch (IOException ioe) {
                log.warn("Failed to read Symantec file at " + f.getAbsolutePath() + ".", ioe);
            }
        }
        return 0;
    }

    public long getLastScanExecutionTimestamp() {
        String s = wzccmd.getRegistryKey(SCAN_DATE);
        if ((s == null) || (s.length() <= 0)) {
            return 0;
        }
        log.debug("Last scan time read as " + BinaryUtil.convertToHex(s));
        return convertSysTimeToMillis(s);
    }

    /**
     * Needs at least seven characters because the day is read from index 6. Any exception during
     * conversion, including a parse failure, is logged and yields zero.
     */
    public static final long convertSysTimeToMillis(String s) {
        if ((s == null) || (s.length() < 7)) {
            return 0;
        }
        try {
            // The year is little-endian in the first two characters; for example, characters 0x10
            // and 0x02 give 2 * 256 + 16 = 528. The month comes from the low character at index 2
            // only.
            int year = s.charAt(1) * 256 + s.charAt(0);
            int month = s.charAt(2);
            int date = s.charAt(6);
            String input = month + "/" + date + "/" + year;
            return BASIC_DATE_FORMAT.parse(input).getTime();
        } catch (Exception e) {
            log.warn("Error while parsing date '" + s + "'.", e);
            return 0;
        }
    }

    /**
     * The path is built from the common program files folder plus a fixed subfolder. The file is
     * not checked here; callers test exists().
     */
    public final File getDatDateFile() {
        String commonFiles = wzccmd.getSpecialFolders().getProgramFilesCommon();
        String f = commonFiles + "\\Symantec Shared\\VirusDefs";
        return new File(f, "definfo.dat");
    }

}
