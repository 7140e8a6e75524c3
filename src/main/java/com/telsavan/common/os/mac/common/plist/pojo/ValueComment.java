/*
 * Holds free text that a Dict writes as an XML comment just after its opening tag. The string
 * setter and getter go straight to the same field.
 */
package com.telsavan.common.os.mac.common.plist.pojo;

public class ValueComment implements PairValue
{
	public static final String ELEMENT = "string";
	
	private String cls_Comment;
	
	public ValueComment()
	{
	}
	
	public ValueComment(String strComment)
	{
		cls_Comment = strComment;
	}
	
	@Override
	public void setString(String strValue)
	{
		setValue(strValue);
	}

	@Override
	public String getString()
	{
		return getValue();
	}
	
	public void setValue(String strValue)
	{
		cls_Comment = strValue;
	}
	
	public String getValue()
	{
		return cls_Comment;
	}
	
	@Override
	public String getXml(String strTabs)
	{
		// String concatenation writes a null comment as the text "null"; the output ends with a
		// line break.
		return
			strTabs +
			"<!-- " + cls_Comment + " -->\n";
	}
	
	@Override
	public String toString()
	{
		// Returns null when no comment text was set.
		return getValue();
	}

	@Override
	public PairValue clone()
	{
		return new ValueComment(getValue());
	}
}
