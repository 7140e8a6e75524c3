package com.telsavan.common.pojo;

import com.telsavan.common.parse.XmlContainer;
import com.telsavan.common.util.Md5;
import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

/**
 * The contents document: a checksum and the network or snapshot it guards. The parser hands over
 * the raw text between the content markers, and the checksum is the MD5 of that text.
 */
public class Content implements Xmlable, XmlContainer
{
    public static final String ELEMENT_CONTENTS = "contents";
    public static final String ELEMENT_CHECKSUM = "checksum";
    public static final String START_CONTENT    = "<content>";
    public static final String END_CONTENT      = "</content>";

    private Xmlable cls_Content  = null;
    private String  cls_Checksum = null;
    private String  cls_RawXml   = null;
    private boolean cls_IsValid  = false;

    public Content() { }

    public Content(Xmlable content) { cls_Content = content; }

    public Xmlable getContent() { return cls_Content; }
    public void setContent(Xmlable content) { cls_Content = content; }

    public void setChecksum(String checksum) { cls_Checksum = checksum; }

    public void setIsValid(boolean isValid) { cls_IsValid = isValid; }

    /**
     * Valid when marked so, or when the checksum matches the raw text that was parsed.
     */
    public boolean isValid()
    {
        return cls_IsValid
            || (cls_Checksum != null && cls_RawXml != null && cls_Checksum.trim().equalsIgnoreCase(Md5.md5(cls_RawXml)));
    }

    public void setXml(String xml) { cls_RawXml = xml; }
    public String getStartElement() { return START_CONTENT; }
    public String getEndElement() { return END_CONTENT; }

    public String getXml()
    {
        String body = cls_Content != null ? cls_Content.getXml() : "";
        return XmlUtil.createElementOpen(ELEMENT_CONTENTS)
            + XmlUtil.createElement(ELEMENT_CHECKSUM, Md5.md5(body))
            + START_CONTENT + body + END_CONTENT + '\n'
            + XmlUtil.createElementClose(ELEMENT_CONTENTS);
    }

    public String toString()
    {
        return "[Content: " + cls_Content + ", valid=" + isValid() + "]";
    }
}
