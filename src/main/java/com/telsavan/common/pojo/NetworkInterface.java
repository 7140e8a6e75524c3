package com.telsavan.common.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.IpAddress;
import com.telsavan.common.util.XmlUtil;

import org.apache.log4j.Logger;

public class NetworkInterface {

  private static final Logger log = Logger.getLogger(NetworkInterface.class);

  /**
   * The literal "network_interface" must stay equal to ELEMENT. The helper is built here, before
   * ELEMENT's declaration, and works only because ELEMENT is a compile-time constant.
   */
  public static final ElementAssignment ELEMENT_ASSIGNMENT = new ElementAssignment("network_interface", new NetworkInterfaceHelper());

  public static final String ELEMENT = "network_interface";

  public static final String ELEMENT_INDEX = "index";
  public static final String ELEMENT_LOGICAL_GUID = "logical_guid";
  public static final String ELEMENT_NAME = "name";
  public static final String ELEMENT_INTERFACE_TYPE = "interface_type";
  public static final String ELEMENT_PHYSICAL_NAME = "physical_name";
  public static final String ELEMENT_MAC_ADDRESS = "mac_address";
  public static final String ELEMENT_DHCP_ENABLED = "dhcp_enabled";
  public static final String ELEMENT_IP_ADDRESS = "ip_address";
  public static final String ELEMENT_SUBNET_MASK = "subnet_mask";
  public static final String ELEMENT_DEFAULT_GATEWAY = "default_gateway";
  public static final String ELEMENT_GATEWAY_METRIC = "gateway_metric";
  public static final String ELEMENT_DNS_SERVER = "dns_server";
  public static final String ELEMENT_DHCP_LEASE_OBTAINED = "dhcp_lease_obtained";
  public static final String ELEMENT_MANUFACTURER = "manufacturer";

  /**
   * These values are written to and read from XML as plain integers, so renumbering them changes
   * how stored data is read.
   */
  public static final int INTERFACE_TYPE_BRIDGE    = 0;
  public static final int INTERFACE_TYPE_WIRED     = 1;
  public static final int INTERFACE_TYPE_WIRELESS  = 2;
  public static final int INTERFACE_TYPE_OTHER     = 3;

  private int     cls_Index;
  private String  cls_LogicalGuid;
  private String  cls_Name;
  private int     cls_InterfaceType;
  private String  cls_PhysicalCardName;
  private String  cls_MacAddress;
  private boolean cls_DhcpEnabled;
  private String  cls_IpAddress;
  private String  cls_SubnetMask;
  private String  cls_DefaultGateway;
  private int     cls_GatewayMetric;
  private String  cls_DnsServer;
  private String  cls_DhcpLeaseObtainedTimestamp;
  private String  cls_Manufacturer;
  private String  cls_DriverVersion;
  private String  cls_DriverProvider;
  private String  cls_ServiceName;

  public NetworkInterface() {
    
  }

  public static int[] getAllInterfaceTypes() {
    // A new array is returned on each call, so callers may modify it.
    return new int[] {
        NetworkInterface.INTERFACE_TYPE_BRIDGE,
        NetworkInterface.INTERFACE_TYPE_WIRED,
        NetworkInterface.INTERFACE_TYPE_WIRELESS,
        NetworkInterface.INTERFACE_TYPE_OTHER
            };
  }
  
  /** Interface index */
  public void setIndex(int idx) {
    cls_Index = idx;
  }

  /** Interface index */
  public int getIndex() {
    return cls_Index;
  }
  
  /** Logical GUID of the interface */
  public void setLogicalGuid(String logicalGuid) {
    cls_LogicalGuid = logicalGuid;
  }

  /** Logical GUID of the interface */
  public String getLogicalGuid() {
    return cls_LogicalGuid;
  }
  
  /** Name of interface */
  public void setName(String v) {
    cls_Name = v;
  }

  /** Name of interface */
  public String getName() {
    return cls_Name;
  }
  
