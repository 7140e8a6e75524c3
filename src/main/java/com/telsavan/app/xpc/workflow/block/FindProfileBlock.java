package com.telsavan.app.xpc.workflow.block;

import com.telsavan.app.xpc.util.XpcConstants;
import com.telsavan.app.xpc.workflow.block.error.NoProfileError;
import com.telsavan.app.xpc.workflow.block.error.NoSupportedInterfaceError;
import com.telsavan.app.xpc.workflow.block.request.InterfaceRequest;
import com.telsavan.app.xpc.workflow.block.selection.InterfaceSelection;
import com.telsavan.assess.pojo.Condition;
import com.telsavan.assess.pojo.Condition.ConditionKey;
import com.telsavan.assess.pojo.Condition.ConditionOperator;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Profile;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.common.app.gui.GuiTab;
import com.telsavan.common.dispatch.DispatchRequest;
import com.telsavan.common.dispatch.DispatchResponse;
import com.telsavan.common.dispatch.DoneRequest;
import com.telsavan.common.dispatch.RetrySelection;
import com.telsavan.common.dispatch.StartOverRequest;
import com.telsavan.common.dispatch.StartingPoint;
import com.telsavan.common.os.common.NicProvider;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork.SecurityType;
import com.telsavan.common.os.mac.lion.MobileConfigProfile;
import com.telsavan.common.pojo.IpSet;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;
import com.telsavan.common.util.Arguments;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.workflow.common.WorkflowConstants.DataType;
import com.telsavan.workflow.common.block.WorkflowBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Workflow block that picks the profile and the network interface, each of which can settle the
 * other. When the interface is chosen first, its type becomes a filter that narrows the profiles.
 * When several profiles remain, the interfaces are filtered by the union of the types those
 * profiles support.
 */
public class FindProfileBlock implements WorkflowBlock {
	/** Logger for this class. */
	private static final Logger log = Logger.getLogger(FindProfileBlock.class);
	/** Selection handler used to access common data. */
	private final SelectionHandler selectionHandler;
	/** Nic provider used to retrieve physical interface data. */
	private final NicProvider nicProvider;
	
	/**
	 * Creates workflow block that is responsible for selecting the profile and the network interface.
	 * @param selectionHandler selection handler used to access common data.
	 * @param nicProvider nic provider used to retrieve physical interface data.
	 */
	public FindProfileBlock(SelectionHandler selectionHandler, NicProvider nicProvider) {
		this.selectionHandler = selectionHandler;
		this.nicProvider = nicProvider;
	}

	@Override
	public DataType[] getPrerequisites() {
		return new DataType[] { DataType.CURRENT_OS, DataType.CURRENT_OS_VERSION, DataType.SELECTED_NETWORK_ITEM };
	}
	
	@Override
	public DataType[] getGuaranteedOutput() {
		return new DataType[] { DataType.SELECTED_INTERFACE, DataType.SELECTED_PROFILE };
	}

	@Override
	public GuiTab getWorkflowTab() {
		return XpcConstants.WELCOME;
	}

	@Override
	public boolean reset() {
		selectionHandler.setObject(DataType.SELECTED_INTERFACE, null);
		selectionHandler.setObject(DataType.SELECTED_PROFILE, null);
		return true;
	}

