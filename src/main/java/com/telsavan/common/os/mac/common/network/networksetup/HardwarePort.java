/*
 * Builds one hardware port record from a block of text lines. The constructor splits the text on
 * newlines and passes each line to parseLine, which matches it by prefix and stores the value
 * MacUtil.parseSetting extracts. A field stays null when no line matches its prefix, and a later
 * matching line overwrites an earlier one. isEthernet and isAirport then guess the port type from
 * the stored port name.
 */
package com.telsavan.common.os.mac.common.network.networksetup;

import com.telsavan.common.os.mac.common.MacUtil;

/**
 * Contains the Mac address of one of the hardware devices.
 */
public class HardwarePort {
  private static final String HARDWARE_PORT = "Hardware Port: ";
  private static final String DEVICE = "Device: ";
  private static final String ETHERNET_ADDRESS = "Ethernet Address: ";
  
  private String hardwarePort;
  private String deviceName;
  private String macAddress;
  
  public HardwarePort(String output) {
    // Splits on "\n" only; parseLine's trim then strips any "\r" left at a line end.
    String[] arr = output.split("\n");
    for (int i = 0; i < arr.length; i++) {
      parseLine(arr[i]);
    }
  }
  
  public String getHardwarePort() {
    return hardwarePort;
  }
  
  public String getDeviceName() {
    return deviceName;
  }
  
  public String getMacAddress() {
    return macAddress;
  }
  
/**
 * Probable ethernet setting type (could be user changed)
 */
public boolean isEthernet() {
    return getHardwarePort() != null && getHardwarePort().toLowerCase().contains("ethernet");
}

/**
 * Probable airport setting type (could be user changed)
 */
public boolean isAirport() {
    // Lower-casing makes the match case-insensitive, so "Wi-Fi" matches through "wi-fi".
    return getHardwarePort() != null && (getHardwarePort().toLowerCase().contains("airport") || getHardwarePort().toLowerCase().contains("wi-fi")
            || getHardwarePort().toLowerCase().contains("wifi"));
}

  private void parseLine(String line) {
    // Trimming lets indented lines match, but each prefix ends in a space, so "Device:" with no
    // space after it is skipped.
    line = line.trim();
    
    if (line.startsWith(HARDWARE_PORT)) {
      hardwarePort = MacUtil.parseSetting(line, HARDWARE_PORT, null);
    } else if (line.startsWith(DEVICE)) {
      deviceName = MacUtil.parseSetting(line, DEVICE, null);
    } else if (line.startsWith(ETHERNET_ADDRESS)) {
      macAddress = MacUtil.parseSetting(line, ETHERNET_ADDRESS, null);
    }
  }
}
