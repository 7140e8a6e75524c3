/*
 * Keeps one 802.1x supplicant profile in memory between reading and writing settings, and stores
 * it through a NetworkConnectBuffer. refresh must run first. It records the selected interface
 * GUID and the desired profile name. It also decides whether the package is 802.1x, which holds
 * when no MAC_SSID_PSK setting is present, and then loads or creates the profile. getSystemValue
 * turns profile fields into setting values and setSystemValue writes setting values into the
 * profile. commit either deletes the profile, or fills in interface, name and credentials and adds
 * it, and then commits network connect. For PSK packages all three do nothing.
 */
package com.telsavan.assess.os.mac.tiger;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.common.os.mac.tiger.network.internetconnect.MacSupplicantProfile;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectBuffer;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist.EapFastPacFlag;
import com.telsavan.common.os.mac.tiger.network.networkconnect.NetworkConnectPlist.TtlsInnerAuthentication;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.Credential;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.workflow.common.WorkflowConstants;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: TigerSupplicantBuffer
 * </p>
 * <p>
 * Description: A Buffer implementation for configuring the 802.1x supplicant on
 * Tiger operating systems.
 * </p>
 */
public class TigerSupplicantBuffer extends AbstractBuffer implements Buffer {

	private static final Logger log = Logger.getLogger(TigerSupplicantBuffer.class);
	
	/**
	 * Placeholder for the selected interface in the network port setting; getSystemValue reports
	 * it in place of the selected GUID so a read value can match a setting written with the
	 * placeholder.
	 */
	private static final String NIC_SELECTED_VARIABLE = "${SELECTED}";
	
	/**
	 * Passed to the superclass constructor as the settings this buffer handles.
	 */
	private static final SettingId[] INTERESTED_SETTINGS = 
		new SettingId[] {	SettingId.MAC_DOT1X_PROFILE_NAME,
							SettingId.MAC_SSID,
							SettingId.MAC_DOT1X_OUTER_IDENTITY,
							SettingId.MAC_DOT1X_EAP_TYPES,
							SettingId.MAC_DOT1X_TTLS_INNER_AUTHENTICATION,
							SettingId.MAC_DOT1X_EAP_FAST_PAC_FLAG,	
							SettingId.MAC_SSID_NETWORK_PORT};
	
	private final NetworkConnectBuffer networkConnect;
	
	/**
	 * Stays null until refresh runs with an 802.1x package; the other methods dereference it
	 * without a null check once isDot1x is true.
	 */
	private MacSupplicantProfile supplicant = null;
	private String networkInterfaceGuid;
	private String profileName;
	/**
	 * Set by setSystemValue when the profile-name value is not "1" and cleared by each refresh; it
	 * makes getSystemValue report the profile as unconfigured and makes commit delete it.
	 */
	private boolean profileToBeDeleted = false;
	
	/**
	 * False until refresh decides otherwise, so every method is a no-op before the first refresh.
	 */
	private boolean isDot1x = false;
	
	
	public TigerSupplicantBuffer(NetworkConnectBuffer networkConnect) {
		super(INTERESTED_SETTINGS);
		this.networkConnect = networkConnect;
	}
	
	
	@Override
	public boolean setSystemValue(Setting setting, SettingValue value) throws InvalidValueException {
		
		// PSK packages accept every value without touching the profile.
		if(!isDot1x) {
			return true;
		}
		
		SettingId settingId = setting.getSettingId();
		log.info(getClass().getSimpleName() + " will set value for " + settingId + " to " + value.getValue() + "/" + value.getAdditionalValue());
		
		
		if(settingId==SettingId.MAC_DOT1X_PROFILE_NAME) {
			// Any value other than "1" means the profile should not exist. The loaded profile is
			// swapped for a fresh one, and later fields land on that new object. The name is still
			// set so commit can delete by it: value "0" with additional "Corp" leads to
			// deleteProfile("Corp").
			if(!"1".equals(value.getValue())) {
				profileToBeDeleted = true;
				this.supplicant = new MacSupplicantProfile();
			}
			supplicant.setProfileName(value.getAdditionalValue());
		}
		
		else if(settingId == SettingId.MAC_SSID) {
			supplicant.setSsid(value.getAdditionalValue());
		}
		
		else if(settingId == SettingId.MAC_DOT1X_EAP_TYPES) {
			supplicant.setEapTypes(value.getAdditionalValue());
		}
		
		else if(settingId == SettingId.MAC_DOT1X_TTLS_INNER_AUTHENTICATION) {
			// Unknown database names fall back to PAP.
			TtlsInnerAuthentication ttls = TtlsInnerAuthentication.getByDbName(value.getValue());
			if(ttls==null) {
				log.debug("TTLS Inner Auth parsed to null.  Will default PAP.");
				ttls = TtlsInnerAuthentication.PAP;
			}
			log.debug("Will set TTLS inner auth to " + ttls);
			supplicant.setTtlsInnerAuthentication(ttls);
		}
		
		else if(settingId == SettingId.MAC_DOT1X_OUTER_IDENTITY) {
			supplicant.setOuterIdentity(value.getAdditionalValue());
		}
		
		else if(settingId == SettingId.MAC_DOT1X_EAP_FAST_PAC_FLAG) {
			// Unparsable values are turned into -1 before the flag lookup.
			supplicant.setEapFastPacFlag(EapFastPacFlag.getInstance(XmlUtil.getStringAsInt(value.getValue(), -1)));
		}
		
		else if(settingId == SettingId.MAC_SSID_NETWORK_PORT) {
			// Puts the GUID recorded by refresh in place of the SELECTED variable, which reverses
			// the mapping getSystemValue applies.
			String interfaceName = Util.replaceVariable(value.getAdditionalValue(), "SELECTED", networkInterfaceGuid);
			supplicant.setNetworkInterface(interfaceName);
		}

		return true;
	}
	