	@Override
	public DispatchRequest doProcess(boolean goingBack) {
		log.debug("FindProfileBlock do process...");
		// Going back clears both selections so that processing this block again starts the search
		// from scratch instead of reusing stale choices.
		if(goingBack) {
			selectionHandler.setObject(DataType.SELECTED_PROFILE, null);
			selectionHandler.setObject(DataType.SELECTED_INTERFACE, null);
			return DoneRequest.INSTANCE;
		}
		
		Profile[] profiles;
		if(getProfile() == null) {
			log.debug("Profile is null.  Will find potential profiles.");
			profiles = findPotentialProfiles();
			log.debug("Potential profile count: " + profiles.length);
			// With more than one candidate no profile is set yet; the search continues with all
			// candidates and the profile is picked in setNetworkInterface once the interface type
			// can narrow them.
			if(profiles.length == 1) {
				log.info("Found profile because only one was potential.");
				DispatchRequest request = setProfile(profiles[0]);
				// A null result means the profile is set but an interface is still needed; a
				// non-null result ends the block.
				if(request != null) {
					return request;
				}
			} else if(profiles.length == 0) {
				log.warn("No profiles found in set of potential profiles.");
				return new NoProfileError();
			}
		} else {
			log.debug("Profile already set.  Will limit potential to set profile.");
			// The loaded profile and interface stay in the selection handler, so a repeated pass
			// only narrows within the earlier choices.
			profiles = new Profile[] { getProfile() };
		}
		
		/* Now we need to select a interface.  First make sure a profile is set. */
		NetworkInterfaces allInterfaces;
		if(getNetworkInterface() == null) {
			try {
				/* Now qualify the interfaces. */
				log.debug("Will get all interfaces to determine if we need to prompt the user.");
				allInterfaces = nicProvider.getAllInterfaces(false);
			} catch(Exception ex) {
				log.error("Error while trying to get information about all interfaces.", ex);
				// A failure to list interfaces is treated as no interfaces, so it ends as
				// NoSupportedInterfaceError instead of an exception.
				allInterfaces = new NetworkInterfaces();
			}
		} else {
			log.debug("The network interface has already been selected.  Will limit possible nics to selection.");
			allInterfaces = new NetworkInterfaces();
			// An interface chosen earlier is the only candidate. It still has to pass the type
			// filter below, or the block reports that no interface is supported.
			allInterfaces.addInterface(getNetworkInterface());
		}
		log.debug(allInterfaces.getInterfaceCount() + " nics loaded.");

		// For example, profiles supporting types {1} and {1, 2} allow interfaces of type 1 or 2.
		NetworkInterfaces qualifyingInterfaces = allInterfaces.getQualifyingInterfaces(getSupportedInterfaceTypes(profiles));
		log.debug(qualifyingInterfaces.getInterfaceCount() + " nics supported.");
		switch(qualifyingInterfaces.getInterfaceCount()) {
		case 0:
			log.info("No interfaces on the system are supported.");
			return new NoSupportedInterfaceError("None of the network interfaces on this system are supported for configuration on this network.");
		case 1:
			log.info("Only one interface qualifies.");
			return setNetworkInterface(qualifyingInterfaces.getInterface(0));
		}
		
		/* 
		 * If the GUID is specified, use the matching nic.  We'll just fall through to the
		 * prompt if not found.
		 */
		String interfaceGuid = getArguments().getInterfaceGuid();
		// Null and empty arguments are both treated as not given. The automatic tests that follow
		// run in a fixed order and the first unique match wins.
		if(interfaceGuid != null  &&  interfaceGuid.length() > 0) {
			NetworkInterface ni = qualifyingInterfaces.getInterfaceByLogicalGuid(interfaceGuid);
			if(ni != null) {
				log.info("Nic found by specified guid.");
				return setNetworkInterface(ni);
			}
		}

		/* 
		 * If the IP address is specified, use the matching nic.  We'll just fall through to the
		 * prompt if not found.
		 */
		String ipAddress = getArguments().getIpAddress();
		if(ipAddress != null  &&  ipAddress.length() > 0) {
			int idx = qualifyingInterfaces.getIndexByIpAddress(ipAddress);
			if(idx >= 0) {
				log.info("Nic found by specified ip address.");
				return setNetworkInterface(qualifyingInterfaces.getInterface(idx));
			}
		}

		/*
		 * Next, check to see if we can find a single adapter that matches the network's subnet mask.
		 * In cases where multiple nics match the defined subnet mask, we cannot assume which is correct.
		 */
		IpSet subnets = getNetwork().getSubnets();
		if(subnets == null) {
			log.debug("Network does not have a subnet mask defined.");
		} else {
			log.debug("Will compare NICs to the network's defined subnet mask '" + subnets.getList() + "'.");
			NetworkInterface networkInterface = null;
			// On a second match the selection is cleared and idx is pushed to the count to leave
			// the loop, so an ambiguous mask selects nothing.
			for(int idx = 0;  idx < qualifyingInterfaces.getInterfaceCount();  idx++) {
				if(subnets.includesIpAddress(qualifyingInterfaces.getInterface(idx).getIpAddress())) {
					if(networkInterface == null) {
						log.debug("Interface " + qualifyingInterfaces.getInterface(idx) + " matches ip mask.");
						networkInterface = qualifyingInterfaces.getInterface(idx);
					} else {
						log.debug("Interface " + qualifyingInterfaces.getInterface(idx) + " is the second match for ip mask.  Cannot select nic by ip mask.");
						networkInterface = null;
						idx = qualifyingInterfaces.getInterfaceCount();
					}
				}
			}
			if(networkInterface != null) {
				return setNetworkInterface(networkInterface);
			}
			log.debug("Either no match or multiple matches were found for defined subnet mask.");
		}
		
		/*
		 * Look for an adapter with an IP address.  If there is only one adapter with an IP address,
		 * we can make the assumption that this is the right one.
		 */
		log.debug("Will look for only one support NIC with an IP address.");
		// This is always null here because every earlier match has already returned. The built-in
		// search below relies on this and reuses the variable.
		NetworkInterface networkInterface = null;
		for(int idx = 0;  idx < qualifyingInterfaces.getInterfaceCount();  idx++) {
			if(IpSet.isValidIpAddress(qualifyingInterfaces.getInterface(idx).getIpAddress())) {
				if(networkInterface == null) {
					networkInterface = qualifyingInterfaces.getInterface(idx);
					log.debug("- Nic '" + networkInterface + "' has a valid IP address.");
				} else {
					log.debug("- Nic '" + qualifyingInterfaces.getInterface(idx) + "' also has a valid IP address.");
					networkInterface = null;
					// Two interfaces with valid addresses are ambiguous, so the selection is
					// cleared and the loop ends early.
					idx = qualifyingInterfaces.getInterfaceCount();
				}
			}
		}
		if(networkInterface != null) {
			return setNetworkInterface(networkInterface);
		}
		
		/*
		 * Look for a single built-in interface: en0 of type 1 (wired) or en1 of type 2 (wireless).
		 * If more than one is found, none is chosen automatically.
		 */
		log.debug("Will look for built-in interfaces in the supported group.");
		for(int idx = 0;  idx < qualifyingInterfaces.getInterfaceCount();  idx++) {
			if(qualifyingInterfaces.getInterface(idx).getInterfaceType() == 1  &&
					"en0".equals(qualifyingInterfaces.getInterface(idx).getLogicalGuid())) {
				log.debug("- en0 found.");
				// An en0 and an en1 together count as two built-in matches, so neither is chosen.
				if(networkInterface == null) {
					networkInterface = qualifyingInterfaces.getInterface(idx);
				} else {
					/* Multiple built-in matches. */
					networkInterface = null;
					idx = qualifyingInterfaces.getInterfaceCount();
				}
			} else if(qualifyingInterfaces.getInterface(idx).getInterfaceType() == 2  &&
					"en1".equals(qualifyingInterfaces.getInterface(idx).getLogicalGuid())) {
				log.debug("- en1 found.");
				if(networkInterface == null) {
					networkInterface = qualifyingInterfaces.getInterface(idx);
				} else {
					/* Multiple built-in matches. */
					networkInterface = null;
					idx = qualifyingInterfaces.getInterfaceCount();
				}
			}
		}
		if(networkInterface != null) {
			return setNetworkInterface(networkInterface);
		}
		
		log.info("We need to prompt the user to select an interface.");
		// The preferred interfaces are only hints for the prompt; either may be null when no
		// interface of that type qualifies.
		NetworkInterface preferredWireless = getPreferredNic(qualifyingInterfaces, 2);
		NetworkInterface preferredWired = getPreferredNic(qualifyingInterfaces, 1);
		log.debug("Preferred wireless is " + preferredWireless);
		log.debug("Preferred wired is " + preferredWired);
		return new InterfaceRequest(preferredWireless, preferredWired, qualifyingInterfaces);
	}
	
