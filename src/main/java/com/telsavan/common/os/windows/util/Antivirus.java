/*
 * Value object for one antivirus product's state: names, update and on-access flags, helper
 * program paths with their parameters, and two timestamps. It can be filled from a WmiRecord or by
 * AntivirusHelper during XML parsing, both of which go through setProperty, or by calling the
 * setters directly. getXml writes the fields back using the same element names that setProperty
 * matches. String setters turn null into an empty string, timestamp setters turn non-positive
 * values into 0, and a timestamp of 0 is left out of the XML.
 */
package com.telsavan.common.os.windows.util;

import com.telsavan.common.parse.BasicHelper;
import com.telsavan.common.parse.ElementAssignment;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

import java.text.ParseException;

public class Antivirus implements Xmlable
{
	/**
	 * Referencing ELEMENT before its declaration works because it is a compile-time constant and
	 * is inlined, so this assignment never sees null.
	 */
	public static final ElementAssignment PARSE_ASSIGNMENT = new ElementAssignment(Antivirus.ELEMENT, new Antivirus.AntivirusHelper());
	public static final String PLURAL_ELEMENT = "antiviruses";
	public static final String ELEMENT = "antivirus";
	public static final String ELEMENT_INSTANCE_GUID = "instanceGuid";
	public static final String ELEMENT_DISPLAY_NAME = "displayName";
	public static final String ELEMENT_PRODUCT_UP_TO_DATE = "productUptoDate";
	public static final String ELEMENT_ON_ACCESS_SCANNING_ENABLED = "onAccessScanningEnabled";
	public static final String ELEMENT_PATH_TO_UPDATE_UI = "pathToUpdateUI";
	public static final String ELEMENT_UPDATE_UI_PARAMETERS = "updateUIParameters";
	public static final String ELEMENT_PATH_TO_ENABLE_ON_ACCESS_UI = "pathToEnableOnAccessUI";
	public static final String ELEMENT_ENABLE_ON_ACCESS_UI_PARAMETERS = "enableOnAccessUIParameters";
	public static final String ELEMENT_COMPANY_NAME = "companyName";
	public static final String ELEMENT_VERSION_NUMBER = "versionNumber";
	public static final String ELEMENT_LAST_DAT_TIMESTAMP = "lastDat";
	public static final String ELEMENT_LAST_SCAN_TIMESTAMP = "lastScan";
	
	
	/**
	 * String fields stay null until a setter or setProperty assigns them; after that they are
	 * never null.
	 */
	private String instanceGuid;
	private String displayName;
	private boolean productUptoDate;
	private boolean onAccessScanningEnabled;
	private String pathToUpdateUI;
	private String updateUIParameters;
	private String pathToEnableOnAccessUI;
	private String enableOnAccessUIParameters;
	private String companyName;
	private String versionNumber;
	/**
	 * Epoch milliseconds; 0 means unknown, and getXml then omits the element.
	 */
	private long lastDatTimestamp = 0L;
	private long lastScanTimestamp = 0L;
	
	public Antivirus() 
	{
	}
	
	/**
	 * Each property the record lists is passed through setProperty, with "" as the default for
	 * getString. Names that setProperty does not know are ignored, and fields the record lacks
	 * keep their defaults.
	 */
	public Antivirus(WmiRecord record)
	{
		String properties[] = record.getProperties();
		for (int i=0; i<properties.length; i++)
		{
			setProperty(properties[i], record.getString(properties[i], ""));
		}
	}
	
	public void setInstanceGuid(String instanceGuid)
	{
		this.instanceGuid = (instanceGuid != null ? instanceGuid : "");
	}
	public String getInstanceGuid()
	{
		return this.instanceGuid;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = (displayName != null ? displayName : ""); 
	}
	public String getDisplayName()
	{
		return this.displayName;
	}

	public void setProductUptoDate(boolean uptoDate)
	{
		this.productUptoDate = uptoDate; 
	}
	public boolean getProductUptoDate()
	{
		return this.productUptoDate; 
	}

