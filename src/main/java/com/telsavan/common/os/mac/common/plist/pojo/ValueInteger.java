/*
 * Plist integer held as a long and written as decimal text inside an integer element.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class ValueInteger implements PairValue
{
	public static final String ELEMENT = "integer";
	
	private long cls_Value;
	
	public ValueInteger()
	{
	}
	
	public ValueInteger(long lgnValue)
	{
		setValue(lgnValue);
	}
	
	@Override
	public void setString(String strValue)
	{
		// Unlike ValueDate, text that does not parse is not replaced by 0: Long.parseLong throws
		// NumberFormatException to the caller.
		setValue(Long.parseLong(strValue));
	}

	@Override
	public String getString()
	{
		return getValue() + "";
	}
	
	public void setValue(long lgnValue)
	{
		cls_Value = lgnValue;
	}
	
	public long getValue()
	{
		return cls_Value;
	}
	
	@Override
	public String getXml(String strTabs)
	{
		// The text is the decimal form of the long, so -5 is written as "-5".
		return strTabs + XmlUtil.createElement(ELEMENT, getValue() + "", true);
	}

	@Override
	public PairValue clone()
	{
		return new ValueInteger(getValue());
	}
}
