/*
 * Plist boolean whose value is written as the element name itself, true or false, with no text.
 * Its string form uses "1" and "0" rather than the element names.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class ValueBoolean implements PairValue
{
	public static final String ELEMENT_TRUE = "true";
	public static final String ELEMENT_FALSE = "false";
	
	private boolean cls_Value = false;
	
	public ValueBoolean()
	{
	}
	
	public ValueBoolean(boolean blnValue)
	{
		cls_Value = blnValue;
	}
	
	@Override
	public void setString(String strValue)
	{
		// Only the exact text "1" gives true; "true", "0", null or anything else gives false.
		setValue("1".equals(strValue));
	}

	@Override
	public String getString()
	{
		return (getValue() ? "1" : "0");
	}

	public void setValue(boolean blnValue)
	{
		cls_Value = blnValue;
	}
	
	public boolean getValue()
	{
		return cls_Value;
	}
	
	@Override
	public String getXml(String strTabs)
	{
		// Uses the empty-element form, matching how ValueTrueHelper and ValueFalseHelper read
		// these elements.
		return
			strTabs +
			XmlUtil.createElementIsolated((getValue() ? ELEMENT_TRUE : ELEMENT_FALSE));
	}

	@Override
	public PairValue clone()
	{
		return new ValueBoolean(getValue());
	}
}
