/*
 * Final workflow step after a connection is made. On a forward pass it may open the network item's
 * endpoint URL and reports session completion when remote upload is enabled. It then either
 * finishes, terminates, restarts configuration for the next network item, or returns a
 * NotifyConnectedRequest built from the shared selection data. Every input it reads comes from the
 * SelectionHandler: the selected network item, interface, SSID, modifications and verification
 * entries. The endpointUrlSent flag survives across doProcess calls, so the URL is tried at most
 * once until reset clears it.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.app.xpc.workflow.block.request.NotifyConnectedRequest;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.util.Modifications;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.StartOverRequest;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.dispatch.TerminateRequest;
import com.telsavan.common.dispatch.WaitRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.report.client.ReportHandler;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.BlockUtil;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

/**
 * Keeps no workflow data itself, only the handlers it reads from and the one-shot URL flag.
 */
public class ConnectedBlock implements WorkflowBlock {

    private static final Logger log = Logger.getLogger(ConnectedBlock.class);
    private final SelectionHandler selectionHandler;
    private final AsyncHandler asyncHandler;
    private final OsProvider osProvider;
    /**
     * Set after the endpoint URL is attempted, even when opening the browser fails; only reset
     * clears it, so later forward passes do not reopen the URL.
     */
    private boolean endpointUrlSent;

    public ConnectedBlock(SelectionHandler selectionHandler, AsyncHandler asyncHandler, OsProvider osProvider) {
        this.endpointUrlSent = false;
        this.selectionHandler = selectionHandler;
        this.asyncHandler = asyncHandler;
        this.osProvider = osProvider;
    }

    /**
     * doProcess dereferences both entries on the forward path, so both must be present before it
     * runs.
     */
    public WorkflowConstants.DataType[] getPrerequisites() {
        return new WorkflowConstants.DataType[] {
                WorkflowConstants.DataType.SELECTED_NETWORK_ITEM, WorkflowConstants.DataType.MODIFICATIONS
        };
    }

    public WorkflowConstants.DataType[] getGuaranteedOutput() {
        return new WorkflowConstants.DataType[]{
            WorkflowConstants.DataType.CONNECTED
        };
    }

    /**
     * The connected tab appears only once a profile has been selected; null means no tab.
     */
    public GuiTab getWorkflowTab() {
        return getProfile() != null ? XpcConstants.CONNECTED : null;
    }

    private String getSsid() {
        return (String) selectionHandler.getObject(WorkflowConstants.DataType.DESIRED_SSID_NAME);
    }

    private NetworkInterface getInterface() {
        return (NetworkInterface) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
    }

    /**
     * Clears the one-shot flag so the next forward pass may open the endpoint URL again; always
     * reports success.
     */
    public boolean reset() {
        endpointUrlSent = false;
        return true;
    }