	public void setOnAccessScanningEnabled(boolean enabled)
	{
		this.onAccessScanningEnabled = enabled; 
	}
	public boolean getOnAccessScanningEnabled()
	{
		return this.onAccessScanningEnabled; 
	}

	public void setPathToUpdateUI(String pathToUpdateUI)
	{
		this.pathToUpdateUI = (pathToUpdateUI != null ? pathToUpdateUI : ""); 
	}
	public String getPathToUpdateUI()
	{
		return this.pathToUpdateUI; 
	}

	public void setUpdateUIParameters(String updateUIParameters)
	{
		this.updateUIParameters = (updateUIParameters != null ? updateUIParameters : ""); 
	}
	public String getUpdateUIParameters()
	{
		return this.updateUIParameters; 
	}
	
	public void setPathToEnableOnAccessUI(String pathToEnableOnAccessUI)
	{
		this.pathToEnableOnAccessUI = (pathToEnableOnAccessUI != null ? pathToEnableOnAccessUI : ""); 
	}
	public String getPathToEnableOnAccessUI()
	{
		return this.pathToEnableOnAccessUI; 
	}

	public void setEnableOnAccessUIParameters(String enableOnAccessUIParameters)
	{
		this.enableOnAccessUIParameters = (enableOnAccessUIParameters != null ? enableOnAccessUIParameters : ""); 
	}
	public String getEnableOnAccessUIParameters()
	{
		return this.enableOnAccessUIParameters; 
	}

	public void setCompanyName(String companyName)
	{
		this.companyName = (companyName != null ? companyName : ""); 
	}
	public String getCompanyName()
	{
		return this.companyName; 
	}

	public void setVersionNumber(String versionNumber)
	{
		this.versionNumber = (versionNumber != null ? versionNumber : ""); 
	}
	public String getVersionNumber()
	{
		return this.versionNumber; 
	}
	
	public void setLastDatTimestamp(long lastDatTimestamp)
	{
		// Negative input is stored as 0, so getXml omits it.
		this.lastDatTimestamp = lastDatTimestamp > 0 ? lastDatTimestamp : 0; 
	}
	public long getLastDatTimestamp()
	{
		return this.lastDatTimestamp; 
	}

	public void setLastScanTimestamp(long lastScanTimestamp)
	{
		this.lastScanTimestamp = lastScanTimestamp > 0 ? lastScanTimestamp : 0; 
	}
	public long getLastScanTimestamp()
	{
		return this.lastScanTimestamp; 
	}
	
	/**
	 * Unknown property names are ignored. Boolean values go through XmlUtil.getStringAsBoolean
	 * with true as its second argument; getXml writes them back via getBooleanAsInt.
	 */
	public void setProperty(String property, String value)
	{
		if (ELEMENT_INSTANCE_GUID.equals(property))
		{
			setInstanceGuid(value);
		}
		else if (ELEMENT_DISPLAY_NAME.equals(property))
		{
			setDisplayName(value);
		}
		else if (ELEMENT_PRODUCT_UP_TO_DATE.equals(property))
		{
			setProductUptoDate(XmlUtil.getStringAsBoolean(value, true));
		}
		else if (ELEMENT_ON_ACCESS_SCANNING_ENABLED.equals(property))
		{
			setOnAccessScanningEnabled(XmlUtil.getStringAsBoolean(value, true));
		}
		else if (ELEMENT_PATH_TO_UPDATE_UI.equals(property))
		{
			setPathToUpdateUI(value);
		}
		else if (ELEMENT_UPDATE_UI_PARAMETERS.equals(property))
		{
			setUpdateUIParameters(value);
		}
		else if (ELEMENT_PATH_TO_ENABLE_ON_ACCESS_UI.equals(property))
		{
			setPathToEnableOnAccessUI(value);
		}
		else if (ELEMENT_ENABLE_ON_ACCESS_UI_PARAMETERS.equals(property))
		{
			setEnableOnAccessUIParameters(value);
		}
		else if (ELEMENT_COMPANY_NAME.equals(property))
		{
			setCompanyName(value);
		}
		else if (ELEMENT_VERSION_NUMBER.equals(property))
		{
			setVersionNumber(value);
		}
		else if (ELEMENT_LAST_DAT_TIMESTAMP.equals(property))
		{
			// A value that Util.FULL_DATE cannot parse leaves the previous timestamp unchanged.
			try
			{
				setLastDatTimestamp(Util.FULL_DATE.parse(value).getTime());
			}
			catch (ParseException pe) {};
		}
		else if (ELEMENT_LAST_SCAN_TIMESTAMP.equals(property))
		{
			try
			{
				setLastScanTimestamp(Util.FULL_DATE.parse(value).getTime());
			}
			catch (ParseException pe) {};
		}
		
		
	}
	
