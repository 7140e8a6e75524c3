/*
 * Reads a string element's text into a ValueString unchanged; string elements take no children.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.ValueString;
import com.telsavan.common.parse.BasicHelper;

public class ValueStringHelper extends BasicHelper
{
	public ValueStringHelper()
	{
		super("string");
	}

	@Override
	public Object getNewInstance()
	{
		return new ValueString();
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		ValueString cls_Value = (ValueString)objectCurrent;
		if ("string".equals(strElement))
		{
			// No trimming is done here, so the whitespace inside the element is kept in the value.
			cls_Value.setValue(strValue);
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
