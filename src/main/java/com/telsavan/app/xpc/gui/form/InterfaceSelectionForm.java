/*
 * Shows the preferred wireless and wired interfaces from the request as selectable rows, plus a
 * link that switches to a full list fetched from the NicProvider and back again. The list rows and
 * cls_DisplayedNics are rebuilt together by populateNics, so a row index picks the interface that
 * getSelection wraps in an InterfaceSelection. linkClicked flips between the two views using
 * cls_AllShown. The preferred rows are built once in the constructor and reused on every rebuild.
 * Each rebuild tries to keep the row index that was selected before it.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.InterfaceRequest;
import com.telsavan.app.xpc.workflow.block.selection.InterfaceSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;
import com.telsavan.gui.component.XpcButtonListItem;
import com.telsavan.gui.component.XpcLinkListener;
import com.telsavan.gui.component.XpcListPanel;
import com.telsavan.gui.component.XpcPartialLinkLabel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Displays a simple form that allows the client to select which network interfaces
 * (such as a NIC) will be used to connect to the network.
 */
public class InterfaceSelectionForm
	extends XpcPromptForm
	implements
	XpcLinkListener{

	public static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger( InterfaceSelectionForm.class );
	
	/**
	 * Link id used by both link texts, so the same id means "show all" or "show preferred"
	 * depending on cls_AllShown.
	 */
	private static final int LINK_SHOW_ALL = 2;
	
	private final NicProvider cls_NicProvider;
	/**
	 * Kept parallel to the list rows: entry i is the interface behind row i, and populateNics adds
	 * to both in the same order.
	 */
	private final ArrayList<NetworkInterface> cls_DisplayedNics = new ArrayList<NetworkInterface>(); 
	private final JPanel cls_Panel;
	private final NetworkInterface cls_PreferredWireless;
	private final NetworkInterface cls_PreferredWired;
	private final XpcButtonListItem cls_Wireless;
	private final XpcButtonListItem cls_Wired;
	private final XpcListPanel cls_List;
	private final XpcPartialLinkLabel cls_LinkLabel = new XpcPartialLinkLabel();
	/**
	 * True while the full list is shown; linkClicked reads it to decide which view to build next.
	 */
	private boolean cls_AllShown = false;
	
	/**
	 * Constructor
	 * @param cls_FormListener the listener for user actions
	 * @param cls_Request the request holding the preferred interfaces
	 * @param cls_NicProvider the provider used to list all interfaces
	 */
	public InterfaceSelectionForm( FormListener cls_FormListener, InterfaceRequest cls_Request, NicProvider cls_NicProvider ){
		super( cls_FormListener, "How would you like to connect to the network?", "< Back", "Continue >" );		
		this.cls_NicProvider = cls_NicProvider;
		cls_PreferredWireless = cls_Request.getPreferredWireless();
		cls_PreferredWired = cls_Request.getPreferredWired();
		
		cls_Panel = new JPanel();
		cls_Panel.setOpaque( false );
		cls_Panel.setLayout( new BoxLayout( cls_Panel, BoxLayout.Y_AXIS ));
		add( cls_Panel, BorderLayout.CENTER );
		
		cls_List = new XpcListPanel( cls_Panel );
		cls_Panel.add( cls_List );

		// Row indexes follow creation order, so the wireless row gets 0 and the wired row gets 1,
		// or 0 if there is no preferred wireless interface.
		int iIndex = 0;
		if( cls_PreferredWireless != null ){
			cls_Wireless = new XpcButtonListItem( 
					48,
					cls_Request.getAllSupportedInterfaces().getInterfaceCount() > 3,
					"Wireless using '" + cls_PreferredWireless.getName() + "'.", 
					"",
					iIndex++, 
					this, 
					0 );			
		}else{
			cls_Wireless = null;
		}
		if( cls_PreferredWired != null ){
			cls_Wired = new XpcButtonListItem( 
					48,
					cls_Request.getAllSupportedInterfaces().getInterfaceCount() > 3,
					"Wired using '" + cls_PreferredWired.getName() + "'.", 
					"",
					iIndex++, 
					this, 
					0 );
		}else{
			cls_Wired = null;
		}
		JPanel cls_SpacerPanel = new JPanel( new BorderLayout());
		cls_SpacerPanel.setOpaque( false );
		cls_Panel.add( cls_SpacerPanel );
		
		JPanel cls_LinkLabelPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ));		
		cls_LinkLabelPanel.setOpaque( false );
		cls_LinkLabelPanel.add( cls_LinkLabel );
		cls_Panel.add( cls_LinkLabelPanel );
		
		// Builds the preferred-only view and its "show all" link, then selects the first row by
		// default.
		populateNics( false, null );
		cls_List.setSelected( 0 );
		
		log.debug( getClass().getSimpleName() + " initialized." );
	}
	
	/**
	 * Gets the NetworkInterface that was selected by the user.
	 * @return the selected NetworkInterface.
	 * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
	 */
	@Override
	public DispatchResponse getSelection(){
		// The row index maps straight into cls_DisplayedNics; a negative index means nothing is
		// selected, and null is returned.
		int iIndex = cls_List.getSelected();
		if( iIndex >= 0 ){
			return new InterfaceSelection( cls_DisplayedNics.get( iIndex ));
		}
		return null;
	}	
	
	/**
	 * Rebuilds the list of interfaces shown to the user.
	 * @param bAllShown whether all interfaces are listed or only the preferred ones
	 * @param cls_Interfaces all interfaces, used only when bAllShown is true
	 */
	private void populateNics( boolean bAllShown, NetworkInterfaces cls_Interfaces ){
		// Remember the selected row index so it can be restored after the rows are rebuilt.
		int iPreviouslySelected = cls_List.getSelected();
		cls_List.clear();
		
		cls_DisplayedNics.clear();
		
		// Preferred rows always come first, in the same wireless-then-wired order as the
		// constructor, in both views.
		if( cls_Wireless != null ){
			cls_List.addListItem( cls_Wireless );
			cls_DisplayedNics.add( cls_PreferredWireless );
		}
		if( cls_Wired != null ){
			cls_List.addListItem( cls_Wired );
			cls_DisplayedNics.add( cls_PreferredWired );
		}
		
		cls_AllShown = bAllShown;
		if( cls_AllShown ){
			cls_LinkLabel.clear();
			cls_LinkLabel.addText( "Show only " );
			cls_LinkLabel.addLink( "preferred NICs.", LINK_SHOW_ALL, this );
			
			// cls_Interfaces must be non-null here, since it is only read in the all-shown view.
			// Example: preferred en1 (wireless) and en0 (wired), provider lists en0, en1, fw0 of
			// type 0; the rows become en1, en0, then "Use 'fw0'. (Not recommended)".
			for( int i = 0; i < cls_Interfaces.getInterfaceCount(); ++i ){
				NetworkInterface cls_Interface = cls_Interfaces.getInterface( i );
				boolean bShow = true;
				
				// Interfaces are matched to the preferred ones by name only, so a preferred
				// interface is not listed twice.
				if( cls_PreferredWireless != null && cls_Interface.getName().equals( cls_PreferredWireless.getName() )){				
					bShow = false;
				}else if( cls_PreferredWired != null && cls_Interface.getName().equals( cls_PreferredWired.getName() )){
					bShow = false;
				}
				
				if( bShow ){
					int iItemCount = cls_List.getItemCount();
					String sFormat = "Use ";
					String sSuffix = " (Not recommended)";
					// Type 1 is labelled wired and type 2 wireless; any other type gets the
					// generic "Use" text and the not-recommended suffix.
					if( cls_Interface.getInterfaceType() == 1 ){
						sFormat = "Wired using ";
						sSuffix = "";
					}else if( cls_Interface.getInterfaceType() == 2 ){
						sFormat = "Wireless using ";
						sSuffix = "";
					}
					XpcButtonListItem cls_Item = new XpcButtonListItem( 48, cls_Interfaces.getInterfaceCount() > 3, sFormat + "'" + cls_Interface.getName() + "'." + sSuffix, "", iItemCount, this, 0 );
					cls_List.addListItem( cls_Item );
					cls_DisplayedNics.add( cls_Interface );
				}
				
			}			
		}else{
			cls_LinkLabel.clear();
			cls_LinkLabel.addText( "NIC missing?  " );
			cls_LinkLabel.addLink( "Click here to show all NICs.", LINK_SHOW_ALL, this );
			
		}
		// Restores the old index, not the old interface, so after a switch of view the same
		// position may hold a different interface.
		cls_List.setSelected( iPreviouslySelected );
		validate();
	}
	
	public void linkClicked( int iID ){		
		if( iID == LINK_SHOW_ALL ){
			if( !cls_AllShown ){
				// Switches to the full list; if the provider throws, the error is logged and the
				// current view stays as it was.
				try{
					populateNics( true, cls_NicProvider.getAllInterfaces( true ));
				}catch( Exception e ){
					log.error( "Error while showing all nics.", e );
				}
			}else{
				populateNics( false, null );
			}
		}
	}//end linkClicked()
}//end class InterfaceSelectionForm
