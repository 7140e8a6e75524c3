package com.telsavan.assess.os.mac.leopard;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.NetworkItem;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.os.common.WirelessAssociation;
import com.telsavan.common.os.common.WirelessProvider;
import com.telsavan.common.os.mac.common.network.airport.SsidManager;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardAirportNetwork;
import com.telsavan.common.os.mac.leopard.network.airport.LeopardSsid;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.BanishedWords;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.workflow.common.WorkflowConstants;

import org.apache.log4j.Logger;

/**
 * This is the wireless buffer for OS versions leopard and beyond.
 * It assumes that the value of interest is a pojo called an Ssid.
 */
public class LeopardWirelessBuffer extends AbstractBuffer implements Buffer {

	//CONSTANTS
	/** Static log4j instance */
	private static final Logger log = Logger.getLogger(LeopardWirelessBuffer.class);
	
	/* STATICS DEFINING SSID-CONFLICT BEHAVIOR. */
	/** Set SSID to manual. */
	public static final int SSID_CONFLICT_SET_TO_MANUAL = 0;
	/** Delete SSID. */
	public static final int SSID_CONFLICT_DELETE = 1;
	/** Do nothing in response to SSID */
	public static final int SSID_CONFLICT_DO_NOTHING = 2;
	
	/** Setting types that are applied by this; others are ignored.
	 */
	private static final Settings.SettingId [] INTERESTED_SETTINGS = new Settings.SettingId[] {
		Settings.SettingId.MAC_LEOPARD_SSID_PROFILE_NAME,
		Settings.SettingId.MAC_SSID,
		Settings.SettingId.MAC_LEOPARD_SSID_SECURITY_TYPE,
		Settings.SettingId.MAC_LEOPARD_SSID_PREFERRED_INDEX,
		Settings.SettingId.MAC_SSID_PSK,
	};
	
	//INSTANCE VARIABLES
	private final SsidManager cls_SsidManager;
	/**
	 * May be null. A wildcard conflict list then resolves to no SSIDs.
	 */
	private final WirelessProvider cls_WirelessProvider; // Used to fall-back onto to check conflicting ssids.
	private String cls_InterfaceName;
	private String cls_MacAddress;
	private String cls_SsidName;
	/**
	 * Filled by refresh from the MAC_SSID_PSK setting. It is compared against the keychain until
	 * the first commit.
	 */
	private String cls_Psk; // The ssidPsk sent by the network.
	private LeopardSsid cls_Ssid = null;
	/**
	 * Set when the MAC_SSID setting is anything but "1". Cleared on every refresh. Commit removes
	 * the SSID instead of saving it while this is set.
	 */
	private boolean cls_SsidToBeDeleted = false;
	// Counts commits of the ssid.  Once committed, the committed SSID is assumed to match the PSK.
	private int cls_SsidCommittedCount = 0;
	
	/** CONSTRUCTOR
	 * @param a_SsidMgr The ssid manager to use to facilitate ssid-related behaviors.
	 * @param a_WirelessProvider The OS-level wireless provider.  Looks up the current SSID.
	 */
	public LeopardWirelessBuffer(final SsidManager a_SsidMgr, final WirelessProvider a_WirelessProvider) {
		super(INTERESTED_SETTINGS);
		cls_SsidManager = a_SsidMgr;
		cls_WirelessProvider = a_WirelessProvider;
	}
	
	/** ***********************************@inheritdoc************************************ */
	public boolean setSystemValue(final Setting a_Setting, final SettingValue a_Value) throws InvalidValueException {
		// Each branch writes into cls_Ssid, so refresh must have run first to load or create it.
		Settings.SettingId cl_key = a_Setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " + cl_key + " to " + a_Value.getValue() + "/" + a_Value.getAdditionalValue());
		
		if (cl_key == Settings.SettingId.MAC_SSID) {
			// Set the SSID on self only.
			if (!"1".equals(a_Value.getValue())) {
				// Replacing the instance discards profile, security type, index and PSK set
				// earlier. Values applied after this land on the blank instance.
				cls_SsidToBeDeleted = true; // Don't actually delete it until commit.
				cls_Ssid = new LeopardSsid(); // Wipe out everything that backs the SSID.
			}
			// The name is kept even when deleting, because commit removes the SSID by this name.
			cls_Ssid.setSsid(a_Value.getAdditionalValue());
		} else if (cl_key == Settings.SettingId.MAC_LEOPARD_SSID_PROFILE_NAME) {
			if ("1".equals(a_Value.getValue())) {
				// Something is configured.
				cls_Ssid.setDot1xProfile(a_Value.getAdditionalValue());
				// The unique profile id is cleared in both branches, so it is never carried over
				// from the existing SSID.
				cls_Ssid.setDot1xUniqueProfileId("");
			} else {
				// Nothing is configured.
				cls_Ssid.setDot1xProfile("");
				cls_Ssid.setDot1xUniqueProfileId("");
			}
		} else if (cl_key == Settings.SettingId.MAC_LEOPARD_SSID_SECURITY_TYPE) {
			cls_Ssid.setSecurityType(LeopardAirportNetwork.SecurityType.parseSecurityType(a_Value.getValue()));
		} else if (cl_key == Settings.SettingId.MAC_LEOPARD_SSID_PREFERRED_INDEX) {
			// The setting is 1-based and the SSID index is 0-based. For example, setting 3 is
			// stored as index 2.
			cls_Ssid.setIndex((int)a_Value.getValueAsLong() - 1);
		} else if (cl_key == Settings.SettingId.MAC_SSID_PSK) {
			cls_Ssid.setPsk(a_Value.getAdditionalValue());			
		}
		
		return true;
	}

