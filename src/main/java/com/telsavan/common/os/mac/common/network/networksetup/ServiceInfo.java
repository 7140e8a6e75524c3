/*
 * Parses the text of a networksetup -getinfo query for one service into IPv4 address, subnet mask,
 * router, a DHCP flag and an Ipv6Behavior. The constructor splits the text into lines and feeds
 * each to parseLine, which matches a fixed label prefix and stores the value after it; unmatched
 * lines are ignored. Fields keep their defaults (empty strings, false, IPv6 OFF) when their label
 * never appears.
 */
package com.telsavan.common.os.mac.common.network.networksetup;

import com.telsavan.common.os.mac.common.MacUtil;

public class ServiceInfo{
	private static final String DHCP_CONFIGURATION = "DHCP Configuration";
	private static final String IP_ADDRESS = "IP address: ";
	private static final String SUBNET_MASK = "Subnet mask: ";
	private static final String ROUTER = "Router: ";
	private static final String IPV6 = "IPv6: ";
	private static final String IPV6_ADDRESS = "IPv6 IP address: ";
	private static final String IPV6_ROUTER = "IPv6 Router: ";
	private static final String IPV6_PREFIX_LENGTH = "IPv6 Prefix Length: ";

	private String serviceName = "";
	private boolean isDhcp = false;
	private String ipAddress = "";
	private String subnetMask = "";
	private String router = "";
	private Ipv6Behavior ipv6Behavior = new Ipv6Behavior(Ipv6Behavior.Ipv6Type.OFF);
	
	public ServiceInfo(String serviceName, String info){
		this.serviceName = serviceName;
		// The info text must not be null, or split throws NullPointerException.
		String[] lines = info.split("\n");
		for(int i = 0; i < lines.length; i++){
			parseLine(lines[i]);
		}
	}		

	/**
	 * getServiceName
	 * 
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * isDhcp
	 * 
	 * @return the isDhcp
	 */
	public boolean isDhcp() {
		return isDhcp;
	}

	/**
	 * getIpAddress
	 * 
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * getSubnetMask
	 * 
	 * @return the subnetMask
	 */
	public String getSubnetMask() {
		return subnetMask;
	}

	/**
	 * getRouter
	 * 
	 * @return the router
	 */
	public String getRouter() {
		return router;
	}

	/**
	 * getIpv6Behavior
	 * 
	 * @return the ipv6Behavior
	 */
	public Ipv6Behavior getIpv6Behavior() {
		return ipv6Behavior;
	}

	private void parseLine(String line) {
		line = line.trim();
		if (line.startsWith(IP_ADDRESS)) {
			ipAddress = checkNull(MacUtil.parseSetting(line, IP_ADDRESS, null));
		} else if (line.startsWith(SUBNET_MASK)) {
			subnetMask = checkNull(MacUtil.parseSetting(line, SUBNET_MASK, null));
		} else if (line.startsWith(ROUTER)) {
			router = checkNull(MacUtil.parseSetting(line, ROUTER, null));
		} else if (line.startsWith(DHCP_CONFIGURATION)) {
			isDhcp = true;
		} else if (line.startsWith(IPV6)) {
			Ipv6Behavior.Ipv6Type type = Ipv6Behavior.Ipv6Type.parse(MacUtil.parseSetting(line, IPV6, null));
			// Replacing the object drops any IPv6 address, router or prefix length set by lines
			// that came before this one.
			ipv6Behavior = new Ipv6Behavior(type);
		} else if (line.startsWith(IPV6_ADDRESS)) {
			String address = checkNull(MacUtil.parseSetting(line, IPV6_ADDRESS, null));
			ipv6Behavior.setIpv6Address(address);
		} else if (line.startsWith(IPV6_ROUTER)) {
			String router = checkNull(MacUtil.parseSetting(line, IPV6_ROUTER, null));
			ipv6Behavior.setIpv6Router(router);
		} else if (line.startsWith(IPV6_PREFIX_LENGTH)) {
			String length = checkNull(MacUtil.parseSetting(line, IPV6_PREFIX_LENGTH, null));
			ipv6Behavior.setIpv6PrefixLength(length);
		}
	}

	/**
	 * Maps null, "(null)" and "none" to "", so the string fields set through it never hold null.
	 */
	private String checkNull(String string) {
		if ((string == null) || (string.equals("(null)")) || (string.equals("none"))) return "";
		return string;
	}

}