	@Override
	public SettingValue getSystemValue(Setting setting, boolean postWrite) {
		
		// This package is only for 802.1x.  Return null if not.
		if(!isDot1x) {
			return null;
		}
		
		SettingValue value = new SettingValue();
		SettingId settingId = setting.getSettingId();
		log.info("Will read value for " + settingId + ".");
		
		if(settingId==SettingId.MAC_DOT1X_PROFILE_NAME) {
			String val;
			String additional;
			log.debug("Will get value for profile name ('" + supplicant.getProfileName() + "')...");
			// An empty name reads as "0" and echoes the setting's own expected name as the
			// additional value.
			if(supplicant.getProfileName().length() == 0) {
				log.debug(" - Profile is unconfigured.");
				val = "0";
				additional = setting.getAdditionalValue();
			}
			else if(!profileToBeDeleted) {
				log.debug(" - Profile is configured.");
				val = "1";
				additional = supplicant.getProfileName();
			}
			else {
				log.debug(" - Profile is to be deleted. Will treat as unconfigured.");
				val = "0";
				additional = setting.getAdditionalValue();
			}
			value.setValue(val);
			value.setAdditionalValue(additional);
		}
		
		else if(settingId == SettingId.MAC_SSID) {
			value.setValue("1"); // No unconfigured SSID value, but value is required.
			value.setAdditionalValue(supplicant.getSsid());
		}

		else if(settingId == SettingId.MAC_DOT1X_EAP_TYPES) {
			value.setValue("1"); // No unconfigured EAP Types value, but value is required.
			value.setAdditionalValue(supplicant.getEapTypesString());
		}
		
		else if(settingId == SettingId.MAC_DOT1X_TTLS_INNER_AUTHENTICATION) {
			// Only the primary value is set here; the additional value keeps the SettingValue
			// default.
			value.setValue(supplicant.getTtlsInnerAuthentication().dbName);
		}
		
		else if(settingId == SettingId.MAC_DOT1X_OUTER_IDENTITY) {
			value.setValue("1"); // No unconfigured outer identity value, but value is required.
			value.setAdditionalValue(supplicant.getOuterIdentity());
		}
		
		else if(settingId == SettingId.MAC_DOT1X_EAP_FAST_PAC_FLAG) {
			value.setValue(supplicant.getEapFastPacFlag().dbName);
		}

		else if(settingId == SettingId.MAC_SSID_NETWORK_PORT) {
			String networkInterface = supplicant.getNetworkInterface();
			// The placeholder is reported only when the setting expects it and the profile uses
			// exactly the selected GUID; any other interface is returned as stored.
			if(NIC_SELECTED_VARIABLE.equals(setting.getAdditionalValue()) && networkInterfaceGuid.equals(networkInterface)) {
				networkInterface = NIC_SELECTED_VARIABLE;
			}
			value.setValue("1"); // No unconfigured network port, but value is required.
			value.setAdditionalValue(networkInterface);
		}

		log.info("Read value for " + settingId + " as '" + value.getValue() + "' and '" + value.getAdditionalValue() + "'.");
		return value;
	}
	

