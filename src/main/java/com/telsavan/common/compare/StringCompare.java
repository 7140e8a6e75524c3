/*
 * Evaluates a comparison operator between two strings, either as given or with both sides
 * uppercased first. A null value becomes an empty string and a null operator means EQUAL. Ordering
 * operators use String.compareTo, so they compare character by character, not numerically. BETWEEN
 * calls this same method again with GE and LE on the two halves of "low;high". An unrecognized
 * operator falls back to equality.
 */
package com.telsavan.common.compare;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class StringCompare {

    /** Log. */
    private static final Logger log                                 = Logger.getLogger(StringCompare.class);
    
    /** Case sensitive. */
    private final boolean       cls_CaseSensitive;
    
    /**
     * Instantiate a new compare.
     * @param caseSensitive - whether to compare case sensitively.
     */
    public StringCompare(boolean caseSensitive) {
        cls_CaseSensitive = caseSensitive;
    }
    
    /**
     * Check whether the strings qualify for the operator.
     * @return true if qualifies, false otherwise.
     */
    public boolean qualifies(String info1, Operator operator, String info2) { 
        // Null inputs become empty strings, so STARTS_WITH, ENDS_WITH and CONTAINS with a null
        // second value are always true.
        info1 = (info1 == null) ? "" : info1;
        info2 = (info2 == null) ? "" : info2;
        operator = (operator == null) ? Operator.EQUAL : operator;

        if (cls_CaseSensitive == false) {
            log.debug("     - Will compare in case insensitive manner.");
            // Both sides are uppercased, including a BETWEEN range, so every operator sees
            // uppercased text; a REGEX pattern is kept as given and matched case insensitively.
            // toUpperCase uses the default locale.
            info1 = info1.toUpperCase();
            info2 = Operator.REGEX.equals(operator) ? info2 : info2.toUpperCase();
        }

        log.debug("     - Will compare '" + info1 + "' to '" + info2 + "' with operator '" + operator + "'.");

        if (Operator.EQUAL.equals(operator)) {
            return(info1.compareTo(info2) == 0);
        } else if (Operator.NOT_EQUAL.equals(operator)) {
            return(info1.compareTo(info2) != 0);
        } else if (Operator.LESS_THAN.equals(operator)) {
            // Ordering is lexicographic: "10" compared to "9" is negative because '1' sorts before
            // '9', so "10" is less than "9".
            return(info1.compareTo(info2) < 0);
        } else if (Operator.LESS_THAN_OR_EQUAL_TO.equals(operator)) {
            return(info1.compareTo(info2) <= 0);
        } else if (Operator.GREATER_THAN.equals(operator)) {
            return(info1.compareTo(info2) > 0);
        } else if (Operator.GREATER_THAN_OR_EQUAL_TO.equals(operator)) {
            return(info1.compareTo(info2) >= 0);
        } else if (Operator.STARTS_WITH.equals(operator)) {
            return(info1.startsWith(info2));
        } else if (Operator.ENDS_WITH.equals(operator)) {
            return(info1.endsWith(info2));
        } else if (Operator.CONTAINS.equals(operator)) {
            return(info1.indexOf(info2) >= 0);
        } else if (Operator.REGEX.equals(operator)) {
            try {
                // Both paths require the whole value to match, not just a substring; an invalid
                // pattern throws and is caught below.
                return(cls_CaseSensitive ? info1.matches(info2)
                        : Pattern.compile(info2, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(info1).matches());
            } catch (Exception e) {
                log.warn("Failed to apply regex '" + info2 + "' to value '" + info1 + "'. Will return false.", e);
            }

            return(false);
        } else if (Operator.BETWEEN.equals(operator)) {
            String string1 = null;
            String string2 = null;
            
            // Without ';' the upper bound is a run of 'Z's, so text sorting above it fails; e.g.
            // info2 "A" accepts "B" but not "b" when case sensitive.
            if (info2.indexOf(';') < 0) {
                string1 = info2;
                string2 = "ZZZZZZZZZZZZZZZZZ";
            } else {
                // Only the first ';' splits, so "A;B;C" gives low "A" and high "B;C".
                string1 = info2.substring(0, info2.indexOf(';'));
                string2 = info2.substring(info2.indexOf(';') + 1);
            }

            // Both bounds are inclusive: "M" qualifies for "A;M".
            if ((qualifies(info1, Operator.GREATER_THAN_OR_EQUAL_TO, string1) == false) ||
                (qualifies(info1, Operator.LESS_THAN_OR_EQUAL_TO, string2) == false)) {
                return(false);
            }

            return(true);
        }

        // Otherwise, we do straight-forward comparison.
        //
        return(info1.compareTo(info2) == 0);
    }
}