	/** ***********************************@inheritdoc************************************ */
	public SettingValue getSystemValue(final Setting a_Setting, final boolean a_ClearBufferAfterRead) {
		SettingValue cl_value = new SettingValue();
		String l_Value = null;
		String l_AdditionalValue = null;

		Settings.SettingId cl_key = a_Setting.getSettingId();
		log.info("Will read value for " + cl_key + ".");
		if (cl_key == Settings.SettingId.MAC_SSID) {
			log.debug("Will get value for ssid  ('"
							+ cls_Ssid.getSsid() + "')...");
			if (cls_Ssid.getSsid().length() == 0) {
				log.debug(" - Ssid is unconfigured.");
				l_Value = "0";
				// Use the default ssid in case it's an arbitration issue.
				l_AdditionalValue = a_Setting.getAdditionalValue();
			} else if (!cls_SsidToBeDeleted) {
				// Something is configured, and it's not to be deleted..
				log.debug(" - Ssid is configured.");
				l_Value = "1";
				l_AdditionalValue = cls_Ssid.getSsid();
			} else {
				log.debug(" - Ssid is to be deleted. Will treat as unconfigured.");
				l_Value = "0";
				// Use the default ssid in case it's an arbitration issue.
				l_AdditionalValue = a_Setting.getAdditionalValue();
			}
			cl_value.setValue(l_Value);
			cl_value.setAdditionalValue(l_AdditionalValue);
	
		} else if (cl_key == Settings.SettingId.MAC_LEOPARD_SSID_PROFILE_NAME) {
			String dot1x = cls_Ssid.getDot1xProfile();
			if (dot1x == null || dot1x.length() == 0) {
				l_Value = "0";
				cl_value.setValue(l_Value);
			} else {
				l_Value = "1";
				l_AdditionalValue = cls_Ssid.getDot1xProfile();
				cl_value.setValue(l_Value);
				cl_value.setAdditionalValue(l_AdditionalValue);
			}
		} else if (cl_key == Settings.SettingId.MAC_LEOPARD_SSID_SECURITY_TYPE) {
			cl_value.setValue(cls_Ssid.getSecurityType().name());
		} else if (cl_key == Settings.SettingId.MAC_SSID_PSK) {
			// After any commit, the PSK is reported as matching without consulting the keychain.
			if (cls_SsidCommittedCount > 0) {
				// The ssid has been committed.  We can safely continue.
				cl_value.setValue("1");
				cl_value.setAdditionalValue(a_Setting.getAdditionalValue());
			} else {
				// The ssid hasn't been committed.  Check the PSK against the keychain.
				if (!cls_SsidManager
						.isKeychainPskCorrect(cls_SsidName, cls_Psk)) {
					log.debug("PSK did not match the keychain.");
					cl_value.setValue("0");
				} else {
					log.debug("PSK matched the keychain.");
					cl_value.setValue("1");
				}
				cl_value.setAdditionalValue(a_Setting.getAdditionalValue());
			}
		} else if (cl_key == Settings.SettingId.MAC_LEOPARD_SSID_PREFERRED_INDEX) {
			// Converts back to 1-based. For example, index 2 reads as "3".
			cl_value.setValue("" + (cls_Ssid.getIndex() + 1));			
		}
		log.info("Read value for " + cl_key +
				" as '" + cl_value.getValue() + "' and '" + cl_value.getAdditionalValue() + "'.");
		return cl_value;
	}
	
