/*
 * Holds one network location's unique identifier and its list of per-interface settings, and
 * converts them to and from a property-list dictionary. parse reads the nested Network then
 * Interface dictionaries into new interface objects, replacing the current list. popuplate writes
 * the list back into such a dictionary, creating that nesting where it is absent. getInterface by
 * name finds or creates an entry, so a caller can edit an interface and have it written by the
 * next popuplate.
 */
package com.telsavan.common.os.mac.leopard.network.systemconfig;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;

import java.util.Vector;

import org.apache.log4j.Logger;

public class LeopardLocation {
	private static final Logger log = Logger.getLogger(LeopardLocation.class);
	
	private static final String NETWORK = "Network";
	private static final String INTERFACE = "Interface";
	
	private String cls_UniqueIdentifier;
	/**
	 * Ordered list, written back in the same order by popuplate; names are not forced to be
	 * unique, since addInterface appends without checking.
	 */
	private Vector<LeopardLocationInterface> cls_Interfaces;
	
	public LeopardLocation() {
		super();
		cls_UniqueIdentifier = "";
		cls_Interfaces = new Vector<LeopardLocationInterface>();
	}
	
	public void setUniqueIdentifier(String cls_String) {
		cls_UniqueIdentifier = cls_String;
	}
	
	public String getUniqueIdentifier() {
		return cls_UniqueIdentifier;
	}
	
	public int getInterfaceCount() {
		return cls_Interfaces.size();
	}
	
	public LeopardLocationInterface getInterface(int nCount) {
		return cls_Interfaces.get(nCount);
	}
	
	/**
	 * Returns the first interface with a matching name. When none matches, it creates one with
	 * that name, appends it and returns it, so this never returns null and a lookup alone can grow
	 * the list.
	 */
	public LeopardLocationInterface getInterface(String cls_InterfaceName) {
		for (int i=0;i<cls_Interfaces.size();i++) {
			if (cls_InterfaceName.equals(cls_Interfaces.get(i).getInterfaceName())) {
				return cls_Interfaces.get(i);
			}
		}
		LeopardLocationInterface oInterface = new LeopardLocationInterface();
		oInterface.setInterfaceName(cls_InterfaceName);
		cls_Interfaces.add(oInterface);
		return oInterface;
	}
	
	public void addInterface(LeopardLocationInterface cls_Interface) {
		cls_Interfaces.add(cls_Interface);
	}
	
	public synchronized void parse(String cls_UniqueIdentifier, Dict cls_Dict) {
		log.debug(" - Will parse location " + cls_UniqueIdentifier);
		setUniqueIdentifier(cls_UniqueIdentifier);
		
		// Missing Network or Interface entries fall back to an empty Dict, so a location without
		// them parses to zero interfaces.
		Dict cls_Interfaces = (cls_Dict.getDict(NETWORK, new Dict()))
			.getDict(INTERFACE, new Dict());
		this.cls_Interfaces.clear();
		for (int i=0;i<cls_Interfaces.getPairCount();i++) {
			Pair cls_Interface = cls_Interfaces.getPair(i);
			if (cls_Interface != null) {
				String cls_InterfaceName = cls_Interface.getKey();
				// Entries whose value is not a dictionary are skipped rather than parsed.
				if ((cls_Interface.getValue() != null) && (cls_Interface.getValue() instanceof Dict)) {
					log.debug("   - Adding interface " + cls_InterfaceName);
					LeopardLocationInterface cls_Location = new LeopardLocationInterface();
					cls_Location.parse(cls_InterfaceName, (Dict)cls_Interface.getValue());
					this.cls_Interfaces.add(cls_Location);
				}
			}
		}
	}
	
	public void popuplate(Dict cls_Dict, boolean fixedKeyProfileOnly) {
		log.debug("Will populate information for Location...");
		Dict cls_Network = cls_Dict.getDict(NETWORK, null);
		if (cls_Network==null) {
			cls_Network=new Dict();
			cls_Dict.addPair(NETWORK, cls_Network);
		}
		Dict cls_Interfaces = cls_Network.getDict(INTERFACE, null);
		if (cls_Interfaces==null) {
			cls_Interfaces=new Dict();
			cls_Network.addPair(INTERFACE, cls_Interfaces);
		}
		// Existing interface entries are dropped first, so interfaces removed from this object do
		// not remain in the written dictionary.
		cls_Interfaces.clear();
		for (int i=0;i<this.cls_Interfaces.size();i++) {
			log.debug(" - Will add interface '" + this.cls_Interfaces.get(i).getInterfaceName() + "'.");
			// Each interface generates its own dict, passing on the fixed-key flag.
			cls_Interfaces.addPair(this.cls_Interfaces.get(i).getInterfaceName(),
					this.cls_Interfaces.get(i).generate(fixedKeyProfileOnly), true);
		}
	}
}
