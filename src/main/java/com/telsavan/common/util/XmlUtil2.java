/*
 * Builds DOM documents and serializes them to indented text. A single DocumentBuilder made in the
 * static block backs createDocument, the create methods add elements and attributes to a document,
 * and getXml turns the finished document into a string without an XML declaration.
 */
package com.telsavan.common.util;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlUtil2 {
    private static final Logger log = Logger.getLogger(XmlUtil2.class);
    /**
     * Null if the factory could not be configured, in which case createDocument throws
     * NullPointerException.
     */
    private static final DocumentBuilder DOCUMENT_BUILDER;
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
    
    static {
        DocumentBuilder b = null;
        try {
            b = DocumentBuilderFactory
                .newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DOCUMENT_BUILDER = b;
    }
    
    /**
     * The returned document already has its root element. Get it with getDocumentElement rather
     * than calling createRoot, since DOM allows only one document element.
     */
    public static final Document createDocument(String rootName) {
        final Document doc = DOCUMENT_BUILDER.newDocument();
        final Element root = doc.createElement(rootName);
        doc.appendChild(root);
        return doc;
    }
    
    /**
     * Only for a document with no root yet; appending a second root throws DOMException.
     */
    public static final Element createRoot(Document doc, String name) {
        final Element elem = doc.createElement(name);
        doc.appendChild(elem);
        return elem;
    }
    
    public static final Attr createAttribute(Document doc, Element elem, 
        String name, String value) {
        final Attr attr = doc.createAttribute(name);
        attr.setValue(value);
        elem.setAttributeNode(attr);
        return attr;
    }

	public static final Element createElement(Document doc, String name) {
        return createElement(doc, name, (String)null);
    }
	
	public static final Element createElement(Document doc, String name,
		boolean value) {
		// Booleans are written as "1" or "0".
		return createElement(doc, name, (value ? "1" : "0"));
	}
	
	/**
	 * The element is created but not attached, so the caller must append it. A null value leaves
	 * it with no text child.
	 */
	public static final Element createElement(Document doc, String name, 
		String value) {
        final Element elem = doc.createElement(name);
        if (value != null) {
            elem.setTextContent(value);
        }
        return elem;
    }
	
	/**
	 * A new Transformer is made on each call from the shared factory. Any failure is logged and
	 * null is returned.
	 */
	public static final String getXml(Document doc) {
	    try {     
	        final Transformer trans = TRANSFORMER_FACTORY.newTransformer();
	        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        trans.setOutputProperty(OutputKeys.INDENT, "yes");

	        final StreamResult result = new StreamResult(new StringWriter());
	        final DOMSource source = new DOMSource(doc);
	        trans.transform(source, result);
	        final String xmlString = result.getWriter().toString();
	        return xmlString;
	    } catch(Exception e) {
	        log.error("Error occurred while transforming XML Document object "
	            + "to string.", e);
	    }
	    return null;
	}
}