	/** ***********************************@inheritdoc************************************ */
	public void refresh(final SelectionHandler a_SelectionHdlr, final Setting[] a_Settings) {
		log.info("Will refresh wireless buffer.");
		// SELECTED_INTERFACE must be present in the selection handler, or these calls fail.
		cls_InterfaceName = getSelectedInterface(a_SelectionHdlr).getLogicalGuid();
		cls_MacAddress = getSelectedInterface(a_SelectionHdlr).getMacAddress();

		// Over-ride the SSID.  Figure out if it's WPA or WPA2.
		cls_SsidName = null;
		LeopardAirportNetwork.SecurityType l_SecType = null;
		cls_Psk = "";

		log.debug("Will look for interesting settings...");
		// If a setting appears more than once, the last occurrence wins.
		for (int i = 0; i < a_Settings.length; i++) {
			if (Settings.SettingId.MAC_SSID.equals(a_Settings[i]
					.getSettingId())) {
				cls_SsidName = a_Settings[i].getAdditionalValue();
				log.debug(" - The ssid is " + cls_SsidName);
			} else if (Settings.SettingId.MAC_LEOPARD_SSID_SECURITY_TYPE
					.equals(a_Settings[i].getSettingId())) {
				log.debug(" - The security type is "
						+ a_Settings[i].getValue());
				l_SecType = LeopardAirportNetwork.SecurityType
						.parseSecurityType(a_Settings[i].getValue());
			} else if (Settings.SettingId.MAC_SSID_PSK.equals(a_Settings[i]
					.getSettingId())) {
				log.info(" - The ssid is psk-based.");
				cls_Psk = a_Settings[i].getAdditionalValue();
			}
		}
		log.debug("Done finding interesting settings.");
		
		// Set the security type in the selection handler for processing by workflow.
		a_SelectionHdlr.setObject(WorkflowConstants.DataType.DESIRED_SECURITY_TYPE, l_SecType);
		
		// Tell the supplicant that this is a psk-based network.
		if (l_SecType == LeopardAirportNetwork.SecurityType.OPEN
				|| l_SecType == LeopardAirportNetwork.SecurityType.WEP
				|| l_SecType == LeopardAirportNetwork.SecurityType.WPA_PERSONAL
				|| l_SecType == LeopardAirportNetwork.SecurityType.WPA2_PERSONAL) {
			log.info("SSID " + cls_SsidName + " is PSK-based.");
			log.info("Will banish the pre-shared key from the log.");
			// The log message says this banishes the key from the log. The PSK also appears in
			// setSystemValue's log line.
			BanishedWords.add(cls_Psk, "[PRE-SHARED KEY]");
			a_SelectionHdlr.setObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK, Boolean.TRUE);
			a_SelectionHdlr.setObject(WorkflowConstants.DataType.DESIRED_PSK, cls_Psk);
		} else {
			a_SelectionHdlr.setObject(WorkflowConstants.DataType.DESIRED_SSID_IS_PSK, Boolean.FALSE);
			a_SelectionHdlr.setObject(WorkflowConstants.DataType.DESIRED_PSK, null);
		}
		
		
		// Over-ride the SSID if it's empty.
		if (cls_SsidName == null) cls_SsidName = "";
		log.info("Desired ssid name is '" + cls_SsidName + "'.");

		// Load the current info.
		log.debug("Will refresh ssid information...");
		// The manager must be loaded before the conflict check and the lookup below query it.
		cls_SsidManager.refresh(cls_InterfaceName, cls_MacAddress);

		//
		// Need to remove conflicting ssids.
		NetworkItem l_Item = (NetworkItem) a_SelectionHdlr.getObject(WorkflowConstants.DataType.SELECTED_NETWORK_ITEM);
	
		log.debug("Will check conflicting ssids.  Network item is: " + l_Item);
		if (l_Item != null) {
			log.debug("  Conflicting SSID Behavior is "
							+ l_Item.getConflictBehavior() + ", SSID is '"
							+ l_Item.getConflictSsids() + "'.");
		}
		
