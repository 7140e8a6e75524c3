package com.telsavan.common.compare;

import java.util.HashMap;

public class Operator {

    /**
     * This must stay above the constants. Static fields initialise in text order, and each
     * constructor registers itself in this map.
     */
    private static final HashMap<String, Operator>  cls_Map                              = new HashMap<String, Operator>();

    public static final Operator                    EQUAL                                = new Operator("EQ");
    public static final Operator                    NOT_EQUAL                            = new Operator("NE");
    public static final Operator                    LESS_THAN                            = new Operator("LT");
    public static final Operator                    LESS_THAN_OR_EQUAL_TO                = new Operator("LE");
    public static final Operator                    GREATER_THAN                         = new Operator("GT");
    public static final Operator                    GREATER_THAN_OR_EQUAL_TO             = new Operator("GE");
    public static final Operator                    BETWEEN                              = new Operator("BT");
    public static final Operator                    STARTS_WITH                          = new Operator("SW");
    public static final Operator                    ENDS_WITH                            = new Operator("EW");
    public static final Operator                    CONTAINS                             = new Operator("CN");
    public static final Operator                    REGEX                                = new Operator("RX");

    /** Name. */
    private final String                            cls_Name;

    /**
     * Instantiate a new object and register it by name.
     * @param name - name.
     */
    private Operator(String name) {
        cls_Name = name;

        // Registering the same name twice replaces the earlier entry.
        cls_Map.put(name, this);
    }

    /**
     * Get the name.
     * @return name.
     */
    public String getName() {
        return(cls_Name);
    }

    /**
     * Return as a string for debugging purposes.
     * @return the name.
     */
    public String toString() {
        return(getName());
    }

    /**
     * Equals.
     * @param object - object.
     * @return true if it is an operator with the same name, false otherwise.
     */
    public boolean equals(Object object) {
        // Equality is by name alone.
        Operator obj = (object instanceof Operator) ? ((Operator)object) : null;
        if ((obj != null) && (getName().equals(obj.getName()))) {
            return(true);
        }

        return(false);
    }

    /**
     * Parse the object.
     * @param string - to parse an instance of.
     * @return the result.
     */
    public static Operator parse(String string) {
        // A null or unknown name gives EQUAL.
        return(parse(string, EQUAL));
    }

    /**
     * Parse an object.
     * @return result.
     */
    public static Operator parse(String string, Operator defaultObject) {
        // HashMap allows a null key, so parse(null) returns the default and does not throw.
        Operator obj = (Operator)cls_Map.get(string);
        obj = (obj != null) ? obj : defaultObject;
        return(obj);
    }
}
