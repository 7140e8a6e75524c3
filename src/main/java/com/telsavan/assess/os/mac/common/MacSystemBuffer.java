/*
 * Reads and applies Mac system settings for a workflow: software update level and schedule, IPv6
 * on the selected interface, system clock checked against a URL, a package check, the HTTP proxy
 * and the network location. refresh copies the selected interface and network from the selection
 * handler into fields, and the get and set methods branch on the setting id and use those fields,
 * so refresh must run before them. setSystemValue returns false when a change was not applied or
 * is left to the user in the Software Update window. Proxy changes go through scutil or maccmd
 * depending on the OS release, and Firefox is switched to the system proxy.
 */
package com.telsavan.assess.os.mac.common;

import com.telsavan.assess.buffer.AbstractBuffer;
import com.telsavan.assess.buffer.Buffer;
import com.telsavan.assess.pojo.Network;
import com.telsavan.assess.pojo.Setting;
import com.telsavan.assess.pojo.Settings.SettingId;
import com.telsavan.assess.pojo.util.SettingValue;
import com.telsavan.assess.util.ServerUtil;
import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandHandlerImpl;
import com.telsavan.common.os.mac.common.FireFoxProxy;
import com.telsavan.common.os.mac.common.MacUtil;
import com.telsavan.common.os.mac.common.network.networksetup.HttpProxyBehavior;
import com.telsavan.common.os.mac.common.network.networksetup.Ipv6Behavior;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;
import com.telsavan.common.os.mac.common.network.scutil.ScUtilInterface;
import com.telsavan.common.os.mac.common.provider.MacDefaultsProvider;
import com.telsavan.common.os.mac.common.provider.MacSoftwareUpdateProvider;
import com.telsavan.common.os.mac.leopard.cmd.Maccmd;
import com.telsavan.common.os.mac.snowleopard.network.networksetup.SnowLeopardNetworkSetupReader;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.InvalidValueException;
import com.telsavan.common.util.JnlpUtil;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.SelectionHandler;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.workflow.common.WorkflowConstants.DataType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * A workflow buffer that customizes settings for the end user's computer.
 */
public class MacSystemBuffer extends AbstractBuffer implements Buffer {
    private static final Logger log = Logger.getLogger(MacSystemBuffer.class);

    /**
     * Passed to the base class; every id handled in getSystemValue and setSystemValue is in this
     * list.
     */
    private static final SettingId[] INTERESTED_SETTINGS = { SettingId.TIGER_UPDATE,
            SettingId.LEOPARD_UPDATE, SettingId.LION_UPDATE, SettingId.MOUNTAIN_LION_UPDATE, 
            SettingId.SNOW_LEOPARD_UPDATE, SettingId.IPV6_CONFIGURATION,
            SettingId.SYSTEM_CLOCK_BY_URL, SettingId.PHAROS_PACKAGE_INSTALLED, 
            SettingId.HTTP_PROXY_SETTING, SettingId.MAC_CHECK_FOR_UPDATES, SettingId.MAC_LOCATION_NAME };

    private final CommandHandler commandHandler;
    private final Maccmd maccmd;
    private final NetworkSetupReader networkSetupReader;
    /**
     * Filled only by refresh; while null, the IPv6 branches do nothing and getSystemValue returns
     * an empty value for IPv6.
     */
    private NetworkInterface selectedNic = null;
    /**
     * Filled only by refresh; its base URL is used for the clock check when JnlpUtil has no code
     * base.
     */
    private Network network = null;
    
    /**
     * Basic constructor.
     * @param commandHandler The command handler that will execute commands.
     */
    public MacSystemBuffer(CommandHandler commandHandler, NetworkSetupReader networkSetupReader, Maccmd maccmd) {
        super(INTERESTED_SETTINGS);
        this.commandHandler = commandHandler;
        this.networkSetupReader = networkSetupReader;
        this.maccmd=maccmd;
    }

