/*
 * Holds a plist real value as its raw text, so no number parsing or rounding happens; PairValue's
 * string methods read and write it, getXml renders it as a real element through XmlUtil, and clone
 * copies it.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class ValueReal implements PairValue {
    
    public static final String ELEMENT = "real";
    
    private String value;
    
    public ValueReal() {}
    
    public ValueReal(String value) {
        setValue(value);
    }
    
    @Override
    public void setString(String value) {
        setValue(value);
    }
    
    @Override
    public String getString() {
        // Concatenating with an empty string turns a null value into the text null instead of
        // returning null.
        return getValue() + "";
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getXml(String indent) {
        return indent + XmlUtil.createElement(ELEMENT, getValue() + "", true);
    }

    @Override
    public PairValue clone() {
        return new ValueReal(getValue());
    }

}
