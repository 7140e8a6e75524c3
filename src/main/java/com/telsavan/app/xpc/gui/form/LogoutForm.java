/*
 * Shows the request's title and message, and logs the computer out through Maccmd as soon as the
 * form is constructed.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.LogoutRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

public class LogoutForm
	extends XpcPromptForm{
	
	public static final long serialVersionUID = 1L;
	
	/**
	 * Constructor.
	 * @param cls_FormListener the listener
	 * @param cls_Request the dispatch request for this form
	 * @param cls_MacCmd used to log the computer out
	 */
	public LogoutForm( FormListener cls_FormListener, LogoutRequest cls_Request, Maccmd cls_MacCmd ){
		// Empty strings are passed for both button labels.
		super( cls_FormListener, cls_Request.getTitle(), "", "" );
		String sMessage = Util.getSplitLines( cls_Request.getMessage());
		
		JPanel cls_Panel = new XpcPanel( true );
		add( cls_Panel, BorderLayout.CENTER );
		
		JLabel cls_Message = new JLabel( "<html>" + sMessage + "</html>" );
		cls_Message.setAlignmentX( JLabel.LEFT_ALIGNMENT );
		cls_Message.setHorizontalAlignment( SwingConstants.LEFT );
		cls_Message.setOpaque( false );
		cls_Message.setBorder( new MatteBorder( 15, 30, 15, 30, (Color)null ));
		cls_Message.setFont( GuiConstants.FONT_ARIAL_11_PLAIN );
		cls_Panel.add( cls_Message );
		
		// Runs during construction, so building the form is enough to start the logout.
		cls_MacCmd.doComputerLogout();
	}//end LogoutForm()

	/**
	 * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
	 */
	@Override
	public DispatchResponse getSelection(){
		// The form never produces a selection.
		return null;
	}
}//end class LogoutForm
