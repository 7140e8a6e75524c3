/*
 * Describes a driver as a ClientCommand, serialized under a Driver element. Four basic fields are
 * always written. Three wifi capability fields are written only when they hold text, so a driver
 * without them produces a shorter element. The nested parser maps all seven element keys back to
 * setters and accepts no child objects. Some element names here, such as Nm, are the same as in
 * other commands; the parser separates them because each parser handles only the keys for its own
 * root.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Driver implements ClientCommand {

	public static final String ELEMENT_ROOT = "Driver";
	
	public static final String ELEMENT_NAME = "Nm";
	public static final String ELEMENT_PROVIDER = "Pd";
	public static final String ELEMENT_VERSION = "Vs";
	public static final String ELEMENT_DATE = "Dt";
	
	/**
	 * These three elements are optional in the output, unlike the four above.
	 */
	public static final String ELEMENT_WIFI_ENCRYPTION_SUPPORTED = "En";
	public static final String ELEMENT_WIFI_AUTHENTICATION_SUPPORTED = "Au";
	public static final String ELEMENT_WIFI_PHYS_SUPPORTED = "Py";
	
	/**
	 * Each field defaults to an empty string, so the optional wifi fields are left out of the
	 * output unless a setter supplies text.
	 */
	private String name = "";
	private String provider = "";
	private String version = "";
	private String date = "";
	private String wifiEncryptionSupported = "";
	private String wifiAuthenticationSupported = "";
	private String wifiPhysSupported = "";

	public String getRootElementName() {
		return ELEMENT_ROOT;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	public String getProvider() {
		return provider;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setWifiEncryptionSupported(String wifiEncryptionSupported) {
		this.wifiEncryptionSupported = wifiEncryptionSupported;
	}
	
	public String getWifiEncryptionSupported() {
		return wifiEncryptionSupported;
	}
	
	public void setWifiAuthenticationSupported(String wifiAuthenticationSupported) {
		this.wifiAuthenticationSupported = wifiAuthenticationSupported;
	}
	
	public String getWifiAuthenticationSupported() {
		return wifiAuthenticationSupported;
	}
	
	public void setWifiPhysSupported(String wifiPhysSupported) {
		this.wifiPhysSupported = wifiPhysSupported;
	}
	
	public String getWifiPhysSupported() {
		return wifiPhysSupported;
	}
	
	public String getXml() {
		Document doc = XmlUtil2.createDocument(ELEMENT_ROOT);
		// The document's first child is the Driver root that populateXmlDocument fills.
		populateXmlDocument(doc, (Element)doc.getFirstChild());
		return XmlUtil2.getXml(doc);
	}
	
	public void populateXmlDocument(Document doc, Element parent) {
		// Name, provider, version and date are always appended, even when empty.
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_NAME, getName()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_PROVIDER, getProvider()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_VERSION, getVersion()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_DATE, getDate()));
		
		// A wifi field is written only when it is non-null and non-empty. For example, with an
		// encryption value of "" and a phys value of "x", the output has no En element but has a
		// Py element after Dt.
		if(getWifiEncryptionSupported() != null && getWifiEncryptionSupported().length() > 0) {
			parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_WIFI_ENCRYPTION_SUPPORTED, getWifiEncryptionSupported()));
		}
		if(getWifiAuthenticationSupported() != null && getWifiAuthenticationSupported().length() > 0) {
			parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_WIFI_AUTHENTICATION_SUPPORTED, getWifiAuthenticationSupported()));
		}
		if(getWifiPhysSupported() != null && getWifiPhysSupported().length() > 0) {
			parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_WIFI_PHYS_SUPPORTED, getWifiPhysSupported()));
		}
		
	}
	
	public static final ElementAssignment getElementAssignment() {
		return new ElementAssignment(ELEMENT_ROOT, new DriverParser());
	}
	
	public static class DriverParser extends BasicHelper {

		public DriverParser() {
			super(ELEMENT_ROOT);
		}

		@Override
		public Object getNewInstance() {
			return new Driver();
		}

		@Override
		public void parseComplete(Object newInstance) {
		}

		@Override
		public void setValue(Object newInstance, String key, String value) {
			Driver d = (Driver)newInstance;
			// The root element's own name is ignored.
			if(Driver.ELEMENT_ROOT.equals(key)) {
				return;
			} else if(Driver.ELEMENT_NAME.equals(key)) {
				d.setName(value);
			} else if(Driver.ELEMENT_PROVIDER.equals(key)) {
				d.setProvider(value);
			} else if(Driver.ELEMENT_VERSION.equals(key)) {
				d.setVersion(value);
			} else if(Driver.ELEMENT_DATE.equals(key)) {
				d.setDate(value);
			} else if(Driver.ELEMENT_WIFI_ENCRYPTION_SUPPORTED.equals(key)) {
				d.setWifiEncryptionSupported(value);
			} else if(Driver.ELEMENT_WIFI_AUTHENTICATION_SUPPORTED.equals(key)) {
				d.setWifiAuthenticationSupported(value);
			} else if(Driver.ELEMENT_WIFI_PHYS_SUPPORTED.equals(key)) {
				d.setWifiPhysSupported(value);
			} else {
				// Keys outside the seven known names are reported through unrecognizedElement.
				unrecognizedElement(key);
			}
		}
		
		@Override
		public void addChild(Object parent, Object child, String key) {
			// A Driver has no nested objects, so every child is reported.
			unrecognizedChild(child);
		}
		
	}
	
}
