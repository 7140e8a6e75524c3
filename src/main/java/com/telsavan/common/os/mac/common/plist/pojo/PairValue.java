/*
 * Contract shared by all plist values: indented XML output, a string form, and a copy.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

public interface PairValue
{
	public String getXml(String strTabs);
	
	public String getString();
	public void setString(String strValue);
	
	public PairValue clone();
}