  /** Service generating this interface */
  public void setServiceName(String v) {
    cls_ServiceName = v;
  } 
  
  public String getServiceName() {
    return cls_ServiceName;
  }
  
  /** Type of interface as defined by INTERFACE_TYPE_%% above */
  public void setInterfaceType(int v) {
    cls_InterfaceType = v;
  }

  /** Type of interface as defined by INTERFACE_TYPE_%% above */
  public int getInterfaceType() {
    return cls_InterfaceType;
  }
  
  /** Version of interface driver */
  public void setDriverVersion(String driverVersion) {
    cls_DriverVersion = driverVersion;
  }
  
  public String getDriverVersion() {
    return cls_DriverVersion;
  }
  
  /** Provider of interface driver */
  public void setDriverProvider(String driverProvider) {
    cls_DriverProvider = driverProvider;
  }
  
  public String getDriverProvider() {
    return cls_DriverProvider;
  }

  /** Display name of the interface type */
  public String getInterfaceTypeName() {
    // Any value outside 0 to 2, including negative or unknown types, is shown as "Other".
    if (getInterfaceType() == INTERFACE_TYPE_WIRELESS) {
      return "Wireless";
    } else if (getInterfaceType() == INTERFACE_TYPE_WIRED) {
      return "Wired";
    } else if (getInterfaceType() == INTERFACE_TYPE_BRIDGE) {
      return "Bridge";
    } else {
      return "Other";
    }
  }

  /** Physical card name of the interface */
  public void setPhysicalCardName(String v) {
    cls_PhysicalCardName = v;
  }

  /** Physical card name of the interface */
  public String getPhysicalCardName() {
    return cls_PhysicalCardName;
  }

  /** Mac address of the interface */
  public void setMacAddress(String v) {
    cls_MacAddress = v;
  }
  
  /** Mac address of the interface */
  public String getMacAddress() {
    return cls_MacAddress;
  }

  /** Returns the NIC ID */
  public String getNicId() {
    // A null or empty MAC yields "", never null. Otherwise the MAC is lowercased, so "AA-BB" gives
    // "aa-bb".
    if (getMacAddress() != null && getMacAddress().length() > 0) {
      return getMacAddress().toLowerCase();
    } else {
      return "";
    }
  }
  
  /** True if DHCP is enabled on this interface */
  public void setDhcpEnabled(boolean v) {
    cls_DhcpEnabled = v;
  }

  /** True if DHCP is enabled on this interface */
  public boolean getDhcpEnabled() {
    return cls_DhcpEnabled;
  }

  /** IP Address assigned to the interface */
  public void setIpAddress(String v) {
    cls_IpAddress = v;
  }

  /** IP Address assigned to the interface */
  public String getIpAddress() {
    return cls_IpAddress;
  }

  /** Subnet mask of the interface */
  public void setSubnetMask(String v) {
    cls_SubnetMask = v;
  }

  /** Subnet mask of the interface */
  public String getSubnetMask() {
    return cls_SubnetMask;
  }

  /** Default gateway of the interface */
  public void setDefaultGateway(String v) {
    cls_DefaultGateway = v;
  }

  /** Default gateway of the interface */
  public String getDefaultGateway() {
    return cls_DefaultGateway;
  }

  /** Gateway metric for the interface */
  public void setGatewayMetric(int v) {
    cls_GatewayMetric = v;
  }

  /** Gateway metric for the interface */
  public int getGatewayMetric() {
    return cls_GatewayMetric;
  }

  /** DNS server for the interface */
  public void setDnsServer(String v) {
    cls_DnsServer = v;
  }

  /** DNS server for the interface */
  public String getDnsServer() {
    return cls_DnsServer;
  }

  /** Timestamp DHCP lease obtained on the interface */
  public void setDhcpLeaseObtainedTimestamp(String v) {
    cls_DhcpLeaseObtainedTimestamp = v;
  }

  /** Timestamp DHCP lease obtained on the interface */
  public String getDhcpLeaseObtainedTimestamp() {
    return cls_DhcpLeaseObtainedTimestamp;
  }

