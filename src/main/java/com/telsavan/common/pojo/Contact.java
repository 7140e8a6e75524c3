/*
 * Holds six optional contact strings and serializes them to a contact XML element through XmlUtil,
 * with an option to emit nothing when all of them are empty.
 */
package com.telsavan.common.pojo;

import com.telsavan.common.util.XmlUtil;

/**
* Contact information; any of the fields may be blank.
*/
public class Contact
{
    /**
     * Tag names used by getXml: contact is the outer element and each field has its own child
     * element.
     */
    public static final String ELEMENT_CONTACT = "contact";
    public static final String ELEMENT_MESSAGE = "message";
    public static final String ELEMENT_NAME    = "name";
    public static final String ELEMENT_EMAIL   = "email";
    public static final String ELEMENT_PHONE   = "phone";
    public static final String ELEMENT_URL     = "url";
    public static final String ELEMENT_IM      = "im";

    /**
     * Every field starts as an empty string. Setters accept null, and isPopulated and getXml treat
     * null the same as empty.
     */
    private String cls_Message   = "";
    private String cls_Name      = "";
    private String cls_Phone     = "";
    private String cls_Email     = "";
    private String cls_Url       = "";
    private String cls_Im        = "";


    public void setMessage(String message) { cls_Message = message; }
    public String getMessage() { return cls_Message; }

    public void setName(String name) { cls_Name = name; }
    public String getName() { return cls_Name; }

    public void setPhone(String address) { cls_Phone = address; }
    public String getPhone() { return cls_Phone; }

    public void setEmail(String address) { cls_Email = address; }
    public String getEmail() { return cls_Email; }

    public void setUrl(String address) { cls_Url = address; }
    public String getUrl() { return cls_Url; }

    public void setIm(String address) { cls_Im = address; }
    public String getIm() { return cls_Im; }

    /**
     * Returns true if any of the fields have been populated.
     */
    public boolean isPopulated()
    {
        return (getMessage() != null && getMessage().length() > 0) ||
               (getName() != null && getName().length() > 0) ||
               (getPhone() != null && getPhone().length() > 0) ||
               (getEmail() != null && getEmail().length() > 0) ||
               (getUrl() != null && getUrl().length() > 0) ||
               (getIm() != null && getIm().length() > 0);
    }

    public String getXml(boolean isRemoveIfEmpty)
    {
        // With isRemoveIfEmpty set, a contact whose six fields are all null or empty produces an
        // empty string, the reverse of isPopulated. Without it, or when any field is set, all six
        // child elements are written, empty ones included.
        if(isRemoveIfEmpty &&
           (getMessage() == null || getMessage().length() == 0) &&
           (getName() == null || getName().length() == 0) &&
           (getPhone() == null || getPhone().length() == 0) &&
           (getEmail() == null || getEmail().length() == 0) &&
           (getUrl() == null || getUrl().length() == 0) &&
           (getIm() == null || getIm().length() == 0))
        { 
            return ""; 
        }

        // Children appear in the order message, name, email, phone, url, im, which differs from
        // the order of the fields and accessors.
        return
            XmlUtil.createElementOpen(ELEMENT_CONTACT) +
                XmlUtil.createElement(ELEMENT_MESSAGE, getMessage()) +
                XmlUtil.createElement(ELEMENT_NAME   , getName()   ) +
                XmlUtil.createElement(ELEMENT_EMAIL  , getEmail()  ) +
                XmlUtil.createElement(ELEMENT_PHONE  , getPhone()  ) +
                XmlUtil.createElement(ELEMENT_URL    , getUrl()    ) +
                XmlUtil.createElement(ELEMENT_IM     , getIm()     ) +
            XmlUtil.createElementClose(ELEMENT_CONTACT);
    }
}
