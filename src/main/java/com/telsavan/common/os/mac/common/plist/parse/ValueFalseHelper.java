/*
 * Maps the empty false element to a ValueBoolean holding false; the element has no text or
 * children to handle.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.ValueBoolean;
import com.telsavan.common.parse.BasicHelper;

public class ValueFalseHelper extends BasicHelper
{
	public ValueFalseHelper()
	{
		super(ValueBoolean.ELEMENT_FALSE);
	}

	@Override
	public Object getNewInstance()
	{
		// The value is fixed here when the object is created, which is why setValue ignores any
		// text.
		return new ValueBoolean(false);
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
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
