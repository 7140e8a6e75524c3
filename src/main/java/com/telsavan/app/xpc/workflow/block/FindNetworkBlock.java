package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.util.ServerHandlerImpl;
import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.request.NetworkRequest;
import com.telsavan.app.xpc.workflow.block.selection.NetworkSelection;
import com.telsavan.app.xpc.workflow.block.selection.SnapshotSelection;
import com.telsavan.assess.pojo.ConfigConstants;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.ErrorRequest;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.parse.InvalidXmlException;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.pojo.Content;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.WorkflowConstants.WorkflowBehavior;
import com.telsavan.workflow.common.block.WorkflowBlock;
import com.telsavan.workflow.common.block.request.StartRevertRequest;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This block is responsible for populating the SELECTED_NETWORK and SELECTED_CONTENT fields.  It
 * will check for several places where the network configuration may be located including the Arguments,
 * the jar file, the previously saved configurations and, finally, the user.  If the network
 * configuration cannot be found by any of those steps, the user will be prompted.
 */
public class FindNetworkBlock implements WorkflowBlock {

    /**
     * The lookup runs once per forward pass, in this order. First, a network name with the
     * no-refresh flag tries the saved config of that name. Then comes a network URL, then
     * network_config.xml from the jar, then a sole saved config. A config found by URL or in the
     * jar is saved to persistence before it is returned. If every step fails, the user is asked
     * through a NetworkRequest.
     */
    private static final Logger log = Logger.getLogger( FindNetworkBlock.class );

    //Inputs
    private final SelectionHandler cls_SelectionHandler;
    private final PersistenceHelper cls_Persistence;
    private final OsProvider cls_OsProvider;

    //State
    private String cls_PreviousSelection;
    private boolean cls_IsInitialized = false;

    //Utilities
    private final ServerHandlerImpl cls_ServerHandler;

    /**
     * Constructs a new FindNetworkBlock.
     *
     * @param selectionHandler SelectionHandler with which to interact
     * @param cls_OsProvider OsProvider to use
     * @param persistence PersistenceHelper to use
     */
    public FindNetworkBlock( SelectionHandler selectionHandler, OsProvider cls_OsProvider, PersistenceHelper persistence ){
        this.cls_SelectionHandler   = selectionHandler;
        this.cls_OsProvider         = cls_OsProvider;
        cls_Persistence             = persistence;
        // This uses the same CONFIG_ELEMENTS set as the jar parse in doCheckAppPath, so downloaded
        // and bundled configs are read alike.
        cls_ServerHandler           = new ServerHandlerImpl( new ParseManager( ConfigConstants.CONFIG_ELEMENTS ) );
    }

    /**
     * Gets the current Network.
     *
     * @return Network
     */
    private Network getNetwork(){
        return (Network) cls_SelectionHandler.getObject( DataType.SELECTED_NETWORK );
    }

    /* (non-Javadoc)
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getPrerequisites()
     */
    @Override
    public DataType[] getPrerequisites() {
        // With no prerequisites, this block can run before any other selection exists.
        return new DataType[ 0 ];
    }

    /* (non-Javadoc)
     * @see com.telsavan.workflow.common.block.WorkflowBlock#getGuaranteedOutput()
     */
    @Override
    public DataType[] getGuaranteedOutput() {
        // Only SELECTED_NETWORK is promised, although a DONE result also needs SELECTED_CONTENT to
        // be set.
        return new DataType[]{ DataType.SELECTED_NETWORK };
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
        // The name is kept before clearing so the next NetworkRequest can offer it as the default.
        // cls_IsInitialized is left as it is, so after a reset the lookup chain does not run again
        // and the user is prompted.
        if ( getNetwork() != null ){
            cls_PreviousSelection = getNetwork().getName();
        }

        cls_SelectionHandler.setObject( DataType.SELECTED_CONTENT, null );
        cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK, null );

