/*
 * Holds a user name, password and domain as mutable strings, each starting as an empty string
 * rather than null.
 */
package com.telsavan.common.util;

public class Credential {
    private String cls_UserName = "";
    private String cls_Password = "";
    private String cls_Domain = "";
    
    public void setUserName(String userName) {
        cls_UserName = userName;
    }
    
    public String getUserName() {
        return cls_UserName;
    }
    
    public void setPassword(String password) {
        cls_Password = password;
    }
    
    public String getPassword() {
        return cls_Password;
    }
    
    public void setDomain(String domain) {
        cls_Domain = domain;
    }
    
    public String getDomain() {
        return cls_Domain;
    }
    
    /**
     * Exposes only whether a non-null, non-empty password is set, never the password itself or the
     * domain.
     */
    public String toString() {
        return "[Credential username="+getUserName()+" hasPassword="+(getPassword()!=null && getPassword().length()>0)+"]";
    }
}
