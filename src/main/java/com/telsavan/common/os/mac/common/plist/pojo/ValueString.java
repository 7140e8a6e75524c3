/*
 * Holds a plist string value. The constructor and setString store it unchanged, getXml renders it
 * as a string element through XmlUtil after the indent, and clone makes a new instance holding the
 * same String reference.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class ValueString implements PairValue {
    
    public static final String ELEMENT = "string";
    
    private String value;
    
    public ValueString() {}
    
    public ValueString(String value) {
        this.value = value;
    }
    
    @Override
    public void setString(String value) {
        setValue(value);
    }
    
    @Override
    public String getString() {
        // No empty-string concatenation is applied here, unlike ValueReal, so a null value comes
        // back as null.
        return getValue();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getXml(String indent) {
        return indent + XmlUtil.createElement(ELEMENT, getValue(), true);
    }
    
    /**
     * Outputs the value 'as is' without any XML encoding.
     */
    @Override
    public String toString() {
        return getValue();
    }

    @Override
    public PairValue clone() {
        return new ValueString(getValue());
    }
}
