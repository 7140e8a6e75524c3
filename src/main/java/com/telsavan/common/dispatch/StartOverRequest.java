package com.telsavan.common.dispatch;

/**
 * Represents a request to start the workflow over.
 */
public class StartOverRequest implements DispatchRequest {
    /**
     * Shared by all instances and advanced once per construction: the first request built gets
     * counter 1, the second gets 2.
     */
    private static int COUNTER = 1;
    
    private final String id;
    private final long counter = COUNTER++;
    private final StartingPoint startingPoint;
    private final boolean keepSelectionHandler;

    /**
     * Constructor.
     * @param id identifier for this start over request
     * @param startingPoint indicates where to start from when re-invoking the workflow
     * @param keepSelectionHandler whether to keep the previous selection handler
     */
    public StartOverRequest(String id, StartingPoint startingPoint, boolean keepSelectionHandler) {
        this.id = id;
        this.startingPoint = startingPoint;
        this.keepSelectionHandler = keepSelectionHandler;
    }

    public StartingPoint getStartingPoint() {
        return startingPoint;
    }
    
    /**
     * Gets a flag indicating whether we should keep the previous selectionHandler or set
     * selection handler to null.  True means keep the existing selection handler.
     * @return a flag indicating whether we should keep the previous selectionHandler or set
     * selection handler to null
     */
    public boolean getKeepSelectionHandler() {
        return keepSelectionHandler;
    }

    @Override
    public String toString() {
        // The counter tells apart start-over requests that share an id, such as repeated requests
        // from the same source.
        return "[StartOverRequest(" + counter +") id=" + id + "]";
    }
}