	@Override
	public void refresh(SelectionHandler handler, Setting[] settings) {
		
		log.info("Will refresh.");
		// Expects the handler to hold the selected interface; its GUID is used by later reads,
		// writes and commit.
		NetworkInterface networkInterface = (NetworkInterface) handler.getObject(WorkflowConstants.DataType.SELECTED_INTERFACE);
		this.networkInterfaceGuid = networkInterface.getLogicalGuid();
		
		String desiredProfileName = null;
		// The first profile-name setting wins, and the loop stops as soon as one is found.
		for(int i=0; desiredProfileName==null && i<settings.length; i++) {
			if(SettingId.MAC_DOT1X_PROFILE_NAME.equals(settings[i].getSettingId())) {
				desiredProfileName = settings[i].getAdditionalValue();
				log.info("Desired profile name determined to be '" + desiredProfileName + "'.");
			}
		}
		// With no profile-name setting, an empty name is looked up and used as the commit default.
		if(desiredProfileName==null) {
			desiredProfileName = "";
		}
		this.profileName = desiredProfileName;
		log.info("Desired profile name is '" + profileName + "'.");
		
		boolean dot1x = true;
		// A single MAC_SSID_PSK setting anywhere marks the package as PSK.
		for(int i=0; i<settings.length; i++) {
			if(SettingId.MAC_SSID_PSK.equals(settings[i].getSettingId())) {
				log.info("The profile is psk-based.");
				dot1x = false;
			}
		}
		isDot1x = dot1x;
		
		if(isDot1x) {
			
			log.debug("Will refresh network connect information...");
			// Refreshes network connect before the lookup so getProfile sees the current profiles.
			networkConnect.refresh();
			log.debug("Will ask network connect for profile '" + desiredProfileName + "'.");	
			this.supplicant = networkConnect.getProfile(desiredProfileName);
			log.debug("After refresh, supplicant is " + supplicant);
			// Clears a deletion request left from an earlier cycle.
			this.profileToBeDeleted = false;
			// A missing profile is replaced by a new empty one, so later calls can use it without
			// null checks.
			if(supplicant==null) {
				supplicant = new MacSupplicantProfile();
				log.info("Supplicant profile is null.  Will create a new one.");
			} else {
				log.info("Supplicant profile was found.  Name is '" + supplicant.getProfileName() + "'.");
			}
		}
	}
	

	@Override
	public void commit(SelectionHandler handler) throws Exception {

		if(!isDot1x) {
			return;	// Package is PSK-based
		}
		
		log.info(getClass().getSimpleName() + " will commit " + supplicant.getProfileName());
		
		// Deletion skips the defaults, credential injection and add steps, but still reaches the
		// final commit.
		if(profileToBeDeleted) {
			log.debug("  - Deleting profile.");
			networkConnect.deleteProfile(supplicant.getProfileName());
		}
		else {
			// An empty interface defaults to the selected GUID, and an empty name defaults to the
			// desired name from refresh.
			if(supplicant.getNetworkInterface().length()==0) {
				supplicant.setNetworkInterface(networkInterfaceGuid);
			}
			if(supplicant.getProfileName().length()==0) {
				supplicant.setProfileName(profileName);
			}
			
			// See if we need to inject credentials.
			Credential credential = (Credential) handler.getObject(WorkflowConstants.DataType.SELECTED_CREDENTIAL);
			// Credentials only fill fields the profile leaves empty, and only with non-null,
			// non-empty values.
			if(credential!=null) {
				if(supplicant.getUserName().length()==0 && credential.getUserName()!=null && credential.getUserName().length()>0) {
					log.debug("Injecting user name " + credential.getUserName() + ".");
					supplicant.setUserName(credential.getUserName());
				}
				if(supplicant.getPassword().length()==0 && credential.getPassword()!=null && credential.getPassword().length()>0) {
					log.error("Injecting password.");
					supplicant.setPassword(credential.getPassword());
				}
			}
			
			log.debug("  - Adding/editing profile.");
			networkConnect.add(supplicant);
		}
		
		log.debug("  - Committing changes to network connect.");
		// Runs after both the delete path and the add path.
		networkConnect.commit();
		
	}
	


	@Override
	public String toString() {
		return Util.createToString(getClass());
	}
}
