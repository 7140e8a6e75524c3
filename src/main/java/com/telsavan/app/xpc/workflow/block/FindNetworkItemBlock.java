package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.request.NetworkItemRequest;
import com.telsavan.app.xpc.workflow.block.selection.NetworkItemSelection;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.WorkflowBlock;

import org.apache.log4j.Logger;

/**
 * This block is responsible for determining which branch (Network Item) is being targeted.
 */
public class FindNetworkItemBlock implements WorkflowBlock {

    /**
     * The item is picked without asking when the network has one, or when it has several and the
     * arguments name one that matches. Otherwise the user is prompted with a NetworkItemRequest.
     */
    private static final Logger log = Logger.getLogger( FindNetworkItemBlock.class );

    //Inputs
    private final SelectionHandler cls_SelectionHandler;

    //State
    private String cls_PreviousSelection;
    private boolean cls_IsInitialized = false;

    /**
     * Constructs a new FindNetworkItemBlock.
     *
     * @param selectionHandler SelectionHandler with which to interact.
     */
    public FindNetworkItemBlock( SelectionHandler selectionHandler ){
        this.cls_SelectionHandler   = selectionHandler;
    }

    /* (non-Javadoc)
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getPrerequisites()
     */
    @Override
    public DataType[] getPrerequisites() {
        // SELECTED_NETWORK must be set first, because getNetwork() results are used without a null
        // check.
        return new DataType[]{ DataType.SELECTED_NETWORK };
    }

    /* (non-Javadoc)
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getGuaranteedOutput()
     */
    @Override
    public DataType[] getGuaranteedOutput() {
        return new DataType[]{ DataType.SELECTED_NETWORK_ITEM };
    }

    /* (non-Javadoc)
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getWorkflowTab()
     */
    @Override
    public GuiTab getWorkflowTab() {
        return XpcConstants.WELCOME;
    }

    /* (non-Javadoc)
     * @see com.telsavan.common.dispatch.Dispatchable#reset()
     */
    @Override
    public boolean reset() {
        log.info( "Reseting." );

        if ( getNetworkItem() != null ){
            // The name is kept as the default for the next prompt. Unlike FindNetworkBlock, reset
            // also clears cls_IsInitialized, so the automatic pick runs again.
            cls_PreviousSelection = getNetworkItem().getName();
        }

        cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK_ITEM, null );

        cls_IsInitialized = false;

        return true;
    }

    /* (non-Javadoc)
     * @see com.telsavan.common.dispatch.Dispatchable#doProcess(boolean)
     */
    @Override
    public DispatchRequest doProcess( boolean isRevert ) {
        if ( isRevert == true ){
            // cls_IsInitialized is left unchanged here, so after a revert the automatic pick is
            // skipped until reset.
            cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK_ITEM, null );
            return new DoneRequest( "FindNetworkItemBlockRevert" );
        }
        else if ( cls_IsInitialized == false && isSecondaryPass() == false ){
            // This is skipped on a secondary pass, where the item comes only from an existing
            // selection or the prompt.
            NetworkItem item = howManySubnetsExist();

            if ( item != null ){
                cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK_ITEM, item );
            }

            // The flag is set even when nothing matched, so the automatic pick runs once per
            // reset.
            cls_IsInitialized = true;
        }

        //Check to see if we have a NetworkItem
        if ( cls_SelectionHandler.getObject( DataType.SELECTED_NETWORK_ITEM ) != null ){
            log.debug( "Done." );
            return DoneRequest.INSTANCE;
        }

        log.debug( "Will request NetworkItemSelection." );

        return new NetworkItemRequest( getNetwork(), cls_PreviousSelection );
    }

    /* (non-Javadoc)
     * @see com.telsavan.common.dispatch.Dispatchable#addSelection(com.telsavan.common.dispatch.DispatchResponse, boolean)
     */
    @Override
    public DispatchRequest addSelection( DispatchResponse response, boolean isRevert ) {
        if ( isRevert == false ){
            log.debug( "Received selection '" + response + "'" );

            if ( response instanceof NetworkItemSelection ){
                NetworkItemSelection selection = (NetworkItemSelection) response;

                log.debug( "NetworkItem name selected is '" + selection.getName() + "'." );

                // An unknown name leaves the selection as it is, so doProcess prompts again.
                NetworkItem item = getNetwork().getNetworkItemByName( selection.getName() );

                if ( item != null ){
                    cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK_ITEM, item );
                }
            }
        }

        return doProcess( isRevert );
    }

    /**
     * Gets the current Network.
     *
     * @return Network
     */
    private Network getNetwork(){
        return (Network) cls_SelectionHandler.getObject( DataType.SELECTED_NETWORK );
    }

    /**
     * Gets the current NetworkItem.
     *
     * @return NetworkItem
     */
    private NetworkItem getNetworkItem(){
        return (NetworkItem) cls_SelectionHandler.getObject( DataType.SELECTED_NETWORK_ITEM );
    }

    /**
     * Checks if this network has multiple sub-networks and checks if one was specified via command line arguments.
     *
     * @return NetworkItem or null
     */
    private NetworkItem howManySubnetsExist(){
        Network network = getNetwork();

        log.debug( "Step howManySubnetsExist - Count: " + network.getNetworkItemCount() );

        // The switch counts with getNetworkItemCount( true ); the figure logged above comes from
        // the no-argument call.
        switch( network.getNetworkItemCount( true ) ){
            case 0:
                //Worst case scenario
                log.debug( "We need to prompt." );
                return null;

            case 1:
                //If the number of networks is 1, that network is the one the user wants
                return network.getNetworkItem( 0 );

            default:
                return wasSubnetSpecified();
        }
    }

    /**
     * Checks to see if the subnet was specified by the user.
     *
     * @return null or the NetworkItem
     */
    private NetworkItem wasSubnetSpecified(){
        log.debug( "Setp wasSubnetSpecified" );

        // getArguments() must return non-null here.
        if ( getArguments().hasNetworkItemName() == true ){
            log.debug( "Arguments specify a NetworkItem name." );
            return doesSubnetNameMatch();
        }

        log.debug( "Arguments do not specify a NetworkItem name.  Will need to prompt." );
        return null;
    }

    /**
     * Attemps to locate the NetworkItem by name.
     *
     * @return NetworkItem or null
     */
    private NetworkItem doesSubnetNameMatch(){
        // A name with no match falls back to prompting rather than failing.
        NetworkItem networkItem = getNetwork().getNetworkItemByName( getArguments().getNetworkItemName() );

        if ( networkItem != null ){
            log.debug( "NetworkItem found by name." );
            return networkItem;
        }

        log.debug( "NetworkItem not found by name.  Will need to prompt." );
        return null;
    }

    /**
     * Gets the Arguments.
     *
     * @return Arguments
     */
    private Arguments getArguments(){
        return (Arguments) ( cls_SelectionHandler != null ? cls_SelectionHandler.getObject( DataType.ARGUMENTS ) : null );
    }

    /**
     * Indicates if this is a second pass.
     *
     * @return boolean
     */
    private boolean isSecondaryPass(){
        // The null check comes first so an unset flag reads as false instead of failing on
        // unboxing.
        return ( cls_SelectionHandler.getObject( DataType.IS_SECONDARY_PASS ) != null && (Boolean) cls_SelectionHandler.getObject( DataType.IS_SECONDARY_PASS ) == true );
    }
}
