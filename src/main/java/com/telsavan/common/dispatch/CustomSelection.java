package com.telsavan.common.dispatch;

import com.telsavan.common.util.Util;

/**
 * Represents a custom selection.
 */
public class CustomSelection implements DispatchResponse {
    /**
     * The id is the only state, fixed at construction and never changed afterwards.
     */
    private final int id;

    /**
     * Main constructor.
     * @param id the id of the custom selection
     */
    public CustomSelection(int id) {
        this.id = id;
    }

    /**
     * Gets the id of this custom selection.
     * @return the id of this custom selection
     */
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The id is included so that different custom selections can be told apart in logs.
        return Util.createToString(getClass(), "id", id);
    }
}