        return true;
    }

    /* (non-Javadoc)
     * @see com.telsavan.common.dispatch.Dispatchable#doProcess(boolean)
     */
    @Override
    public DispatchRequest doProcess( boolean isRevert ) {
        if ( isRevert == true ){
            //Clear the Content and Network now.
            cls_SelectionHandler.setObject( DataType.SELECTED_CONTENT, null );
            cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK, null );

            // Clearing the flag lets the next forward pass run the lookup chain again.
            cls_IsInitialized = false;

            return new DoneRequest( "FindNetworkBlockRevert" );
        }
        else if ( cls_IsInitialized == false ){

            // This runs only while cls_IsInitialized is false; later calls only test what is
            // already selected.
            Content content = wasNetworkNameProvided();

            // A null or invalid result leaves both fields empty, which ends in the NetworkRequest
            // below.
            if ( content != null ){
                //Validate the content
                if ( NetworkSelection.isValid( content ) == true ){
                    cls_SelectionHandler.setObject( DataType.SELECTED_CONTENT, content );
                    cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK, (Network) content.getContent() );
                }
                else {
                    log.warn( "Config file was loaded but invalid." );
                }
            }

            // The flag is set even when nothing was found, so a failed lookup is not retried on
            // the next call.
            cls_IsInitialized = true;
        }

        //If the Selected Content and Selected Network are defined, we are done.
        if ( cls_SelectionHandler.getObject( DataType.SELECTED_CONTENT ) != null
                && cls_SelectionHandler.getObject( DataType.SELECTED_NETWORK ) != null ){

            log.debug( "Returning DONE response." );

            // Both values are required; a network without its content counts as not found.
            return new DoneRequest( "FindNetworkBlockA" );
        }

        log.debug( "Returning a network request." );

        // cls_PreviousSelection stays null until reset has seen a selected network.
        return new NetworkRequest( cls_PreviousSelection );
    }

    /* (non-Javadoc)
     * @see com.telsavan.common.dispatch.Dispatchable#addSelection(com.telsavan.common.dispatch.DispatchResponse, boolean)
     */
    @Override
    public DispatchRequest addSelection( DispatchResponse response, boolean isRevert ) {
        // During a revert the response is ignored and doProcess clears the selection.
        if ( isRevert == false ){
            if ( response instanceof NetworkSelection ){
                // A network picked by the user switches the workflow to CONFIGURE. doProcess then
                // returns DONE when the selection carries both content and network.
                cls_SelectionHandler.setObject( DataType.SELECTED_BEHAVIOR, WorkflowBehavior.CONFIGURE );
                cls_SelectionHandler.setObject( DataType.SELECTED_CONTENT, ( (NetworkSelection) response ).getContent() );
                cls_SelectionHandler.setObject( DataType.SELECTED_NETWORK, ( (NetworkSelection) response ).getNetwork() );
            }
            else if ( response instanceof SnapshotSelection ){
                // A snapshot pick leaves through handleRevert and never reaches doProcess, so
                // SELECTED_BEHAVIOR becomes REVERT instead. Any other response type goes on to
                // doProcess with nothing changed.
                return handleRevert( cls_SelectionHandler,
                        cls_OsProvider,
                        ( (SnapshotSelection) response ).getContent(),
                        ( (SnapshotSelection) response ).getSnapshot() );
            }
        }

        return doProcess( isRevert );
    }

    /**
     * Handles a revert.  The content and snapshot passed in was from the persistence manager.  The operating
     * system used to generate the content must match the operating system currently in use.  The host name
     * does not need to be the same.  The network interface currently in use must match the interface used
     * when the snapshot was initially generated.
     *
     * @param selectionHandler SelectionHandler
     * @param osProvider OsProvider
     * @param content Content used to generate the snapshot
     * @param snapshot Snapshot to return to
     * @return StartRevertRequest if successful.  ErrorRequest if unsuccessful.
     */
    public static final DispatchRequest handleRevert( final SelectionHandler selectionHandler, final OsProvider osProvider, final Content content, final Snapshot snapshot ){

        // The name is compared before the version, so a change of OS is reported as such rather
        // than as a version mismatch. Both checks use exact string equality.
        if ( osProvider.getOsInfo().getOsName().equals( snapshot.getOs() ) == false ){
            return new ErrorRequest( "Unable to load snapshot.", "The operating system has changed since the snapshot was generated.  The snapshot was generated on '" + snapshot.getOs() + "'.  The current system is running '" + osProvider.getOsInfo().getOsName() + "'.", false, true );
        }
        else if ( osProvider.getOsInfo().getOsVersion().equals( snapshot.getOsVersion() ) == false ){
            return new ErrorRequest( "Unable to load snapshot.", "The operating system version has changed since the snapshot was generated.  The snapshot was generated on '" + snapshot.getOsVersion() + "'.  The current system is '" + osProvider.getOsInfo().getOsVersion() + "'.", false, true );
        }

        String interfaceGuid = snapshot.getInterfaceGuid();

        NetworkInterface networkInterface = null;

        // An exception from the interface lookup is logged and handled like a missing interface,
        // so the caller gets an ErrorRequest instead of a thrown exception.
        try {
            networkInterface = osProvider.getNicProvider().getInterface( interfaceGuid );
        }
        catch ( Exception e ){
            log.error( "Unable to load interface '" + interfaceGuid + "' for snapshot.", e );
        }

        if ( networkInterface == null ){
            return new ErrorRequest( "Unable to load snapshot.", "The network connection '" + interfaceGuid + "' used to create the snapshot is no longer available.", false, true );
        }

        // Nothing is written to the selection handler until all three checks pass, so a failed
        // revert leaves the earlier selection in place.
        selectionHandler.setObject( DataType.SELECTED_CONTENT, content );
        selectionHandler.setObject( DataType.SELECTED_NETWORK, snapshot.getNetwork() );
        // The snapshot's first network item is always used; a revert never asks for an item.
        selectionHandler.setObject( DataType.SELECTED_NETWORK_ITEM, snapshot.getNetwork().getNetworkItem( 0 ) );
        selectionHandler.setObject( DataType.SELECTED_PROFILE, snapshot.getProfile() );
        selectionHandler.setObject( DataType.SELECTED_INTERFACE, networkInterface );
        selectionHandler.setObject( DataType.SELECTED_BEHAVIOR, WorkflowBehavior.REVERT );

        selectionHandler.setObject( DataType.SELECTED_SNAPSHOT, snapshot );
        selectionHandler.setObject( DataType.ORIGINAL_SSID, snapshot.getOriginalSsid() );

        return new StartRevertRequest();
    }

    /**
     * Checks if the user has specified a network name in the arguments.
     *
     * @return Content or null. If a network name was specified, goes to wasNoRefreshSpecified. Otherwise, goes to wasNetworkUrlProvided.
     */
    private Content wasNetworkNameProvided(){
        log.debug( "Step wasNetworkNameProvided - " + getArguments().hasNetworkName() );

        // A name on its own does not read the saved config. Persistence is tried before the URL
        // only when the no-refresh flag is also set.
        if ( getArguments().hasNetworkName() == true ){
            return wasNoRefreshSpecified();
        }

        return wasNetworkUrlProvided();
    }

    /**
     * Checks if the user has specified there are to be no refreshing of the network configuration from the server.
     *
     * @return Content or null. If no refresh was specified, checks whether the config is available locally. Otherwise, goes to wasNetworkUrlProvided.
     */
    private Content wasNoRefreshSpecified(){
        log.debug( "Step wasNoRefreshSpecified - " + getArguments().getNoRefresh() );

        if ( getArguments().getNoRefresh() == true ){
            return isConfigFileAvailableLocally();
        }

        return wasNetworkUrlProvided();
    }

    /**
     * Checks to see if the user specified a URL that the configuration file can be downloaded.
     *
     * @return Content or null.
     */
    private Content wasNetworkUrlProvided(){
        log.debug( "Step wasNetworkUrlProvided" );

        if ( getArguments().hasNetworkUrl() == true ){
            return doQueryConfigBySpecifiedUrl();
        }

        return doCheckAppPath();
    }

    /**
     * Check to see if the configuration file is available locally (persistence layer) and has the same name.
     *
     * @return the Content if found and valid.  Otherwise, the result of wasNetworkUrlProvided.
     */
    private Content isConfigFileAvailableLocally(){
        log.debug( "Step isConfigFileAvailableLocally" );

        // The lookup uses the name from the arguments. A missing or invalid saved config falls
        // back to the URL step, not to an error.
        Content content = cls_Persistence.getNetworkConfig( getArguments().getNetworkName() );

        if ( content != null && content.isValid() == true ){
            log.debug( "Config file was found." );
            return content;
        }
        else {
            //File not found where we expected it to be.  See if the user specified a URL where we can grab it from.
            return wasNetworkUrlProvided();
        }
    }

    /**
     * Called by doQueryConfigBySpecifiedUrl() to write to disk or not.
     *
     * @param networkUrl URL from which the configuration was pulled
     * @param content Content
     * @return Content or null
     */
    private Content wasConfigRetrieved( String networkUrl, Content content ){
        log.debug( "Step wasConfigRetrieved" );

        // Anything other than a Network payload counts as a failed download and falls back to the
        // jar copy.
        if ( content != null && content.getContent() != null && content.getContent() instanceof Network ){
            //We got the configuration file.  We must also record where the refresh can be done.

            if ( ( (Network) content.getContent() ).getRefreshUrl().length() == 0 ){
                ( (Network) content.getContent() ).setRefreshUrl( networkUrl );
            }

            // The config is saved so a later run with the no-refresh flag can load it by name. A
            // refresh URL already in the config is kept; the download URL fills only an empty one.
            return doWriteToDisk( content );
        }
        else {
            //We were not able to get the configuration file.
            return doCheckAppPath();
        }
    }

    /**
     * Connects to the specified URL in an attempt to download the configuration file.
     *
     * @return Content or null
     */
    private Content doQueryConfigBySpecifiedUrl(){
        log.debug( "Step doQueryConfigBySpecifiedUrl" );

        // A null result here goes on to doCheckAppPath through wasConfigRetrieved.
        Content content = cls_ServerHandler.getContentFromUrl( getArguments().getNetworkUrl() );

        return wasConfigRetrieved( getArguments().getNetworkUrl(), content );
    }

    /**
     * Attempts to load the configuration file from the jar.
     *
     * @return Content or null
     */
    private Content doCheckAppPath(){
        log.debug( "Step DoCheckAppPath" );

        Content content = null;

        try {
            log.info( "Will attempt to load network_config from jar file..." );
            // A read failure and a parse failure are both logged and leave content null, which
            // moves on to the saved configs.
            String s = FileUtil.read( "network_config.xml" );
            content = (Content) new ParseManager( ConfigConstants.CONFIG_ELEMENTS ).parse( s );
            log.info( "Network_config loaded from jar file." );
            log.info( "Content: " + content );
        }
        catch ( IOException e ){
            log.warn( "Unable to find network_config in jar.", e );
        }
        catch ( InvalidXmlException e ){
            log.error( "Unable to parse the network_config in the jar.", e );
        }

        if ( content != null ){
            // The bundled config is saved to persistence each time this step finds it.
            return doWriteToDisk( content );
        }

        return doCheckExistingConfigs();
    }

    /**
     * Checks that persistence to see what persisted configuration files are available.
     *
     * @return null or Content
     */
    private Content doCheckExistingConfigs(){
        log.debug( "Step doCheckExistingConfigs" );

        String[] names = cls_Persistence.getNetworkConfigNames();

        // Only a single saved config is picked automatically; with none or several, the user
        // chooses. This content is not validated here; doProcess checks it before use.
        if ( names != null && names.length == 1 ){
            Content content = cls_Persistence.getNetworkConfig( names[ 0 ] );
            if ( content != null ){
                return content;
            }
        }

        //If the code gets here, it will prompt the user.
        log.debug( "Will need to prompt user." );

        return null;
    }

    /**
     * Saves the Content to disk in persistence.
     *
     * @param newContent Content to save to persistence.
     * @return  Content passed in.
     */
    private Content doWriteToDisk( Content newContent ){
        log.debug( "Step doWriteToDisk" );

        // This returns its argument so each step can end the chain with this call.
        cls_Persistence.saveNetworkConfig( newContent );

        return newContent;
    }

    /**
     * Gets the Arguments.
     *
     * @return Arguments
     */
    private Arguments getArguments(){
        // This is null when no SelectionHandler was given. The lookup steps dereference the
        // result, so ARGUMENTS must be set before they run.
        return (Arguments) ( cls_SelectionHandler != null ? cls_SelectionHandler.getObject( DataType.ARGUMENTS ) : null );
    }
}
