/*
 * Offers one "Join" row per stored network configuration and, when a previous snapshot exists, a
 * final "Revert Previous Changes" row. Configuration names and the last snapshot are read once
 * from PersistenceHelper in the constructor. The row index is the position in networkNames, and
 * the revert row takes index networkNames.length. getSelection maps the chosen row to a
 * NetworkSelection carrying the configuration loaded at that moment, or to a SnapshotSelection.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.util.PersistenceHelper;
import com.telsavan.app.xpc.workflow.block.request.NetworkRequest;
import com.telsavan.app.xpc.workflow.block.selection.NetworkSelection;
import com.telsavan.app.xpc.workflow.block.selection.SnapshotSelection;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.pojo.Content;
import com.telsavan.gui.component.XpcButtonListItem;
import com.telsavan.gui.component.XpcListPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class NetworkSelectionForm extends XpcPromptForm {
    public static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(NetworkSelectionForm.class);
    
    // Keep this in sync with networkNames array!
    private final XpcListPanel listPanel;
    
    private final PersistenceHelper persistenceHelper;
    
    /**
     * Row i of the list is the configuration networkNames[i]; getSelection relies on this order.
     */
    private final String[] networkNames;
    /**
     * When null, no revert row is added.
     */
    private final Content lastSnapshot;
    
    public NetworkSelectionForm(FormListener listener, NetworkRequest wizardRequest, PersistenceHelper persistenceHelper) {
        super(	listener, 
                "What would you like to do?",
                null, //no back button
                "Continue >");

        this.persistenceHelper = persistenceHelper;
        networkNames = persistenceHelper.getNetworkConfigNames();
        lastSnapshot = persistenceHelper.getLastSnapshot();
		
		int selection = 0;
        listPanel = new XpcListPanel(this);
        for (int i=0; i < networkNames.length; i++) {
            XpcButtonListItem listItem = new XpcButtonListItem(48, (networkNames.length > 3), "Join " + networkNames[i], null, i, this, 0);
            listPanel.addListItem(listItem);
            // Preselects the configuration named in the request; if several names match, the last
            // one wins, and with no match row 0 stays selected.
            if (wizardRequest.getNetworkName() != null && wizardRequest.getNetworkName().equals(networkNames[i])) {
            	selection = i;
            }
        }
        if (lastSnapshot != null) {
        	// The revert row's id follows the last configuration: two configurations take ids 0
        	// and 1, and revert takes 2.
        	XpcButtonListItem listItem = new XpcButtonListItem(48, (networkNames.length > 3), "Revert Previous Changes", null, networkNames.length, this, 0);
        	listPanel.addListItem(listItem);
        }
        listPanel.setSelected(selection);
        
        add(listPanel, BorderLayout.CENTER);
    }

    /**
     * @see com.telsavan.gui.template.XpcPromptForm#getSelection()
     */
    @Override
    public DispatchResponse getSelection() {
    	int idx = listPanel.getSelected();
    	log.debug("Selection: " + idx);
    	if (idx < 0) return null;
    	
    	// Any index past the configurations can only be the revert row, which exists only when
    	// lastSnapshot is non-null.
    	if (idx >= networkNames.length) {
    		log.debug("Returning snapshot.");
    		return new SnapshotSelection(lastSnapshot);
    	} else {
    		String network = networkNames[idx];
    		log.debug("Returning network " + network);
            // The configuration is loaded only when chosen. A failed checksum shows an error and
            // returns null so that no selection is made. Null content is not rejected here and is
            // passed on inside the NetworkSelection.
            Content content = persistenceHelper.getNetworkConfig(network);
            if (content != null && !content.isValid()) {
            	log.error("Network configuration " + network + " has an invalid checksum.");
            	JOptionPane.showMessageDialog(this, "The configuration for " + network + " could not be verified (invalid checksum).", "Error", JOptionPane.ERROR_MESSAGE);
            	return null;
            }
			return new NetworkSelection(content);
    	}

    }

    @Override
    public void upClicked() {
        listPanel.moveUp();
    }

    @Override
    public void downClicked() {
        listPanel.moveDown();
    }
}
