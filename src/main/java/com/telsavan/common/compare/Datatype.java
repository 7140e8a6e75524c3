package com.telsavan.common.compare;

import com.telsavan.common.util.AbstractEnum;

/** This class provides basic information and convenience functionality for
 * enumerations of numerical status type items.
 */
public class Datatype extends AbstractEnum {

    /**
     * Ids run from 1 to 5. Only STRING is built with the flag set to true.
     */
    public static final Datatype    STRING                      = new Datatype(1, true);
    public static final Datatype    STRING_CASE_INSENSITIVE     = new Datatype(2, false);
    public static final Datatype    NUMBER                      = new Datatype(3, false);
    public static final Datatype    VERSION                     = new Datatype(4, false);
    public static final Datatype    DATE                        = new Datatype(5, false);
    
    /** Constructor.
     * @param id      the id.
     * @param okay    flag indicating whether this name is valid.
     */
    private Datatype(int id, boolean okay) {
        super(id, okay);
    }

    /**
     * Get the default id.
     *
     * @return the default id.
     */
    public static int getDefaultId() {
        return (AbstractEnum.getDefaultId(Datatype.class));
    }

    /**
     * Get the default type.
     *
     * @return the default type.
     */
    public static Datatype getDefault() {
        return ((Datatype) AbstractEnum.getDefault(Datatype.class));
    }

    /**
     * Parse an ID into corresponding object.
     *
     * @param id the id.
     *
     * <br>Usage Constraints: none.
     *
     * <br>Effects: see above.
     *
     * <br>Thread Effects: none.
     *
     * <br>Terminology: none.
     *
     * <br>Rule Set ID: none.
     *
     * <br>Revisions: none.
     *
     * @return  the object corresponding to the specified id, or STRING if
     *          the id was not found, or the id is not valid.
     */
    public static Datatype parse(int id) {
        // An unknown id gives STRING, which is case-sensitive. The name overloads give null or the
        // caller's default instead.
        return((Datatype)parseInternal(Datatype.class, id, STRING));
    }


    /**
     * Parse a name into corresponding object.
     *
     * @param name String containing the name identifying the object to be found.
     *
     * <br>Usage Constraints: none.
     *
     * <br>Effects: see above.
     *
     * <br>Thread Effects: none.
     *
     * <br>Terminology: none.
     *
     * <br>Rule Set ID: none.
     *
     * <br>Revisions: none.
     *
     * @return  the object corresponding to the specified name, or null if
     *          the name was not found or is invalid.
     */
    public static Datatype parse(String name) {
        // Returns null when there is no match. CompareUtil treats a null datatype as a
        // case-insensitive string.
        return((Datatype)parseInternal(Datatype.class, name));
    }

    /**
     * Parse a name into corresponding object.
     *
     * @param name String containing the name identifying the object to be found.
     * @param defaultObject the default object to be returned if the specified
     *          id could not be found.
     *
     * <br>Usage Constraints: none.
     *
     * <br>Effects: see above.
     *
     * <br>Thread Effects: none.
     *
     * <br>Terminology: none.
     *
     * <br>Rule Set ID: none.
     *
     * <br>Revisions: none.
     *
     * @return  the object corresponding to the specified name, or the default
     *          object if the id was not found, or the id is not valid.
     */
    public static Datatype parse(String name, Datatype defaultObject) {
        return((Datatype)parseInternal(Datatype.class, name, defaultObject));
    }
}