	/**
	 * Sets the profile in the workflow data.
	 * @param profile profile that is to be the selected profile.
	 * @return request need to fulfill the set.  If null, we should continue on to select an interface if necessary.
	 */
	private DispatchRequest setProfile(Profile profile) {
		log.info("Setting profile to " + profile);
		selectionHandler.setObject(DataType.SELECTED_PROFILE, profile);
		selectionHandler.setObject(DataType.DESIRED_SSID_NAME, findSsidInProfile(profile));
		selectionHandler.setObject(DataType.DESIRED_SUPPLICANT_PROFILE_NAME, findProfileNameInProfile(profile));
		selectionHandler.setObject(DataType.DESIRED_SECURITY_TYPE, findWlanSecurityTypeInProfile(profile));
		
		if(OsConstants.isMacLionOrLater()) {
			log.info("Will find PSK on Lion+...");
			/* Find profile section. */
			for(int sectionIdx = 0;  sectionIdx < profile.getSectionCount();  sectionIdx++) {
				for(int settingIdx = 0;  settingIdx < profile.getSection(sectionIdx).getSettingCount();  settingIdx++) {
					Setting setting = profile.getSection(sectionIdx).getSetting(settingIdx);
					long settingId = setting.getSettingId().getId();
					// Every mobileconfig setting is examined. If more than one provides a key, the
					// last one written wins.
					if(SettingId.MOBILECONFIG_ID.getId() == settingId) {
						log.info(" - Found profile setting...");
						String msfName = setting.getRequiredValue().getUnenforcedValue();
						log.info(" - Profile file name is '" + msfName + "'.");
						MobileConfigProfile mobileConfigProfile = MobileConfigProfile.loadMobileConfigProfile(msfName);
						if(mobileConfigProfile == null) {
							log.error("\n\nUnable to locate profile by file name: " + msfName);
						} else {
							String encryptionType = mobileConfigProfile.getEncryptionType();
							String psk = mobileConfigProfile.getPsk();
							// The PSK flag is also set for encryption type "None", even when the
							// key itself is null.
							if(psk != null  ||  (encryptionType != null  &&  encryptionType.equals("None"))) {
								// The key is registered with BanishedWords before it is stored in
								// the selection data.
								BanishedWords.add(psk, "[PRE-SHARED KEY]");
								selectionHandler.setObject(DataType.DESIRED_SSID_IS_PSK, Boolean.TRUE);
								selectionHandler.setObject(DataType.DESIRED_PSK, psk);
							}
						}
					}
				}
			}
		}
		
		// The interface check comes after the profile data is stored, so every return path leaves
		// the profile fully set.
		if(getNetworkInterface() != null) {
			log.info("Interface already set.  Done with block.");
			log.info("Selections at FindProfile after NIC found: \n" + selectionHandler.print());
			return DoneRequest.INSTANCE;
		} else {
			log.debug("Set Profile is returning null.");
		}
		log.info("Selections at FindProfile: \n" + selectionHandler.print());
		return null;
	}
	
