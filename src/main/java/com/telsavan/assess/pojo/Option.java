package com.telsavan.assess.pojo;

import com.telsavan.common.util.XmlUtil;

/**
 * One option of a network: a value keyed by id.
 */
public class Option {

  public static final String ELEMENT = "option";
  public static final String ATTRIBUTE_ID = "id";

  private long id = 0;
  private String value = "";

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getXml() {
    return "<" + ELEMENT + XmlUtil.createAttribute(ATTRIBUTE_ID, getId()) + ">"
        + XmlUtil.createElementData(getValue()) + XmlUtil.createElementClose(ELEMENT);
  }
}
