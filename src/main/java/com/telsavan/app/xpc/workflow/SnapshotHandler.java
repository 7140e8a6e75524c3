package com.telsavan.app.xpc.workflow;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>The SnapshotHandler is used to generate {@link Snapshot}s based
 * on a {@link SelectionHandler}.</p>
 */
public class SnapshotHandler {
	
	/**
	 * Pattern gives US-style 12-hour timestamps, e.g. "03/07/2024 4:05:09 PM"; Locale.US keeps the
	 * AM/PM marker in English whatever the system locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US);
	
	/**
	 * Read on every getSnapshot call, so each snapshot reflects the selections present at that
	 * moment, not at construction.
	 */
	private final SelectionHandler selectionHandler;
	
	/**
	 * <p>When the object is constructed, the SelectionHandler is
	 * cached and used throughout the process. The selection handler
	 * should be pre-filled with the {@link WorkflowConstants.DataType}
	 * elements related to a pre-existing workflow.<p>
	 * @param selectionHandler The selection handler.
	 */
	public SnapshotHandler(SelectionHandler selectionHandler) {
		this.selectionHandler = selectionHandler;
	}
	
	/**
	 * Generate a {@link Snapshot} for the selected EPS/Connection/Target
	 * as well as the original configuration.
	 * @return The generated snapshot.
	 */
	public Snapshot getSnapshot() {
		// Any of these selections may be absent; each is read as null and handled below or passed
		// on as is.
		Network network = (Network) this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
		NetworkItem networkItem = (NetworkItem) this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
		Profile profile = (Profile) this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
		String osVersion = (String) this.selectionHandler.getObject(WorkflowConstants.DataType.CURRENT_OS_VERSION);
		NetworkInterface networkInterface = (NetworkInterface) this.selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
		
		Snapshot snapshot = new Snapshot();
		snapshot.setTimestamp(DATE_FORMAT.format(new Date()));
		// With a network selected the name reads e.g. "Prior to Campus WiFi"; without one it falls
		// back to the generic "Snapshot".
		snapshot.setName(((network != null) ? "Prior to " + network.getName() : "Snapshot"));
		String os = (String) this.selectionHandler.getObject(WorkflowConstants.DataType.CURRENT_OS);
		if (os != null) {			
			snapshot.setOs(os);
		}
		if (osVersion != null) {
			snapshot.setOsVersion(osVersion);
		}
		// Interface name and GUID are set together; the GUID is what a later revert uses to look
		// the interface up again.
		if (networkInterface != null) {
			snapshot.setInterfaceName(networkInterface.getName());
			snapshot.setInterfaceGuid(networkInterface.getLogicalGuid());
		}
		// Copied even when null, unlike the OS fields above.
		snapshot.setOriginalSsid((String) selectionHandler.getObject(WorkflowConstants.DataType.ORIGINAL_SSID));
		snapshot.setNetwork(network, networkItem, profile);
		return snapshot;
	}
	
}