  /** Manufacturer of the interface */
  public void setManufacturer(String v) {
    cls_Manufacturer = v;
  }

  /** Manufacturer of the interface */
  public String getManufacturer() {
    return cls_Manufacturer;
  }

  /** Assembles ip, subnet, gateway, and gateway metric into an IpInfo object */
  public IpInfo getIpInfo() {
    // A new IpInfo is built on every call, so changing it does not change this interface.
    IpInfo ipInfo = new IpInfo();
    ipInfo.setIp(getIpAddress());
    ipInfo.setMask(getSubnetMask());
    ipInfo.setGateway(getDefaultGateway());
    ipInfo.setGatewayMetric(getGatewayMetric());
    return ipInfo;
  }

  public String toString() {
    return "[NetworkInterface name: " + getName() + " physical: " + getPhysicalCardName() + "]";
  }

  /** Returns true if the IP address falls within one of the subnets, or if no subnets are given */
  public static boolean isIpAddressInSubnets(String ipAddress, String[] subnets) {
    // With no subnets to test against, every address counts as included, including null or
    // unparseable ones.
    if (subnets == null || subnets.length == 0) {
      return true; // nothing to evaluate against
    }
    try {
      IpAddress ipAddy = new IpAddress(ipAddress);
      for (int i = 0; i < subnets.length; i++) {
        try {
          // A subnet entry that fails to parse is skipped, and the remaining entries are still
          // tried.
          IpAddress subnet = new IpAddress(subnets[i]);
          if (subnet.includes(ipAddy)) {
            return true;
          }
        } catch (Exception e) {
          // no prob
          e.printStackTrace();
        }
      }
      // not included in list
      return false; 
    } catch (Exception e) {
      // no prob
      e.printStackTrace();
      // can't evaluate, don't include
      return false; 
    }
  }

  /** Link-local range; addresses in it are not considered valid */
  public static final IpAddress LOCAL_LINK;
  static {
    // LOCAL_LINK is final and must be assigned exactly once, so the parse result goes through a
    // local first and is assigned after the try. If parsing fails, LOCAL_LINK stays null.
    IpAddress ipAddress = null;
    try {
      ipAddress = new IpAddress("169.254.0.0/16");
    } catch (Exception e) {
      // don't care
    }
    LOCAL_LINK = ipAddress;
  }

  /** Returns true If the address is a valid address, false otherwise. */
  public static boolean isValidIpAddress(String ipAddress) {
    if ((ipAddress == null) || (ipAddress.length() < 7)) {
      return false;
    }
    // special case
    if ("0.0.0.0".equals(ipAddress)) {
      return false;
    }
    // all addresses except local-link are valid
    try {
      IpAddress ipAddy = new IpAddress(ipAddress);
      if (LOCAL_LINK.includes(ipAddy)) {
        return false;
      }
    } catch (Exception e) {
      // Any parse failure, or any other exception in this block, is logged and reported as invalid
      // rather than thrown.
      log.warn("Ip address '" + ipAddress + "' failed to parse.", e);
      return false;
    }
    // IP is valid
    return true;
  }


