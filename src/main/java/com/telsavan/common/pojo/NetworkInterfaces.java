package com.telsavan.common.pojo;

import java.util.Vector;

public class NetworkInterfaces {

  private final Vector<NetworkInterface> cls_Interfaces;

  public NetworkInterfaces() {
    cls_Interfaces = new Vector<NetworkInterface>();
  }

  /** Returns the interface at the requested index or null if not found */
  public NetworkInterface getInterface(int index) {
    // An out-of-range index returns null instead of throwing.
    if ((index < 0) || (index >= cls_Interfaces.size())) {
      return null;
    }
    return cls_Interfaces.elementAt(index);
  }

  /** Adds an interface to the collection unless one with the same name is already present. */
  public void addInterface(NetworkInterface ni) {
    if (ni == null) {
      return;
    }
    // Names are kept unique: the first interface with a given name wins, and later ones are
    // silently dropped. Interfaces with a null name are always added, because a null name never
    // matches.
    if (getIndexByName(ni.getName()) >= 0) {
      return;
    }
    cls_Interfaces.add(ni);
  }

  /** Sets the entire list to be the array provided. */
  public void setInterfaces(NetworkInterface[] nis) {
    // The list is emptied first, and duplicate names within the array keep only the first
    // occurrence.
    cls_Interfaces.clear();
    for (int i = 0; i < nis.length; i++) {
      addInterface(nis[i]);
    }
  }

  /** Returns the number of interfaces */
  public int getInterfaceCount() {
    return cls_Interfaces.size();
  }

  /** Looks up and returns an interface by name. */
  public NetworkInterface getInterfaceByName(String name) {
    int index = getIndexByName(name);
    if (index >= 0) {
      return cls_Interfaces.elementAt(index);
    }
    return null;
  }

  /** Looks up and returns an interface by MAC address. */
  public NetworkInterface getInterfaceByMac(String macAddress) {
    int index = getIndexByMac(macAddress);
    if (index >= 0) {
      return cls_Interfaces.elementAt(index);
    }
    return null;
  }

  /** Looks up and returns an interface by logical guid. */
  public NetworkInterface getInterfaceByLogicalGuid(String guid) {
    int index = getIndexByGuid(guid);
    if (index >= 0) {
      return cls_Interfaces.elementAt(index);
    }
    return null;
  }

  /** Looks up and returns the index of the interface with the guid provided.  Returns -1 if not found */
  public int getIndexByGuid(String guid) {
    if (guid == null) {
      return -1;
    }
    for (int i = 0; i < cls_Interfaces.size(); i++) {
      if (guid.equals(cls_Interfaces.elementAt(i).getLogicalGuid())) {
        return i;
      }
    }
    return -1;
  }

  /** Looks up and returns the index of the interface with the mac address provided.  Returns -1 if not found */
  public int getIndexByMac(String macAddress) {
    if (macAddress == null) {
      return -1;
    }
    for (int i = 0; i < cls_Interfaces.size(); i++) {
      // The MAC comparison is exact and case-sensitive, unlike getNicId, which lowercases.
      if (macAddress.equals(cls_Interfaces.elementAt(i).getMacAddress())) {
        return i;
      }
    }
    return -1;
  }

  /** Looks up and returns the index of the single interface whose IP address matches the list provided.  Returns -1 if none or several match */
  public int getIndexByIpAddress(String ipAddress) {
    int matchedIndex = -1;
    IpSet ipSet = new IpSet();
    ipSet.parseList(ipAddress);
    if (ipAddress == null) {
      return -1;
    }
    for (int i = 0; i < cls_Interfaces.size(); i++) {
      String ip = cls_Interfaces.elementAt(i).getIpAddress();
      if (ipSet.includesIpAddress(ip)) {
        // A second match makes the result ambiguous, so -1 is returned just as for no match.
        if (matchedIndex >= 0) {
          // multiple matches, this is an invalid condition
          return -1;
        }
        matchedIndex = i;
      }
    }
    return matchedIndex;
  }


  /** Looks up and returns the index of the interface with the name provided.  Returns -1 if not found */
  public int getIndexByName(String name) {
    if (name == null) {
      return -1;
    }
    for (int i = 0; i < cls_Interfaces.size(); i++) {
      if (name.equals(cls_Interfaces.elementAt(i).getName())) {
        return i;
      }
    }
    return -1;
  }

  /** Returns a list of qualifying interfaces based on type */
  public NetworkInterfaces getQualifyingInterfaces(int[] types) {
    NetworkInterfaces results = new NetworkInterfaces();
    // A null or empty type list selects every interface.
    if (types == null || types.length == 0) {
      for (int i = 0; i < cls_Interfaces.size(); i++) {
        results.addInterface(getInterface(i));
      }
    } else {
      for (int i = 0; i < cls_Interfaces.size(); i++) {
        for (int j = 0; j < types.length; j++) {
          // The result holds the same NetworkInterface objects, not copies. A type listed twice
          // adds a named interface only once, because addInterface drops repeated names.
          if (types[j] == getInterface(i).getInterfaceType()) {
            results.addInterface(getInterface(i));
          }
        }
      }
    }
    return results;
  }

}
