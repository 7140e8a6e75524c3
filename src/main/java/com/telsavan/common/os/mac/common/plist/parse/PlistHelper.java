/*
 * Builds the top-level Plist object during parsing: it records the version attribute and stores
 * whichever value element appears directly inside as the Plist root. Dict and any other PairValue
 * child both end up in the same root field.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.os.mac.common.plist.pojo.Plist;
import com.telsavan.common.parse.BasicHelper;

public class PlistHelper extends BasicHelper
{
	public PlistHelper()
	{
		super("plist");
	}

	@Override
	public Object getNewInstance()
	{
		return new Plist();
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		Plist cls_Plist = (Plist)objectCurrent;
		// Other attributes or element names that reach this helper are ignored.
		if (Plist.ATTRIBUTE_VERSION.equals(strElement))
		{
			cls_Plist.setVersion(strValue);
		}
	}
	
	@Override
	public void addChild(Object objectCurrent, Object objectChild, String strElement)
	{
		// Dict also implements PairValue, so this branch must come before the general one; both
		// call paths set the same root, and a later child replaces an earlier one.
		if (objectCurrent instanceof Plist &&
				objectChild instanceof Dict)
		{
			Plist cls_Plist = (Plist)objectCurrent;
			cls_Plist.setDict((Dict)objectChild);
		}
		else if (objectCurrent instanceof Plist &&
				objectChild instanceof PairValue)
		{
			Plist cls_Plist = (Plist)objectCurrent;
			cls_Plist.setRoot((PairValue)objectChild);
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
