/*
 * Reads a data element's text into a ValueData, removing the layout whitespace that
 * ValueData.getXml adds when it writes the value.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.ValueData;
import com.telsavan.common.parse.BasicHelper;

public class ValueDataHelper extends BasicHelper
{
	public ValueDataHelper()
	{
		super("data");
	}

	@Override
	public Object getNewInstance()
	{
		return new ValueData();
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		ValueData cls_Value = (ValueData)objectCurrent;
		if (ValueData.ELEMENT.equals(strElement))
		{
			// Every tab is removed, not only leading ones, and then the ends are trimmed; for
			// example "\n\t\tab\n\t\tcd\n\t" becomes "ab\ncd", so inner line breaks survive.
			cls_Value.setValue(strValue.replace("\t", "").trim());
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