	/**
	 * Sets the nic in the workflow data.  
	 * @param networkInterface the new network interface.
	 * @return a DoneRequest if the profile is already set, a NoProfileError if no profile is possible,
	 * otherwise the result of setting the first potential profile.
	 */
	private DispatchRequest setNetworkInterface(NetworkInterface networkInterface) {
		log.info("Will set interface: " + networkInterface);
		selectionHandler.setObject(DataType.SELECTED_INTERFACE, networkInterface);
		
		if(getProfile() != null) {
			log.info("Profile already set.  Done with block.");
			return DoneRequest.INSTANCE;
		}
		Profile[] profiles = findPotentialProfiles();
		log.debug("Found " + profiles.length + " potential profiles.");
		switch(profiles.length) {
		case 0:
			log.info("No potential profile exist.");
			return new NoProfileError();
		case 1:
			log.info("Only one potential profile now exists.");
			return setProfile(profiles[0]);
		default:
			// When several profiles still match, the first one in the order returned by
			// getPotentialProfiles is used.
			log.warn("Multiple profiles still qualify.  Will use first.");
			return setProfile(profiles[0]);
		}
	}
	
	@Override
	public DispatchRequest addSelection(DispatchResponse response, boolean goingBack) {
		/* If not going back, we should have a interface selection object. */
		if(!goingBack) {
			log.debug("Received selection '" + response + "'");
			if(response instanceof InterfaceSelection) {
				NetworkInterface networkInterface = ((InterfaceSelection) response).getNetworkInterface();
				// A selection without an interface keeps any earlier choice. doProcess then
				// prompts again if nothing has been selected.
				if(networkInterface != null) {
					selectionHandler.setObject(DataType.SELECTED_INTERFACE, networkInterface);
				}
			} else if(response instanceof RetrySelection) {
				log.debug("Will send start over request...");
				// A retry restarts the workflow at CONFIGURE instead of processing this block
				// again.
				return new StartOverRequest("FindProfileBlock.Retry", StartingPoint.CONFIGURE, false);
			}
		}
		// Any other response type just reruns the selection logic with the current data.
		return doProcess(goingBack);
	}

