/*
 * Builds the Mac's interface list. Each ifconfig entry becomes a NetworkInterface filled with
 * defaults. When networksetup knows a hardware port for the entry's name, ethernet ports set type
 * 1, while airport ports set type 2 and add card and firmware details from the system profiler. A
 * matched network service then supplies the IP, gateway, DHCP, lease and subnet values. An entry
 * with no port or service keeps its ifconfig values and defaults, and is still returned.
 */
package com.telsavan.common.os.mac.common.network;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.os.common.AbstractNicProvider;
import com.telsavan.common.os.mac.common.network.ifconfig.IfconfigEntry;
import com.telsavan.common.os.mac.common.network.ifconfig.IfconfigReader;
import com.telsavan.common.os.mac.common.network.ifconfig.Ipconfig;
import com.telsavan.common.os.mac.common.network.networksetup.HardwarePort;
import com.telsavan.common.os.mac.common.network.networksetup.NetworkSetupReader;
import com.telsavan.common.os.mac.common.network.networksetup.ServiceInfo;
import com.telsavan.common.os.mac.common.util.SystemProfilerAirport;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.util.OsConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MacNicProvider extends AbstractNicProvider {
	private static final Logger log = Logger.getLogger(MacNicProvider.class);

	private final static String MATCH = "en";
	private final IfconfigReader ifconfigReader;
	private final NetworkSetupReader networkSetupReader;
	private final CommandHandler commandHandler;

	public MacNicProvider(CommandHandler commandHandler,
			NetworkSetupReader networkSetupReader) {
		this.commandHandler = commandHandler;
		this.ifconfigReader = new IfconfigReader(commandHandler);
		this.networkSetupReader = networkSetupReader;
	}

	@Override
	protected NetworkInterface[] loadAllInterfaces(boolean includeAllInterfaces)
			throws Exception {
		log.debug("Will load all interfaces.");
		IfconfigEntry[] entrys = ifconfigReader
				.readAllInterfaces(includeAllInterfaces ? null : MATCH);
		log.debug("Loaded " + entrys.length + " interface entries.");
		List<NetworkInterface> nics = new ArrayList<NetworkInterface>();
		for (int i = 0; i < entrys.length; i++) {
			log.debug(" - Loading entry 1: " + entrys[i].getName());
			String ipAddress = entrys[i].getIpAddress();
			NetworkInterface ni = new NetworkInterface();
			// Index is the entry's position in the ifconfig result, so it follows ifconfig's
			// order.
			ni.setIndex(i);
			ni.setName(entrys[i].getName());
			// The logical GUID keeps the ifconfig name even if the display name changes later,
			// because the service lookup below keys on it.
			ni.setLogicalGuid(entrys[i].getName());
			ni.setMacAddress(entrys[i].getMacAddress());
			ni.setIpAddress(ipAddress);
			ni.setDefaultGateway("0.0.0.0");
			ni.setDhcpEnabled(true);
			ni.setDhcpLeaseObtainedTimestamp(System.currentTimeMillis() + "");
			ni.setDnsServer("");
			ni.setGatewayMetric(0);
			// Interface types: 1 = ethernet, 2 = wireless, 3 = other
			ni.setInterfaceType(3);
			ni.setManufacturer("Apple");
			ni.setPhysicalCardName(entrys[i].getName());
			ni.setSubnetMask("0xffffff00");

			HardwarePort port = networkSetupReader.getHardwarePort(entrys[i]
					.getName());
			if (port != null) {
				// On Snow Leopard or earlier, the shown name becomes the hardware port's name;
				// later versions keep the ifconfig name.
				if (OsConstants.isMacSnowLeopardOrBefore()) {
					ni.setName(port.getHardwarePort());
				}
				log.info("Hardware port is: " + port.getHardwarePort());
				if (port.isEthernet()) {
					ni.setInterfaceType(1);
				} else if (port.isAirport()) {
					try {
						// The type is set before the profiler calls, so it stays wireless even if
						// one of them throws and the rest are skipped.
						ni.setInterfaceType(2);
						String airportType = SystemProfilerAirport
								.getWirelessCardType(commandHandler);
						// Trace: "spairport_wireless_card_type_airport_extreme" loses its prefix
						// and becomes "AirPort Extreme".
						if (airportType != null)
							airportType = airportType.replace(
									"spairport_wireless_card_type_", "")
									.replace("airport_extreme",
											"AirPort Extreme");
						String airportPhys = SystemProfilerAirport
								.getWirelessCardPhys(commandHandler);
						// The physical part is appended after " - " only when it is non-empty, so
						// a blank value leaves just the card type.
						ni.setPhysicalCardName(airportType
								+ ((airportPhys != null && airportPhys.length() > 0) ? (" - " + airportPhys)
										: ""));
						String airportFirmware = SystemProfilerAirport
								.getWirelessCardFirmwareVersion(commandHandler);
						ni.setDriverVersion(airportFirmware);
						if (airportFirmware != null) {
							// The provider is the text before the first space, so "X 2.1" gives
							// "X"; no space, or a space at index 0, keeps the whole string.
							if (airportFirmware.indexOf(" ") > 0)
								ni.setDriverProvider(airportFirmware
										.substring(0, airportFirmware
												.indexOf(" ")));
							else
								ni.setDriverProvider(airportFirmware);
						}
					} catch (Exception e) {
						log
								.error(
										"An error occurred while reading nic information.  This will only affect reporting.",
										e);
					}
				} else {
					ni.setInterfaceType(3);
				}
				String serviceName = networkSetupReader
						.getNetworkServiceByInterfaceName(ni.getLogicalGuid());
				ni.setServiceName(serviceName != null ? serviceName : "");
				if (serviceName != null) {
					ServiceInfo serviceInfo = networkSetupReader
							.getServiceInfo(serviceName);
					if (serviceInfo != null) {
						// The ifconfig address wins; the service address only fills a missing one.
						if (ni.getIpAddress() == null
								|| ni.getIpAddress().length() == 0)
							ni.setIpAddress(serviceInfo.getIpAddress());
						if (ni.getDefaultGateway() == null	// Unassigned
								|| ni.getDefaultGateway().length() == 0	// Read as empty string
								|| "0.0.0.0".equals(ni.getDefaultGateway()))	// Set to hard 0.0.0.0
							ni.setDefaultGateway(serviceInfo.getRouter());
						ni.setDhcpEnabled(serviceInfo.isDhcp());
						if (serviceInfo.isDhcp()) {
							// DHCP services get the lease time from ipconfig for the ifconfig name
							// and static ones get "0"; without service info, the earlier
							// current-millis value stays.
							String leaseTime = Ipconfig.getDhcpLeaseTime(
									commandHandler, entrys[i].getName());
							ni.setDhcpLeaseObtainedTimestamp(leaseTime);
						} else {
							ni.setDhcpLeaseObtainedTimestamp("0");
						}
						// Replaces the hex default mask with the service's mask.
						ni.setSubnetMask(serviceInfo.getSubnetMask());
					} else {
						log.debug("Service Info for Port is null.");
					}
				} else {
					log.warn("ServiceName could not be located for '"
							+ ni.getLogicalGuid() + "'.");
				}
			} else {
				log.warn("Port is null.");
			}
			// Every entry is added, so the result has one element per ifconfig entry.
			nics.add(ni);
		}
		NetworkInterface[] networkInterfaces = new NetworkInterface[nics.size()];
		nics.toArray(networkInterfaces);
		return networkInterfaces;
	}
}
