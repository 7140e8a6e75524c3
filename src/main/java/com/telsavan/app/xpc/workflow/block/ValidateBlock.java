package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.network.ifconfig.IpListener;
import com.telsavan.common.os.mac.common.network.ifconfig.IpMonitor;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.UrlLoader;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

/**
 * Validates the connection after the reconnect. It waits for an IP address on the selected
 * interface, then loads the validation URL and looks for the expected text in the answer. The
 * results are stored as VERIFIED_IP_RECEIVED and VERIFIED_CONNECTION_VALIDATED, which
 * ConnectedBlock reads.
 */
public class ValidateBlock implements WorkflowBlock, IpListener {

    private static final Logger log = Logger.getLogger(ValidateBlock.class);
    private final SelectionHandler selectionHandler;
    private final OsProvider osProvider;
    private final AsyncHandler asyncHandler;
    private IpMonitor ipMonitor;

    public ValidateBlock(SelectionHandler selectionHandler, OsProvider osProvider, AsyncHandler asyncHandler) {
        this.selectionHandler = selectionHandler;
        this.osProvider = osProvider;
        this.asyncHandler = asyncHandler;
    }

    public WorkflowConstants.DataType[] getPrerequisites() {
        return new WorkflowConstants.DataType[] {
                WorkflowConstants.DataType.SELECTED_INTERFACE, WorkflowConstants.DataType.SELECTED_NETWORK_ITEM
        };
    }

    public WorkflowConstants.DataType[] getGuaranteedOutput() {
        return new WorkflowConstants.DataType[] {};
    }

    public GuiTab getWorkflowTab() {
        return isTabEnabled() ? XpcConstants.VALIDATE : null;
    }

    public boolean reset() {
        stopMonitor();
        return true;
    }

    public synchronized DispatchRequest doProcess(boolean revert) {
        if (revert) {
            log.debug("Is revert.  Will clear the verification results.");
            clearResults();
            return new DoneRequest("ValidateBlockA");
        }

        if (!isTabEnabled()) {
            return new DoneRequest("ValidateBlockB");
        }

        // Each pass starts without results, so a skip after a retry does not keep an earlier
        // result.
        clearResults();

        // An empty subnet list must give an empty array; IpMonitor then accepts any valid address.
        String subnetList = getNetwork().getSubnets().getList();
        String[] subnets = subnetList.length() > 0 ? subnetList.split(";") : new String[0];

        // IpMonitor treats a timeout of zero or less as no limit.
        long timeout = getNetworkItem().getDhcpWaitSeconds() * 1000L;
        log.debug("Will wait for an ip address on " + getInterface() + " (subnets '" + subnetList + "', timeout " + timeout + " ms).");
        ipMonitor = new IpMonitor(getClass().getSimpleName(), osProvider.getNicProvider(), getInterface(), subnets, this,
                1000, 50, timeout, IpMonitor.STOP_AFTER_IP_RECEIVED);

        return new WaitRequest(Resources.ResourceString.VALIDATE_CONNECTIVITY_TAB_TITLE.getValue(),
                Resources.ResourceString.VALIDATE_CONNECTIVITY_TAB_MESSAGE.getValue(), "/loading.gif");
    }

    public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
        if (revert) {
            return doProcess(revert);
        }

        log.info("Selection is: " + response);
        if (response instanceof SkipSelection) {
            log.info("User has selected to skip connection validation.");
            stopMonitor();
            return new DoneRequest("ValidateBlockC");
        } else if (response instanceof RetrySelection) {
            log.info("User has selected to retry connection validation.");
            return doProcess(revert);
        } else {
            log.error("Unknown selection: " + response);
            return doProcess(revert);
        }
    }

    /**
     * Called on the IpMonitor thread. The URL is loaded on that thread and the result is sent
     * through the async handler.
     */
    public void ipReceived(String ipReceived) {
        log.info("Received ip address " + ipReceived + ".");
        selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_IP_RECEIVED, ipReceived);
        asyncHandler.processAsync(validateConnection());
    }

    public void timeoutOccurred() {
        log.info("Timed out while waiting for an ip address.");
        asyncHandler.processAsync(getErrorRequest("No IP Address Received", Resources.ResourceString.ERROR_FAILED_IP));
    }

    public void ipRemoved() {
        log.debug("Ip was removed.");
    }

    /**
     * Uses the selected profile's validation URL and text, else the network item's. Without a
     * URL the connection counts as validated.
     */
    private DispatchRequest validateConnection() {
        Profile profile = getProfile();
        boolean useProfile = profile.getValidationUrl().length() > 0;
        String validationUrl = useProfile ? profile.getValidationUrl() : getNetworkItem().getValidationUrl();
        String validationGrep = useProfile ? profile.getValidationGrep() : getNetworkItem().getValidationGrep();

        if (null == validationUrl || validationUrl.length() < 1) {
            log.info("No validation url is configured.  Will not validate the connection.");
            selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_CONNECTION_VALIDATED, Boolean.TRUE);
            return new DoneRequest("ValidateBlockD");
        }

        validationUrl = XpcUtil.replaceVariables(validationUrl, selectionHandler);
        log.debug("Will validate the connection with url '" + validationUrl + "', looking for '" + validationGrep + "'.");
        UrlLoader.UrlResponse response = UrlLoader.getTextFileFromUrl(validationUrl);

        if (response.isSuccessful() && (null == validationGrep || response.getOutput().contains(validationGrep))) {
            log.info("Connection validated.");
            selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_CONNECTION_VALIDATED, Boolean.TRUE);
            return new DoneRequest("ValidateBlockE");
        }

        log.warn("Connection validation failed (loaded: " + response.isSuccessful() + ").");
        return getErrorRequest("Connection Validation Failed", Resources.ResourceString.ERROR_FAILED_VALIDATION);
    }

    /**
     * An error with skip and retry, its text from the configuration or the product resources.
     */
    private ErrorRequest getErrorRequest(String title, Resources.ResourceString message) {
        return new ErrorRequest(title, PojoUtil.getResourceString(message, getNetwork(), getNetworkItem(), getProfile()), true, true);
    }

    public boolean isTabEnabled() {
        // Validation follows a completed reconnect of the selected item and profile.
        return getNetworkItem() != null && getProfile() != null
                && selectionHandler.getObject(WorkflowConstants.DataType.VERIFIED_RECONNECT_COMPLETED) != null;
    }

    private void clearResults() {
        stopMonitor();
        selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_IP_RECEIVED, null);
        selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_CONNECTION_VALIDATED, null);
    }

    private void stopMonitor() {
        if (ipMonitor != null) {
            ipMonitor.stop();
            ipMonitor = null;
        }
    }

    private NetworkInterface getInterface() {
        return (NetworkInterface) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
    }

    private Network getNetwork() {
        return (Network) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
    }

    private NetworkItem getNetworkItem() {
        return (NetworkItem) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
    }

    private Profile getProfile() {
        return (Profile) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
    }
}
