/*
 * Builds a Snapshot from a "snapshot" element. Descriptive texts such as name, timestamp,
 * interface and OS details are stored as given, and the parsed Network is attached through
 * addChild. parseComplete then sets the network again, together with its first network item and
 * that item's first profile. Because parseComplete reads the network stored by addChild, it only
 * works after the network child has been delivered.
 */
package com.telsavan.assess.pojo.parse;

import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Snapshot;
import com.telsavan.common.parse.BasicHelper;

public class SnapshotHelper extends BasicHelper {
	public SnapshotHelper() {
		super("snapshot");
	}

	public Object getNewInstance() { return new Snapshot(); }
	
	public void setValue(Object target, String name, String value) {
		Snapshot snapshot = (Snapshot)target;
		
		if ("snapshot".equals(name)) {
			// the element itself carries no value
		} else if ("name".equals(name)) {
			snapshot.setName(value);
		} else if ("timestamp".equals(name)) {
			snapshot.setTimestamp(value);
		} else if ("interface_name".equals(name)) {
			snapshot.setInterfaceName(value);
		} else if ("interface_guid".equals(name)) {
			snapshot.setInterfaceGuid(value);
		} else if ("os".equals(name)) {
			snapshot.setOs(value);
		} else if ("os_version".equals(name)) {
			snapshot.setOsVersion(value);
		} else if ("network".equals(name)) {
			// the network arrives through addChild
		} else if ("original_ssid".equals(name)) {
			snapshot.setOriginalSsid(value);
		} else {
			unrecognizedElement(name);
		}
	}

	public void addChild(Object parent, Object child, String name) {
		// Only a Network child under a Snapshot is accepted; any other child is reported as
		// unrecognized.
		if ((parent instanceof Snapshot) && (child instanceof Network)) {
			Network network = (Network)child;
			NetworkItem networkItem = null;
			Profile profile = null;
			
			// the network item and profile are resolved in parseComplete
			if (networkItem != null && network.getNetworkItemCount() > 0) {
				networkItem = network.getNetworkItem(0);
				if (networkItem != null && networkItem.getProfileCount() > 0) { profile = networkItem.getProfile(0); }
			}
	
			((Snapshot)parent).setNetwork(network, networkItem, profile);
		} else {
			unrecognizedChild(child);
		}
	}

	public void parseComplete(Object target) { 
		Snapshot snapshot = (Snapshot)target;
		
		// Index 0 is taken at both levels, so the snapshot records the first network item and that
		// item's first profile. This requires a network to be set, with at least one item that has
		// at least one profile.
		snapshot.setNetwork(snapshot.getNetwork(), snapshot.getNetwork().getNetworkItem(0), snapshot.getNetwork().getNetworkItem(0).getProfile(0));
	}
}
