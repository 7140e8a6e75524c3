/*
 * Shows two centred lines of license status at the foot of the side column. setLicenseText picks
 * one of three states. Licensed shows the licensee. Expired applies when the application is not
 * licensed and expirationStatus is 2 or more; it shows an expiry notice, with a formatted date
 * when the date parses. Otherwise an evaluation notice is shown with the licensee. Every branch
 * sets both label texts and colours, so a later call fully replaces the earlier state.
 */
package com.telsavan.gui.component;

import com.telsavan.common.util.Constants;
import com.telsavan.gui.util.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class XpcLeftPanelBottom extends JPanel
{
    public static final long serialVersionUID = 1L;
    
    private final JLabel licensedToLabel;
    private final JLabel licenseeLabel;
	
    
    public XpcLeftPanelBottom() {
    	super();
    	setOpaque( false );
    	setFocusable( false );
    	setLayout(new BorderLayout());
    	
    	int border = 5;
    	// Only a 5-pixel bottom inset is given, and no colour is passed.
    	MatteBorder matteBorder = new MatteBorder(0,0,border,0,(Color)null);
    	
    	setBorder( matteBorder );
    	
    	JPanel textPanel = new JPanel();
    	textPanel.setOpaque( false );
    	textPanel.setFocusable( false );
    	textPanel.setLayout( new BoxLayout( textPanel, BoxLayout.Y_AXIS ));

	    licensedToLabel = new JLabel();
	    licensedToLabel.setFont( GuiConstants.FONT_ARIAL_11_PLAIN );
	    licensedToLabel.setHorizontalAlignment( JLabel.CENTER );
	    licensedToLabel.setAlignmentX((float)0.5);
	    licensedToLabel.setFocusable(false);
	    textPanel.add( licensedToLabel );
	    
	    
	    licenseeLabel = new JLabel();
	    licenseeLabel.setFont( GuiConstants.FONT_ARIAL_11_PLAIN );
	    licenseeLabel.setHorizontalAlignment( JLabel.CENTER );
	    licenseeLabel.setAlignmentX((float)0.5);
	    licenseeLabel.setFocusable(false);
	    licenseeLabel.setForeground( GuiConstants.COLOR_LICENSED_TEXT );
	    textPanel.add( licenseeLabel );
    
	    add(textPanel, BorderLayout.SOUTH );
    
	    // An empty label takes the centre, so the spare height stays above the text and the two
	    // lines sit at the bottom.
	    add(new JLabel(), BorderLayout.CENTER );
    }
    
    public void setLicenseText( String licensee, boolean licensed, int expirationStatus, String expirationDate ) {
    	
    	if ( licensed ) {
    		licensedToLabel.setText( "Licensed To" );
    		licenseeLabel.setText( licensee );
    		licensedToLabel.setForeground( GuiConstants.COLOR_LICENSED_TEXT );
    		licenseeLabel.setForeground( GuiConstants.COLOR_LICENSED_TEXT );
    	} else if ( expirationStatus >= 2 ) {
    		// Stays empty if the date is null or cannot be parsed, which gives "expired." with no
    		// date.
    		String message = "";
    		try {
	    		// expirationDate is read with Constants.DATE_BASIC and rewritten in the default
	    		// locale's date style.
	    		java.util.Date dateAsDate = Constants.DATE_BASIC.parse(expirationDate);
	    		String formatted = DateFormat.getDateInstance().format(dateAsDate);
	    		message = " on "+formatted;
    		} catch (Exception e ) {
    			// Use empty message
    		}
    		// The first line is cleared and the whole notice goes into the second label as HTML,
    		// with a paragraph break before the request line.
    		licensedToLabel.setText("");
    		licenseeLabel.setText("<html>The license for this application expired"+message+"."+
    				"<p>Please request an updated version from the network administrator.</html>");
    		licensedToLabel.setForeground( GuiConstants.COLOR_UNLICENSED_TEXT );
    		licenseeLabel.setForeground( GuiConstants.COLOR_UNLICENSED_TEXT );
    		
    	} else {
    		licensedToLabel.setText( "Unlicensed Evaluation Version" );
    		licenseeLabel.setText( licensee );
    		licensedToLabel.setForeground( GuiConstants.COLOR_UNLICENSED_TEXT );
    		licenseeLabel.setForeground( GuiConstants.COLOR_UNLICENSED_TEXT );
    	}
    }
}