	/**
	 * Builds the element by string concatenation in a fixed order. Values reach
	 * XmlUtil.createElement as they are, which includes null strings on an object whose setters
	 * were never called.
	 */
	public String getXml()
	{
		String xml = XmlUtil.createElementOpen(ELEMENT)
			+ XmlUtil.createElement(ELEMENT_INSTANCE_GUID, getInstanceGuid())
			+ XmlUtil.createElement(ELEMENT_DISPLAY_NAME, getDisplayName())
			+ XmlUtil.createElement(ELEMENT_PRODUCT_UP_TO_DATE, "" + XmlUtil.getBooleanAsInt(getProductUptoDate()))
			+ XmlUtil.createElement(ELEMENT_ON_ACCESS_SCANNING_ENABLED, "" + XmlUtil.getBooleanAsInt(getOnAccessScanningEnabled()))
			+ XmlUtil.createElement(ELEMENT_PATH_TO_UPDATE_UI, getPathToUpdateUI())
			+ XmlUtil.createElement(ELEMENT_UPDATE_UI_PARAMETERS, getUpdateUIParameters())
			+ XmlUtil.createElement(ELEMENT_PATH_TO_ENABLE_ON_ACCESS_UI, getPathToEnableOnAccessUI())
			+ XmlUtil.createElement(ELEMENT_ENABLE_ON_ACCESS_UI_PARAMETERS, getEnableOnAccessUIParameters())
			+ XmlUtil.createElement(ELEMENT_COMPANY_NAME, getCompanyName())
			+ XmlUtil.createElement(ELEMENT_VERSION_NUMBER, getVersionNumber());	
		
		// Timestamps are written only when positive, formatted with the same Util.FULL_DATE that
		// setProperty parses with.
		if (lastDatTimestamp > 0)
		{
			xml += XmlUtil.createElement(ELEMENT_LAST_DAT_TIMESTAMP, Util.FULL_DATE.format(getLastDatTimestamp()));
		}
		
		if (getLastScanTimestamp() > 0)
		{
			xml += XmlUtil.createElement(ELEMENT_LAST_SCAN_TIMESTAMP, Util.FULL_DATE.format(getLastScanTimestamp()));
		}
		
		return xml + XmlUtil.createElementClose(ELEMENT);
	}
	
	/**
	 * Parser callbacks that create one Antivirus per element and route each child element's name
	 * and text to setProperty as property and value.
	 */
	public static class AntivirusHelper extends BasicHelper
	{
		public AntivirusHelper()
		{
			super(Antivirus.ELEMENT);
		}
		
		@Override
		public Object getNewInstance()
		{
			return new Antivirus();
		}
		
		@Override
		public void setValue(Object o, String s, String s2)
		{
			final Antivirus instance = (Antivirus)o;
			
			// The root element's own name is skipped, so only child elements become properties.
			if (!Antivirus.ELEMENT.equals(s))
			{
				instance.setProperty(s,s2);
			}
		}

		/**
		 * No finishing step is needed, since setProperty has already applied every value.
		 */
		@Override
		public void parseComplete(Object object)
		{
		}

		/**
		 * Antivirus holds no nested objects, so any child object is handed to unrecognizedChild.
		 */
		@Override
		public void addChild(Object parent, Object child, String childValue)
		{
			unrecognizedChild(child);
		}
	}
}