    public boolean setSystemValue(Setting setting, SettingValue settingValue) throws InvalidValueException {
        SettingId settingId = setting.getSettingId();
        
        log.info(getClass().getSimpleName() + " will set value for " + settingId + " to " + settingValue.getValue() + "/" + settingValue.getAdditionalValue());

        // Starts true, so ids with no action, such as the clock and package settings, report
        // success.
        boolean result = true;
        // Each OS update id only opens the Software Update window and returns false, because the
        // update itself is left to the user.
        if (SettingId.LEOPARD_UPDATE.equals(settingId)) {
            MacUtil.openSoftwareUpdateGui(commandHandler);
            result = false;
        } else if (SettingId.SNOW_LEOPARD_UPDATE.equals(settingId)) {
            MacUtil.openSoftwareUpdateGui(commandHandler);
            result = false;
        } else if (SettingId.LION_UPDATE.equals(settingId)) {
            MacUtil.openSoftwareUpdateGui(commandHandler);
            result = false;
        } else if (SettingId.MOUNTAIN_LION_UPDATE.equals(settingId)) {
            MacUtil.openSoftwareUpdateGui(commandHandler);
            result = false;
        }  else if (SettingId.TIGER_UPDATE.equals(settingId)) {
            MacUtil.openSoftwareUpdateGui(commandHandler);
            result = false;
        } else if(SettingId.IPV6_CONFIGURATION.equals(settingId)) {
            // Lion or later addresses the interface by its service name, older releases by its
            // device name; getSystemValue makes the same choice.
            if(selectedNic != null) {
                Ipv6Behavior.Ipv6Type ipv6Type = Ipv6Behavior.Ipv6Type.getByDbValue(settingValue.getValue());
                Ipv6Behavior ipv6Behavior = new Ipv6Behavior(ipv6Type);
                // The additional value is address;router;prefix. For "addr;;" split drops trailing
                // empty parts and yields one element, so router and prefix become "".
                String[] splitData = settingValue.getAdditionalValue().split(";");
                ipv6Behavior.setIpv6Address(splitData.length > 0 ? splitData[0] : "");
                ipv6Behavior.setIpv6Router(splitData.length > 1 ? splitData[1] : "");
                ipv6Behavior.setIpv6PrefixLength(splitData.length > 2 ? splitData[2] : "");

                try {
                    if (OsConstants.isMacLionOrLater()) {
                        networkSetupReader.setIpv6Behavior(selectedNic.getServiceName(), ipv6Behavior);
                    } else {
                        networkSetupReader.setIpv6Behavior(selectedNic.getName(), ipv6Behavior);
                    }
                } catch(IOException ioe) {
                    log.error("An error occurred while setting ipv6 behavior to " + ipv6Behavior + ".", ioe);
                    result = false;
                }
            }
        } else if (SettingId.SYSTEM_CLOCK_BY_URL.equals(settingId)) {
            //Do nothing
        } else if (SettingId.PHAROS_PACKAGE_INSTALLED.equals(settingId)) {
            //Do nothing
        } else if (SettingId.MAC_CHECK_FOR_UPDATES.equals(settingId)) {
            FileUtil fileUtil = new FileUtil();
            MacDefaultsProvider defaultsProvider = new MacDefaultsProvider(commandHandler);
            MacSoftwareUpdateProvider softwareUpdateProvider = new MacSoftwareUpdateProvider(
                    commandHandler, fileUtil, defaultsProvider);
            // 7 is passed as the default interval in days.
            int daysInterval = XmlUtil.getStringAsInt(settingValue.getValue(), 7);
            // The interval is given in seconds: 7 days times 24 times 60 times 60 is 604800.
            softwareUpdateProvider.setSoftwareUpdates(true, daysInterval * 24 * 60 * 60);
        }else if(SettingId.HTTP_PROXY_SETTING.equals(settingId)) {
            result = changeProxyBehavior(settingValue);
        }else if (SettingId.MAC_LOCATION_NAME.equals(settingId)) {
            // Location switching is only done through the Snow Leopard reader; with any other
            // reader this id is a no-op that reports success.
            if(networkSetupReader instanceof SnowLeopardNetworkSetupReader) {
                SnowLeopardNetworkSetupReader sReader = (SnowLeopardNetworkSetupReader)networkSetupReader;
                String currentLocation = sReader.getCurrentLocation();
    
                String wantedLocation = setting.getAdditionalValue();
                log.info("Administrator has specified the location name '" + wantedLocation + "'.");
                // Three cases: already current, nothing to do; exists, switch; missing, create
                // then switch.
                if(wantedLocation.equals(currentLocation)) {
                    log.info(" - Administrator specified location is the current location.");
                } else if(sReader.hasLocation(wantedLocation)) {
                    log.info(" - Administrator specified location already exists.  Will switch to it.");
                    sReader.switchLocation(wantedLocation);
                } else {
                    log.info(" - Administrator specified location does not exist.  Will create and switch to it.");
                    sReader.addLocation(wantedLocation);
                    sReader.switchLocation(wantedLocation);
                }
            }
        }
        return result;
    }

