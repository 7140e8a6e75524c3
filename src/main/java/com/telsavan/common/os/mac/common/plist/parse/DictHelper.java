/*
 * Builds a Dict from a plist dict element during parsing: getNewInstance supplies an empty Dict,
 * each key text becomes a new Pair that has no value yet, and addChild puts the next parsed value
 * into that Pair. The parser must deliver a key before its value, because a value always fills the
 * most recently added pair.
 */
package com.telsavan.common.os.mac.common.plist.parse;

import com.telsavan.common.os.mac.common.plist.pojo.Dict;
import com.telsavan.common.os.mac.common.plist.pojo.Pair;
import com.telsavan.common.os.mac.common.plist.pojo.PairValue;
import com.telsavan.common.parse.BasicHelper;

public class DictHelper extends BasicHelper
{
	public DictHelper()
	{
		super("dict");
	}

	@Override
	public Object getNewInstance()
	{
		return new Dict();
	}
	
	@Override
	public void setValue(Object objectCurrent, String strElement, String strValue)
	{
		Dict cls_Dict = (Dict)objectCurrent;
		if (Pair.ELEMENT_KEY.equals(strElement))
		{
			Pair cls_Pair = new Pair();
			cls_Pair.setKey(strValue);
			// Keys read from a document carry the blank flag into Pair.getXml, unlike pairs built
			// with the two-argument Pair constructor, where it stays false.
			cls_Pair.setWriteBlank(true);
			cls_Dict.addPair(cls_Pair);
		}
	}
	
	@Override
	public void addChild(Object objectCurrent, Object objectChild, String strElement)
	{
		if (objectCurrent instanceof Dict &&
				objectChild instanceof PairValue)
		{
			Dict cls_Dict = (Dict)objectCurrent;
			// The last pair is the one opened by the latest key; if two values follow one key, the
			// second replaces the first.
			Pair cls_Pair = cls_Dict.getPair(cls_Dict.getPairCount() - 1);
			cls_Pair.setValue((PairValue)objectChild);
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
