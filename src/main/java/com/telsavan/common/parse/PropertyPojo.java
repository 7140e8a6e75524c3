/*
 * Holds an element's fields as string properties and writes them back as flat XML. The nested
 * PropertyHelper fills one instance per matching element. Its attributes and the text of its
 * nested elements become properties keyed by name or slash-joined path.
 */
package com.telsavan.common.parse;

import com.telsavan.common.util.XmlUtil;
import com.telsavan.common.util.Xmlable;

import java.util.Properties;

public class PropertyPojo implements Xmlable {

    private final Properties properties = new Properties();
    private final String elementName;

    public PropertyPojo(String elementName) {
        this.elementName = elementName;
    }

    public void setProperty(String key, String value) {
        this.properties.setProperty(key, value);
    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    public Properties getProperties() {
        return this.properties;
    }

    public String getXml() {
        StringBuffer sb = new StringBuffer();
        sb.append(XmlUtil.createElementOpen(this.elementName));
        // Keys come from a Properties hashtable, so the order of the child elements in the output
        // is not fixed.
        Object[] keys = this.properties.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            sb.append(XmlUtil.createElement((String) keys[i], this.getProperty((String) keys[i])));
        }
        sb.append(XmlUtil.createElementClose(this.elementName));
        return sb.toString();
    }

    public static class PropertyHelper extends BasicHelper {

        public PropertyHelper(String element) {
            super(element);
        }

        public Object getNewInstance() {
            return new PropertyPojo(this.getElement());
        }

        /**
         * Called both for attributes and for nested elements; for example, <cfg
         * id="1"><a><b>x</b></a></cfg> gives id=1, a/b=x and a to the text after </b>.
         */
        public void setValue(Object o, String elementName, String value) {
            PropertyPojo pp = (PropertyPojo) o;
            // The element's own closing call carries its own name and is not stored.
            if (this.getElement().equals(elementName)) {
                return;
            }
            pp.setProperty(elementName, value);
        }

        public void parseComplete(Object o) {
        }

        /**
         * Reached only when a nested element has its own registered helper, and that child object
         * is reported rather than stored.
         */
        public void addChild(Object parent, Object child, String childLabel) {
            this.unrecognizedChild(child);
        }
    }

}
