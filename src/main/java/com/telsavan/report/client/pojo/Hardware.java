/*
 * Describes a machine's hardware and locale as a ClientCommand, with eight scalar fields and an
 * ordered list of Nic objects. populateXmlDocument writes the scalars as child elements of the Hdw
 * root, then one Nic element per network card, each filled by that Nic. The nested parser turns
 * the Dm text into a boolean, assigns the other keys as plain strings, and adds Nic children
 * through addChild, so parsing and serialization keep the same card order.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.XmlUtil2;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Hardware implements ClientCommand {

	public static final String ELEMENT_ROOT = "Hdw";
	
	public static final String ELEMENT_CLIENT_IS_ON_DOMAIN = "Dm";
	public static final String ELEMENT_COMPUTER_MANUFACTURER_NAME = "Mf";
	public static final String ELEMENT_COMPUTER_MODEL = "Md";
	public static final String ELEMENT_COMPUTER_NAME = "Cn";
	
	public static final String ELEMENT_LANGUAGE = "La";
	public static final String ELEMENT_COUNTRY = "Co";
	
	public static final String ELEMENT_CPU_NAME = "Cp";
	public static final String ELEMENT_INSTALLED_RAM = "Rm";
	
	/**
	 * Defaults to false, which is written as "False" when never set.
	 */
	private boolean clientIsOnDomain = false;
	private String computerManufacturerName = "";
	private String computerModel = "";
	private String computerName = "";
	private String language = "";
	private String country = "";
	private String cpuName = "";
	private String installedRam = "";
	
	/**
	 * Insertion order of network cards is kept and becomes the order of Nic elements in the
	 * output.
	 */
	private ArrayList<Nic> nics = new ArrayList<Nic>();
	
	public String getRootElementName() {
		return ELEMENT_ROOT;
	}

	public void setClientIsOnDomain(boolean clientIsOnDomain) {
		this.clientIsOnDomain = clientIsOnDomain;
	}
	
	public boolean getClientIsOnDomain() {
		return clientIsOnDomain;
	}
	
	public void setComputerManufacturerName(String computerManufacturerName) {
		this.computerManufacturerName = computerManufacturerName;
	}
	
	public String getComputerManufacturerName() {
		return computerManufacturerName;
	}
	
	public void setComputerModel(String computerModel) {
		this.computerModel = computerModel;
	}
	
	public String getComputerModel() {
		return computerModel;
	}
	
	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}
	
	public String getComputerName() {
		return computerName;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public String getCountry() {
		return country;
	}
	
	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}
	
	public String getCpuName() {
		return cpuName;
	}
	
	public void setInstalledRam(String installedRam) {
		this.installedRam = installedRam;
	}
	
	public String getInstalledRam() {
		return installedRam;
	}
	
	/**
	 * Empties the list so a caller can rebuild it. The scalar fields are left unchanged.
	 */
	public void removeAllNics() {
		nics.clear();
	}
	
	public void addNic(Nic nic) {
		nics.add(nic);
	}
	
	public int getNicCount() {
		return nics.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless 0 <= index < getNicCount().
	 */
	public Nic getNic(int index) {
		return nics.get(index);
	}
	
	public String getXml() {
		Document doc = XmlUtil2.createDocument(ELEMENT_ROOT);
		populateXmlDocument(doc, (Element)doc.getFirstChild());
		return XmlUtil2.getXml(doc);
	}
	
	public void populateXmlDocument(Document doc, Element parent) {
		// The boolean is written as the literal text "True" or "False", not as Java's lowercase
		// form.
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_CLIENT_IS_ON_DOMAIN, getClientIsOnDomain() ? "True" : "False"));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_COMPUTER_MANUFACTURER_NAME, getComputerManufacturerName()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_COMPUTER_MODEL, getComputerModel()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_COMPUTER_NAME, getComputerName()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_LANGUAGE, getLanguage()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_COUNTRY, getCountry()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_CPU_NAME, getCpuName()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_INSTALLED_RAM, getInstalledRam()));
		
		// The loop runs while holding the monitor of the nics list.
		synchronized (nics) {
	    	for(int i = 0; i < nics.size(); i++) {
	    		// The element name "Nic" is a literal here; each card's element is appended before
	    		// that card fills it, so its content lands inside it.
	    		Element nicElem = doc.createElement("Nic");
	    		parent.appendChild(nicElem);
	    		nics.get(i).populateXmlDocument(doc, nicElem);
	    	}
		}
	}
	
	public static final ElementAssignment getElementAssignment() {
		return new ElementAssignment(ELEMENT_ROOT, new HardwareParser());
	}
	
	public static class HardwareParser extends BasicHelper {

		public HardwareParser() {
			super(ELEMENT_ROOT);
		}

		@Override
		public Object getNewInstance() {
			return new Hardware();
		}

		@Override
		public void parseComplete(Object newInstance) {
		}

		@Override
		public void setValue(Object newInstance, String key, String value) {
			Hardware h = (Hardware)newInstance;
			// The root element's own name carries no value and is skipped.
			if(Hardware.ELEMENT_ROOT.equals(key)) {
				return;
			} else if(Hardware.ELEMENT_CLIENT_IS_ON_DOMAIN.equals(key)) {
				// The text is converted with XmlUtil.getStringAsBoolean, and the current flag is
				// passed as the second argument, so a fresh instance supplies false.
				h.setClientIsOnDomain(XmlUtil.getStringAsBoolean(value, h.getClientIsOnDomain()));
			} else if(Hardware.ELEMENT_COMPUTER_MANUFACTURER_NAME.equals(key)) {
				h.setComputerManufacturerName(value);
			} else if(Hardware.ELEMENT_COMPUTER_MODEL.equals(key)) {
				h.setComputerModel(value);
			} else if(Hardware.ELEMENT_COMPUTER_NAME.equals(key)) {
				h.setComputerName(value);
			} else if(Hardware.ELEMENT_LANGUAGE.equals(key)) {
				h.setLanguage(value);
			} else if(Hardware.ELEMENT_COUNTRY.equals(key)) {
				h.setCountry(value);
			} else if(Hardware.ELEMENT_CPU_NAME.equals(key)) {
				h.setCpuName(value);
			} else if(Hardware.ELEMENT_INSTALLED_RAM.equals(key)) {
				h.setInstalledRam(value);
			} else {
				// Keys outside the eight known names are reported through unrecognizedElement.
				unrecognizedElement(key);
			}
		}
		
		@Override
		public void addChild(Object parent, Object child, String key) {
			// Only Nic children are added to a Hardware parent; any other combination is reported
			// through unrecognizedChild.
			if(parent instanceof Hardware && child instanceof Nic) {
				((Hardware)parent).addNic((Nic)child);
			} else {
				unrecognizedChild(child);
			}
		}
	}
	
}
