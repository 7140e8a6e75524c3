/*
 * Asks the user to turn AirPort on, showing instructions and an image, and stays in the loading
 * state. A recheck link reports a custom selection through selectionMade, while getSelection
 * answers with a retry.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.EnableAirportRequest;
import com.telsavan.common.dispatch.CustomSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.gui.component.XpcLink;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MacEnableAirportForm
	extends XpcPromptForm
	implements
	XpcLinkListener{
		
	public static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * @param cls_FormListener the listening for the user actions
	 * @param cls_Request the request this form is based on
	 */
	public MacEnableAirportForm( FormListener cls_FormListener, EnableAirportRequest cls_Request ){
		super( cls_FormListener, "Airport needs to be turned on.", null, null );
		// Null buttons and the loading state leave the recheck link as the user's only control.
		setLoading( true );
		
		JPanel cls_Panel = new JPanel( new BorderLayout( 15, 5 ));
		cls_Panel.setOpaque( false );
		add( cls_Panel, BorderLayout.CENTER );
		
		JLabel cls_Message = new JLabel( "<html>Using the wireless icon in the upper-right corner of the screen, select \"Turn AirPort On\".  It will take up to a minute for this change to take affect, after which the wizard will continue.</html>" );
		cls_Panel.add( cls_Message, BorderLayout.NORTH );
		
		JLabel cls_ImageLabel = new JLabel( GuiConstants.getImage( "/mac_enable_airport.gif" ));
		cls_ImageLabel.setBackground( Color.GREEN );
		cls_Panel.add( cls_ImageLabel, BorderLayout.CENTER );
		
		// The link id 1 is not checked by linkClicked, which handles every click the same way.
		cls_Panel.add( new XpcLink( "Click here to recheck.", 1, this, true ), BorderLayout.SOUTH );
	}//end MacEnableAirportForm()

	/**
	 * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
	 */
	@Override
	public DispatchResponse getSelection(){
		// Whenever the form is asked for its selection it answers with a retry.
		return new RetrySelection();
	}//end getSelection()
	
	public void linkClicked( int iID ){
		// Any link click reports the same custom selection, whatever the id.
		selectionMade( new CustomSelection( 1200 ));
	}//end linkClicked()
	
}//end MacEnableAirportForm