  /**
   * Driver version, driver provider and service name are not written here. They do not survive a
   * round trip through getXml and setProperty.
   */
  public String getXml() {
    StringBuffer sb = new StringBuffer();
    sb.append(XmlUtil.createElementOpen(ELEMENT));
    sb.append(XmlUtil.createElement(ELEMENT_INDEX, "" + getIndex()));
    sb.append(XmlUtil.createElement(ELEMENT_LOGICAL_GUID, getLogicalGuid()));
    sb.append(XmlUtil.createElement(ELEMENT_NAME, getName()));
    sb.append(XmlUtil.createElement(ELEMENT_INTERFACE_TYPE, "" + getInterfaceType()));
    sb.append(XmlUtil.createElement(ELEMENT_PHYSICAL_NAME, getPhysicalCardName()));
    sb.append(XmlUtil.createElement(ELEMENT_MAC_ADDRESS, getMacAddress()));
    // DHCP is written as an integer via getBooleanAsInt, not as "true" or "false".
    sb.append(XmlUtil.createElement(ELEMENT_DHCP_ENABLED, "" + XmlUtil.getBooleanAsInt(getDhcpEnabled())));
    sb.append(XmlUtil.createElement(ELEMENT_IP_ADDRESS, getIpAddress()));
    sb.append(XmlUtil.createElement(ELEMENT_SUBNET_MASK, getSubnetMask()));
    sb.append(XmlUtil.createElement(ELEMENT_DEFAULT_GATEWAY, getDefaultGateway()));
    sb.append(XmlUtil.createElement(ELEMENT_GATEWAY_METRIC, "" + getGatewayMetric()));
    sb.append(XmlUtil.createElement(ELEMENT_DNS_SERVER, getDnsServer()));
    sb.append(XmlUtil.createElement(ELEMENT_DHCP_LEASE_OBTAINED, getDhcpLeaseObtainedTimestamp()));
    sb.append(XmlUtil.createElement(ELEMENT_MANUFACTURER, getManufacturer()));
    sb.append(XmlUtil.createElementClose(ELEMENT));
    return sb.toString();
  }
  
  /**
   * Unknown element names are ignored. Numeric and boolean values that fail to convert fall back
   * to defaults: index 0, interface type wired, DHCP enabled, gateway metric 0.
   */
  public void setProperty(String element, String value) {
    if (ELEMENT_INDEX.equals(element)) {
      setIndex(XmlUtil.getStringAsInt(value, 0));
    } else if (ELEMENT_LOGICAL_GUID.equals(element)) {
      setLogicalGuid(value);
    } else if (ELEMENT_NAME.equals(element)) {
      setName(value);
    } else if (ELEMENT_INTERFACE_TYPE.equals(element)) {
      // A missing or bad interface type becomes wired, not other.
      setInterfaceType(XmlUtil.getStringAsInt(value, INTERFACE_TYPE_WIRED));
    } else if (ELEMENT_PHYSICAL_NAME.equals(element)) {
      setPhysicalCardName(value);
    } else if (ELEMENT_MAC_ADDRESS.equals(element)) {
      setMacAddress(value);
    } else if (ELEMENT_DHCP_ENABLED.equals(element)) {
      setDhcpEnabled(XmlUtil.getStringAsBoolean(value, true));
    } else if (ELEMENT_IP_ADDRESS.equals(element)) {
      setIpAddress(value);
    } else if (ELEMENT_SUBNET_MASK.equals(element)) {
      setSubnetMask(value);
    } else if (ELEMENT_DEFAULT_GATEWAY.equals(element)) {
      setDefaultGateway(value);
    } else if (ELEMENT_GATEWAY_METRIC.equals(element)) {
      setGatewayMetric(XmlUtil.getStringAsInt(value, 0));
    } else if (ELEMENT_DNS_SERVER.equals(element)) {
      setDnsServer(value);
    } else if (ELEMENT_DHCP_LEASE_OBTAINED.equals(element)) {
      setDhcpLeaseObtainedTimestamp(value);
    } else if (ELEMENT_MANUFACTURER.equals(element)) {
      setManufacturer(value);
    }
  }
  
  public static class NetworkInterfaceHelper extends BasicHelper {

    public NetworkInterfaceHelper() {
      super(ELEMENT);
    }

    public Object getNewInstance() {
      return new NetworkInterface();
    }

    public void setValue(Object object, String element, String value) {
      NetworkInterface ni = (NetworkInterface) object;
      // The wrapper element's own name is skipped so that only its child fields reach setProperty.
      if (! getElement().equals(element)) {
        ni.setProperty(element, value);
      }
    }

    public void parseComplete(Object object) {
      // nothing
    }

    /**
     * No nested elements are accepted inside a network interface.
     */
    public void addChild(Object object, Object child, String element) {
      unrecognizedChild(child);
    }

  }



}