	/**
	 * Get the network object from the selection handler.
	 * @return the network.  Will be null if the network is not in the selection handler.
	 */
	private Network getNetwork() {
		return (Network) selectionHandler.getObject(DataType.SELECTED_NETWORK);
	}

	/**
	 * Get the network item object from the selection handler.
	 * @return the network item.  Will be null if the network item is not in the selection handler.
	 */
	private NetworkItem getNetworkItem() {
		return (NetworkItem) selectionHandler.getObject(DataType.SELECTED_NETWORK_ITEM);
	}

	/**
	 * Get the network interface object from the selection handler.
	 * @return the network interface.  Will be null if the network interface is not in the selection handler.
	 */
	private NetworkInterface getNetworkInterface() {
		return (NetworkInterface) selectionHandler.getObject(DataType.SELECTED_INTERFACE);
	}

	/**
	 * Get the profile object from the selection handler.
	 * @return the profile.  Will be null if the profile is not in the selection handler.
	 */
	private Profile getProfile() {
		return (Profile) selectionHandler.getObject(DataType.SELECTED_PROFILE);
	}

	/**
	 * Uses the currently selected data in the workflow to limit the set of possible profiles.
	 * @return possible profiles from among the network's profiles based on the current
	 * selection.
	 */
	private Profile[] findPotentialProfiles() {
		log.debug("Will find potential profiles...");
		List<Condition> conditions = new ArrayList<Condition>();

		/* Create condition for os and version. */
		Object os = selectionHandler.getObject(DataType.CURRENT_OS);
		if(os != null) {
			log.debug(" - Adding condition for os " + os);
			conditions.add(new Condition(ConditionKey.OS, ConditionOperator.EQ, os.toString()));
		}
		Object version = selectionHandler.getObject(DataType.CURRENT_OS_VERSION);
		if(version != null) {
			log.debug(" - Adding condition for version " + version);
			conditions.add(new Condition(ConditionKey.VERSION, ConditionOperator.EQ, version.toString()));
		}
		Object nic = selectionHandler.getObject(DataType.SELECTED_INTERFACE);
		if(nic != null) {
			log.debug(" - Adding condition for nic type.");
			// The interface type is compared as its decimal string, for example "2".
			conditions.add(new Condition(ConditionKey.TYPE, ConditionOperator.EQ, ((NetworkInterface) nic).getInterfaceType() + ""));
		}
		log.debug("Getting potential profiles for " + conditions.size() + " conditions.");
		
		Condition[] conditionArray = new Condition[conditions.size()];
		conditions.toArray(conditionArray);
		
		NetworkItem networkItem = getNetworkItem();
		// SELECTED_NETWORK_ITEM is a declared prerequisite, so a network item is expected here.
		log.debug("Will find potential profiles from network's " + networkItem.getProfileCount() + " profiles.");
		
		return networkItem.getPotentialProfiles(conditionArray);
	}
	
