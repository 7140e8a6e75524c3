/*
 * Provides a launcher variant whose workflow ends by sending the user to a web page instead of
 * continuing. populateWorkflow chains a bootstrap block, a network-finding block and
 * UnsupportedOsBlock. UnsupportedOsBlock reads the selected network from the shared selection
 * handler, opens its unsupported-OS URL in a browser and returns an error request. The launcher
 * creates no buffers and no OS provider, and it supplies forms only for network-selection and
 * confirmation requests.
 */
package com.telsavan.app.xpc.launch;

import com.telsavan.app.xpc.gui.form.ConfirmationForm;
import com.telsavan.app.xpc.gui.form.NetworkSelectionForm;
import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.BootstrapBlock;
import com.telsavan.app.xpc.workflow.block.FindNetworkBlock;
import com.telsavan.app.xpc.workflow.block.request.NetworkRequest;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Network;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.UnsupportedOperatingSystemError;
import com.telsavan.common.os.common.OsProvider;
import com.telsavan.common.persistence.InvalidPersistenceException;
import com.telsavan.common.util.GuiShutdownListener;
import com.telsavan.common.util.JnlpUtil;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.gui.component.XpcForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.workflow.common.WorkflowConstants;
import com.telsavan.workflow.common.block.WorkflowBlock;
import com.telsavan.workflow.common.block.request.util.ConfirmationRequest;
import com.telsavan.workflow.common.util.WorkflowChain;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * UnsupportedXpressConnect class implements a version of XpressConnect that only forwards a user to a web page
 * instead of continuing the normal workflow. 
 * 
 */
public class UnsupportedXpressConnect extends XpressConnect {
	private static final Logger log = Logger.getLogger( UnsupportedXpressConnect.class );

	/**
	 * Passes a null log directory, so the base constructor logs to a temporary directory.
	 */
	public UnsupportedXpressConnect( String[] args, GuiShutdownListener shutdownListener ) throws InvalidPersistenceException {
		super( args, null, shutdownListener );
	}

	@Override
	public XpcForm getForm( FormListener formListener, DispatchRequest request ) {
		// Only NetworkRequest and ConfirmationRequest get a form. Any other request type yields null.
		XpcForm form = null;
		if ( request instanceof NetworkRequest ) {
			form = new NetworkSelectionForm( formListener, (NetworkRequest)request, getPersistenceHelper() );
		} else if ( request instanceof ConfirmationRequest ) {
			form = new ConfirmationForm( formListener, (ConfirmationRequest)request );
		}

		return form;
	}

	/**
	 * Called from the base constructor while the superclass is still being built, so it must not
	 * use fields of this class. The empty array is handed to BufferManagerImpl.
	 */
	@Override
	protected Buffer[] createBuffers() {
		return new Buffer[] { };
	}

	/**
	 * Blocks are added in the order bootstrap, find network, unsupported OS. UnsupportedOsBlock
	 * comes last and reads SELECTED_NETWORK from the shared selection handler, so a network must
	 * already be selected when it runs.
	 */
	public void populateWorkflow( WorkflowChain chain ) {
		log.info( "Creating workflow for configuration." );

		chain.addBlock( new BootstrapBlock( getSelectionHandler(), getOsProvider(), getPersistenceHelper()));
		chain.addBlock( new FindNetworkBlock( getSelectionHandler(), getOsProvider(), getPersistenceHelper() ));
		chain.addBlock( new UnsupportedOsBlock( getSelectionHandler() ));
	}

	/**
	 * Returning null makes getOsProvider() null, so the base constructor skips installing
	 * MacSystemProvider, and the blocks and GUI controller receive a null provider.
	 */
	@Override
	protected OsProvider createOsProvider() {
		return null;
	}

	/**
	 * UnsupportedOsBlock class implements a WorkflowBlock that opens the selected network's unsupported-OS page and
	 * reports an unsupported operating system instead of completing the workflow.
	 * 
	 */
	public class UnsupportedOsBlock implements WorkflowBlock {
		/**
		 * The launcher's shared selection handler, from which the selected network is read.
		 */
		private SelectionHandler selectionHandler;

		public UnsupportedOsBlock( SelectionHandler selectionHandler ) {
			this.selectionHandler = selectionHandler;
		}

		/**
		 * The empty arrays declare no data the block needs or produces.
		 */
		@Override
		public WorkflowConstants.DataType[] getPrerequisites() {
			return new WorkflowConstants.DataType[] {};
		}

		@Override
		public WorkflowConstants.DataType[] getGuaranteedOutput() {
			return new WorkflowConstants.DataType[] {};
		}

		@Override
		public GuiTab getWorkflowTab() {
			return XpcConstants.WELCOME;
		}


		/**
		 * Always reports success, since the block keeps no state of its own to clear.
		 */
		public boolean reset() {
			return true;
		}

		@Override
		public DispatchRequest doProcess( boolean cancel ) {
			// The cast assumes SELECTED_NETWORK holds a Network object.
			Network network = (Network)selectionHandler.getObject( WorkflowConstants.DataType.SELECTED_NETWORK );
			String url = network.getUnsupportedOsUrl();

			// A null or empty URL skips the browser, but the error request is returned either way.
			if ( url != null && url.length() > 0 ) {
				try {
					JnlpUtil.openBrowser( new URL( url ));
				} catch ( Exception e ) {
					log.info( "Failed to open url '" + url + "'.", e );
				}
			}

			return new UnsupportedOperatingSystemError( network.getUnsupportedOsMessage() );
		}

		/**
		 * Any response runs doProcess again, which opens the browser again and returns the same
		 * error; prior is passed as the cancel flag.
		 */
		public DispatchRequest addSelection( DispatchResponse response, boolean prior ) {
			return doProcess( prior );
		}
	}
}
