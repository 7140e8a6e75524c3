/*
 * Carries a log entry as a ClientCommand: a comment and a block of raw data written as the Cm and
 * Rw children of a Log element. The nested parser maps those two keys back to setters and rejects
 * other keys and all child objects.
 */
package com.telsavan.report.client.pojo;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.XmlUtil2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Log implements ClientCommand {

	public static final String ELEMENT_ROOT = "Log";
	
	public static final String ELEMENT_COMMENT = "Cm";
	public static final String ELEMENT_RAW_DATA = "Rw";
	
	/**
	 * Both fields default to empty strings, so an unset Log still produces both elements, empty.
	 */
	private String comment = "";
	private String rawData = "";

	public String getRootElementName() {
		return ELEMENT_ROOT;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setRawData(String rawData) {
		this.rawData = rawData;
	}
	
	public String getRawData() {
		return rawData;
	}
	
	public String getXml() {
		Document doc = XmlUtil2.createDocument(ELEMENT_ROOT);
		// The first child of the new document is the Log root that receives the two elements.
		populateXmlDocument(doc, (Element)doc.getFirstChild());
		return XmlUtil2.getXml(doc);
	}
	
	/**
	 * The comment is always written before the raw data, and both are written even when empty.
	 */
	public void populateXmlDocument(Document doc, Element parent) {
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_COMMENT, getComment()));
		parent.appendChild(XmlUtil2.createElement(doc, ELEMENT_RAW_DATA, getRawData()));
	}
	
	public static final ElementAssignment getElementAssignment() {
		return new ElementAssignment(ELEMENT_ROOT, new LogParser());
	}
	
	public static class LogParser extends BasicHelper {

		public LogParser() {
			super(ELEMENT_ROOT);
		}

		@Override
		public Object getNewInstance() {
			return new Log();
		}

		@Override
		public void parseComplete(Object newInstance) {
		}

		@Override
		public void setValue(Object newInstance, String key, String value) {
			Log log = (Log)newInstance;
			// The root name itself is skipped because it holds no value.
			if(Log.ELEMENT_ROOT.equals(key)) {
				return;
			} else if(Log.ELEMENT_COMMENT.equals(key)) {
				log.setComment(value);
			} else if(Log.ELEMENT_RAW_DATA.equals(key)) {
				log.setRawData(value);
			} else {
				// Any key other than Cm or Rw is reported through unrecognizedElement.
				unrecognizedElement(key);
			}
		}
		
		@Override
		public void addChild(Object parent, Object child, String key) {
			// A Log has no nested objects, so every child is reported as unrecognized.
			unrecognizedChild(child);
		}
	}

}
