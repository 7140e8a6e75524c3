/*
 * Ordered list of plist values written as an array element, with each child one tab deeper than
 * the array. Children may be scalars, Dicts or other arrays, and clone copies them in order.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

import java.util.ArrayList;

public class ValueArray implements PairValue
{
	public static final String ELEMENT = "array";
	
	private ArrayList<PairValue> cls_Values = new ArrayList<PairValue>();
	
	/**
	 * An array has no scalar text form, so the string setter does nothing and getString returns
	 * null.
	 */
	public void setString(String strValue) {}
	
	public String getString()
	{
		return null;
	}
	
	public void addValue(PairValue cls_Value)
	{
		// Only adding this same array object is refused; an array that already contains this one
		// is not checked.
		if (cls_Value == this)
		{
			throw new RuntimeException("Cannot add value to itself.");
		}
		
		cls_Values.add(cls_Value);
	}
	
	public int getValueCount()
	{
		return cls_Values.size();
	}
	
	public PairValue getValue(int intIndex)
	{
		return cls_Values.get(intIndex);
	}
	
	public void removeAllValues()
	{
		cls_Values.clear();
	}
	
	/**
	 * Returns a new array, so later changes to the list do not alter an array already returned.
	 */
	public PairValue[] getValues()
	{
		PairValue[] arrValues = new PairValue[cls_Values.size()];
		cls_Values.toArray(arrValues);
		return arrValues;
	}
	
	@Override
	public String getXml(String strTabs)
	{
		// With no children a single empty element is written.
		if (getValueCount() == 0)
		{
			return strTabs + XmlUtil.createElementIsolated(ELEMENT);
		}
		
		StringBuffer sbXml = new StringBuffer();
		
		sbXml.append(strTabs + XmlUtil.createElementOpen(ELEMENT));
		
		for (int intIndex = 0; intIndex < getValueCount(); intIndex++)
		{
			sbXml.append(getValue(intIndex).getXml(strTabs + "\t"));
		}
		sbXml.append(strTabs + XmlUtil.createElementClose(ELEMENT));
		
		return sbXml.toString();
	}
	
	@Override
	public String toString()
	{
		// Unlike Dict.toString, the contents are not shown.
		return "[ValueArray]";
	}

	/**
	 * Each child is copied with its own clone, so nested arrays and dicts are copied too.
	 */
	@Override
	public PairValue clone()
	{
		ValueArray clsRet = new ValueArray();
		for (int intIndex = 0; intIndex < cls_Values.size(); intIndex++)
		{
			clsRet.addValue(cls_Values.get(intIndex).clone());
		}
		return clsRet;
	}
}
