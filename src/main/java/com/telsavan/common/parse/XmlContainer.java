/*
 * A root object that ParseManager also hands the raw text found between its start and end markers.
 */
package com.telsavan.common.parse;

public interface XmlContainer {

    public void setXml(String xml);
    public String getStartElement();
    public String getEndElement();
    
}
