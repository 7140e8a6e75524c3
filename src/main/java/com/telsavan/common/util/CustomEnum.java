package com.telsavan.common.util;

/**
 * Defines the basic methods necessary for a custom Enum
 */
public interface CustomEnum {
    /**
     * Returns an Id Value for this Enum
     */
    public int getId();
    /**
     * Returns the text value for the enum.
     */
    public String toString();
    /**
     * Returns whether this enum specifies a Default Value for this enum type.
     */
    public boolean isDefault();
}
