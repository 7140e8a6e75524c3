package com.telsavan.common.dispatch;

/**
 * Represents a special request that instructs the dispatcher thread to exit.
 */
public class DoneRequest implements DispatchRequest {
    /**
     * An instance of DoneRequest that can be used for convenience.
     */
    public static final DoneRequest INSTANCE = new DoneRequest("");
    /**
     * Used only in toString. Dispatcher checks the type, not identity, so any DoneRequest, not
     * only INSTANCE, ends its loop.
     */
    private final String id;
    
    /**
     * Class constructor.
     * @param id the id of the done request
     */
    public DoneRequest(String id) {
        this.id = id;
    }
    
    @Override
    public String toString() {
        return "[DoneRequest id=" + id + "]";
    }
}
