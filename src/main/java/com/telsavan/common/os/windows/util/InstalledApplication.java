/*
 * Pairs an installed application's description with its version; the setters and parse keep both
 * non-null.
 */
package com.telsavan.common.os.windows.util;

public class InstalledApplication 
{
	private String description = "";
	private String version = "";
	
	public InstalledApplication()
	{
	}
	
	public InstalledApplication(String description)
	{
		parse(description);
	}
	
	public void setDescription(String description)
	{
		this.description = (description != null ? description : "");
	}
	public String getDescription()
	{
		return this.description; 
	}

	public void setVersion(String version)
	{
		this.version = (version != null ? version : "");
	}
	public String getVersion()
	{
		return this.version; 
	}

	/**
	 * Splits at the first ';': "Foo;1.2;x" gives description "Foo" and version "1.2;x". With no
	 * ';', the whole string is the description; null clears both.
	 */
	public void parse(String s)
	{
		if (s != null)
		{
			int i = s.indexOf(';');
			if (i < 0)
			{
				setDescription(s);
				setVersion("");
			}
			else
			{
				setDescription(s.substring(0,i));
				setVersion(s.substring(i+1));
			}
		}
		else
		{
			setDescription("");
			setVersion("");
		}
	}
}
