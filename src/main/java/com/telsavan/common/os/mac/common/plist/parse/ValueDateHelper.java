/*
 * Reads a date element's text into a ValueDate, which converts the text to a millisecond
 * timestamp.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.ValueDate;
import com.telsavan.common.parse.BasicHelper;

public class ValueDateHelper extends BasicHelper
{
	public ValueDateHelper()
	{
		super("date");
	}

	@Override
	public Object getNewInstance()
	{
		return new ValueDate();
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		ValueDate cls_Value = (ValueDate)objectCurrent;
		if (ValueDate.ELEMENT.equals(strElement))
		{
			// ValueDate.setString does not throw on text it cannot parse; it stores timestamp 0
			// instead.
			cls_Value.setString(strValue);
		}
	}
	
	@Override
	public void addChild(Object objectCurrent, Object objectChild, String strElement)
	{
		unrecognizedChild(objectChild);
	}

	@Override
	public void parseComplete(Object objectCurrent)
	{
	}
}
