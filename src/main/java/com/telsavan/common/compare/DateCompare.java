package com.telsavan.common.compare;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateCompare {

    /** Log. */
    private static final Logger     log                                 = Logger.getLogger(DateCompare.class);
    
    /** String compare case sensitive. */
    private static StringCompare    STRING_COMPARE                      = new StringCompare(true);

    /** Formats. */
    private static final SimpleDateFormat[] FORMATS                     = new SimpleDateFormat[] {
        new SimpleDateFormat("MM/dd/yyyy"),
        new SimpleDateFormat("MM dd yyyy"),
        new SimpleDateFormat("yyyy-MM-dd")
    };
    
    /** Standard format. */
    private static final SimpleDateFormat STANDARD_FORMAT                = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Check whether the dates qualify for the operator.
     * @return true if qualifies, false otherwise.
     */
    public boolean qualifies(String info1, Operator operator, String info2) { 
        if (Operator.BETWEEN.equals(operator)) {
            info2 = (info2 == null) ? "" : info2;
            
            String date1 = null;
            String date2 = null;
            
            // BETWEEN takes "from;to", and both ends are inclusive. Without ';' the upper bound is
            // 9999-12-31, so "2020-01-01" means on or after that day.
            if (info2.indexOf(';') < 0) {
                date1 = info2;
                date2 = "9999-12-31";
            } else {
                date1 = info2.substring(0, info2.indexOf(';'));
                date2 = info2.substring(info2.indexOf(';') + 1);
            }

            if ((qualifies(info1, Operator.GREATER_THAN_OR_EQUAL_TO, date1) == false) ||
                (qualifies(info1, Operator.LESS_THAN_OR_EQUAL_TO, date2) == false)) {
                return(false);
            }

            return(true);
        }

        // A null date becomes 1/1/1970, which the first format turns into 1970-01-01.
        info1 = (info1 == null) ? "1/1/1970" : info1;
        info2 = (info2 == null) ? "1/1/1970" : info2;

        log.debug("     - Will compare '" + info1 + "' to '" + info2 + "' with operator '" + operator + "'.");

        // Let's transform the dates so that we can compare them as usual
        // strings.
        //
        info1 = getFormattedDate(info1);
        info2 = getFormattedDate(info2);

        log.debug("After formatting, will compare '" + info1 + "' to '" + info2 + "' with operator '" + operator + "'.");

        return(STRING_COMPARE.qualifies(info1, operator, info2));
    }

    /**
     * Given any kind of date, try to convert it to a specific format.
     * @param date - date.
     * @return the date in the standard format, or the input unchanged if it could not be parsed.
     */
    public static String getFormattedDate(String date) {
        // Formats are tried in order, and the first successful parse wins. Input that no format
        // accepts is returned unchanged and then compared as plain text.
        for (int i = 0; i < FORMATS.length; i++) {
            try {
                Date dt = FORMATS[i].parse(date);
                date = STANDARD_FORMAT.format(dt);
                break;
            } catch (ParseException pe) {
                // We ignore, we will try the next one.
            }
        }

        return(date);
    }
}
