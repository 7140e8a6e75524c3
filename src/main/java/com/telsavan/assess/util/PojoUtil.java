package com.telsavan.assess.util;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.common.pojo.Contact;
import com.telsavan.common.util.Resources;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants;

/**
 * This class provides common utility methods for working with objects of the assess 
 * package.
 * 
 */
public class PojoUtil {

	/**
	 * Returns the specified resource string given the context, network profile and 
	 * provision package.  The profile's value is used first, then the item's, then the 
	 * network's, and finally the default value of the resource string.
	 * 
	 * @param key       The key to the value.
	 * @param network   A Network object, whose resources will override the default values.
	 * @param item      A NetworkItem object, whose resources will override the default values.
	 * @param profile   A Profile object, whose resources will override the default values.
	 * @return The requested value.
	 */
	public static final String getResourceString(Resources.ResourceString key, Network network, NetworkItem item, Profile profile) {
		// An empty string is treated like a missing one. A more specific level therefore cannot
		// blank out a value from a broader level; lookup falls through toward the key's default.
		// Each non-null level must return non-null options.
		String ret = (profile == null ? null : profile.getOptions().getValue(key.getId()));

		if ((ret == null) || (ret.length() == 0)) {
			ret = (item == null ? null : item.getOptions().getValue(key.getId()));

			if (ret == null || (ret.length() == 0)) {
				ret = (network == null ? null : network.getOptions().getValue(key.getId()));

				if ((ret == null) || (ret.length() == 0))
					ret = key.getValue();
			}
		}

		return (ret);
	}

	/**
	 * Returns the current Contact object.
	 * 
	 * @param selectionHandler The selection handler.
	 * @return The current Contact object.
	 */
	public static Contact getCurrentContact(SelectionHandler selectionHandler) {
		Contact ret          = null;
		// selectionHandler must be non-null. A stored object of another type makes the cast throw
		// ClassCastException.
		NetworkItem networkItem  = (NetworkItem)selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
		Network network      = (Network)selectionHandler.getObject(WorkflowConstants.DataType.SELECTED_NETWORK);
		
		// Get the hierarchical contact information
		if (networkItem != null)
			ret = networkItem.getContact();

		// The network contact replaces the item's only when the item's is missing or unpopulated.
		// With no network, an unpopulated item contact is returned as is.
		if (((ret == null) || (!ret.isPopulated())) && (network != null))
			ret = network.getContact();

		return (ret);
	}

}
