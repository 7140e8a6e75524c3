package com.telsavan.common.dispatch;

/**
 * Represents a starting point.
 */
public enum StartingPoint {
    /** Represents cancel */
    CANCEL,
    /** Represents configure */
    CONFIGURE,
    /** Represents prompt to revert */
    REVERT_PROMPT,
    /** Represents revert */
    REVERT,
    /** Represents prompt to continue configuring */
    CONTINUE_CONFIGURE_PROMPT,
    /** Represents prompt to continue reverting */
    CONTINUE_REVERT_PROMPT,
}