		// "conflictBehavior" can take values of
		// 0 => disconnect and set to manual
		// 1 => remove SSID from the preferred networks
		// 2 => do nothing
		if(l_Item != null && l_Item.getConflictBehavior() != SSID_CONFLICT_DO_NOTHING) { //skip on 2 (do nothing) or null item
			
			// Remove conflicting ssids from the preferred list...
			String l_ConflictingSsids = l_Item.getConflictSsids();
			// A null list skips conflict handling entirely.
			if (l_ConflictingSsids != null) { //You shouldn't need to muck with this if there aren't any
				
				String[] l_ConflictingSsidList = null;
				// Empty or "*" targets only the SSID the interface is currently associated with.
				// If there is no association, no provider, or the lookup fails, nothing is
				// removed.
				if (l_ConflictingSsids.length() == 0 || "*".equals(l_ConflictingSsids)) {
					log.debug("Conflicting SSIDs is wildcard.  Will use current SSID.");
					l_ConflictingSsidList = new String[] {};
	
					if (cls_WirelessProvider != null) {
						try {
							WirelessAssociation l_WirelessAssociation = cls_WirelessProvider.getCurrentAssociation(getSelectedInterface(a_SelectionHdlr).getLogicalGuid());
							if (l_WirelessAssociation != null
									&& l_WirelessAssociation.getSsid() != null	&& l_WirelessAssociation.getSsid().length() > 0) {
								l_ConflictingSsidList = new String[] { l_WirelessAssociation.getSsid() };
								log.debug("ConflictingSsids will affect current SSID '"
										+ l_WirelessAssociation.getSsid() + "'");
							} else {
								log.debug("No current SSID found for conflicting behavior.");
							}
						} catch (Exception e) {
							log.debug("Failed to query current ssid while setting conflicting ssids.  Will continue.", e);
						}
					}
				} else {
					// An explicit list is semicolon separated. For example, "a;b" yields
					// {"a","b"}.
					l_ConflictingSsidList = l_ConflictingSsids.split(";");
				}
	
				// Prune the conflicting ssids from the list of configured ssids.
				// Need to commit the settings.
				boolean l_UpdatenSsidsInUse = false;
				for (int i = 0; i < l_ConflictingSsidList.length; i++) {
					if (cls_SsidManager.getSsid(l_ConflictingSsidList[i]) != null) {
						log.info("ConflictingSsid '" + l_ConflictingSsidList[i] + "' exists.  Will delete it.");
						// The desired SSID is never removed, even if it is listed as conflicting.
						if (cls_SsidName != null 
								&& cls_SsidName.equals(l_ConflictingSsidList[i])) {
							log.warn("  - Our target SSID is configured as a conflicting SSID.  Will ignore it.");
						} else {
							cls_SsidManager.removeSsid(l_ConflictingSsidList[i]);
							l_UpdatenSsidsInUse = true;
						}
					}
				}
	
				// Update the ordering of ssids in use, if they were pruned.
				if (l_UpdatenSsidsInUse) {
					// Need to commit the settings before loading the manager again.
					log.debug("Will commit changes related to conflictingSsids and then refresh ssid information...");
					try {
						// Removals are committed and the manager reloaded before the lookup below,
						// so that lookup sees the pruned list. A failed commit is logged and the
						// reload still happens.
						cls_SsidManager.commit(cls_InterfaceName, cls_MacAddress);
					} catch (Exception e) {
						log.error("An exception occurred while committing the conflictingSsid changes.", e);
					}
	
					// Now, refresh the manager again.
					cls_SsidManager.refresh(cls_InterfaceName, cls_MacAddress);
				}
			}
		}//if not supposed to do nothing w/ the conflicting networks

		// Get the ssid to over-ride.  Use the last properties, though
		// they may be stale.
		log.debug("Will ask ssid manager for ssid '" + cls_SsidName + "'.");
		// Returns the manager's instance for the desired name, or null if it is not configured.
		cls_Ssid = cls_SsidManager.getSsid(cls_SsidName);
		log.debug("After refresh, ssid is " + cls_Ssid);
		cls_SsidToBeDeleted = false;
		if (cls_Ssid == null) {
			// A blank instance has an empty name, so MAC_SSID reads as "0" until a value is set.
			cls_Ssid = new LeopardSsid();
			log.info("Ssid instance is null.  Will create a new one.");
		} else {
			log.info("Ssid instance was found.  Ssid is '" + cls_Ssid.getSsid() + "'.");
		}
	}

	/** **************************************@inheritdoc********************************************** */
	public void commit(final SelectionHandler a_sh) throws Exception {
		log.debug("Committing wireless buffer.");
		log.info(getClass().getSimpleName() + " will commit " + cls_Ssid.getSsid());
		
		if (cls_SsidToBeDeleted) {
			log.debug("  - Deleting ssid.");
			cls_SsidManager.removeSsid(cls_Ssid.getSsid());
		} else {
			// Bit of a hack here... sometimes the ssid is missing.  We
			// already know it.
			if (cls_Ssid.getSsid().length() == 0) cls_Ssid.setSsid(cls_SsidName);
			log.debug("  - Adding/editing ssid.");
			cls_SsidManager.setSsid(cls_Ssid);
		}
		// Counted before the manager commit, so the count rises even if that commit throws.
		cls_SsidCommittedCount++;

		log.debug("  - Committing changes to ssid manager.");
		cls_SsidManager.commit(cls_InterfaceName, cls_MacAddress);
	}

	/** ********************************************@inheritdoc******************************************** */
	public String toString() {
		return Util.createToString(getClass());
	}
	
	//PRIVATES
	private NetworkInterface getSelectedInterface(final SelectionHandler a_SelectionHdlr) {
		return (NetworkInterface) a_SelectionHdlr.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
	}
}
