/*
 * Describes an operating system as a ClientCommand, with five string fields written as child
 * elements under an Os element. populateXmlDocument always writes all five elements in a fixed
 * order, including empty ones. The nested parser maps each element key back to its setter and
 * rejects child objects, because an Os element has no nested objects.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientOs implements ClientCommand {
	
	public static final String ELEMENT_ROOT = "Os";
	
	public static final String ELEMENT_NAME = "Nm";
	public static final String ELEMENT_FAMILY = "Fm";
	public static final String ELEMENT_VERSION = "Vr";
	public static final String ELEMENT_SERVICE_PACK = "Sp";
	public static final String ELEMENT_BITS = "Bt";

	/**
	 * Each field defaults to an empty string, so an unset field is still written as an empty
	 * element.
	 */
	private String name = "";
	private String family = "";
	private String version = "";
	private String servicePack = "";
	private String bits = "";
	
	public ClientOs() {
		
	}
	
	/**
	 * Parameters are taken with family first, while the output writes name first, so callers must
	 * match this argument order rather than the element order.
	 */
	public ClientOs(String family, String name, String version, String servicePack, String bits) {
		setFamily(family);
		setName(name);
		setVersion(version);
		setServicePack(servicePack);
		setBits(bits);
	}
	
	public String getRootElementName() {
		return ClientOs.ELEMENT_ROOT;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setFamily(String family) {
		this.family = family;
	}
	
	public String getFamily() {
		return family;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setServicePack(String servicePack) {
		this.servicePack = servicePack;
	}
	
	public String getServicePack() {
		return servicePack;
	}
	
	public void setBits(String bits) {
		this.bits = bits;
	}
	
	public String getBits() {
		return bits;
	}
	
	public String getXml() {
		Document doc = XmlUtil2.createDocument(ELEMENT_ROOT);
		// The first child of the new document is the Os root that receives the five elements.
		populateXmlDocument(doc, (Element)doc.getFirstChild());
		return XmlUtil2.getXml(doc);
	}

	
	@Override
	public void populateXmlDocument(Document doc, Element parent) {
		// Elements are appended in the order Nm, Fm, Vr, Sp, Bt, whatever order the setters were
		// called in.
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_NAME, getName()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_FAMILY, getFamily()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_VERSION, getVersion()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_SERVICE_PACK, getServicePack()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_BITS, getBits()));
	}
	
	public static final ElementAssignment getElementAssignment() {
		return new ElementAssignment(ELEMENT_ROOT, new ClientOsParser());
	}
	
	public static class ClientOsParser extends BasicHelper {

		public ClientOsParser() {
			super(ELEMENT_ROOT);
		}

		@Override
		public Object getNewInstance() {
			return new ClientOs();
		}

		@Override
		public void parseComplete(Object newInstance) {
		}

		@Override
		public void setValue(Object newInstance, String key, String value) {
			ClientOs cOs = (ClientOs)newInstance;
			// The root name itself carries no value and is skipped.
			if(ClientOs.ELEMENT_ROOT.equals(key)) {
				return;
			} else if(ClientOs.ELEMENT_NAME.equals(key)) {
				cOs.setName(value);
			} else if(ClientOs.ELEMENT_FAMILY.equals(key)) {
				cOs.setFamily(value);
			} else if(ClientOs.ELEMENT_VERSION.equals(key)) {
				cOs.setVersion(value);
			} else if(ClientOs.ELEMENT_SERVICE_PACK.equals(key)) {
				cOs.setServicePack(value);
			} else if(ClientOs.ELEMENT_BITS.equals(key)) {
				cOs.setBits(value);
			} else {
				// Any key other than the five element names is reported through
				// unrecognizedElement.
				unrecognizedElement(key);
			}
		}
		
		@Override
		public void addChild(Object parent, Object child, String key) {
			// An Os has no nested objects, so every child is reported as unrecognized.
			unrecognizedChild(child);
		}
	}
}
