package com.telsavan.common.compare;

/**
 * Chooses the comparer for the datatype. Only STRING compares case-sensitively.
 */
public class CompareUtil {

    /** String case sensitive. */
    private static final StringCompare  STRING_CASE_SENSITIVE           = new StringCompare(true);
    
    /** String case insensitive. */
    private static final StringCompare  STRING_CASE_INSENSITIVE         = new StringCompare(false);

    /** Number. */
    private static final NumberCompare  NUMBER                          = new NumberCompare();
    
    /** Version. */
    private static final VersionCompare VERSION                         = new VersionCompare();
    
    /** Date. */
    private static final DateCompare    DATE                            = new DateCompare();
    
    /**
     * Check whether the values qualify for the operator, using the given datatype.
     * @return true if qualifies, false otherwise.
     */
    public static boolean qualifies(Datatype datatype, Operator operator, String info1, String info2) { 
        // A null datatype, STRING_CASE_INSENSITIVE, or any other value falls through to the
        // case-insensitive string compare.
        if (Datatype.STRING.equals(datatype)) {
            return(STRING_CASE_SENSITIVE.qualifies(info1, operator, info2));
        } else if (Datatype.NUMBER.equals(datatype)) {
            return(NUMBER.qualifies(info1, operator, info2));
        } else if (Datatype.VERSION.equals(datatype)) {
            return(VERSION.qualifies(info1, operator, info2));
        } else if (Datatype.DATE.equals(datatype)) {
            return(DATE.qualifies(info1, operator, info2));
        }
        
        // Otherwise it's a case insensitive string, by default.
        //
        return(STRING_CASE_INSENSITIVE.qualifies(info1, operator, info2));
    }
}