    public SettingValue getSystemValue(Setting setting, boolean forceSystem) {
        SettingValue value = new SettingValue();
        
        SettingId settingId = setting.getSettingId();
        log.info("Will read value for " + settingId + ".");
        if (settingId == SettingId.LEOPARD_UPDATE) {
            // On a matching release the real patch level is read; on any other release the
            // required value is echoed so this id never reports a mismatch there.
            if(OsConstants.isMacLeopard()) {
                value.setValue(MacUtil.getSystemSoftwarePatchLevel() + "");
            } else {
                value.setValue(setting.getRequiredValue().getValue());
            }
        } else if (settingId == SettingId.SNOW_LEOPARD_UPDATE) {
            if(OsConstants.isMacSnowLeopard()) {
                value.setValue(MacUtil.getSystemSoftwarePatchLevel() + "");
            } else {
                value.setValue(setting.getRequiredValue().getValue());
            }
        }else if (settingId == SettingId.LION_UPDATE) {
            if(OsConstants.isMacLion()) {
                value.setValue(MacUtil.getSystemSoftwarePatchLevel() + "");
            } else {
                value.setValue(setting.getRequiredValue().getValue());
            }
        } else if (settingId == SettingId.MOUNTAIN_LION_UPDATE) {
            if(OsConstants.isMacMountainLion()) {
                value.setValue(MacUtil.getSystemSoftwarePatchLevel() + "");
            } else {
                value.setValue(setting.getRequiredValue().getValue());
            }
        } else if (settingId == SettingId.TIGER_UPDATE) {
            if(OsConstants.isMacTiger()) {
                value.setValue(MacUtil.getSystemSoftwarePatchLevel() + "");
            } else {
                value.setValue(setting.getRequiredValue().getValue());
            }
        } else if(SettingId.IPV6_CONFIGURATION.equals(settingId)) {
            if(selectedNic != null) {
                Ipv6Behavior ipv6Behavior = null;
                if(OsConstants.isMacLionOrLater()) {
                    ipv6Behavior = networkSetupReader.getIpv6Behavior(selectedNic.getServiceName());
                } else {
                    ipv6Behavior = networkSetupReader.getIpv6Behavior(selectedNic.getName());
                }
                // Reported in the same address;router;prefix form that setSystemValue splits.
                value.setValue(ipv6Behavior.getIpv6Type().DbValue);
                value.setAdditionalValue(ipv6Behavior.getIpv6Address() + ";" + ipv6Behavior.getIpv6Router() + ";" + ipv6Behavior.getIpv6PrefixLength());
            }
        } else if(SettingId.SYSTEM_CLOCK_BY_URL.equals(settingId)) {
            // The clock is checked against the JNLP code base when one exists, otherwise against
            // the selected network's base URL.
            int result = ServerUtil.isSystemClockAcceptableByUrl(setting.getRequiredValue().getUnenforcedValue(), 
                    JnlpUtil.getCodeBase() != null ? JnlpUtil.getCodeBase().toString() : network.getBaseUrl());
            // A negative result means the URL could not be queried; for an optional setting it is
            // turned into 1 so the check is skipped rather than failed.
            if((!setting.getIsRequired()) && (result < 0)) {
                log.info("SystemClockByUrl is optional and we were not able to query the URL, so we will skip it.");
                result = 1;
            }
            value.setValue(result + "");
            // The last timestamp seen by ServerUtil is reported in the unenforced value.
            value.setUnenforcedValue(ServerUtil.getLastTimestamp() + "");
        } else if (SettingId.MAC_CHECK_FOR_UPDATES.equals(settingId)) {
            // Here a new CommandHandlerImpl is built instead of using the injected handler that
            // setSystemValue uses.
            CommandHandler locCommandHandler = new CommandHandlerImpl();
            FileUtil fileUtil = new FileUtil();
            MacDefaultsProvider defaultsProvider = new MacDefaultsProvider(locCommandHandler);
            MacSoftwareUpdateProvider softwareUpdateProvider= new MacSoftwareUpdateProvider(
                    locCommandHandler, fileUtil, defaultsProvider);
            // Mountain Lion or later only reports on or off: when enabled, a required "-1" becomes
            // "1" and any other required value is echoed back; when disabled, "-1" is reported.
            if(OsConstants.isMacMountainLionOrLater()) {

                if(softwareUpdateProvider.isSoftwareUpdatesEnabled()) {
                    if("-1".equals(setting.getRequiredValue().getValue())) {
                        value.setValue("1");
                    } else {                        
                        value.setValue(setting.getRequiredValue().getValue());
                    }
                } else {
                    value.setValue("-1");
                }
            } else {
                // The interval is read in seconds and divided down to whole days, so 604800 gives
                // 7 and 100000 gives 1 after integer division.
                long interval = softwareUpdateProvider.getSoftwareUpdateInterval();
                //Convert to days
                interval = interval / 60 / 60 / 24;
                value.setValue(interval + "");
            }
        }else if (SettingId.PHAROS_PACKAGE_INSTALLED.equals(settingId)) {
            String pharosLocation = setting.getRequiredValue().getAdditionalValue();
            boolean result = MacUtil.isPharosPackageInstalled(pharosLocation);
            value.setValue(result ? "1" : "0");
            value.setAdditionalValue(pharosLocation);
        }else if(SettingId.HTTP_PROXY_SETTING.equals(settingId)) {
            // When scutil and Firefox already match, the setting's own value and additional value
            // are reported.
            if(proxyBehaviorCorrect(setting)) {
                value.setValue(setting.getValue());
                value.setAdditionalValue(setting.getAdditionalValue());
            } else {
                // Placeholder pair returned in place of the setting's own values when the proxy
                // check fails.
                value.setValue("1000");//arbitrary number
                value.setAdditionalValue("shouldnotmatch");
            }
        }else if(SettingId.MAC_LOCATION_NAME.equals(settingId)) {
            // Reports "1" with the current location name; without the Snow Leopard reader the
            // required value object itself is returned.
            if(networkSetupReader instanceof SnowLeopardNetworkSetupReader) {
                value.setValue("1");
                String currentLocation = ((SnowLeopardNetworkSetupReader)networkSetupReader).getCurrentLocation();
                value.setAdditionalValue(currentLocation);
            } else {
                value = setting.getRequiredValue();
            }
        }
        log.info("Read value for " + settingId + " as '" + value.getValue() + "' and '" + value.getAdditionalValue() + "'.");
        return value;
    }

