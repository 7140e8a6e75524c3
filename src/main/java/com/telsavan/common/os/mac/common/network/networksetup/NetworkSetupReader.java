/*
 * Drives the macOS networksetup tool, whose path is given at construction, through the command
 * handler, and turns its text output into hardware ports, service info, service order items, flags
 * and strings. Each operation builds a command array of the tool path, one flag and its arguments,
 * runs it, waits for it to finish, and reads the output lines. Most methods catch failures, log
 * them and return a fixed default (true, empty string, null, an empty array or IPv6 OFF) instead
 * of throwing. The hardware port listing is read once and cached for the life of the instance,
 * while every other query runs the tool again.
 */
package com.telsavan.common.os.mac.common.network.networksetup;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Declared abstract, so it is used through subclasses, which reach the tool path, the sc path and
 * the command handler through the protected members.
 */
public abstract class NetworkSetupReader {
	private static final Logger log = Logger.getLogger(NetworkSetupReader.class);
	private final String path;
	protected final CommandHandler commandHandler;
	/**
	 * Null means the listing has not been loaded yet; once set it is never refreshed, so ports
	 * that appear later are not seen by this instance.
	 */
	private HashMap<String, HardwarePort> hardwarePorts = null;
	private final String scPath;
	
	
	public NetworkSetupReader(String path, String scPath, CommandHandler commandHandler) {
		this.path = path;
		this.scPath = scPath; 
		this.commandHandler = commandHandler;
	}
	
	/**
	 * Returns null when no listed port has this device name; command failures propagate to the
	 * caller.
	 */
	public HardwarePort getHardwarePort(String deviceName) throws Exception{
		log.debug("Will get hardware port for device '" + deviceName + "'.");
		if(hardwarePorts == null){
			HashMap<String, HardwarePort> ports = new HashMap<String, HardwarePort>();
			String[] cmd = { this.getPath(), "-listallhardwareports" };
			CommandResponse response = this.commandHandler.executeCommand(cmd);
			response.waitFor();
			// Blank-line-separated blocks each become one HardwarePort; if two blocks report the
			// same device name, the later block wins in the map.
			String[] inputArray =  Util.join(response.getOutput()).split("\n\n");
			for(int i = 0; i < inputArray.length; i++){
				HardwarePort hp = new HardwarePort(inputArray[i]);
				ports.put(hp.getDeviceName(), hp);
			}
			// The cache is assigned only after every block has parsed, so an exception leaves it
			// null and the next call runs the listing again.
			hardwarePorts = ports;
		}
		return hardwarePorts.get(deviceName);
	}		
	
	/**
	 * A null name returns null without running the tool; otherwise the whole -getinfo output goes
	 * to ServiceInfo for parsing.
	 */
	public ServiceInfo getServiceInfo(String serviceName) throws Exception{
		log.debug("Will get service info for '" + serviceName + "'.");
		if(serviceName != null){
			String[] cmd = { this.getPath(), "-getinfo", serviceName };
			CommandResponse response = this.commandHandler.executeCommand(cmd);
			response.waitFor();
			String info =  Util.join(response.getOutput());
			return new ServiceInfo(serviceName, info);
		}
		return null;
	}	
	
	
	/**
	 * A null name does nothing; only IOException is caught and logged here.
	 */
	public void setNetworkServiceState(String serviceName, boolean enabled) {
		log.debug("Will set network service state for '" + serviceName + "' to "+ enabled +".");
		if(serviceName != null){					
			try {
				String[] cmd = { this.getPath(), "-setnetworkserviceenabled", serviceName, enabled ? "on" : "off" };				
				commandHandler.executeCommand(cmd).waitFor();
			} catch (IOException e) {
				log.error("Error occurred while setting network service state.", e);
			}
		}
	}	
	
	/**
	 * getPath
	 * 
	 * @return the path
	 */
	protected String getPath() {
		return path;
	}

