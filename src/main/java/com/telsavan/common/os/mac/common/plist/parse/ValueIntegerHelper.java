/*
 * Reads an integer element's text into a ValueInteger as a long.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.ValueInteger;
import com.telsavan.common.parse.BasicHelper;

public class ValueIntegerHelper extends BasicHelper
{
	public ValueIntegerHelper()
	{
		super("integer");
	}

	@Override
	public Object getNewInstance()
	{
		return new ValueInteger();
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		ValueInteger cls_Value = (ValueInteger)objectCurrent;
		if (ValueInteger.ELEMENT.equals(strElement))
		{
			// Long.parseLong accepts only an optional sign and digits: "42" gives 42, but " 42",
			// "4.2" or a value beyond the long range throws NumberFormatException out of the
			// parse.
			cls_Value.setValue(Long.parseLong(strValue));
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