    /**
     * Maps the item's numeric migration setting to a boolean: 0 gives false, 1 and any unlisted
     * value give true, and 2 checks the wireless scan list on the selected interface. Example:
     * value 2 with the SSID absent breaks out of the switch and reaches the final false.
     */
    private boolean getMigrationBehavior() {
        switch (getNetworkItem().getMigrationBehavior()) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                // Migrate only if the desired SSID is currently visible.
                if (osProvider.getWirelessProvider().ssidIsInScanList(getInterface().getName(), getSsid())) {
                    return true;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * URL opening and completion reporting run before the CONNECTED check, so they also run on a
     * return visit that ends in Done.
     */
    public DispatchRequest doProcess(boolean revert) {
        if (revert) {
            // Shows a wait screen asynchronously, then removes the connected marker so a later
            // forward pass is not taken as a return visit.
            BlockUtil.sendAsync(asyncHandler, new WaitRequest("Reverting Changes", "We are undoing the previous modifications.", "/loading.gif"));
            selectionHandler.setObject( WorkflowConstants.DataType.CONNECTED, null );
            return new DoneRequest("ConnectedBlockA");
        }
        
        boolean migrate = getMigrationBehavior();
        // The endpoint URL is opened only when migration is off and no attempt has been made since
        // the last reset; an empty or null URL leaves the flag unset.
        if( !migrate && !endpointUrlSent)
        {
            String endpointUrl = this.getNetworkItem().getEndpointUrl();
            if( null == endpointUrl || endpointUrl.length() < 1 )
            {
                // Nothing to do here...
            }
            else
            {
                // Placeholders in the URL are filled in from the selection data before opening.
                endpointUrl = XpcUtil.replaceVariables(endpointUrl, selectionHandler);
                try
                {
                    log.debug( "Opening post-transition url '" + endpointUrl + "'." );
                    // A failure to launch the browser is logged and swallowed so the flow
                    // continues to reporting and completion handling.
                    osProvider.openBrowser(endpointUrl);
                } catch( Exception e )
                {
                    log.warn( "Failed to open browser to '" + endpointUrl + "'.", e );
                }
                endpointUrlSent = true;
            }
        }

        if( getNetworkItem().isRemoteUploadEnabledForStateInfo() )
        {
            log.info( "Will update state in reports to indicate we were successful." );
            // When no report handler is stored, the completion update is skipped.
            ReportHandler reportHandler = ( ( ReportHandler ) selectionHandler.getObject( WorkflowConstants.DataType.RUNTIME_REPORT_HANDLER ) );
            if( null != reportHandler )
            {
                ReportHandler.SendResponse response = reportHandler.updateSession_Complete();
                log.info( "Report result: " + response.getResult() );
                log.info( "Report Data: " + response.getXml() );
            }
        }

        // If we're coming back around, we're done.
        if( null != selectionHandler.getObject( WorkflowConstants.DataType.CONNECTED ) )
        {
            log.debug("Returning DONE response.");
            return new DoneRequest("ConnectedBlockB");
        }

        // Process completion behaviors...
        if( getNetworkItem().getCompletionBehavior() == 2 )
        {
            log.info( "Completion behavior is to automatically close.  Will close." );
            // Completion behavior 2 ends the run here instead of notifying the GUI.
            return new TerminateRequest();
        }
        else if( getNetworkItem().getCompletionBehavior() == 4 )
        {
            log.info( "Completion behavior is to goto another network." );

            // Behaviors 4 and 5 restart at the configure step when the network has an item after
            // the current one; with none, control falls through to the connected notification.
            NetworkItem nextNetworkItem = getNextNetworkItem();
            if( null != nextNetworkItem )
            {
                log.info( "\n\n****** WILL GO TO NEXT NETWORK ************\n\n" );
                return new StartOverRequest( "CompletionBehaviorGotoNextNetwork", StartingPoint.CONFIGURE, true );
            }
            else
            {
                // No "next network item" was available.  Don't do anything.
                log.info( "There was no 'next network' item to go to.  Moving on.." );
            }
        }
        else if( getNetworkItem().getCompletionBehavior() == 5 )
        {
            log.info( "Completion behavior is to goto another network without the nic." );

            NetworkItem nextNetworkItem = getNextNetworkItem();
            if( null != nextNetworkItem )
            {
                // Lose the old interface
                selectionHandler.setObject(WorkflowConstants.DataType.SELECTED_INTERFACE, null);
                // Clearing SELECTED_INTERFACE before restarting is the only difference from
                // behavior 4, so the restarted pass has no selected interface.
                return new StartOverRequest( "CompletionBehaviorGotoNextNetwork", StartingPoint.CONFIGURE, true );
            }
            else
            {
                // No "next network item" was available.  Don't do anything.
                log.info( "There was no 'next network' item to go to.  Moving on.." );
            }
        }


        // Otherwise notify the GUI that we are connected.
        log.debug("Returning a NotifyConnectedRequest.");
        Modifications modifications = (Modifications) selectionHandler.getObject(WorkflowConstants.DataType.MODIFICATIONS);
        // Verification counts as failed when any one of the three verified entries (reconnect
        // completed, IP received, connection validated) is absent.
        boolean networkVerificationFailed = ( null == selectionHandler.getObject( WorkflowConstants.DataType.VERIFIED_RECONNECT_COMPLETED ) ||
                                              null == selectionHandler.getObject( WorkflowConstants.DataType.VERIFIED_IP_RECEIVED ) ||
                                              null == selectionHandler.getObject( WorkflowConstants.DataType.VERIFIED_CONNECTION_VALIDATED ) );
        log.debug("Final Selection Handler Information: \n" + selectionHandler.print());
        String skipMessages = ( String ) selectionHandler.getObject(WorkflowConstants.DataType.SKIP_MESSAGES);
        // Passes whether any changes were recorded, the modifications, whether completion behavior
        // equals 1, the verification result, the skip-messages text, the received IP string, and a
        // freshly computed migration decision, which rescans when the setting is 2.
        return new NotifyConnectedRequest(
                modifications.getChanges().length > 0,
                modifications,
                getNetworkItem().getCompletionBehavior() == 1,
                networkVerificationFailed,
                skipMessages,
                (String ) selectionHandler.getObject( WorkflowConstants.DataType.VERIFIED_IP_RECEIVED ),
                getMigrationBehavior()
        );
    }

    public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
        // The response content is ignored; any reply just reruns doProcess with the same revert
        // flag.
        return doProcess(revert);
    }

    private NetworkItem getNetworkItem() {
        return (NetworkItem) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
    }

    private Profile getProfile() {
        return (Profile) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE);
    }

    /**
     * Finds the successor of the current item by its name within the selected network; a null
     * result means there is no next item.
     */
    private NetworkItem getNextNetworkItem() {
        Network network = (Network) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
        NetworkItem curNetworkItem = (NetworkItem) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
        return network.getNextNetworkItem(curNetworkItem.getName());
    }
}
