/*
 * Lets the user choose one of the network locations read from the setup reader, or create a new
 * one, through a combo box. The last entry of the box is a "create new" sentinel that opens a name
 * dialog. cls_PreviousLocation tracks the last real choice so that a cancelled dialog or a Refresh
 * can return to it. getSelection switches to the chosen location if it is not already current,
 * checks that the switch worked, and shows an error on the form if it did not.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.LocationRequest;
import com.telsavan.app.xpc.workflow.block.selection.LocationSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.util.Util;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcPanel;
import com.telsavan.gui.component.XpcPartialLinkLabel;
import com.telsavan.gui.component.XpcSpacer;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;
import com.telsavan.gui.util.GuiConstants;
import com.telsavan.gui.util.XpcFocusTraversalPolicy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

/**
 * Form that prompts the user to select the location to use when connecting the
 * network.  This form will only be displayed if there are multiple existing
 * locations.
 */
public class LocationPromptForm
	extends XpcPromptForm
	implements
	XpcLinkListener{
	
	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger( LocationPromptForm.class );
	/**
	 * Sentinel entry added after the real locations; choosing it prompts for a new name instead of
	 * selecting a location.
	 */
	private static final String CREATE_NEW_LOCATION = "Create New Location...";
	private static final int LINK_REFRESH = 2;
	
	private final JComboBox cls_ExistingLocation;
	private final JLabel cls_ErrorMessage;
	private final SnowLeopardNetworkSetupReader cls_NetworkSetup;
	/**
	 * Last real location chosen, used to undo a cancelled "create new" choice and to reselect
	 * after Refresh.
	 */
	private String cls_PreviousLocation = "";
	private final XpcPartialLinkLabel cls_LinkLabel = new XpcPartialLinkLabel();
	
	/**
	 * Constructor.
	 * @param cls_FormListener the listener for user actions.
	 * @param cls_Request the request this form is based on
	 * @param cls_NetworkSetup the network setup object
	 */
	public LocationPromptForm(
		FormListener cls_FormListener,
		LocationRequest cls_Request,
		SnowLeopardNetworkSetupReader cls_NetworkSetup ){
		
		super( cls_FormListener, "Select the location for this network:", "< Back", "Continue >" );
		
		this.cls_NetworkSetup = cls_NetworkSetup;
		
		JPanel cls_Panel = new XpcPanel( true );
		add( cls_Panel, BorderLayout.CENTER );
		
		// The current location is both named in the message and selected first by
		// refreshLocations.
		String sCurrent = cls_NetworkSetup.getCurrentLocation();
		String sMessage = "Your computer currently has multiple network locations defined."
				+ "  The current location is '" + sCurrent + "'.  We may add the new network to this"
				+ " location or you may select a different location below."
				+ "  If uncertain, select '" + sCurrent + "'.";
		
		JLabel cls_MessageLabel = new JLabel( "<html>" + sMessage + "</html>" );
		cls_MessageLabel.setAlignmentX( JLabel.LEFT_ALIGNMENT );
		cls_MessageLabel.setHorizontalAlignment( SwingConstants.LEFT );
		cls_MessageLabel.setOpaque( false );
		cls_MessageLabel.setBorder( new MatteBorder( 15, 30, 15, 30, (Color)null ));
		cls_MessageLabel.setFont( GuiConstants.FONT_ARIAL_11_PLAIN );
		cls_Panel.add( cls_MessageLabel );
		
		cls_ErrorMessage = new JLabel( "" );
		cls_ErrorMessage.setForeground( GuiConstants.COLOR_ERROR );
		cls_ErrorMessage.setFont( GuiConstants.FONT_ARIAL_11_BOLD );
		cls_ErrorMessage.setVisible( false );		
		cls_ErrorMessage.setBorder( new MatteBorder( 7, 30, 7, 30, (Color)null ));
		GuiConstants.makeBold( cls_ErrorMessage );
		cls_Panel.add( cls_ErrorMessage );	
				
		cls_Panel.add( new XpcSpacer( 2, 10 ));
		
		Dimension cls_Dim = new Dimension( 85, 20 );
		
		JLabel cls_Location = new JLabel( "Location: " );
		cls_Location.setFont( GuiConstants.FONT_ARIAL_11_BOLD );
		cls_Location.setHorizontalAlignment( SwingConstants.RIGHT );
		cls_Location.setMinimumSize( cls_Dim );
		cls_Location.setMaximumSize( cls_Dim );
		cls_Location.setPreferredSize( cls_Dim );
		
		cls_ExistingLocation = new JComboBox<String>( new String[0] );
		cls_ExistingLocation.setSelectedItem( sCurrent );
		refreshLocations( sCurrent );
		cls_ExistingLocation.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e ){
				Object cls_Object = cls_ExistingLocation.getSelectedItem();
				log.debug( "  - User selected: " + cls_Object );
				// Picking the sentinel opens a name dialog rather than keeping the sentinel as the
				// selection.
				if( CREATE_NEW_LOCATION.equals( cls_Object )){
					log.debug( "  - Will prompt user for name of new location..." ); 
					String sName = JOptionPane.showInputDialog( null, "Location Name:", "Create New Location", JOptionPane.INFORMATION_MESSAGE );
					// A null name (dialog cancelled) or an empty name puts the selection back on
					// the previous real location.
					if( sName == null || sName.length() <= 0 ){
						log.debug( "  - User cancelled new location.  Will change selection back to: " + cls_PreviousLocation );
						cls_ExistingLocation.setSelectedItem( cls_PreviousLocation );	
					}else{
						log.debug( "  - Will create new location named '" + sName + "'." );
						// After the location is added, the list is reloaded and the new name is
						// selected and remembered.
						cls_NetworkSetup.addLocation( sName );
						refreshLocations( sName );						
					}
				}else if( cls_Object instanceof String ){					
					// Any other string choice becomes the new fallback location.
					cls_PreviousLocation = (String)cls_Object;					
				}
			}//end actionPerformed()
		});
		
		JPanel cls_LocationPanel = new XpcPanel();
		((BorderLayout)cls_LocationPanel.getLayout()).setHgap( 20 );
		cls_LocationPanel.setMaximumSize( new Dimension( 2000, 20 ));
		cls_LocationPanel.setPreferredSize( new Dimension( 2000, 20 ));
		cls_LocationPanel.add( new XpcSpacer( 6, 2 ));		
		cls_LocationPanel.add( cls_Location, BorderLayout.WEST );
		cls_LocationPanel.add( cls_ExistingLocation, BorderLayout.CENTER );
		cls_LocationPanel.add( new XpcSpacer( 20, 2 ), BorderLayout.EAST );
		cls_LocationPanel.setAlignmentX( JPanel.LEFT_ALIGNMENT );
		cls_Panel.add( cls_LocationPanel );
		
		JPanel cls_SpacerPanel = new JPanel( new BorderLayout());
		cls_SpacerPanel.setOpaque( false );
		cls_Panel.add( cls_SpacerPanel );
		
		cls_LinkLabel.addLink( "Refresh", LINK_REFRESH, this );
		JPanel cls_LinkLabelPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));
		cls_LinkLabelPanel.setOpaque( false );
		cls_LinkLabelPanel.add( cls_LinkLabel );
		cls_LinkLabelPanel.setVisible( true );
		cls_Panel.add( cls_LinkLabelPanel );
	}//end LocationPromptForm()

	/**
	 * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
	 */
	@Override
	public DispatchResponse getSelection(){
		Object cls_Object = cls_ExistingLocation.getSelectedItem();
		log.debug( "Getting selection.  User selected: " + cls_Object );		
		// Only a String selection is used; anything else falls through to the logged error path.
		if( cls_Object != null && cls_Object instanceof String ){
			if( cls_Object.equals( cls_NetworkSetup.getCurrentLocation() )){
				log.info( "Will use current location '" + cls_Object + "'." );
			}else{
				log.warn( "Will switch to location '" + cls_Object + "." );
				// The switch is checked twice, after about 200 ms and then after a further 500 ms,
				// before it is reported as failed.
				cls_NetworkSetup.switchLocation( (String)cls_Object );
				//Check with a quick wait
				try{ Thread.sleep( 200 ); }catch( Exception ignored ){}
				if( cls_Object.equals( cls_NetworkSetup.getCurrentLocation() )){
					log.debug( "  - Successfully switched location." );
				}else{
					//Check with a longer wait
					try{ Thread.sleep( 500 ); }catch( Exception ignored ){}
					if( cls_Object.equals( cls_NetworkSetup.getCurrentLocation() )){
						log.debug( "  - Successfully switched location after waiting longer." );
					}else{
						log.error( "We failed to switch to the location '" + cls_Object + "'." );
						showError( "Failed to switch to location '" + cls_Object + "'." );
						// On failure the error label is shown and null is returned in place of a
						// selection.
						return null;
					}
				}
			}
			return new LocationSelection( cls_Object.toString() );
		}
		log.error( "Selected location is: " + cls_Object + ".  Type is " + Util.getClassName( cls_Object ));
		// Reached for a null or non-String item; it still returns a LocationSelection, built from
		// an empty string.
		return new LocationSelection( "" );
	}//end getSelection()
	
	@Override
	public void populateFocusTraversal( XpcFocusTraversalPolicy cls_Policy ){
		// The combo box is added ahead of the components the base form adds.
		cls_Policy.addComponent( cls_ExistingLocation );
		super.populateFocusTraversal( cls_Policy );
	}//end populateFocusTraversal()
	
	@Override
	public void doFocus(){
		cls_ExistingLocation.requestFocus();
	}//end doFocus()
	
	/**
	 * @param sMessage the error message to show on the form
	 */
	private void showError( String sMessage ){
		log.info( "Showing error '" + sMessage + "'." );
		cls_ErrorMessage.setText( "<html>" + sMessage + "</html>" );
		cls_ErrorMessage.setVisible( true );
	}//end showError()
	
	/**
	 * Reloads the list of locations and selects the given one.
	 * @param sLocationToSelect the location to select after reloading
	 */
	public void refreshLocations( String sLocationToSelect ){
		// Example: locations "Automatic" and "Home" give items "Automatic", "Home", "Create New
		// Location...".
		String[] asLocations = cls_NetworkSetup.getAllLocations();
		String[] asActual = new String[ asLocations.length + 1 ];
		System.arraycopy( asLocations, 0, asActual, 0, asLocations.length );
		asActual[ asActual.length - 1 ] = CREATE_NEW_LOCATION;
		cls_ExistingLocation.removeAllItems();
		for( int i = 0; i < asActual.length; ++i ){
			cls_ExistingLocation.addItem( asActual[ i ]);
		}
		
		cls_ExistingLocation.setSelectedItem( sLocationToSelect );
		// Also resets the fallback location, so a later cancel or Refresh returns to this one.
		cls_PreviousLocation = sLocationToSelect;
	}//end refreshLocations()
	
	public void linkClicked( int iID ){
		if( iID == LINK_REFRESH ){
			// Reloads the locations and keeps the last real choice selected.
			refreshLocations( cls_PreviousLocation );
		}
	}//end linkClicked()
	
	
}//end class LocationPromptForm
