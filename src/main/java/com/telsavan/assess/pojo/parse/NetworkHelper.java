/*
 * Fills a Network from the "network" element by matching each child element name to one Network
 * field. Contract state is converted to an int and GUI flags to a long, and the remaining texts
 * are stored as given. Options, network items and a contact arrive as finished objects through
 * addChild. Names that are only wrappers are accepted and skipped, so they are not reported as
 * unrecognized.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Option;
import com.telsavan.assess.pojo.Options;
import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.pojo.Contact;
import com.telsavan.common.util.XmlUtil;

public class NetworkHelper extends BasicHelper {
	public NetworkHelper() {
		super("network");
	}

	/**
	 * Takes the object from Network.getInstance() rather than constructing one, so whatever that
	 * method returns decides whether separate parses fill the same Network.
	 */
	public Object getNewInstance() { return Network.getInstance(); }

	public void setValue(Object target, String name, String value) {
		Network network = (Network)target;
		
		if ("network".equals(name)) {
			// the element itself carries no value
		} else if ("subnets".equals(name)) {
			network.setSubnets(value);
		} else if ("expiration".equals(name)) {
			network.setExpirationDate(value);
		} else if ("version".equals(name)) {
			network.setVersion(value);
		} else if ("contract_state".equals(name)) {
			// The text is converted by XmlUtil, which is also handed the field's present value;
			// gui_flags below follows the same pattern with a long.
			network.setContractState(XmlUtil.getStringAsInt(value, network.getContractState()));
		}  else if ("gui_flags".equals(name)) {
			network.setGuiFlags(XmlUtil.getStringAsLong(value, network.getGuiFlags()));
		} else if ("name".equals(name)) {
			network.setName(value);
		} else if ("welcome_title".equals(name)) {
			network.setWelcomeTitle(value);
		} else if ("description".equals(name)) {
			network.setDescription(value);
		} else if ("refresh_url".equals(name)) {
			network.setRefreshUrl(value);
		} else if ("licensee".equals(name)) {
			network.setLicensee(value);
		} else if ("license".equals(name)) {
			network.setLicense(value);
		} else if ("server_address".equals(name)) {
			network.setServerAddress(value);
		} else if ("unsupported_os_message".equals(name)) {
			network.setUnsupportedOsMessage(value);
		} else if ("unsupported_os_url".equals(name)) {
			network.setUnsupportedOsUrl(value);
		} else if ("network_items".equals(name)) {
			// container element; items arrive through addChild
		} else {
			// Any name not matched above is reported, so a new network element needs its own
			// branch before this else.
			unrecognizedElement(name);
		}
	}

	/**
	 * Only a Network parent is handled. An Options child is unpacked rather than kept, network
	 * items go through addNetworkItem once per call, and a contact goes through setContact.
	 */
	public void addChild(Object parent, Object child, String name) {	
		if (parent instanceof Network) {
			if (child instanceof Options) { 
				Option[] options = ((Options)child).getOptions();
				// Each Option is added to the network separately, so the Options wrapper object
				// itself is not retained.
				for (int i = 0; i < options.length; i++) { ((Network)parent).addOption(options[i]); }
			} else if (child instanceof NetworkItem) { ((Network)parent).addNetworkItem((NetworkItem)child); }
			else if (child instanceof Contact) { ((Network)parent).setContact((Contact)child); }
			else { unrecognizedChild(child); }
		}
	}

	public void parseComplete(Object target) { }
}