	/**
	 * getScPath
	 * 
	 * @return the scPath
	 */
	protected String getScPath() {
		return scPath;
	}

	/**
	 * A null name, a failure or a missing service all give OFF, so callers cannot tell an error
	 * apart from IPv6 being off.
	 */
	public Ipv6Behavior getIpv6Behavior(String serviceName) {
		log.debug("Will get IPv6 behavior for service name '" + serviceName + "'.");
		try {
			ServiceInfo serviceInfo = getServiceInfo(serviceName);
			if (serviceInfo != null) {
				return serviceInfo.getIpv6Behavior();
			}
		} catch (Exception e) {
			log.error("Unexpected error occurred while getting service info for " + serviceName + ".", e);
		}
		return Ipv6Behavior.OFF;
	}

	public void setIpv6Behavior(String serviceName, Ipv6Behavior ipv6Behavior) throws IOException {
		log.debug("Will set IPv6 behavior for service name '" + serviceName + "'.");
		if (serviceName != null) {
			String[] cmd;
			// Automatic is checked before manual; a null behavior, or one that is neither, turns
			// IPv6 off. The manual form passes address, prefix length and router as three separate
			// arguments in that order.
			if (ipv6Behavior != null && ipv6Behavior.isAutomatic()) {
				cmd = new String[] { getPath(), "-setv6automatic", serviceName };
			} else if (ipv6Behavior != null && ipv6Behavior.isManual()) {
				cmd = new String[] { getPath(), "-setv6manual", serviceName, ipv6Behavior.getIpv6Address(), ipv6Behavior.getIpv6PrefixLength(), ipv6Behavior.getIpv6Router() };
			} else {
				cmd = new String[] { getPath(), "-setv6off", serviceName };
			}
			commandHandler.executeCommand(cmd).waitFor();
		}
	}
	
	public void setAirportPower(String interfaceName, boolean power) {
		log.debug("Will set airport power for '" + interfaceName + "' to " + power + ".");
		// The check only logs, so a name not starting with "en" still reaches the tool.
		checkInterfaceName(interfaceName);
		if (interfaceName != null) {
			try {
				String[] cmd = { this.getPath(), "-setairportpower", interfaceName, power ? "on" : "off" };				
				commandHandler.executeCommand(cmd).waitFor();
			} catch (Exception e) {
				log.warn("An error occurred while setting airport '" + interfaceName + "' power to " + (power ? "on" : "off") +".", e);
			}
		}
	}	

	public boolean getAirportPower(String interfaceName) {
		log.debug("Will get airport power for '" + interfaceName + "'.");
		checkInterfaceName(interfaceName);
		if (interfaceName != null) {
			try {
				String[] cmd = { this.getPath(), "-getairportpower", interfaceName };
				CommandResponse response = commandHandler.executeCommand(cmd);
				response.waitFor();
				String wifi =  Util.join(response.getOutput());
				String result = "";
				// Example: output "Wi-Fi Power (en0): Off" gives result "Off", which contains
				// "off", so false is returned. Output with no ": " leaves result empty and is
				// reported as on.
				int colonIndex = wifi.indexOf(": "); 
				if (wifi != null && colonIndex >= 0 && wifi.length() > colonIndex+2) {
					result = wifi.substring(colonIndex + 2);
				}
				return (result.toLowerCase().contains("off") ? false : true);
			} catch (Exception e) {
				log.warn("An error occurred while getting airport power.", e);
			}
		}		
		// A null name or any failure is reported as powered on.
		return true;
	}

	public void addNetworkService(String serviceName, String interfaceName) {
		log.debug("Will add network service for '" + serviceName + "' on '" + interfaceName + "'.");
		if (serviceName != null && interfaceName != null) {
			try {
				String[] cmd = { this.getPath(), "-createnetworkservice", serviceName, interfaceName };
				commandHandler.executeCommand(cmd).waitFor();
			} catch (Exception e) {
				log.warn("An error occurred while creating network service '" + serviceName + "' on interface '" + interfaceName + "'.", e);
			}
		}
	}	

