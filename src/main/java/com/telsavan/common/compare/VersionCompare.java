package com.telsavan.common.compare;

import org.apache.log4j.Logger;

public class VersionCompare {

    /** Log4j Log. */
    private static final Logger log                                 = Logger.getLogger(VersionCompare.class);
    
    /** String compare case sensitive. */
    private static StringCompare    STRING_COMPARE                      = new StringCompare(true);

    /**
     * Check whether the versions qualify for the operator.
     * @return true if qualifies, false otherwise.
     */
    public boolean qualifies(String installed, Operator operator, String desired) {
        // A null version counts as "0".
        installed = (installed == null) ? "0" : installed;
        desired = (desired == null) ? "0" : desired;

        log.debug("     - Will compare '" + installed + "' to '" + desired + "' with operator '" + operator + "'.");

        // Both versions are split before the operator is checked, even for the text operators,
        // which do not use the split.
        long[] desiredVersion = getSplitVersion(desired);
        long[] installedVersion = getSplitVersion(installed);

        operator = (operator == null) ? Operator.EQUAL : operator;

        if (Operator.EQUAL.equals(operator)) {
            return(compareVersions(installedVersion, desiredVersion) == 0);
        } else if (Operator.NOT_EQUAL.equals(operator)) {
            return(compareVersions(installedVersion, desiredVersion) != 0);
        } else if (Operator.LESS_THAN.equals(operator)) {
            return(compareVersions(installedVersion, desiredVersion) < 0);
        } else if (Operator.LESS_THAN_OR_EQUAL_TO.equals(operator)) {
            return(compareVersions(installedVersion, desiredVersion) <= 0);
        } else if (Operator.GREATER_THAN.equals(operator)) {
            return(compareVersions(installedVersion, desiredVersion) > 0);
        } else if (Operator.GREATER_THAN_OR_EQUAL_TO.equals(operator)) {
            return(compareVersions(installedVersion, desiredVersion) >= 0);
        } else if (Operator.STARTS_WITH.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.ENDS_WITH.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.CONTAINS.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.REGEX.equals(operator)) {
            return(STRING_COMPARE.qualifies("" + installed, operator, "" + desired));
        } else if (Operator.BETWEEN.equals(operator)) {
            // BETWEEN takes "from;to", and both ends are inclusive and compared part by part.
            // Without ';' there is no upper bound.
            int split = desired.indexOf(';');
            String from = (split < 0) ? desired : desired.substring(0, split);
            return(compareVersions(installedVersion, getSplitVersion(from)) >= 0
                && (split < 0 || compareVersions(installedVersion, getSplitVersion(desired.substring(split + 1))) <= 0));
        }

        return(installed == desired);
    }

    /**
     * Get split version.
     * @param version - version to get the split on.
     * @return the split, represented in a long array.
     */
    public static long[] getSplitVersion(String version) {
        if ((version == null) || (version.length() == 0)) {
            return(new long[0]);
        }

        // The version is split on '.' or ','. Parts that are not whole numbers become 0, so
        // "1.2b.3" gives [1, 0, 3]. Null or empty gives an empty array, which compares like all
        // zeros.
        String[] splitStr = version.split("[\\.,]");
        long[] splitLong = new long[splitStr.length];
        for (int i = 0; i < splitStr.length; i ++) {
            try {
                splitLong[i] = Long.parseLong(splitStr[i]);
            } catch (NumberFormatException e) {
                splitLong[i] = 0;
            }
        }

        return(splitLong);
    }

    /**
     * Compare the two versions part by part; missing parts count as 0.
     * @param installedVersion
     * @param desiredVersion
     * @return 1 if installed is greater, -1 if it is smaller, 0 if equal.
     */
    public static int compareVersions(long[] installedVersion, long[] desiredVersion) {
        // Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so "1.10"
        // is greater than "1.9". The first part that differs decides the result.
        for (int i = 0; ((i < installedVersion.length) || (i < desiredVersion.length)); i++) {
            long instLong = (i < installedVersion.length) ? installedVersion[i] : 0;
            long desiLong = (i < desiredVersion.length) ? desiredVersion[i] : 0;

            if (instLong == desiLong) {
                // Equal, doesn't matter.
            } else if (instLong > desiLong) {
                return(1);
            } else {
                return(-1);
            }
        }

        return(0);
    }
}
