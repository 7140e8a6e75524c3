package com.telsavan.app.xpc.workflow;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants;

import org.apache.log4j.Logger;

/**
 * <p>The SnapshotUtil is used to generate "snapshots"
 * for an interface at a point in time.
 */
public class SnapshotUtil {
	
	private static final Logger log = Logger.getLogger(SnapshotUtil.class);
	
	/**
	 * Capture a snapshot of the current system state so that it
	 * can be restored later.
	 * 
	 * @param persistence The persistence helper.
	 * @param selectionHandler The selection handler.
	 * @param stage The stage of the snapshot.
	 */
	public static void captureSnapshot(PersistenceHelper persistence, SelectionHandler selectionHandler, String stage) {
		// The stage text only appears in this log line; it is not stored on the snapshot.
		log.info("Will capture snapshot " + stage);
		SnapshotHandler snapshotHandler = new SnapshotHandler(selectionHandler);
		Snapshot snapshot = snapshotHandler.getSnapshot();
		// Published to the selection handler before saving, so later blocks see this snapshot as
		// the current one.
		selectionHandler.setObject(WorkflowConstants.DataType.CURRENT_SNAPSHOT, snapshot);
		persistence.saveSnapshot(snapshot);
	}
	
}