	public void deleteNetworkService(String serviceName) {
		log.debug("Will delete network service '" + serviceName + "'.");
		if (serviceName != null) {
			try {
				String[] cmd = { this.getPath(), "-removenetworkservice", serviceName };
				commandHandler.executeCommand(cmd).waitFor();
			} catch (Exception e) {
				log.warn("An error occurred while removing network service '" + serviceName + "'.", e);
			}
		}
	}

	/**
	 * Output containing the error marker reads as disabled; otherwise only the word "disabled"
	 * gives false. A null name or an exception gives true.
	 */
	public boolean getNetworkServiceState(String serviceName) {
		log.debug("Will get network service state for '" + serviceName + "'.");
		if (serviceName != null) {
			try {
				String[] cmd = { this.getPath(), "-getnetworkserviceenabled", serviceName };
				CommandResponse response = commandHandler.executeCommand(cmd);
				response.waitFor();
				String state = Util.join(response.getOutput());
				if (state.contains("** Error:")) return false;
				return (state.toLowerCase().contains("disabled") ? false : true);
			} catch (Exception e) {
				log.warn("An error occurred while getting state of network service '" + serviceName + "'.", e);
			}
		}
		return true;
	}	
	
	public void setNetworkServiceEnabled(String serviceName, boolean activate) {
		log.debug("Will set network service state for '" + serviceName + "' to "+ activate +".");
		if (serviceName != null){								
			try {
				String[] cmd = { this.getPath(), "-setnetworkserviceenabled", serviceName, activate ? "on" : "off" };				
				commandHandler.executeCommand(cmd).waitFor();
			} catch (Exception e) {
				log.warn("An error occurred while setting network service '" + serviceName + "' state to " + (activate ? "on" : "off") +".", e);
			}
		}
	}	
	
	public boolean doesNetworkServiceExist(String serviceName){
		log.debug("Does network service '" + serviceName + "' exist?");
		if (serviceName != null){		
			String[] services = getAllNetworkServicesRaw();
			for (int i = 0; i < services.length; i++){
				// Listed names may carry a leading "*", the same prefix
				// getAllEnabledNetworkServices treats as not enabled, so both forms count as
				// existing.
				if(serviceName.equals(services[i]) || ("*" + serviceName).equals(services[i])){
					return true;
				}
			}
		}
		return false;
	}
	
	public String[] getAllEnabledNetworkServices(){
		log.debug("Will get all enabled network services.");
		String[] services = getAllNetworkServicesRaw();
		ArrayList<String> enabledServicesArray = new ArrayList<String>();
		for (int i = 0; i < services.length; i++){
			if(!services[i].startsWith("*")){
				enabledServicesArray.add(services[i]);			
			}
		}
		String[] enabledServices = new String[enabledServicesArray.size()];
		enabledServicesArray.toArray(enabledServices);
		return enabledServices;
	}
	
	/**
	 * Returns every listed service name trimmed, with any "*" prefix kept, and an empty array when
	 * the command fails.
	 */
	public String[] getAllNetworkServicesRaw(){
		try {
			String[] cmd = { this.getPath(), "-listallnetworkservices" };
			CommandResponse response = commandHandler.executeCommand(cmd);
			response.waitFor();
			String[] inputLines = response.getOutput();
			ArrayList<String> nslist = new ArrayList<String>();
			// Starting at index 1 drops the first output line, the header of the listing.
			for (int i = 1; i < inputLines.length; i++) {
				if(i > 0 || !inputLines[i].startsWith("An asterisk")){
					String ns = inputLines[i].trim();
					nslist.add(ns);
				}
			}		
			String[] networkServices = new String[nslist.size()];
			nslist.toArray(networkServices);	
			return networkServices;
		} catch (Exception e) {
			log.warn("An error occurred while getting all network services.", e);
		}
		return new String[]{};
	}
	
