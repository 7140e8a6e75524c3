package com.telsavan.common.os.mac.common.network.networksetup;

/**
 * A single instance of an element in the ordered list of Hardware interfaces and their associated Mac 
 * address information.
 */
public class NetworkServiceOrderItem {
	
	private final String serviceName;
	private final String hardwarePort;
	private final String interfaceName;
	
	/**
	 * line1 is read as an index followed by a name. For "(1) Ethernet", the text after the first
	 * space gives "Ethernet". Trimmed lines of four characters or fewer give "".
	 */
	public NetworkServiceOrderItem(String line1, String line2) {
		if (line1 != null && line1.trim().length() > 4) {
			int idx = line1.trim().indexOf(' ');
			if (idx >= 0) {
				serviceName = line1.trim().substring(idx + 1);
			} else {
				serviceName = "";
			}
		} else {
			serviceName = "";
		}

		int startPos = line2 != null ? line2.indexOf("Hardware Port:") : -1;
		if (startPos >= 0) {
			int endPos = line2.indexOf(",", startPos);
			
			if (endPos < 0) {
				endPos = line2.indexOf(")", startPos);
				if (endPos <= 0) {
					endPos = line2.length();
				}
			}

			// 15 is the length of "Hardware Port: ". For "(Hardware Port: Ethernet, Device: en0)"
			// this yields "Ethernet".
			hardwarePort = line2.substring(startPos + 15, endPos);
		} else {
			hardwarePort = "";
		}

		startPos = line2 != null ? line2.indexOf("Device:") : -1;
		if (startPos >= 0) {
			int endPos = line2.indexOf(",", startPos);
			
			if (endPos < 0) {
				endPos = line2.indexOf(")", startPos);
				if (endPos <= 0) {
					endPos = line2.length();
				}
			}

			// 8 is the length of "Device: ". With no comma after it, the value runs to ")", giving
			// "en0".
			interfaceName = line2.substring(startPos + 8, endPos);
		} else {
			interfaceName = "";
		}
	}
	
	/**
	 * Symbolic name for the current hardware interface.
	 * @return a symbolic name associated with the interface.
	 */
	public String getServiceName() {
		return serviceName;
	}
	
	/**
	 * The Hardware Port associated with the current interface.
	 * @return the hardware port associated with the current interface.
	 */
	public String getHardwarePort() {
		return hardwarePort;
	}
	
	/**
	 * The interface name associated with this Hardware Port.
	 * @return the interface name for the current interface.
	 */
	public String getInterfaceName() {
		return interfaceName;
	}
}
