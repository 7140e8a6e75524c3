/*
 * Workflow step that checks the user can gain administrator rights. doProcess returns Done once
 * VERIFIED_ELEVATION is true in the SelectionHandler, reporting that state when remote upload is
 * enabled. Otherwise it requests system credentials, either with the admin account stored on the
 * network item for a standard user or by prompting as admin. A CredentialSelection reply sets the
 * flag and reruns doProcess, which then finishes, so the two methods form a request, reply and
 * recheck loop.
 */
package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.request.SystemCredentialRequest;
import com.telsavan.app.xpc.workflow.block.selection.CredentialSelection;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.report.client.ReportHandler;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

/**
 * Prompts the user for system credentials (if required) to verify that elevation is possible.
 */

public class ElevationBlock implements WorkflowBlock {

    private static final Logger log = Logger.getLogger(ElevationBlock.class);
    private final SelectionHandler selectionHandler;
    /**
     * Affects only the tab choice, not processing.
     */
    private final boolean forRevert;

    public ElevationBlock(SelectionHandler selectionHandler, boolean forRevert) {
        this.selectionHandler = selectionHandler;
        this.forRevert = forRevert;
    }

    public WorkflowConstants.DataType[] getPrerequisites() {
        return new WorkflowConstants.DataType[0];
    }

    public WorkflowConstants.DataType[] getGuaranteedOutput() {
        return new WorkflowConstants.DataType[0];
    }

    public GuiTab getWorkflowTab() {
        // A revert instance shows the connected tab once a profile exists and welcome otherwise; a
        // forward instance always shows welcome.
        if (forRevert) {
            return selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_PROFILE) != null ? XpcConstants.CONNECTED : XpcConstants.WELCOME;
        } else {
            return XpcConstants.WELCOME;
        }
    }

    public boolean reset() {
        return true;
    }

    public synchronized DispatchRequest doProcess(boolean revert) {
        log.debug("Will process.");

        // Has elevation verified?
        Boolean verified = (Boolean) selectionHandler.getObject(WorkflowConstants.DataType.VERIFIED_ELEVATION);
        // Only an explicit TRUE counts; null or FALSE falls through to requesting credentials.
        if( null != verified && verified.booleanValue() )
        {
            log.debug("Elevation has been verified.");
            try
            {
                // Reporting failures, including a missing network item or report handler, are
                // logged and never stop the Done result.
                if( getNetworkItem().isRemoteUploadEnabledForStateInfo() )
                {
                    ((ReportHandler) selectionHandler.getObject(WorkflowConstants.DataType.RUNTIME_REPORT_HANDLER)).updateSession_AdminElevated();
                }
            }
            catch( Exception e )
            {
                log.error( "Error occurred while doing reporting.", e );
            }
            return new DoneRequest("ElevationBlockA");
        }

        // Get the admin info if present.  We may be able to install using this.
        NetworkItem networkItem = ( NetworkItem ) selectionHandler.getObject( WorkflowConstants.DataType.SELECTED_NETWORK_ITEM );
        // The stored admin account is used only when the item exists and its admin info is
        // non-empty.
        if( null != networkItem && null != networkItem.getAdminInfo() && networkItem.getAdminInfo().length() > 0 )
        {
            log.debug( "Will attempt to install for standard user." );

            // Keep the admin password and elevation commands out of the log messages.
            String pw = networkItem.getAdminPassword();
            String un = networkItem.getAdminUserName();
            BanishedWords.add( pw, "[PASSWORD]" );
            // The su prefix includes the admin user name, so the masked text is specific to that
            // account.
            BanishedWords.add( "su " + un + " -c", "[CMD1]" );
            BanishedWords.add( "sudo -S", "[CMD2]" );
            BanishedWords.add( "sudo -k", "[CMD3]" );
            return new SystemCredentialRequest(SystemCredentialRequest.CredentialBehavior.AS_STANDARD_USER, networkItem.getAdminUserName(), pw);
        }

        // If we haven't verified elevation or it hasn't happened, we need to prompt the user for password info
        // to register whether they can elevate.
        log.debug( "Returning admin credential request to request that user verify they can elevate." );
        // Without stored admin info the user is asked for admin credentials directly.
        return new SystemCredentialRequest( SystemCredentialRequest.CredentialBehavior.AS_ADMIN );
    }

    public DispatchRequest addSelection(DispatchResponse response, boolean revert) {
        log.info("Selection is: " + response);
        // The revert flag is passed through unchanged; any other response type reruns doProcess
        // without setting the flag, which repeats the credential request.
        if (response instanceof CredentialSelection) {
            // I.e., we have now successfully verified elevation.
            selectionHandler.setObject(WorkflowConstants.DataType.VERIFIED_ELEVATION, Boolean.TRUE);

            // Process again now that elevation is verified.
            return doProcess(revert);
        } else {
            log.error("Unknown selection: " + response);
            return doProcess(revert);
        }
    }

    private NetworkItem getNetworkItem() {
        return (NetworkItem) selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
    }
}
