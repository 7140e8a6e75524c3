/*
 * Top-level plist document: holds a version string and one root value, and writes the XML header,
 * doctype and plist wrapper around the root's XML. A parsed document fills it through PlistHelper,
 * and getDict or getArray return the root only when it has that type.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

import com.telsavan.common.util.XmlUtil;

public class Plist
{
	public static final String ELEMENT = "plist";
	
	public static final String ATTRIBUTE_VERSION = "version";
	
	/**
	 * Used unless a parsed version attribute or setVersion replaces it.
	 */
	private String cls_Version = "1.0";
	
	/**
	 * Either a Dict or any other PairValue; setDict and setRoot write to this same field.
	 */
	private PairValue cls_Root;
	
	public void setVersion(String strVersion)
	{
		cls_Version = strVersion;
	}
	
	public String getVersion()
	{
		return cls_Version;
	}
	
	public void setRoot(PairValue cls_Root)
	{
		this.cls_Root = cls_Root;
	}
	
	public void setDict(Dict cls_Dict)
	{
		cls_Root = cls_Dict;
	}
	
	/**
	 * Returns null when the root is missing or is not a Dict, for example an array root.
	 */
	public Dict getDict()
	{
		if (cls_Root instanceof Dict)
		{
			return (Dict)cls_Root;
		}
		return null;
	}
	
	public ValueArray getArray()
	{
		if (cls_Root instanceof ValueArray)
		{
			return (ValueArray)cls_Root;
		}
		return null;
	}
	
	/**
	 * A missing root or an empty Dict gives an empty string, but an empty ValueArray is still
	 * written out in full.
	 */
	public String getXml()
	{
		if (cls_Root == null ||
				(cls_Root instanceof Dict && getDict().getPairCount() == 0))
		{
			return "";
		}
		
		// The version is inserted into the attribute without escaping; the root is written with no
		// indentation.
		return
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" +
			"<plist version=\"" +
			getVersion() +
			"\">\n" +
			cls_Root.getXml("") +
			XmlUtil.createElementClose(ELEMENT);
	}
	
	/**
	 * The copy shares no value objects with the original, because the root is copied with its own
	 * clone.
	 */
	public Plist clone()
	{
		Plist clsRet = new Plist();
		clsRet.setVersion(getVersion());
		clsRet.setRoot((cls_Root != null ? cls_Root.clone() : null));
		return clsRet;
	}
}
