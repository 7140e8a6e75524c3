/*
 * Shows a status panel with the title, message and icon of a LeopardConnectRequest, and a row of
 * links for retrying or changing credentials. Each link reports its own selection at once through
 * selectionMade. update lets later requests refresh the same form in place, and getProvideOptions
 * controls whether the links are visible.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.LeopardConnectRequest;
import com.telsavan.app.xpc.workflow.block.selection.RepairSectionSelection;
import com.telsavan.common.dispatch.CustomSelection;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.SkipSelection;
import com.telsavan.gui.component.StatusPanel;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.form.UpdatableForm;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class LeopardAuthenticateForm
	extends XpcPromptForm
	implements
	XpcLinkListener,
	UpdatableForm{
	
	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger( LeopardAuthenticateForm.class );
	/**
	 * Link ids compared in linkClicked to choose which selection to report.
	 */
	private static int LINK_SKIP = 1;
	private static int LINK_RETRY = 2;
	private static int LINK_CHANGE_CREDENTIALS = 3;
		
	private final StatusPanel cls_StatusPanel;
	private final JPanel cls_BottomLeftPanel;
	
	/**
	 * Constructor.
	 * @param cls_FormListener the listener for user actions.
	 * @param cls_Request the connect request that contains data related to this form.
	 */
	public LeopardAuthenticateForm( FormListener cls_FormListener, LeopardConnectRequest cls_Request ){
		// Passing null for the prompt and both buttons leaves the form without them; the user acts
		// only through the links.
		super( cls_FormListener, (JPanel)null, null, null );
		
		// The form starts in the loading state while the connect attempt runs.
		setLoading( true );
		cls_StatusPanel = new StatusPanel( cls_Request.getTitle(), cls_Request.getMessage(), cls_Request.getIcon() );
		add( cls_StatusPanel, BorderLayout.CENTER );
		
		JPanel cls_BottomPanel = new XpcPanel();
		
		cls_BottomLeftPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 10 ));
		cls_BottomLeftPanel.setOpaque( false );
		// The change-credentials link is only added when the request allows it; Retry is always
		// added.
		if( cls_Request.getAllowChangeCredentials() ){
			cls_BottomLeftPanel.add( new XpcLink( "Change Credentials", LINK_CHANGE_CREDENTIALS, this, true ), BorderLayout.WEST );
		}
		cls_BottomLeftPanel.add( new XpcLink( "Retry", LINK_RETRY, this, true ), BorderLayout.EAST );
		cls_BottomPanel.add( cls_BottomLeftPanel, BorderLayout.WEST );
		// A value of zero hides the links and any other value shows them.
		cls_BottomLeftPanel.setVisible( cls_Request.getProvideOptions() != 0 );
		
		add( cls_BottomPanel, BorderLayout.SOUTH );		
	}//end LeopardAuthenticateForm()

	/**
	 * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
	 */
	@Override
	public DispatchResponse getSelection(){
		// Always answers with a repair action, whichever links are shown.
		return new RepairSectionSelection( RepairSectionSelection.Action.REPAIR );
	}
	
	public void linkClicked( int iID ){
		// Each branch reports its selection straight away instead of waiting for the form's
		// buttons.
		if( iID == LINK_SKIP ){
			log.debug( "User clicked skip." );
			selectionMade( new SkipSelection( "- Authentication was skipped." ));
			
		}else if( iID == LINK_RETRY ){			
			log.debug( "User clicked retry." );
			selectionMade( new RetrySelection() );
			
		}else if( iID == LINK_CHANGE_CREDENTIALS ){
			log.debug( "User clicked link to change credentials." );
			selectionMade( new CustomSelection( 1201 ));
		}	
	}//end linkClicked()
	
	/**
	 * @see com.telsavan.gui.form.UpdatableForm#update(com.telsavan.common.dispatch.DispatchRequest)
	 */
	public boolean update( DispatchRequest cls_Request ){
		// Only a LeopardConnectRequest updates the form; any other request type is ignored and
		// false is returned.
		if( cls_Request instanceof LeopardConnectRequest ){
			LeopardConnectRequest cls_ConnectRequest = (LeopardConnectRequest)cls_Request;
			cls_StatusPanel.setTitle( cls_ConnectRequest.getTitle());
			cls_StatusPanel.setMessage( cls_ConnectRequest.getMessage());
			cls_StatusPanel.setIcon( cls_ConnectRequest.getIcon());
			// A negative value leaves the links' visibility as it was, so a request can change the
			// text without touching the options.
			if( cls_ConnectRequest.getProvideOptions() >= 0 ){
				cls_BottomLeftPanel.setVisible( cls_ConnectRequest.getProvideOptions() != 0 );
			}
			return true;
		}
		return false;
	}//end update
	
}//end class LeopardAuthenticateForm
