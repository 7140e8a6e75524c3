/*
 * Holds a plist dictionary as an ordered list of key/value pairs and writes it back as indented
 * XML. Keys are compared with String.equals and may repeat: lookups return the first match, while
 * removeKey deletes every match. The typed getters share getKeyValue and fall back to the caller's
 * default when a key is missing or, for most of them, when the stored value has another type. A
 * Dict can itself be a value inside another Dict, a ValueArray or a Plist.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

import java.util.ArrayList;

public class Dict implements PairValue
{
	public static final String ELEMENT = "dict";
	
	/**
	 * Written as an XML comment right after the opening tag; only one is kept, and setComment
	 * replaces it.
	 */
	private ValueComment cls_Comment = null;
	/**
	 * Insertion order is kept and is the order used when writing XML.
	 */
	private ArrayList<Pair> cls_Pairs = new ArrayList<Pair>();
	
	/**
	 * A dictionary has no scalar text form, so the string setter does nothing and getString
	 * returns null.
	 */
	public void setString(String strValue) {}
	
	public String getString()
	{
		return null;
	}
	
	public void setComment(String strComment)
	{
		cls_Comment = new ValueComment(strComment);
	}
	
	public void addPair(String strKey, boolean blnValue)
	{
		addPair(strKey, new ValueBoolean(blnValue));
	}
	
	public void addPair(String strKey, String strValue)
	{
		addPair(strKey, new ValueString(strValue));
	}
	
	/**
	 * The int is widened to long, so it is stored the same way as the long overload.
	 */
	public void addPair(String strKey, int intValue)
	{
		addPair(strKey, new ValueInteger(intValue));
	}
	
	public void addPair(String strKey, long lgnValue)
	{
		addPair(strKey, new ValueInteger(lgnValue));
	}
	
	/**
	 * The text is handed to ValueReal and ValueDate as it is; ValueDate parses it and stores 0
	 * when the text does not parse.
	 */
	public void addReal(String strKey, String strValue)
	{
		addPair(strKey, new ValueReal(strValue));
	}
	
	public void addDate(String strKey, String strValue)
	{
		addPair(strKey, new ValueDate(strValue));
	}
	
	public void addPair(String strKey, PairValue cls_Value)
	{
		addPair(new Pair(strKey, cls_Value));
	}
	
	public void addPair(String strKey, PairValue cls_Value, boolean blnWriteBlank)
	{
		addPair(new Pair(strKey, cls_Value, blnWriteBlank));
	}
	
	public void addPair(Pair cls_Pair)
	{
		cls_Pairs.add(cls_Pair);
	}
	
	public int getPairCount()
	{
		return cls_Pairs.size();
	}
	
	public Pair getPair(int intIndex)
	{
		return cls_Pairs.get(intIndex);
	}
	
	public void clear()
	{
		cls_Pairs.clear();
	}
	
	/**
	 * Removes every pair with this key; after a removal the index steps back so the element that
	 * slid into this slot is also checked. For example, keys a, b, b, c with "b" removed: index 1
	 * is removed, the index returns to 1, the second b is removed, and a, c remain.
	 */
	public void removeKey(String strKey)
	{
		for (int intIndex = 0; intIndex < getPairCount(); intIndex++)
		{
			if (strKey.equals(getPair(intIndex).getKey()))
			{
				cls_Pairs.remove(intIndex);
				intIndex--;
			}
		}
	}
	
	/**
	 * Returns the value of the first pair with this key; a null key, a missing key and a pair
	 * whose value is null all give null.
	 */
	public PairValue getKeyValue(String strKey)
	{
		if (strKey == null) return null;
		for (int intIndex = 0; intIndex < getPairCount(); intIndex++)
		{
			if (strKey.equals(getPair(intIndex).getKey()))
			{
				return getPair(intIndex).getValue();
			}
		}
		return null;
	}
	
	/**
	 * Returns a new array, so adding or removing pairs later does not change an array already
	 * returned.
	 */
	public Pair[] getPairs()
	{
		Pair[] arrPair = new Pair[cls_Pairs.size()];
		cls_Pairs.toArray(arrPair);
		return arrPair;
	}
	
	@Override
	public String getXml(String strTabs)
	{
		// With no pairs a single empty element is written, and any comment is left out.
		if (getPairCount() == 0)
		{
			return strTabs + XmlUtil.createElementIsolated(ELEMENT);
		}
		
		StringBuffer sbXml = new StringBuffer();
		
		sbXml.append(strTabs + XmlUtil.createElementOpen(ELEMENT));
		
		// The comment uses the dict's own indentation, while the pairs below go one tab deeper.
		if (cls_Comment != null)
		{
			sbXml.append(cls_Comment.getXml(strTabs));
		}
		
		for (int intIndex = 0; intIndex < getPairCount(); intIndex++)
		{
			sbXml.append(getPair(intIndex).getXml(strTabs + "\t"));
		}
		sbXml.append(strTabs + XmlUtil.createElementClose(ELEMENT));
		
		return sbXml.toString();
	}
	
	public Dict getDict(String strKey, Dict clsDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null ||
				!(clsValue instanceof Dict))
		{
			return clsDefault;
		}
		else
		{
			return (Dict)clsValue;
		}
	}
	
	/**
	 * No type check: a Dict or ValueArray value returns null instead of the default, and a boolean
	 * returns "1" or "0".
	 */
	public String getString(String strKey, String strDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null)
		{
			return strDefault;
		}
		return clsValue.getString();
	}
	
	/**
	 * Behaves exactly like getString and does not check that the value is a ValueData.
	 */
	public String getData(String strKey, String strDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null)
		{
			return strDefault;
		}
		return clsValue.getString();
	}
	
	/**
	 * Returns the default both when the key is missing and when the value is not a ValueDate; the
	 * same rule applies to the integer, boolean and array getters below.
	 */
	public long getDate(String strKey, long lgnDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null ||
				!(clsValue instanceof ValueDate))
		{
			return lgnDefault;
		}
		else
		{
			return ((ValueDate)clsValue).getTimestamp();
		}
	}
	
	public long getInteger(String strKey, long lgnDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null ||
				!(clsValue instanceof ValueInteger))
		{
			return lgnDefault;
		}
		else
		{
			return ((ValueInteger)clsValue).getValue();
		}
	}
	
	public boolean getBoolean(String strKey, boolean blnDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null ||
				!(clsValue instanceof ValueBoolean))
		{
			return blnDefault;
		}
		else
		{
			return ((ValueBoolean)clsValue).getValue();
		}
	}
	
	public ValueArray getArray(String strKey, ValueArray clsDefault)
	{
		PairValue clsValue = getKeyValue(strKey);
		if (clsValue == null ||
				!(clsValue instanceof ValueArray))
		{
			return clsDefault;
		}
		else
		{
			return (ValueArray)clsValue;
		}
	}

	/**
	 * Pairs are copied with Pair.clone, so the values are copied too, but the comment is not
	 * copied and each copied pair has its blank flag reset to false.
	 */
	@Override
	public PairValue clone()
	{
		Dict dctRet = new Dict();
		for (int intIndex = 0; intIndex < cls_Pairs.size(); intIndex++)
		{
			dctRet.addPair(cls_Pairs.get(intIndex).clone());
		}
		return dctRet;
	}
	
	@Override
	public String toString()
	{
		// Builds the complete XML with no indentation, so the cost grows with the size of the
		// tree.
		return "[Dict xml=" + getXml("") + "]";
	}
}
