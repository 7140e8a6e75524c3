/*
 * Drives a reconnect step that moves the selected interface onto the desired network and records
 * when that move has been verified. doProcess branches on the interface type. For wireless it
 * saves the original SSID, forces a disconnect or connect, and starts an SSID monitor. For wired
 * it records the starting IP, connects with the 802.1X profile and starts an IP monitor. The
 * monitors call back into associated, ipReceived, ipRemoved and airportStateChanged, which rerun
 * doProcess or verifyWired and push the resulting request through the async handler. firstConnect
 * and the wired fields carry state between the first pass and these callbacks.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.SnapshotUtil;
import com.telsavan.app.xpc.workflow.block.request.AssociateToSsidRequest;
import com.telsavan.app.xpc.workflow.block.request.EnableAirportRequest;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.CustomSelection;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider.WirelessType;
import com.telsavan.common.os.mac.common.network.airport.AirportListener;
import com.telsavan.common.os.mac.common.network.airport.AirportMonitor;
import com.telsavan.common.os.mac.common.network.airport.SsidListener;
import com.telsavan.common.os.mac.common.network.airport.SsidMonitor;
import com.telsavan.common.os.mac.common.network.ifconfig.IpListener;
import com.telsavan.common.os.mac.common.network.ifconfig.IpMonitor;
import com.telsavan.common.os.mac.tiger.network.airport.TigerAirportReader;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

public class TigerReconnectBlock implements WorkflowBlock, SsidListener, IpListener, AirportListener {

	private static final Logger log = Logger
			.getLogger(TigerReconnectBlock.class);

	private final SelectionHandler selectionHandler;
	private final NicProvider nicProvider;
	private final PersistenceHelper persistence;
	private final TigerAirportReader wirelessProvider;
	private final AsyncHandler asyncHandler;

	private SsidMonitor ssidMonitor;
	private IpMonitor ipMonitor;
	private AirportMonitor airportMonitor;

	/**
	 * True until the first wireless connect attempt. While true, an existing association to the
	 * desired SSID is treated as one to drop, and an association to any other network is saved as
	 * ORIGINAL_SSID. Once false, finding the desired SSID means success.
	 */
	private boolean firstConnect = true;

	/**
	 * Wired verification state, cleared at the start of each wired pass and set by the IP
	 * callbacks. wiredOriginalIp stays empty when the interface had no valid address or the lookup
	 * failed, so any received IP then counts as a change.
	 */
	private String wiredOriginalIp = "";
	private String wiredNewIp = "";
	private boolean wiredIpReceived = false;
	private boolean wiredIpChanged = false;
	private boolean wiredIpRemoved = false;

	public TigerReconnectBlock(SelectionHandler selectionHandler,
			NicProvider nicProvider, TigerAirportReader wirelessProvider,
			AsyncHandler asyncHandler, PersistenceHelper persistence) {
		this.selectionHandler = selectionHandler;
		this.nicProvider = nicProvider;
		this.wirelessProvider = wirelessProvider;
		this.asyncHandler = asyncHandler;
		this.persistence = persistence;
	}

	public DataType[] getPrerequisites() {
		return new DataType[] { DataType.SELECTED_INTERFACE,
				DataType.DESIRED_SUPPLICANT_PROFILE_NAME,
				DataType.DESIRED_SSID_NAME };
	}

	public DataType[] getGuaranteedOutput() {
		return new DataType[] {};
	}

	/**
	 * A null tab is returned whenever isTabEnabled is false.
	 */
	public GuiTab getWorkflowTab() {
		if (isTabEnabled()) {
			return XpcConstants.AUTHENTICATE;
		} else {
			return null;
		}
	}

	/**
	 * Returns true even when the tab is disabled, and in that case nothing is cleared.
	 */
	public boolean reset() {
		if (isTabEnabled()) {
			firstConnect = true;
			selectionHandler.setObject(DataType.ORIGINAL_SSID, null);
			stopMonitors();
		}
		return true;

	}

	/**
	 * Stops each SSID, IP and airport monitor that exists. The fields keep the stopped monitors.
	 */
	private void stopMonitors() {
		if (ssidMonitor != null) {
			ssidMonitor.stop();
		}
		if (ipMonitor != null) {
			ipMonitor.stop();
		}
		if (airportMonitor != null) {
			airportMonitor.stop(false);
		}
	}

	public synchronized DispatchRequest doProcess(boolean revert) {
		return doProcess(revert, false);
	}

	/**
	 * waitingForCert is true only when called from associated. It skips the connect attempt below,
	 * so a monitor callback that fires before the association is visible only restarts the SSID
	 * monitor.
	 */
	private synchronized DispatchRequest doProcess(boolean revert,
			boolean waitingForCert) {
		if (!isTabEnabled()) {
			log.warn(Util.getClassName(this) + " is not enabled.");
			return DoneRequest.INSTANCE;
		}
		log.debug("------- STARTING RECONNECT DO PROCESS ---------");

		if (revert == true) {
			log.debug("\n\n\nAt " + getClass().getSimpleName() + ": " + '\n'
					+ selectionHandler.print() + "\n\n");
			log.warn(getClass().getSimpleName()
					+ " is in revert mode, returning done.");
			stopMonitors();

			// If not attached to wired, process isn't complete. Thus, we
			// need to bring back the original association.
			if (!isWired()) {
				// Declared outside the try so the original-SSID check below still runs, with a
				// null association, when the lookup throws.
				WirelessAssociation association = null;
				try {
					association = wirelessProvider
							.getCurrentAssociation(getInterface()
									.getLogicalGuid());

					// But make sure we are already attached to the desired
					// ssid. If so, we will disconnect ourself.
					if (association.isAssociatedTo(getSsid())) {
						log
								.info("We are attahed to the desired ssid.  Will disconnect from ssid since we are reverting.");
						wirelessProvider
								.disconnect(getInterface().getLogicalGuid());
					} else {
						// In this case, we were never able to associate in the
						// first place, so just abandon.
						wirelessProvider.abandon();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The saved original network is rejoined only when one was recorded and the
				// interface is not already on it. It is joined as an open network with an empty
				// key.
				String originalSsid = (String) selectionHandler
						.getObject(DataType.ORIGINAL_SSID);
				if (originalSsid != null && originalSsid.length() > 0) {
					log.debug("Original ssid: " + originalSsid
							+ " Current Ssid: "
							+ (association == null ? null : association.getSsid()));
					if (association == null
							|| !association.isAssociatedTo(originalSsid)) {
						log
								.info("Will attempt to associate to the original ssid "
										+ originalSsid);
						wirelessProvider.connect(getInterface()
								.getLogicalGuid(), originalSsid,
								WirelessType.OPEN, "");
					}
				}
			}
			return DoneRequest.INSTANCE;
		}

		// Monitors from an earlier pass are stopped before new ones are created, because every
		// pass, including each callback-driven rerun, starts its own monitor.
		if (ssidMonitor != null) {
			log.debug("Stopping the previous ssid monitor.");
			ssidMonitor.stop();
		}
		if (ipMonitor != null) {
			log.debug("Stopping the previous ip monitor.");
			ipMonitor.stop();
		}
		if (airportMonitor != null) {
			log.debug("Stopping the previous airport monitor.");
			airportMonitor.stop(true);
		}

		if (!isWired()) {
			try {
				// First read the current association for the point of returning
				// to it (if enabled).
				log.debug("Loading the current association for '"
						+ getInterface().getLogicalGuid() + "'.");
				WirelessAssociation currentAssociation = wirelessProvider
						.getCurrentAssociation(getInterface().getLogicalGuid());
				if (!currentAssociation.isEnabled()) {
					log
							.debug("Airport is turned off.  Ask the user to turn it on.  "
									+ "Will also start the monitor.");
					// This monitor reports back through airportStateChanged, which reruns this
					// method. Meanwhile the returned EnableAirportRequest is shown to the user.
					airportMonitor = new AirportMonitor(wirelessProvider,
							getInterface().getLogicalGuid(), true, this,
							200, 10, 600000L);
					return new EnableAirportRequest();
				}
				log.debug("Current ssid: " + currentAssociation.getSsid());

				if (!currentAssociation.isAssociatedTo(getSsid())) {

					// The other network is saved as ORIGINAL_SSID, with a snapshot, only on the
					// first pass and only when joined to it, so a later pass cannot overwrite it.
					if (firstConnect && currentAssociation.isAssociated()) {

						log.debug("Will set original association to '"
								+ currentAssociation.getSsid()
								+ "' and disconnect.");
						selectionHandler.setObject(DataType.ORIGINAL_SSID,
								currentAssociation.getSsid());
						SnapshotUtil.captureSnapshot(persistence,
								selectionHandler, "before migration.");
					}
				} else {
					// The interface is already on the desired SSID. After a connect attempt this
					// counts as success. On the first pass the association existed before this
					// block ran, so it is dropped, with a 200 ms pause, before the connect below.
					if (!firstConnect) {
						// We succeeded!!!
						log.warn("Association to "
								+ currentAssociation.getSsid() + " succeeded.");
						// auth completed!
						selectionHandler
								.setObject(
										DataType.VERIFIED_RECONNECT_COMPLETED,
										Boolean.TRUE);
						try {
							wirelessProvider.associationComplete();
						} catch (Exception e) {
						}
						return DoneRequest.INSTANCE;
					} else {
						log
								.info("User was already associated to the ssid.  Will force a disconnect.");
						wirelessProvider
								.disconnect(getInterface().getLogicalGuid());
						Thread.sleep(200L);
					}
				}
			} catch (Exception e) {
				// Failures here are only logged, and the flow still goes on to the connect and the
				// monitor start.
				log.error("An error occurred while checking current "
						+ "association.");
			}

			if (waitingForCert) {
				log
						.debug("* We believed we were associated, but we aren't yet.  May be waiting "
								+ "for cert acceptance.");
			} else {
				// Cleared before connecting, so the next pass, normally the one started from the
				// SSID monitor, treats the desired SSID as success.
				firstConnect = false;
				boolean psk = isPsk();
				String desiredPsk = (String) selectionHandler
						.getObject(DataType.DESIRED_PSK);

				// PSK networks are joined by SSID with the DESIRED_PSK key after a disconnect.
				// Other networks use the supplicant profile name with 802.1X.
				String networkName = (psk) ? getSsid() : getProfileName();

				if (psk) {
					try {
						wirelessProvider
								.disconnect(getInterface().getLogicalGuid());
					} catch (Exception e) {

					}
				}
				wirelessProvider.connect(getInterface().getLogicalGuid(),
						networkName, (psk) ? WirelessType.PSK
								: WirelessType.DOT1X, desiredPsk);
				log
						.debug("Informing GUI that we are waiting for association.");
			}

			log.debug("Starting the ssid monitor.");
			// The SSID monitor calls associated once it sees the desired SSID.
			ssidMonitor = new SsidMonitor(wirelessProvider, getInterface()
					.getLogicalGuid(), getSsid(), this, 1000, 50, 3600000L);
		} else {
			log.debug("Starting the ip monitor.");

			// The refresh comes first so that the original IP read below is current. The flags are
			// cleared so results left over from an earlier wired pass cannot complete this one.
			nicProvider.refresh();
			wiredOriginalIp = "";
			wiredNewIp = "";
			wiredIpReceived = false;
			wiredIpChanged = false;
			wiredIpRemoved = false;

			try {
				NetworkInterface ni = nicProvider.getInterface(getInterface()
						.getLogicalGuid());
				if (NetworkInterface.isValidIpAddress(ni.getIpAddress())) {
					wiredOriginalIp = ni.getIpAddress();
				}
			} catch (Exception e) {
				log
						.warn(
								"An error occurred while determining the original wired ip address."
										+ "  Will assume blank.", e);
			}

			wirelessProvider.connect(getInterface().getLogicalGuid(),
					getProfileName(), WirelessType.DOT1X, "");
			// Reports through ipReceived and ipRemoved.
			ipMonitor = new IpMonitor(getClass().getSimpleName(), nicProvider,
					getInterface(), new String[] {}, this, 1000, 50, 3600000L,
					true);
		}

		// The request depends only on PSK. PSK gets a plain wait screen. Every other case, wired
		// included, gets an AssociateToSsidRequest that carries the saved original SSID.
		if (isPsk()) {
			return new WaitRequest("Associating to Wireless Network",
					"Please wait while we associate to the wireless network.",
					"/loading.gif");
		} else {
			return new AssociateToSsidRequest(getInterface().getLogicalGuid(),
					getProfileName(), getSsid(), true, getNetworkItem(),
					(String) selectionHandler
							.getObject(WorkflowConstants.DataType.ORIGINAL_SSID));
		}
	}

	/**
	 * In revert mode the response is ignored. Skip stops the SSID, IP and airport monitors. Every
	 * other selection, including unknown ones, runs doProcess again.
	 */
	public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
		if (revert == true) {
			return doProcess(revert);
		}

		log.info("Selection is: " + response);

		if (response instanceof SkipSelection) {
			log.info("User has selected to skip ssid association.");
			stopMonitors();

			return DoneRequest.INSTANCE;
		} else if (response instanceof RetrySelection) {
			log.info("User has selected to retry association.");
			// A failed disconnect is logged, and the rerun still goes ahead.
			try {
				wirelessProvider.disconnect(getInterface()
						.getLogicalGuid());
			} catch (Exception e) {
				log.info("Error while retrying association.", e);
			}
			return doProcess(revert);
		} else if (response instanceof CustomSelection) {
			CustomSelection selection = (CustomSelection) response;
			// Id 1200 and unknown ids both rerun doProcess; only the log differs.
			if (selection.getId() == 1200) {
				return doProcess(revert);
			} else {
				log.error("Unknown selection: " + response + " -> "
						+ selection.getId());
				return doProcess(revert);
			}
		} else {
			log.error("Unknown selection: " + response);
			return doProcess(revert);
		}
	}

	private boolean isWired() {
		// Any interface type other than 2 takes the wired path.
		return getInterface().getInterfaceType() != 2;
	}

	private NetworkItem getNetworkItem() {
		return (NetworkItem) selectionHandler
				.getObject(DataType.SELECTED_NETWORK_ITEM);
	}

	private NetworkInterface getInterface() {
		return (NetworkInterface) selectionHandler
				.getObject(DataType.SELECTED_INTERFACE);
	}

	private Profile getProfile() {
		return (Profile) selectionHandler.getObject(DataType.SELECTED_PROFILE);
	}

	private String getProfileName() {
		return (String) selectionHandler
				.getObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME);
	}

	private String getSsid() {
		return (String) selectionHandler.getObject(DataType.DESIRED_SSID_NAME);
	}

	/**
	 * Reruns doProcess in waiting-for-cert mode. An AssociateToSsidRequest result means success
	 * was not yet seen and a fresh monitor is already running, so only other requests, such as
	 * Done, are forwarded.
	 */
	public void associated(String ssid) {
		log.info("Received notification that we are associated to ssid " + ssid
				+ ".");
		DispatchRequest request = doProcess(false, true);
		if (!(request instanceof AssociateToSsidRequest)) {
			log.info("Association monitor will return " + request);
			asyncHandler.processAsync(request);
		}
	}

	public void associationTimedout() {
	}

	public void associationPending(int seconds) {
	}

	@Override
	public synchronized void ipReceived(String newIp) {
		log.debug("Notified that ip recieved was " + newIp);
		wiredIpReceived = true;
		wiredNewIp = newIp;
		if (!wiredOriginalIp.equals(newIp)) {
			log.debug("Ip was actual change from " + wiredOriginalIp + ".");
			wiredIpChanged = true;
		}
		verifyWired();
	}

	@Override
	public synchronized void ipRemoved() {
		log.debug("Ip was removed.");
		wiredIpRemoved = true;
		verifyWired();
	}

	@Override
	public void timeoutOccurred() {
	}

	/**
	 * Completes when the IP changed, or when an IP was both received and removed, in either order.
	 * For example, receiving the same IP again leaves changed false, so completion waits for a
	 * removal. It runs only from the synchronized IP callbacks.
	 */
	private void verifyWired() {
		log.debug("Verifying wired: " + wiredIpReceived + ", "
				+ wiredIpChanged + ", " + wiredIpRemoved);
		if (!wiredIpChanged && !(wiredIpReceived && wiredIpRemoved)) {
			log.debug("Not yet verified.");
			return;
		}
		ipMonitor.stop();
		log.info("User has authenticated via wired (" + wiredOriginalIp
				+ " -> " + wiredNewIp + ").");
		selectionHandler.setObject(DataType.VERIFIED_RECONNECT_COMPLETED,
				Boolean.TRUE);
		try {
			wirelessProvider.associationComplete();
		} catch (Exception e) {
		}
		log.info("Will send async: " + DoneRequest.INSTANCE);
		asyncHandler.processAsync(DoneRequest.INSTANCE);
	}

	@Override
	public void airportStateChanged(boolean airportState) {
		log.debug("Notified that airport state changed to " + airportState);
		DispatchRequest request = doProcess(false);
		if (!(request instanceof EnableAirportRequest)) {
			log.debug("Due to airport state change, will send request: "
					+ request);
			asyncHandler.processAsync(request);
		}
	}

	private boolean isPsk() {
		// A missing value counts as not PSK.
		Boolean desiredSsidIsPsk = (Boolean) selectionHandler
				.getObject(DataType.DESIRED_SSID_IS_PSK);
		boolean result = desiredSsidIsPsk != null
				&& Boolean.TRUE.equals(desiredSsidIsPsk);
		log.debug("Is Psk? " + result);
		return result;
	}

	/**
	 * Value 0 disables, and 1 or any unlisted value enables. Value 2 enables only when the desired
	 * SSID is in the scan list for the interface name, not its logical GUID.
	 */
	private boolean getMigrationBehavior() {
		switch (getNetworkItem().getMigrationBehavior()) {
		case 2:
			// Migrate only if the desired ssid is currently visible
			if (wirelessProvider.ssidIsInScanList(getInterface().getName(),
					getSsid())) {
				return true;
			} else {
				return false;
			}
		case 1:
			return true;
		case 0:
			return false;
		default:
			return true;
		}

	}

	public boolean isTabEnabled() {
		// Both a network item and a profile are required, and checking them first keeps
		// getMigrationBehavior from reading a null item. With behaviour 2 the result depends on a
		// scan, so it can differ between calls.
		if (getNetworkItem() == null || getProfile() == null) {
			return false;
		}

		if (getMigrationBehavior()) {
			return true;
		} else {
			return false;
		}
	}

}
