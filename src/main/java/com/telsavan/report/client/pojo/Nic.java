/*
 * Holds one network adapter's descriptive strings plus a nested Driver, writes them as XML and
 * reads them back. getXml builds a fresh document rooted at Nic and hands its root to
 * populateXmlDocument, which an enclosing object can also call to write a Nic into its own
 * document. NicParser is paired with the root name by getElementAssignment. It supplies empty Nic
 * instances, routes each named text value to the matching setter and attaches a parsed Driver
 * through addChild.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Nic implements ClientCommand
{
   /**
    * Root tag shared by getRootElementName, getXml, the parser's constructor and
    * getElementAssignment, so written and parsed documents agree.
    */
   public static final String ELEMENT_ROOT = "Nic";

   /**
    * Child tag names are written by populateXmlDocument and matched in NicParser.setValue, so
    * changing one changes the format in both directions.
    */
   public static final String ELEMENT_NIC_ID = "Id";
   public static final String ELEMENT_NIC_LOGICAL_NAME = "Ln";
   public static final String ELEMENT_NIC_DESCRIPTION = "Dc";
   public static final String ELEMENT_NIC_MANUFACTURER = "Mf";
   public static final String ELEMENT_NIC_TYPE = "Tp";
   public static final String ELEMENT_WIFI_ENCRYPTION_SUPPORTED = "En";
   public static final String ELEMENT_WIFI_AUTHENTICATION_SUPPORTED = "Au";
   public static final String ELEMENT_WIFI_PHYS_SUPPORTED = "Py";

   @Override
   public String getRootElementName()
   {
      return ELEMENT_ROOT;
   }

   private String cls_NicId;
   private String cls_NicDescription;
   private String cls_NicLogicalName;
   private String cls_NicManufacturer;
   private String cls_NicType;
   private String cls_WifiEncryptionSupported;
   private String cls_WifiAuthenticationSupported;
   private String cls_WifiPhysSupported;
   private Driver cls_Driver;

   /**
    * Every string starts empty rather than null and a Driver is always present, so
    * populateXmlDocument can run on a new Nic, and fields missing from parsed XML stay empty.
    */
   public Nic()
   {
      cls_NicId = "";
      cls_NicDescription = "";
      cls_NicLogicalName = "";
      cls_NicManufacturer = "";
      cls_NicType = "";
      cls_WifiEncryptionSupported = "";
      cls_WifiAuthenticationSupported = "";
      cls_WifiPhysSupported = "";
      cls_Driver = new Driver();
   }

   public void setNicId(String nicId)
   {
      cls_NicId = nicId;
   }

   public String getNicId()
   {
      return (cls_NicId);
   }

   public void setNicLogicalName(String name)
   {
      cls_NicLogicalName = name;
   }

   public String getNicLogicalName()
   {
      return cls_NicLogicalName;
   }

   public void setNicDescription(String description)
   {
      cls_NicDescription = description;
   }

   public String getNicDescription()
   {
      return cls_NicDescription;
   }

   public void setNicManufacturer(String manufacturer)
   {
      cls_NicManufacturer = manufacturer;
   }

   public String getNicManufacturer()
   {
      return cls_NicManufacturer;
   }

   public void setNicType(String type)
   {
      cls_NicType = type;
   }

   public String getNicType()
   {
      return cls_NicType;
   }

   public void setWifiEncryptionSupported(String value)
   {
      cls_WifiEncryptionSupported = value;
   }

   public String getWifiEncryptionSupported()
   {
      return cls_WifiEncryptionSupported;
   }

   public void setWifiAuthenticationSupported(String value)
   {
      cls_WifiAuthenticationSupported = value;
   }

   public String getWifiAuthenticationSupported()
   {
      return cls_WifiAuthenticationSupported;
   }

   public void setWifiPhysSupported(String value)
   {
      cls_WifiPhysSupported = value;
   }

   public String getWifiPhysSupported()
   {
      return cls_WifiPhysSupported;
   }

   /**
    * populateXmlDocument dereferences the driver, so it must not be left null.
    */
   public void setDriver(Driver driver)
   {
      cls_Driver = driver;
   }

   public Driver getDriver()
   {
      return (cls_Driver);
   }

   /**
    * Produces a standalone document, taking the new document's first child as the root element
    * created for ELEMENT_ROOT.
    */
   public String getXml()
   {
      Document doc = XmlUtil2.createDocument(ELEMENT_ROOT);
      Element rootElement = (Element)doc.getFirstChild();

      populateXmlDocument(doc, rootElement);

      String xml = XmlUtil2.getXml(doc);
      return xml;
   }

   @Override
   public void populateXmlDocument(Document doc, Element element)
   {
      // The five identity elements are written on every call, even when their values are empty
      // strings.
      element.appendChild(XmlUtil2.createElement(doc, ELEMENT_NIC_ID, getNicId()));
      element.appendChild(XmlUtil2.createElement(doc, ELEMENT_NIC_LOGICAL_NAME, getNicLogicalName()));
      element.appendChild(XmlUtil2.createElement(doc, ELEMENT_NIC_DESCRIPTION, getNicDescription()));
      element.appendChild(XmlUtil2.createElement(doc, ELEMENT_NIC_MANUFACTURER, getNicManufacturer()));
      element.appendChild(XmlUtil2.createElement(doc, ELEMENT_NIC_TYPE, getNicType()));
      // The three wifi elements are written only when non-null and non-empty. A Nic left at its
      // defaults emits none of them, and parsing that output leaves the fields at their empty
      // defaults, so the round trip still matches.
      if (getWifiEncryptionSupported() != null && getWifiEncryptionSupported().length() > 0)
      {
         element.appendChild(XmlUtil2.createElement(doc, ELEMENT_WIFI_ENCRYPTION_SUPPORTED, getWifiEncryptionSupported()));
      }
      if (getWifiAuthenticationSupported() != null && getWifiAuthenticationSupported().length() > 0)
      {
         element.appendChild(XmlUtil2.createElement(doc, ELEMENT_WIFI_AUTHENTICATION_SUPPORTED, getWifiAuthenticationSupported()));
      }
      if (getWifiPhysSupported() != null && getWifiPhysSupported().length() > 0)
      {
         element.appendChild(XmlUtil2.createElement(doc, ELEMENT_WIFI_PHYS_SUPPORTED, getWifiPhysSupported()));
      }

      // The driver is always nested under a Driver element appended after the wifi elements, and
      // Driver.populateXmlDocument fills in its contents.
      Element driverEle = doc.createElement("Driver");
      element.appendChild(driverEle);
      getDriver().populateXmlDocument(doc, driverEle);
   }

   public static final ElementAssignment getElementAssignment()
   {
      return new ElementAssignment(ELEMENT_ROOT, new NicParser());
   }

   /**
    * Its tag handling must mirror populateXmlDocument for written documents to parse back.
    */
   public static class NicParser extends BasicHelper
   {
      public NicParser()
      {
         super(ELEMENT_ROOT);
      }

      @Override
      public Object getNewInstance()
      {
         return new Nic();
      }

      @Override
      public void setValue(Object obj, String name, String value)
      {
         // The object is the Nic returned by getNewInstance, so the cast holds for instances this
         // parser created.
         Nic nic = (Nic)obj;

         // The root name carries no value, and any tag not listed below falls through to
         // unrecognizedElement.
         if (ELEMENT_ROOT.equals(name))
         {
            // ignore the root
         }
         else if (ELEMENT_NIC_ID.equals(name))
         {
            nic.setNicId(value);
         }
         else if (ELEMENT_NIC_LOGICAL_NAME.equals(name))
         {
            nic.setNicLogicalName(value);
         }
         else if (ELEMENT_NIC_DESCRIPTION.equals(name))
         {
            nic.setNicDescription(value);
         }
         else if (ELEMENT_NIC_MANUFACTURER.equals(name))
         {
            nic.setNicManufacturer(value);
         }
         else if (ELEMENT_NIC_TYPE.equals(name))
         {
            nic.setNicType(value);
         }
         else if (ELEMENT_WIFI_ENCRYPTION_SUPPORTED.equals(name))
         {
            nic.setWifiEncryptionSupported(value);
         }
         else if (ELEMENT_WIFI_AUTHENTICATION_SUPPORTED.equals(name))
         {
            nic.setWifiAuthenticationSupported(value);
         }
         else if (ELEMENT_WIFI_PHYS_SUPPORTED.equals(name))
         {
            nic.setWifiPhysSupported(value);
         }
         else
         {
            unrecognizedElement(name);
         }
      }

      @Override
      public void addChild(Object parent, Object child, String name)
      {
         // A Driver arriving as a child replaces the default Driver set by the constructor; any
         // other pairing goes to unrecognizedChild.
         if ((parent instanceof Nic) && (child instanceof Driver))
         {
            Nic nic = (Nic)parent;
            nic.setDriver((Driver)child);
         }
         else
         {
            unrecognizedChild(child);
         }
      }

      /**
       * Nothing is validated or derived after parsing, so the Nic holds exactly the values set
       * during the parse.
       */
      @Override
      public void parseComplete(Object obj)
      {
      }
   }
}