	/**
	 * Returns null when the tool prints its error marker, and "" for a null name or a failure.
	 */
	public String getMacAddress(String interfaceName) {
		log.debug("Will get mac address for '" + interfaceName + "'.");
		if (interfaceName != null) {
			try {
				String[] cmd = { this.getPath(), "-getmacaddress", interfaceName };
				CommandResponse response = commandHandler.executeCommand(cmd);
				response.waitFor();
				String mac = Util.join(response.getOutput());
				if (mac.contains("** Error:")) return null;
				String macAdd = "";
				if(mac != null && mac.indexOf(": ") > 0){
					macAdd = mac.substring(mac.indexOf(": ")+2);
				}
				if (macAdd.indexOf(" (") > 0){
					macAdd = macAdd.substring(0, macAdd.indexOf(" ("));
				}
				return macAdd;
			} catch (Exception e) {
				log.warn("An error occurred while getting mac address of '" +  interfaceName + "'.", e);
			}
		}
		return "";
	}	
	
	/**
	 * Walks the service order and returns the first service on this interface that is also
	 * enabled; each candidate costs one more tool call to read its state. Returns null for a null
	 * or empty name or when nothing matches.
	 */
	public String getNetworkServiceByInterfaceName(String interfaceName){
		log.debug("Will get network service by '" + interfaceName + "'.");
		if (interfaceName != null && interfaceName.length() > 0) {
			String value = null;
			NetworkServiceOrderItem[] nsItems = getNetworkServiceOrder();
			for(int i = 0; i < nsItems.length; i++){
				if(interfaceName.equals(nsItems[i].getInterfaceName()) && getNetworkServiceState(nsItems[i].getServiceName())){
					value = nsItems[i].getServiceName();
					break;
				}
			}
			return value;
		}
		return null;
	}
	
	public NetworkServiceOrderItem[] getNetworkServiceOrder(){
		log.debug("Will get network service order...");
		try {
			String[] cmd = { this.getPath(), "-listnetworkserviceorder" };
			CommandResponse response = commandHandler.executeCommand(cmd);
			response.waitFor();
			String[] inputLines = response.getOutput();		
			ArrayList<NetworkServiceOrderItem> networkServiceOrder = new ArrayList<NetworkServiceOrderItem>();		
			for(int i = 0; i < inputLines.length; i++){
				// A line that starts with "(" but does not end with ")" begins an item, and the
				// line after it is paired with it as its second line, or "" when it is the last
				// line.
				if(inputLines[i].startsWith("(") && !inputLines[i].endsWith(")")){
					String line1 = inputLines[i];
					String line2 = "";
					if(inputLines.length > i + 1){
						line2 = inputLines[i + 1];
					}
					networkServiceOrder.add(new NetworkServiceOrderItem(line1, line2));
				}
			}
			NetworkServiceOrderItem[] nsoia = new NetworkServiceOrderItem[networkServiceOrder.size()];
			networkServiceOrder.toArray(nsoia);
			return nsoia;
		} catch (Exception e) {
			log.warn("An error occurred while getting network service order.", e);
		}		
		return new NetworkServiceOrderItem[]{};
	}
	
	/**
	 * Logs an error when the given name does not look like an interface name (one starting with "en"),
	 * e.g. when a service name was passed instead. Nothing is thrown.
	 * 
	 * @param interfaceName
	 */
	protected void checkInterfaceName(String interfaceName) {
		// A null name passes silently; any other name not starting with "en", such as "Wi-Fi",
		// triggers the report.
		if (interfaceName != null && !interfaceName.startsWith("en")) {
			// The exception exists only to carry the caller's stack trace; it is printed to
			// standard error and logged, never thrown.
			Exception e = new Exception("**** ERROR: THE SERVICE NAME IS BEING PASSED RATHER THAN THE INTERFACE. '" + interfaceName + "'");
			e.printStackTrace();
			log.error("The interfaceName '" + interfaceName + "' provided does not appear correct.", e);
		}
	}
	
}
