/*
 * Carries one status string, written as a status attribute on the SessionUpdate element and read
 * back from that attribute. Session decides whether to emit it and calls populateXmlDocument with
 * an element it has already created. SessionUpdateParser rebuilds the object and rejects any child
 * objects.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SessionUpdate implements ClientCommand
{
   public static final String ELEMENT_ROOT = "SessionUpdate";

   public static final String ATTRIBUTE_STATUS = "status";
   
   public static final String STATUS_NOT_UPDATED = "0";
   public static final String STATUS_INITIAL = "1";

   @Override
   public String getRootElementName()
   {
      return ELEMENT_ROOT;
   }

   /**
    * The constructor overwrites this on every path, so a new instance starts with either the
    * passed status or STATUS_NOT_UPDATED.
    */
   private String cls_Status = STATUS_INITIAL;

   public SessionUpdate()
   {
      this(null);
   }
   
   /**
    * A null status maps to STATUS_NOT_UPDATED, so new SessionUpdate() and new SessionUpdate(null)
    * both hold "0".
    */
   public SessionUpdate(String status)
   {
      cls_Status = status;
      if(null == cls_Status)
      {
         cls_Status = STATUS_NOT_UPDATED;
      }
   }

   public void setStatus(String status)
   {
      cls_Status = status;
   }

   public String getStatus()
   {
      return cls_Status;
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
      // Only an attribute is added and no child elements are written, which matches the parser's
      // refusal of children.
      XmlUtil2.createAttribute(doc, element, ATTRIBUTE_STATUS, getStatus());
   }

   public static final ElementAssignment getElementAssignment()
   {
      return new ElementAssignment(ELEMENT_ROOT, new SessionUpdateParser());
   }

   public static class SessionUpdateParser extends BasicHelper
   {
      public SessionUpdateParser()
      {
         super(ELEMENT_ROOT);
      }

      @Override
      public Object getNewInstance()
      {
         return new SessionUpdate();
      }

      @Override
      public void setValue(Object obj, String name, String value)
      {
         SessionUpdate su = (SessionUpdate)obj;

         if (ELEMENT_ROOT.equals(name))
         {
            // ignore the root
         }
         else if (ATTRIBUTE_STATUS.equals(name))
         {
            // Matched against the same attribute name that populateXmlDocument writes.
            su.setStatus(value);
         }
         else
         {
            unrecognizedElement(name);
         }
      }

      @Override
      public void addChild(Object parent, Object child, String name)
      {
         unrecognizedChild(child);
      }

      @Override
      public void parseComplete(Object obj)
      {
      }
   }
}
