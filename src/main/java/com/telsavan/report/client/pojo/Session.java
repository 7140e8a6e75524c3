/*
 * Represents a client session that names an adapter by its Nic id and carries operating-system and
 * hardware objects plus a SessionUpdate status, writing them to XML and parsing them back.
 * populateXmlDocument writes the NId value, then the SessionUpdate element only when an update is
 * flagged, then Os and Hdw children filled by those objects. SessionParser sets NId from a text
 * value and attaches ClientOs, Hardware and SessionUpdate objects that the parse delivers as
 * children.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Session implements ClientCommand
{
   public static final String ELEMENT_ROOT = "Session";

   public static final String ELEMENT_NIC_ID = "NId";

   @Override
   public String getRootElementName()
   {
      return ELEMENT_ROOT;
   }

   private String cls_NicId;
   private ClientOs cls_ClientOs;
   private Hardware cls_Hardware;
   private SessionUpdate cls_SessionUpdate;

   /**
    * The nested objects are always created so populateXmlDocument can call into them. The default
    * SessionUpdate holds STATUS_NOT_UPDATED, so a new session reports no update.
    */
   public Session()
   {
      cls_NicId = "";
      cls_ClientOs = new ClientOs();
      cls_Hardware = new Hardware();
      cls_SessionUpdate = new SessionUpdate();
   }

   public void setNicId(String nicId)
   {
      cls_NicId = nicId;
   }

   public String getNicId()
   {
      return (cls_NicId);
   }

   public void setOperatingSystem(ClientOs os)
   {
      cls_ClientOs = os;
   }

   public ClientOs getOperatingSystem()
   {
      return cls_ClientOs;
   }

   public void setHardware(Hardware hardware)
   {
      cls_Hardware = hardware;
   }

   public Hardware getHardware()
   {
      return cls_Hardware;
   }
   
   /**
    * Private, so only the nested SessionParser replaces the whole SessionUpdate; other callers
    * change it through setStatusWillBeUpdated.
    */
   private void setSessionUpdate(SessionUpdate sessionUpdate)
   {
      cls_SessionUpdate = sessionUpdate;
   }
   
   public void setStatusWillBeUpdated(boolean willBeUpdated)
   {
      // true stores "1", the same value as SessionUpdate.STATUS_INITIAL, and false stores the
      // value of STATUS_NOT_UPDATED.
      cls_SessionUpdate.setStatus(willBeUpdated ? "1" : "0");
   }
   
   public boolean getStatusWillBeUpdated()
   {
      // Anything other than exactly "0" counts as updated, so a parsed status of "2" and a null
      // status both give true.
      return SessionUpdate.STATUS_NOT_UPDATED.equals(cls_SessionUpdate.getStatus()) == false;
   }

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
      element.appendChild(XmlUtil2.createElement(doc, ELEMENT_NIC_ID, getNicId()));
      
      // The SessionUpdate element is created empty, given its status attribute and then appended,
      // which places it between NId and Os.
      if(getStatusWillBeUpdated())
      {
         Element creationDateEle = XmlUtil2.createElement(doc, cls_SessionUpdate.getRootElementName());
         cls_SessionUpdate.populateXmlDocument(doc, creationDateEle);
         element.appendChild(creationDateEle);         
      }
      
      Element osEle = doc.createElement("Os");
      element.appendChild(osEle);
      getOperatingSystem().populateXmlDocument(doc, osEle);
      
      Element hardwareEle = doc.createElement("Hdw");
      element.appendChild(hardwareEle);
      getHardware().populateXmlDocument(doc, hardwareEle);

   }

   public static final ElementAssignment getElementAssignment()
   {
      return new ElementAssignment(ELEMENT_ROOT, new SessionParser());
   }

   public static class SessionParser extends BasicHelper
   {
      public SessionParser()
      {
         super(ELEMENT_ROOT);
      }

      @Override
      public Object getNewInstance()
      {
         return new Session();
      }

      @Override
      public void setValue(Object obj, String name, String value)
      {
         Session session = (Session)obj;

         if (ELEMENT_ROOT.equals(name))
         {
            // ignore the root
         }
         else if (ELEMENT_NIC_ID.equals(name))
         {
            session.setNicId(value);
         }
         else
         {
            unrecognizedElement(name);
         }
      }

      @Override
      public void addChild(Object parent, Object child, String name)
      {
         // Children are dispatched by their runtime type, not by the name argument.
         if ((parent instanceof Session) && (child instanceof ClientOs))
         {
            Session session = (Session)parent;
            session.setOperatingSystem((ClientOs)child);
         }
          else if((parent instanceof Session) && (child instanceof Hardware)) 
          {
            Session session = (Session)parent; 
            session.setHardware((Hardware)child);
          }
          else if((parent instanceof Session) && (child instanceof SessionUpdate))
          {
            Session session = (Session)parent;
            session.setSessionUpdate((SessionUpdate)child);
          }
         else
         {
            unrecognizedChild(child);
         }
      }

      @Override
      public void parseComplete(Object obj)
      {
      }

   }
}