    public void refresh(SelectionHandler selectionHandler, Setting[] settings) {
        log.debug("Mac System Buffer is refreshing...");
        // Both fields are overwritten on every refresh, including with null if the handler holds
        // nothing for these keys.
        selectedNic = (NetworkInterface)selectionHandler.getObject(DataType.SELECTED_INTERFACE);
        network = (Network)selectionHandler.getObject(DataType.SELECTED_NETWORK);
    }

    public void commit(SelectionHandler handler) throws Exception {}

    /**
     * Applies the proxy settings to the system and makes Firefox use the system proxy settings.
     * @param sv The setting value whose value is the proxy type and whose additional value is the proxy URL.
     * @return False if the proxy URL could not be parsed, so nothing was applied.
     */
    private boolean changeProxyBehavior(SettingValue sv) {  
		ScUtilInterface scutil = new ScUtilInterface();
		scutil.enumGuidList();
		
		HttpProxyBehavior hpb = new HttpProxyBehavior(HttpProxyBehavior.HttpProxyType.getByDbValue(sv.getValue()));
		FireFoxProxy ffProxy = new FireFoxProxy();
		
		// Firefox is switched to the system proxy whatever the proxy type, before the system
		// settings are changed.
		if(!ffProxy.areFirefoxProxySettingsSystem()) {
		    ffProxy.changeFirefoxProxySettingsToSystem();
		}		
		
		// Manual mode needs a host and port; the two automatic modes only take the
		// autoconfiguration URL from the additional value.
		if(hpb.isManual()){
			log.info("Setting extra manual config settings..");
			
			URL url = null;
			// For input host:8080 the first parse fails on an unknown protocol; the retry with an
			// http prefix gives host, port 8080 and an empty path.
			try {
                url = new URL(sv.getAdditionalValue());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                try {
                    url=new URL("http"+"://"+sv.getAdditionalValue());//try on a different url
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    log.error("Unable to convert string to URL.");
                    return false;
                }

            }			

			// A URL without a port gives -1, which is stored as port "0".
			if(url.getPort()==-1){
				hpb.setHttpProxyPort("0");
			} else {
				hpb.setHttpProxyPort(String.valueOf(url.getPort()));
			}
			// The server string keeps protocol, host and path with query, and drops the port,
			// which is stored separately.
			String strippedUrl=url.getProtocol()+"://"+url.getHost()+url.getFile();
			log.info("Stripped proxy URL : "+strippedUrl);
			
			hpb.setHttpProxyServer(strippedUrl);
		}else if(hpb.isAutoByUrl()){
			log.info("Setting extra auto_by_url settings..");
			hpb.setHttpProxyAutoconfUrl(sv.getAdditionalValue());
		}else if(hpb.isAutoOrByUrl()){
			log.info("Setting extra auto_or_by_url settings..");
			hpb.setHttpProxyAutoconfUrl(sv.getAdditionalValue());			
		}
		
		// Releases before the second Mountain Lion update set the proxy on every scutil GUID;
		// later releases set it through maccmd for the selected interface from refresh.
		if(OsConstants.isBeforeMacMountainLionUpdate2()){
		    log.info("Is pre-10.8.2, will use old method of setting proxy.");
		    scutil.setProxyOnAllGuids(hpb);
		}else{
		    log.info("Is 10.8.2 or greater, will use new method of setting proxy.");
		    maccmd.setProxy(selectedNic, hpb);
		}
		return true;
    }
    