	/**
	 * Get the preferred nic of a specified type.
	 * @param interfaces set of all possible interfaces.
	 * @param interfaceType interface type for the desired preferred interface.
	 * @return the preferred interface.  May be null if none.
	 */
	private NetworkInterface getPreferredNic(NetworkInterfaces interfaces, int interfaceType) {
		log.debug("Will get preferred nic of type " + interfaceType);
		NetworkInterfaces typedInterfaces = interfaces.getQualifyingInterfaces(new int[] { interfaceType });
		log.debug(" - Nics of specified type: " + typedInterfaces.getInterfaceCount());
		switch(typedInterfaces.getInterfaceCount()) {
		case 0:
			return null;
		case 1:
			return typedInterfaces.getInterface(0);
		}
		
		/* Look for one with an IP address. */
		log.debug("Multiple nics exist.  Will look for an ip address.");
		for(int idx = 0;  idx < typedInterfaces.getInterfaceCount();  idx++) {
			String ip = typedInterfaces.getInterface(idx).getIpAddress();
			if(ip != null  &&  ip.length() > 0) {
				log.debug("Found nic with ip address.  Will use it as preferred.");
				return typedInterfaces.getInterface(idx);
			}
		}
		
		/* Look for default names. */
		NetworkInterface ni = null;
		if(interfaceType == 1) {
			ni = typedInterfaces.getInterfaceByLogicalGuid("en0");
		} else if(interfaceType == 2) {
			ni = typedInterfaces.getInterfaceByLogicalGuid("en1");
		}
		if(ni != null  &&  ni.getInterfaceType() == interfaceType) {
			return ni;
		}
		
		log.debug("Did not find a preferred nic.");
		// Falls back to the first interface of the type, so with at least one present the result
		// is never null.
		return typedInterfaces.getInterface(0);
	}
	
	/**
	 * Returns the interface types that at least one of the profiles supports.
	 * @param profiles set of profiles that should be checked.
	 * @return list of supported interface types.
	 */
	public static int[] getSupportedInterfaceTypes(Profile[] profiles) {
		log.debug("WIll get supported interface types for profiles...");
		HashSet<Integer> values = new HashSet<Integer>();
		for(int i = 0;  i < profiles.length;  i++) {
			int[] types = profiles[i].calculateSupportedInterfaceTypes();
			for(int j = 0;  j < types.length;  j++) {
				values.add(types[j]);
			}
		}
		Object[] valueArray = values.toArray();
		int[] results = new int[valueArray.length];
		for(int i = 0;  i < valueArray.length;  i++) {
			log.debug(" - Supported type: " + valueArray[i]);
			results[i] = (Integer) valueArray[i];
		}
		log.debug(" - " + results.length + " types of interfaces supported.");
		return results;
	}
	
