/*
 * Contract for the commands a ClientApi holds: each one names its element and fills that element's
 * content.
 */
package com.telsavan.report.client.pojo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ClientCommand {
	public String getRootElementName();
	public void populateXmlDocument(Document doc, Element parent);
}
