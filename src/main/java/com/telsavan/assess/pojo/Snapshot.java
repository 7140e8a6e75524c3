/*
 * Holds one assessment snapshot's descriptive strings together with the network, network item and
 * profile it concerns, and renders them as a snapshot XML element. The setters fill the fields in
 * any order, but getXml needs setNetwork to have supplied a non-null Network first, since it asks
 * that Network to write the nested fragment for the stored item and profile. The original SSID is
 * kept non-null, so its element always gets a string value.
 */
package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

/**
 * The Snapshot class contains all the information obtained within
 * an assess.
 */
public class Snapshot implements Xmlable
{
   /**
    * These tag and attribute names build the XML; getXml writes the snapshot element with the six
    * attributes declared just below it, plus the original_ssid child.
    */
   public static final String SNAPSHOT_ELEMENT = "snapshot";
   public static final String NAME_ATTRIBUTE = "name";
   public static final String TIMESTAMP_ATTRIBUTE = "timestamp";
   public static final String INTERFACE_NAME_ATTRIBUTE = "interface_name";
   public static final String INTERFACE_GUID_ATTRIBUTE = "interface_guid";
   public static final String OS_ATTRIBUTE = "os";
   public static final String OS_VERSION_ATTRIBUTE = "os_version";
   public static final String SUPPLICANT_ELEMENT = "supplicant";
   public static final String INDEX_ATTRIBUTE = "index";
   public static final String WIRELESS_SERVICE_ELEMENT = "wireless_service";
   public static final String WIRELESS_PROFILE_ELEMENT = "wireless_profile";
   public static final String WIRELESS_PROFILE_ADDITIONAL_ELEMENT = "wireless_additional";
   public static final String ORIGINAL_SSID_ELEMENT = "original_ssid";
   
   private String name;
   private String timestamp;
   private String interfaceName;
   private String interfaceGuid;
   private String os;
   private String osVersion;
   
   private Network network = null;
   private NetworkItem networkItem = null;
   private Profile profile = null;
   
   /**
    * Starts as an empty string, and setOriginalSsid maps null to empty, so this field is never
    * null.
    */
   private String originalSsid = "";
   
   public void setName( String v ) {
      this.name = v;
   }
   public String getName() {
      return( this.name );
   }
   
   public void setTimestamp( String v ) {
      this.timestamp = v;
   }
   public String getTimestamp() {
      return( this.timestamp );
   }
   
   public void setOs( String os ) {
      this.os = os;
   }
   public String getOs() {
      return( this.os );
   }
   
   public void setOsVersion( String v ) {
       this.osVersion = v;
   }
   
   public String getOsVersion() {
       return( this.osVersion );
   }
   
   public void setInterfaceName( String v ) {
      this.interfaceName = v;
   }
   
   public void setInterfaceGuid( String v ) {
       this.interfaceGuid = v;
    }
   
   public String getInterfaceName() {
      return( this.interfaceName );
   }
   
   public String getInterfaceGuid() {
       return( this.interfaceGuid );
    }
      
   public void setOriginalSsid( String s ) {
       this.originalSsid = ( s == null ? "" : s );
   }
   
   public String getOriginalSsid() {
       return( this.originalSsid );
   }
   
   /**
    * The three references are set together in one call, so the item and profile later passed to
    * getXmlForSnapshot come from the same call as the network.
    */
   public void setNetwork( Network network, NetworkItem networkItem, Profile profile ) {
      this.network = network;
      this.networkItem = networkItem;
      this.profile = profile;
   }
   
   public Network getNetwork() {
      return( network );
   }
   
   public NetworkItem getNetworkItem() {
       return( networkItem );
   }
   
   public Profile getProfile() {
       return( profile );
   }
   
   /**
    * Returns the Xml representation of this Snapshot.
    * 
    * @return String
    */
   public String getXml() {
      // Builds the opening tag by hand and each attribute through XmlUtil, then closes the tag and
      // adds a newline before the nested content.
      StringBuilder buf = new StringBuilder();
      buf.append("<" + SNAPSHOT_ELEMENT);
      buf.append( XmlUtil.createAttribute( NAME_ATTRIBUTE, getName()) );
      buf.append( XmlUtil.createAttribute( TIMESTAMP_ATTRIBUTE, getTimestamp()) );
      buf.append( XmlUtil.createAttribute( INTERFACE_NAME_ATTRIBUTE, getInterfaceName()) );
      buf.append( XmlUtil.createAttribute( INTERFACE_GUID_ATTRIBUTE, getInterfaceGuid()) );
      buf.append( XmlUtil.createAttribute( OS_ATTRIBUTE, getOs()) );
      buf.append( XmlUtil.createAttribute( OS_VERSION_ATTRIBUTE, getOsVersion()) );
      buf.append( ">" );
      buf.append('\n');
      
      // Dereferences the stored Network, so calling getXml before setNetwork, or after setNetwork
      // with a null network, throws NullPointerException; the item and profile are passed on as
      // stored, possibly null.
      buf.append(getNetwork().getXmlForSnapshot(getNetworkItem(), getProfile()));
      buf.append( XmlUtil.createElement(ORIGINAL_SSID_ELEMENT, getOriginalSsid() ));
      buf.append( XmlUtil.createElementClose(SNAPSHOT_ELEMENT));
      return( buf.toString() );
   }
   
   /**
    * Returns a string representation of the snapshot object.
    * 
    * @return String
    */
   @Override
   public String toString() {
      // Returns a fixed label with no field values; getXml is the method that exposes the
      // contents.
      return("[Snapshot]");
   }
   
}
