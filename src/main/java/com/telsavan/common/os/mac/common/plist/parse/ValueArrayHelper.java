/*
 * Builds a ValueArray during parsing by appending each parsed value child in the order the parser
 * delivers it; the array element itself carries no text.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.ValueArray;
import com.telsavan.common.parse.BasicHelper;

public class ValueArrayHelper extends BasicHelper
{
	public ValueArrayHelper()
	{
		super("array");
	}

	@Override
	public Object getNewInstance()
	{
		return new ValueArray();
	}

	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
	}
	
	@Override
	public void addChild(Object objectCurrent, Object objectChild, String strElement)
	{
		// Nested dicts and arrays qualify as PairValue, so arrays can hold containers as well as
		// scalars.
		if (objectCurrent instanceof ValueArray &&
				objectChild instanceof PairValue)
		{
			((ValueArray)objectCurrent).addValue((PairValue)objectChild);
		}
		else
		{
			unrecognizedChild(objectChild);
		}
	}

	@Override
	public void parseComplete(Object objectCurrent)
	{
	}
}
