/*
 * Builds the launcher's shared state and hands it to the GUI and the workflow. The constructor
 * sets up logging, persistence and the selection handler, then calls the subclass hooks
 * createOsProvider and createBuffers. The same selection handler later feeds Workflow, the menu
 * provider and SelectionMonitor. getGui must run before the monitor can fire and before shutdown
 * has any effect, because getGui creates guiController and menuProvider. SelectionMonitor
 * refreshes the main panel's title, its licence label and the options menu whenever a non-null
 * network is selected.
 */
package com.telsavan.app.xpc.launch;

import com.telsavan.app.xpc.gui.XpcMenuProvider;
import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.util.PersistenceHelperImpl;
import com.telsavan.app.xpc.util.XpcUtil;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.buffer.BufferManager;
import com.telsavan.assess.buffer.BufferManagerImpl;
import com.telsavan.assess.pojo.ConfigConstants;
import com.telsavan.assess.pojo.Network;
import com.telsavan.common.app.Application;
import com.telsavan.common.app.gui.ExternalInterface;
import com.telsavan.common.app.gui.GuiTabChangeListener;
import com.telsavan.common.dispatch.AsyncHandler;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.ResponseHandler;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.os.mac.common.provider.MacSystemProvider;
import com.telsavan.common.parse.ParseManager;
import com.telsavan.common.persistence.InvalidPersistenceException;
import com.telsavan.common.persistence.ObjectPersistenceImpl;
import com.telsavan.common.util.AbstractDataType;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.LogUtil;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.SelectionHandlerImpl;
import com.telsavan.common.util.SelectionListener;
import com.telsavan.gui.FormProvider;
import com.telsavan.gui.GuiController;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.workflow.Workflow;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.util.WorkflowBuilder;

import java.io.File;

/**
 * XpressConnect class is responsible for launching the GUI, using a specified implementation to build the
 * configuration used to provision the device. 
 * 
 */
public abstract class XpressConnect implements Application, FormProvider, WorkflowBuilder {
	/**
	 * The single data store shared by the workflow, the menu provider and subclass blocks.
	 */
	private final SelectionHandler selectionHandler = new SelectionHandlerImpl( new WorkflowConstants.DataType[] {},
		new WorkflowConstants.DataType[] {} );
	private final PersistenceHelper persistenceHelper;
	/**
	 * Set once from createOsProvider in the constructor; it may be null.
	 */
	private OsProvider osProvider;
	private BufferManagerImpl bufferManager;
	/**
	 * Stays null until getGui assigns it, as does guiController.
	 */
	private XpcMenuProvider menuProvider;
	private final GuiShutdownListener shutdownListener;
	private GuiController guiController;

	public XpressConnect( String[] args, File logDirectory, GuiShutdownListener shutdownListener )
		throws InvalidPersistenceException {

		this.shutdownListener = shutdownListener;

		// Logging is configured first, so the rest of the constructor logs to the chosen location.
		if ( logDirectory == null ) {
			LogUtil.logToTempDirectory();
		} else {
			LogUtil.logToDirectory( logDirectory );
		}

		// The parser is keyed to ConfigConstants.CONFIG_ELEMENTS and is combined with the
		// persistence singleton into the helper that getPersistenceHelper returns.
		ParseManager parseManager = new ParseManager( ConfigConstants.CONFIG_ELEMENTS );
		persistenceHelper = new PersistenceHelperImpl( ObjectPersistenceImpl.getInstance(), parseManager );

		selectionHandler.setObject( WorkflowConstants.DataType.ARGUMENTS, new Arguments( args ));
		// createOsProvider and createBuffers run during superclass construction, before any
		// subclass field initializer, so overrides must not rely on subclass fields.
		osProvider = createOsProvider();

		bufferManager = new BufferManagerImpl( createBuffers() );

		if ( getOsProvider() != null ) {
			XpcUtil.setSystemProvider( new MacSystemProvider( getOsProvider().getCommandHandler() ));
		}
	}

