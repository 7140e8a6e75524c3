/*
 * Reads a real element's text into a ValueReal; the number is handed over as text, not converted
 * here.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.ValueReal;
import com.telsavan.common.parse.BasicHelper;

public class ValueRealHelper extends BasicHelper
{
	public ValueRealHelper()
	{
		super("real");
	}

	@Override
	public Object getNewInstance()
	{
		return new ValueReal();
	}

	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		ValueReal cls_Value = (ValueReal)objectCurrent;
		if ("real".equals(strElement))
		{
			// The element name is matched against a literal rather than a constant, and the text
			// is passed on unchanged.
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