    /**
     * Checks whether the proxy settings are correctly set for scutil and Firefox.
     * @param setting The setting that contains the proxy configuration.
     * @return True if the scutil proxy settings match and Firefox is not installed or uses the system proxy settings.
     */
    private boolean proxyBehaviorCorrect(Setting setting){
        ScUtilInterface scutil = new ScUtilInterface();
        HttpProxyBehavior hpb = new HttpProxyBehavior(HttpProxyBehavior.HttpProxyType.getByDbValue(setting.getValue()));
      
        URL url = null;
      
        scutil.enumGuidList();
        FireFoxProxy ffProxy = new FireFoxProxy();
      
        // The URL handling mirrors changeProxyBehavior, so a value that fails parsing here reports
        // the setting as wrong.
        if(hpb.isAutoByUrl() || hpb.isAutoOrByUrl()){
            hpb.setHttpProxyAutoconfUrl(setting.getAdditionalValue());
        } else if(hpb.isManual()){
            try {
                url = new URL(setting.getAdditionalValue());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                log.error("Unable to parse as a normal URL.  Trying alternate parsing.");
                try {
                     url = new URL("http"+"://"+setting.getAdditionalValue());//try on a different url
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    log.error("The URL was malformed.  URL : " + setting.getAdditionalValue());
                        return false;
                }
            }

            if(url.getPort()==-1){
                hpb.setHttpProxyPort("0");
            } else {
                hpb.setHttpProxyPort(String.valueOf(url.getPort()));
            }
            String strippedUrl=url.getProtocol()+"://"+url.getHost()+url.getFile();
            log.info("Stripped proxy URL : "+strippedUrl);
		
            hpb.setHttpProxyServer(strippedUrl);        
        }
		
        // Firefox passes when it is not installed or already uses the system proxy; it fails only
        // when installed with its own settings.
        boolean testFirefox=true;
      
        if(!ffProxy.isFirefoxInstalled()){
			testFirefox = true;      
        } 
        else if(ffProxy.isFirefoxInstalled() && ffProxy.areFirefoxProxySettingsSystem()){
			testFirefox = true;
		}
		else{
			testFirefox = false;
		} 
      
        // Both scutil and Firefox must pass for the setting to count as correct.
        boolean testScUtil = scutil.allProxySettingsMatch(hpb);
        return testScUtil && testFirefox;
		
    }
	
}
