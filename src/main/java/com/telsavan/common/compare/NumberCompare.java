package com.telsavan.common.compare;

import org.apache.log4j.Logger;

public class NumberCompare {

    /** Log. */
    private static final Logger     log                                 = Logger.getLogger(NumberCompare.class);
    private static StringCompare    STRING_COMPARE                      = new StringCompare(true);

    /**
     * Check whether the numbers qualify for the operator.
     * @return true if qualifies, false otherwise.
     */
    public boolean qualifies(String installed, Operator operator, String desired) { 
        // A null value counts as "0".
        installed = (installed == null) ? "0" : installed;
        desired = (desired == null) ? "0" : desired;

        log.debug("     - Will compare '" + installed + "' to '" + desired + "' with operator '" + operator + "'.");

        // For handling any other operators, we do string comparison. Let's
        // treat these operators with lowest precedence than equality.
        //
        if (Operator.STARTS_WITH.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.ENDS_WITH.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.CONTAINS.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.REGEX.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.BETWEEN.equals(operator)) {
            String number1 = null;
            String number2 = null;
            
            // BETWEEN takes "low;high", and both ends are inclusive. Without ';' the upper bound
            // is Integer.MAX_VALUE (2147483647).
            if (desired.indexOf(';') < 0) {
                number1 = desired;
                number2 = Integer.MAX_VALUE + "";
            } else {
                number1 = desired.substring(0, desired.indexOf(';'));
                number2 = desired.substring(desired.indexOf(';') + 1);
            }

            if ((qualifies(installed, Operator.GREATER_THAN_OR_EQUAL_TO, number1) == false) ||
                (qualifies(installed, Operator.LESS_THAN_OR_EQUAL_TO, number2) == false)) {
                return(false);
            }

            return(true);
        }

        double d1 = 0.0;
        double d2 = 0.0;

        // Unparseable text becomes 0.0, so "abc" EQ "0" is true.
        try { d1 = Double.parseDouble(installed); } catch (NumberFormatException e) { d1 = 0.0; }
        try { d2 = Double.parseDouble(desired); } catch (NumberFormatException e) { d2 = 0.0; }

        return(qualifies(d1, operator, d2));
    }

    /**
     * Get whether a particular numeric value is okay.
     * @param d1 - first value.
     * @param operator - operator.
     * @param d2 - second value.
     * @return true if qualifies, false otherwise.
     */
    public static boolean qualifies(double d1, Operator operator, double d2) {
        // A null operator means EQUAL.
        operator = (operator == null) ? Operator.EQUAL : operator;

        if (Operator.EQUAL.equals(operator)) {
            return(d1 == d2);
        } else if (Operator.NOT_EQUAL.equals(operator)) {
            return(d1 != d2);
        } else if (Operator.LESS_THAN.equals(operator)) {
            return(d1 < d2);
        } else if (Operator.LESS_THAN_OR_EQUAL_TO.equals(operator)) {
            return(d1 <= d2);
        } else if (Operator.GREATER_THAN.equals(operator)) {
            return(d1 > d2);
        } else if (Operator.GREATER_THAN_OR_EQUAL_TO.equals(operator)) {
            return(d1 >= d2);
        }

        // For handling any other operators, we do string comparison. Let's
        // treat these operators with lowest precedence than equality.
        //
        if (Operator.STARTS_WITH.equals(operator)) {
            // Text operators here see Double's string form. For example, 15 STARTS_WITH 1 compares
            // "15.0" with "1.0" and is false.
            return(STRING_COMPARE.qualifies("" + d1, operator, "" + d2));
        } else if (Operator.ENDS_WITH.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + d1, operator, "" + d2));
        } else if (Operator.CONTAINS.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + d1, operator, "" + d2));
        } else if (Operator.REGEX.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + d1, operator, "" + d2));
        }

        // BETWEEN and any operator not listed above fall back to equality.
        return(d1 == d2);
    }
}
