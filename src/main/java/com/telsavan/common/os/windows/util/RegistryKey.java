/*
 * Represents one registry value as a root key name, a backslash-separated path under it, an item
 * name and a data type string. Setters turn null into an empty string, or into REG_DWORD for the
 * data type, so getters never return null, and toString joins the parts back with backslashes.
 */
package com.telsavan.common.os.windows.util;

public class RegistryKey { 
	public static final String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";
	public static final String HKEY_CURRENT_USER = "HKEY_CURRENT_USER";
    public static final String REG_BINARY = "REG_BINARY";
	public static final String REG_SZ = "REG_SZ";
	public static final String REG_DWORD = "REG_DWORD";

    private String keyName;
	private String keyPath;
	private String keyItem;
	private String dataType;
	   
    /**
     * Fields get defaults first, then each argument goes through its setter, which applies the
     * null rule.
     */
    public RegistryKey(String keyName, String keyPath, String keyItem, String dataType) {
    	this.keyName = "";
    	this.keyPath = "";
    	this.keyItem = "";
    	this.dataType = REG_DWORD;
    	setKeyName(keyName);
    	setKeyPath(keyPath);
    	setKeyItem(keyItem);
    	setDataType(dataType);
    }  
    
    /**
     * Splits at the first and last backslash: "HKEY_CURRENT_USER\Software\App\Mode" gives name
     * "HKEY_CURRENT_USER", path "Software\App" and item "Mode". Text with no backslash becomes
     * only the name, and null or empty text leaves every part empty.
     */
    public RegistryKey(String dataType, String keyPathName) {
    	keyName = "";
    	keyPath = "";
    	keyItem = "";
    	this.dataType = REG_DWORD;
    	setDataType(dataType);
    	if (keyPathName!=null && keyPathName.length()>0) {
    		int firstIndex = keyPathName.indexOf('\\');
    		if (firstIndex < 0) {
    			setKeyName(keyPathName);
    		}
    		else {
    			setKeyName(keyPathName.substring(0, firstIndex));
    			int lastIndex = keyPathName.lastIndexOf('\\');
    			// A single backslash leaves the path empty, so "HKEY_LOCAL_MACHINE\Mode" gives
    			// item "Mode".
    			if (lastIndex == firstIndex) {
    				setKeyItem(keyPathName.substring(lastIndex+1));
    			}
    			else {
    				setKeyPath(keyPathName.substring(firstIndex+1, lastIndex));
    				setKeyItem(keyPathName.substring(lastIndex+1));    				
    			}
    		}
    	}
    }
    
    public void setKeyName(String keyName) {
    	this.keyName = keyName!=null ? keyName : "";
    }
    
    public String getKeyName() {
    	return keyName;
    }
    
    public void setKeyPath(String keyPath) {
    	this.keyPath = keyPath!=null ? keyPath : "";
    }
    
    public String getKeyPath() {
    	return keyPath;
    }
    
    public void setKeyItem(String keyItem) {
    	this.keyItem = keyItem!=null ? keyItem : "";
    }
    
    public String getKeyItem() {
    	return keyItem;
    }

    public void setDataType(String dataType) {
    	this.dataType = dataType!=null ? dataType : REG_DWORD;
    }
    
    public String getDataType() {
    	return dataType;
    }
    
    public String toString() {
    	// Rebuilds the three-part form from the example above. The item is appended when the
    	// path or the item is non-empty.
    	String retval = getKeyName() + (getKeyName().length()>0 && getKeyPath().length()>0 ? '\\'+getKeyPath() : "") + (getKeyPath().length()>0 || getKeyItem().length()>0 ? '\\'+getKeyItem() : "");
    	return retval;
    }
}
