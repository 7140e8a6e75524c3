/*
 * Carries descriptive fields for one firewall product as reported in a WmiRecord. The record
 * constructor first sets every field to its default, then feeds each property name and its string
 * value to setProperty. setProperty routes known names to the matching setter, and the string
 * setters keep fields non-null.
 */
package com.telsavan.common.os.windows.util;

import com.telsavan.common.util.XmlUtil;

public class ThirdPartyFirewall {
    /**
     * Except for enabled, every field is a non-null string, and an unset one holds "".
     */
    private String instanceGuid;
    private String displayName;
    private boolean enabled;	
    private String pathToEnableUI;
    private String enableUIParameters;
    private String companyName;
    private String versionNumber;
	
    public ThirdPartyFirewall() {
    	this.instanceGuid = "";
    	this.displayName = "";
    	this.enabled = false;
    	this.pathToEnableUI = "";
    	this.enableUIParameters = "";
    	this.companyName = "";
    	this.versionNumber = "";
    }
    
    public ThirdPartyFirewall(WmiRecord record) {
    	// Calling this() first means fields absent from the record keep their defaults: empty
    	// strings and enabled false.
    	this();
    	String[] props = record.getProperties();
    	for (int i=0; i<props.length; i++) {
    		setProperty(props[i], record.getString(props[i], ""));
    	}
    }
    
    public void setInstanceGuid(String instanceGuid) {
    	this.instanceGuid = instanceGuid!=null ? instanceGuid : "";
    }
    
    public String getInstanceGuid() {
    	return instanceGuid;
    }
    
    public void setDisplayName(String displayName) {
    	this.displayName = displayName!=null ? displayName : "";
    }
    
    public String getDisplayName() {
    	return displayName;
    }
    
    public void setEnabled(boolean enabled) {
    	this.enabled = enabled;
    }
    
    public boolean getEnabled() {
    	return enabled;
    }
    
    public void setPathToEnableUI(String pathToEnableUI) {
    	this.pathToEnableUI = pathToEnableUI!=null ? pathToEnableUI : "";
    }
    
    public String getPathToEnableUI() {
    	return pathToEnableUI;
    }
    
    public void setEnableUIParameters(String enableUIParameters) {
    	this.enableUIParameters = enableUIParameters!=null ? enableUIParameters : "";
    }
    
    public String getEnableUIParameters() {
    	return enableUIParameters;
    }
    
    public void setCompanyName(String companyName) {
    	this.companyName = companyName!=null ? companyName : "";
    }
    
    public String getCompanyName() {
    	return companyName;
    }
    
    public void setVersionNumber(String versionNumber) {
    	this.versionNumber = versionNumber!=null ? versionNumber : "";
    }
    
    public String getVersionNumber() {
    	return versionNumber;
    }
    
    /**
     * Names are matched exactly, case included, so a record key such as "DisplayName" is ignored,
     * as is any unknown name. Nothing is thrown.
     */
    public void setProperty(String name, String value) {
    	if ("instanceGuid".equals(name)) {
    		setInstanceGuid(value);
    	}
    	else if ("displayName".equals(name)) {
    		setDisplayName(value);
    	}
    	else if ("enabled".equals(name)) {
    		// The text is converted by XmlUtil with true passed as the default value.
    		setEnabled(XmlUtil.getStringAsBoolean(value, true));
    	}
    	else if ("pathToEnableUI".equals(name)) {
    		setPathToEnableUI(value);
    	}
    	else if ("enableUIParameters".equals(name)) {
    		setEnableUIParameters(value);
    	}
    	else if ("companyName".equals(name)) {
    		setCompanyName(value);
    	}
    	else if ("versionNumber".equals(name)) {
    		setVersionNumber(value);
    	}
    }
}
