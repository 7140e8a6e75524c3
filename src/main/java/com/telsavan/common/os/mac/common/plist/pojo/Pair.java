/*
 * Links a key to one plist value inside a Dict and writes the key element followed by the value's
 * XML. The blank flag is passed to XmlUtil.createElement when the key is written.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class Pair
{
	public static final String ELEMENT_KEY = "key";
	
	private String cls_Key = null;
	private PairValue cls_Value = null;
	
	private boolean cls_WriteBlank = false;
	
	public Pair()
	{
	}
	
	public Pair(String strKey, PairValue cls_Value)
	{
		this(strKey, cls_Value, false);
	}
	
	public Pair(String strKey, PairValue cls_Value, boolean blnWriteBlank)
	{
		setKey(strKey);
		setValue(cls_Value);
		setWriteBlank(blnWriteBlank);
	}
	
	public void setKey(String strKey)
	{
		cls_Key = strKey;
	}
	
	public String getKey()
	{
		return cls_Key;
	}
	
	public void setValue(PairValue cls_Value)
	{
		this.cls_Value = cls_Value;
	}
	
	public PairValue getValue()
	{
		return cls_Value;
	}
	
	public void setWriteBlank(boolean blnWriteBlank)
	{
		cls_WriteBlank = blnWriteBlank;
	}
	
	public boolean getWriteBlank()
	{
		return cls_WriteBlank;
	}
	
	public String getXml(String strTabs)
	{
		// The key and its value start at the same indentation, and a pair with no value writes
		// only the key.
		return
			strTabs +
			XmlUtil.createElement(ELEMENT_KEY, getKey(), cls_WriteBlank) +
			(getValue() != null ? getValue().getXml(strTabs) : "");
	}
	
	/**
	 * The value is copied, but the blank flag is not carried over; the copy always has it false.
	 */
	public Pair clone()
	{
		return new Pair(getKey(), (getValue() != null ? getValue().clone() : null));
	}
}