	/**
	 * The launchers also name their user agent, which nothing reads.
	 */
	public XpressConnect( String[] args, File logDirectory, GuiShutdownListener shutdownListener, String userAgent )
		throws InvalidPersistenceException {
		// Delegates, so setup is identical whichever constructor is used.
		this( args, logDirectory, shutdownListener );
	}

	protected OsProvider getOsProvider() {
		return osProvider;
	}

	protected PersistenceHelper getPersistenceHelper() {
		return persistenceHelper;
	}

	protected SelectionHandler getSelectionHandler() {
		return selectionHandler;
	}

	protected BufferManager getBufferManager() {
		return bufferManager;
	}

	protected abstract OsProvider createOsProvider();

	protected abstract Buffer[] createBuffers();

	/**
	 * Does nothing if getGui has not yet created the controller.
	 */
	public void shutdown() {
		if ( guiController != null ) {
			guiController.shutdown();
		}
	}

	/**
	 * Each call builds a new Workflow on the shared selection handler, with this object as its
	 * builder.
	 */
	@Override
	public final ResponseHandler getResponseHandler( GuiTabChangeListener changeListener, AsyncHandler asyncHandler ) {
		return new Workflow( getSelectionHandler(), changeListener, asyncHandler, this );
	}

	@Override
	public final ExternalInterface getGui( AsyncHandler asyncHandler ) {
		// menuProvider is assigned before the monitor is registered, because SelectionMonitor
		// calls it on every network change.
		menuProvider = new XpcMenuProvider( asyncHandler, osProvider, selectionHandler );
		guiController = new GuiController( shutdownListener, this, menuProvider, asyncHandler, true,
			getOsProvider() );

		// The monitor is registered only here, so network selections made before getGui update no
		// GUI.
		SelectionMonitor monitor = new SelectionMonitor( guiController );
		selectionHandler.addListener( monitor );

		return guiController;
	}

	/**
	 * Stores the username and password as a Credential object in the SelectionHandler unless both are null or zero-length
	 * @param userName - input parameter for the username
	 * @param password - input parameter for the password
	 */
	public void setParams( String userName, String password ) {
		// For example, userName "u" with a null password passes this check and stores a credential
		// whose password is "". When both values are null or empty, the method returns early and
		// leaves any earlier credential in place.
		if ( ( userName == null || userName.length() == 0 ) && ( password == null || password.length() == 0 )) {
			return;
		}

		Credential credential = new Credential();
		credential.setUserName( userName != null ? userName : "" );
		credential.setPassword( password != null ? password : "" );

		selectionHandler.setObject( WorkflowConstants.DataType.SELECTED_CREDENTIAL, credential );
	}

	/**
	 * Method implemented by subclasses to get the form for a request
	 * @param formListener - listener for form button selection
	 * @param request - DispatchRequest
	 * @return <tt>Form</tt> object
	 */
	public abstract XpcForm getForm( FormListener formListener, DispatchRequest request );

	/**
	 * SelectionMonitor class updates the GUI when the selected network changes
	 * 
	 */
	private class SelectionMonitor implements SelectionListener {
		private final GuiController guiController;

		public SelectionMonitor( GuiController guiController ) {
			this.guiController = guiController;
		}

		public void selectionUpdated( AbstractDataType data, Object object, Object old ) {
			// Other data types are ignored, and so is a null network, so the panel keeps the last
			// network's values.
			if ( WorkflowConstants.DataType.SELECTED_NETWORK.equals( data ) && object != null ) {
				Network network = (Network)object;

				guiController.getFrame().getMainPanel().setTitle( network.getWelcomeTitle() );
				guiController.getFrame().getMainPanel().setLicenseLabel( network.getLicensee(),
					((Network)object).isLicensed(), ((Network)object).getContractState(),
					((Network)object).getExpirationDate() );

				// The options menu is shown unless the network sets its hide-options flag.
				menuProvider.setOptionsMenu( !network.getGuiFlag_HideOptions() );
			}
		}
	}
}