	/**
	 * The first MAC_SSID setting wins. On Lion or later, the fallback is the first SSID in the
	 * first loadable mobileconfig file that has one. Returns null when nothing is found.
	 */
	private static String findSsidInProfile(Profile profile) {
		String desiredSsid = null;
		/* Find macossid setting. */
		for(int sectionIdx = 0;  sectionIdx < profile.getSectionCount();  sectionIdx++) {
			for(int settingIdx = 0;  settingIdx < profile.getSection(sectionIdx).getSettingCount();  settingIdx++) {
				Setting setting = profile.getSection(sectionIdx).getSetting(settingIdx);
				long settingId = setting.getSettingId().getId();
				if(SettingId.MAC_SSID.getId() == settingId) {
					desiredSsid = setting.getRequiredValue().getAdditionalValue();
					return desiredSsid;
				}
			}
		}
		
		if(OsConstants.isMacLionOrLater()) {
			log.info("Will find SSID on Lion+...");
			for(int sectionIdx = 0;  sectionIdx < profile.getSectionCount();  sectionIdx++) {
				for(int settingIdx = 0;  settingIdx < profile.getSection(sectionIdx).getSettingCount();  settingIdx++) {
					Setting setting = profile.getSection(sectionIdx).getSetting(settingIdx);
					long settingId = setting.getSettingId().getId();
					if(SettingId.MOBILECONFIG_ID.getId() == settingId) {
						log.info(" - Found profile setting...");
						String msfName = setting.getRequiredValue().getUnenforcedValue();
						log.info(" - Profile file name is '" + msfName + "'.");
						MobileConfigProfile mobileConfigProfile = MobileConfigProfile.loadMobileConfigProfile(msfName);
						if(mobileConfigProfile == null) {
							log.error("\n\nUnable to locate profile by file name: " + msfName);
						} else {
							desiredSsid = mobileConfigProfile.getFirstSsid();
							if(desiredSsid != null) {
								log.info(" - Desired SSID is " + desiredSsid);
								return desiredSsid;
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The first MAC_LEOPARD_SSID_SECURITY_TYPE setting wins. Returns null when the profile has
	 * none.
	 */
	private static SecurityType findWlanSecurityTypeInProfile(Profile profile) {
		/* Find ssid security type setting. */
		for(int sectionIdx = 0;  sectionIdx < profile.getSectionCount();  sectionIdx++) {
			for(int settingIdx = 0;  settingIdx < profile.getSection(sectionIdx).getSettingCount();  settingIdx++) {
				Setting setting = profile.getSection(sectionIdx).getSetting(settingIdx);
				long settingId = setting.getSettingId().getId();
				if(SettingId.MAC_LEOPARD_SSID_SECURITY_TYPE.getId() == settingId) {
					return SecurityType.parseSecurityType(setting.getValue());
				}
			}
		}
		return null;
	}
	
	/**
	 * The order is: an explicit 802.1X profile name, then on Lion or later the "[SYSTEM]" marker
	 * for a mobileconfig setting whose value is 2, then the SSID.
	 */
	private static String findProfileNameInProfile(Profile profile) {
		String desiredProfileName = null;
		/* Find 802.1x profile name setting. */
		for(int sectionIdx = 0;  sectionIdx < profile.getSectionCount();  sectionIdx++) {
			for(int settingIdx = 0;  settingIdx < profile.getSection(sectionIdx).getSettingCount();  settingIdx++) {
				Setting setting = profile.getSection(sectionIdx).getSetting(settingIdx);
				long settingId = setting.getSettingId().getId();
				if(SettingId.MAC_DOT1X_PROFILE_NAME.getId() == settingId) {
					desiredProfileName = setting.getRequiredValue().getAdditionalValue();
					return desiredProfileName;
				}
			}
		}
		
		if(OsConstants.isMacLionOrLater()) {
			log.info("Will find profile type on Lion+...");
			for(int sectionIdx = 0;  sectionIdx < profile.getSectionCount();  sectionIdx++) {
				for(int settingIdx = 0;  settingIdx < profile.getSection(sectionIdx).getSettingCount();  settingIdx++) {
					Setting setting = profile.getSection(sectionIdx).getSetting(settingIdx);
					long settingId = setting.getSettingId().getId();
					if(SettingId.MOBILECONFIG_ID.getId() == settingId) {
						if(setting.getRequiredValue().getValueAsLong() == 2) {
							log.info("Profile is for a system profile.");
							return "[SYSTEM]";
						}
					}
				}
			}
		}

		// Without a named 802.1X profile, the SSID is used as the supplicant profile name. This
		// may be null.
		return findSsidInProfile(profile);
	}
	
	/**
	 * Gets the arguments object from the selection handler.
	 * @return the arguments.  Will be null if there is no selection handler or no arguments in it.
	 */
	private Arguments getArguments() {
		return selectionHandler != null ? 
				(Arguments) selectionHandler.getObject(DataType.ARGUMENTS) : 
				null;
	}
}
