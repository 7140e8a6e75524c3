/*
 * Lists the visible items of the requested network so the user can pick one, preselecting the item
 * named in the request. When a valid row is chosen, getSelection swaps the list for a loading
 * status panel and returns the item's name as a NetworkItemSelection. The up and down handlers
 * only move the list selection.
 */
package com.telsavan.app.xpc.gui.form;

import com.telsavan.app.xpc.workflow.block.request.NetworkItemRequest;
import com.telsavan.app.xpc.workflow.block.selection.NetworkItemSelection;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.util.PojoUtil;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.util.Resources;
import com.telsavan.gui.component.StatusPanel;
import com.telsavan.gui.component.XpcButtonListItem;
import com.telsavan.gui.component.XpcListPanel;
import com.telsavan.gui.template.XpcPromptForm;
import com.telsavan.gui.util.FormListener;

import java.awt.BorderLayout;

import org.apache.log4j.Logger;

public class NetworkItemSelectionForm extends XpcPromptForm{
	
	public static final long serialVersionUID = 1L;
	
	private static final Logger log = Logger.getLogger(NetworkItemSelectionForm.class);
	
	private final XpcListPanel listPanel;
	private final Network network;
	/**
	 * Sized to the full item count, including hidden items, but filled only from index 0 up to the
	 * number of visible items, so list positions index it directly and the trailing entries stay
	 * null.
	 */
	private final String[] names;
	
	public NetworkItemSelectionForm(FormListener listener, NetworkItemRequest request) {
		super(	listener, 
		        PojoUtil.getResourceString(Resources.ResourceString.NETWORK_SELECTION_LABEL, request.getNetwork(), null, null),
				"< Back",
				"Continue >");
		
		network = request.getNetwork();
		
		names = new String[network.getNetworkItemCount()];
		int selectedIndex = 0;

		listPanel = new XpcListPanel(this);
		// Hidden items are skipped, so list positions only count visible items.
		int itemIndex = 0;
		for (int i=0; i < names.length; i++) {
			if (!network.getNetworkItem(i).getIsHidden()) {
				names[itemIndex] = network.getNetworkItem(i).getName();
				String desc = network.getNetworkItem(i).getDescription();
				XpcButtonListItem listItem = new XpcButtonListItem(84, (request.getNetwork().getNetworkItemCount() > 3), names[itemIndex], desc, itemIndex, this, 1);
				listPanel.addListItem(listItem);
				// Names are matched exactly. With items A (hidden), B and C and C requested, names
				// becomes [B, C, null] and selectedIndex 1; if nothing matches, the first visible
				// item stays selected.
				if (request.getNetworkItemName() != null && request.getNetworkItemName().equals(names[itemIndex])) {
					selectedIndex = itemIndex;
				}
				itemIndex++;
			} else {
				log.info("Network_item " + i + " is hidden.");
			}
		}
		
		listPanel.setSelected(selectedIndex);
		
		add(listPanel, BorderLayout.CENTER);
		log.debug(getClass().getSimpleName() + " initialized.");
	}
	

	@Override
	public void upClicked() {
		listPanel.moveUp();
	}
	
	@Override
	public void downClicked() {
		listPanel.moveDown();
	}
	
	@Override
	public DispatchResponse getSelection() {
		
		int idx = listPanel.getSelected();
		
		// With no row selected, null is returned and the form is left unchanged.
		if (idx < 0) return null;
		
		log.info("SELECTION: " + idx);
		log.info("NAME: " + names[idx]);
		
		// Once a row is chosen, the list, caption and buttons are hidden and a status panel takes
		// the center, so the form cannot be used for a second choice.
		listPanel.setVisible(false);
		getCaptionPanel().setVisible(false);
		hideButtons();
		this.add(new StatusPanel("Please Wait...", "Loading information about " + names[idx] + ".", "/loading.gif"), BorderLayout.CENTER);
		return new NetworkItemSelection(names[idx]);
	}
}
