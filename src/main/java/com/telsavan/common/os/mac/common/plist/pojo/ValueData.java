/*
 * Holds the text of a plist data element and writes it on its own line inside the element,
 * indented to match the element.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class ValueData implements PairValue
{
	public static final String ELEMENT = "data";
	
	private String cls_Value;
	
	public ValueData()
	{
	}
	
	public ValueData(String strValue)
	{
		setValue(strValue);
	}
	
	@Override
	public void setString(String strValue)
	{
		setValue(strValue);
	}

	@Override
	public String getString()
	{
		return getValue();
	}
	
	public void setValue(String strValue)
	{
		cls_Value = strValue;
	}
	
	public String getValue()
	{
		return cls_Value;
	}
	
	@Override
	public String getXml(String strTabs)
	{
		String strRet = strTabs + XmlUtil.createElementOpen(ELEMENT);

		String strValue = getValue();
		// Null or empty content gives only the opening and closing tags.
		if (strValue != null && strValue.length() > 0)
		{
			// Each inner line break is followed by the indentation: with strTabs "\t" and value
			// "ab\ncd", the text becomes "ab\n\tcd" and is written after one tab, so both lines
			// start at the same depth. ValueDataHelper removes these tabs again when the document
			// is read.
			strValue = strValue.replace("\n", "\n" + strTabs);
			strRet += strTabs + XmlUtil.createElementData(strValue) + '\n';
		}
		
		return strRet + strTabs + XmlUtil.createElementClose(ELEMENT);
	}

	@Override
	public PairValue clone()
	{
		return new ValueData(getValue());
	}
}
