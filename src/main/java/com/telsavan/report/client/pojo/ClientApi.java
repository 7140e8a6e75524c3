/*
 * Represents a client request as a set of identifying attributes plus an ordered list of commands,
 * and converts it to and from XML. getXml builds a document rooted at a ClientApi element.
 * populateXmlDocument writes the identifiers as attributes on the root, then adds one child
 * element per command, named by that command, which the command fills itself. The nested parser
 * starts from an empty instance, routes keys to setters, and attaches ClientCommand children in
 * the order addChild receives them.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientApi {
	public static final String ELEMENT_ROOT = "ClientApi";
	
	public static final String ATTRIBUTE_CLIENT_ID = "cid";
	public static final String ATTRIBUTE_KEY = "key";
	public static final String ATTRIBUTE_SESSION_ID = "session";
	public static final String ATTRIBUTE_SOURCE_ID = "sid";
	public static final String ATTRIBUTE_NIC_ID = "NId";
	
	/**
	 * Each identifier starts as an empty string, so a fresh instance serializes empty attributes
	 * rather than nulls.
	 */
	private String sourceId = "";
	private String clientId = "";
	private String sessionId = "";
	private String key = "";
	/**
	 * Insertion order is kept and becomes the order of command elements in the output.
	 */
	private ArrayList<ClientCommand> commands = new ArrayList<ClientCommand>();
	
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	public String getSourceId() {
		return sourceId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public void addCommand(ClientCommand cc) {
		commands.add(cc);
	}
	
	public int getCommandCount() {
		return commands.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless 0 <= index < getCommandCount().
	 */
	public ClientCommand getCommand(int index) {
		return commands.get(index);
	}
	
	public String getXml() {
		Document doc = XmlUtil2.createDocument(ELEMENT_ROOT);
		// The new document's first child is cast to Element and used as the root that receives the
		// attributes and command elements.
		populateXmlDocument(doc, (Element)doc.getFirstChild());
		return XmlUtil2.getXml(doc);
	}
	
	public void populateXmlDocument(Document doc, Element parent) {
		// Attributes are written in the order cid, key, session, sid.
		XmlUtil2.createAttribute(doc, parent, ATTRIBUTE_CLIENT_ID, getClientId());
		XmlUtil2.createAttribute(doc, parent, ATTRIBUTE_KEY, getKey());
		XmlUtil2.createAttribute(doc, parent, ATTRIBUTE_SESSION_ID, getSessionId());
		XmlUtil2.createAttribute(doc, parent, ATTRIBUTE_SOURCE_ID, getSourceId());
		
		for(int i = 0; i < getCommandCount(); i++) {
			// Each command names its own element, so the root can hold mixed command types.
			Element elem = doc.createElement(getCommand(i).getRootElementName());
			// The element is attached to the root before the command fills it, so everything the
			// command adds ends up under that element.
			parent.appendChild(elem);
			getCommand(i).populateXmlDocument(doc, elem);
		}
	}
	
	/**
	 * Each call pairs the root name with a new parser instance.
	 */
	public static final ElementAssignment getElementAssignment() {
		return new ElementAssignment(ELEMENT_ROOT, new ClientApiParser());
	}
	
	public static class ClientApiParser extends BasicHelper {

		public ClientApiParser() {
			super(ELEMENT_ROOT);
		}

		@Override
		public Object getNewInstance() {
			return new ClientApi();
		}

		@Override
		public void parseComplete(Object newInstance) {
		}

		@Override
		public void setValue(Object newInstance, String key, String value) {
			ClientApi cApi = (ClientApi)newInstance;
			// The root element's own name is ignored.
			if(ClientApi.ELEMENT_ROOT.equals(key)) {
				return;
			} else if(ClientApi.ATTRIBUTE_SOURCE_ID.equals(key)) {
				cApi.setSourceId(value);
			} else if(ClientApi.ATTRIBUTE_CLIENT_ID.equals(key)) {
				cApi.setClientId(value);
			} else if(ClientApi.ATTRIBUTE_SESSION_ID.equals(key)) {
				cApi.setSessionId(value);
			} else if(ClientApi.ATTRIBUTE_KEY.equals(key)) {
				cApi.setKey(value);
			} else {
				unrecognizedElement(key);
			}
		}
		
		@Override
		public void addChild(Object parent, Object child, String key) {
			// Only ClientCommand objects are kept as children; anything else is reported through
			// unrecognizedChild.
			if(parent instanceof ClientApi && child instanceof ClientCommand) {
				((ClientApi)parent).addCommand((ClientCommand)child);
			} else {
				unrecognizedChild(child);
			}
		}
	}
	
}
