/*
 * Base for element helpers that create one object per matching element. Nested elements that have
 * no helper of their own are folded into that object as slash-joined paths. Parser calls
 * startElement and endElement in document order. Subclasses supply the object, a setValue that
 * receives each attribute and each element's text, and a parseComplete hook. The pending
 * sub-element names are kept in per-instance state that carries over between calls.
 */
package com.telsavan.common.parse;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class BasicHelper implements ElementHelper {

    private static final Logger log = Logger.getLogger(BasicHelper.class.getName());
    private final String element;
    /**
     * Names of open nested elements handled on this helper's behalf, with the innermost at index
     * 0.
     */
    private final Vector<String> subElements = new Vector<String>();

    protected BasicHelper(String element) {
        this.element = element;
    }

    public String getElement() {
        return this.element;
    }

    public void buildDependencies(Map<String, ElementHelper> target) {
    }

    /**
     * A matching name yields a fresh object populated from its attributes. Any other name is
     * recorded and returns the parent, so Parser pushes the same object again and will not treat
     * it as a new child.
     */
    public Object startElement(Parser parser, Object parent, String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (element.equals(qName)) {
            // A parse that failed part way leaves names behind; this helper is shared by later parses.
            subElements.clear();
            Object o = getNewInstance();
            for (int i = 0; i < attributes.getLength(); i++) {
                String eName = attributes.getQName(i);
                String eValue = attributes.getValue(i);
                setValue(o, eName, eValue);
            }
            return o;
        } else {
            subElements.insertElementAt(qName, 0);
            return parent;
        }
    }

    /**
     * For a helper bound to "item" and the input <item><a><b>x</b></a></item>, closing b sets
     * "a/b" to "x", closing a sets "a", and closing item sets "item" and then calls parseComplete.
     */
    public void endElement(Parser parser, Object parent, Object child, String elementText, String uri, String localName, String qName) throws SAXException {
        String elementName = "";
        boolean handleLocal = true;
        if (subElements.size() == 0) {
            elementName = qName;
        } else {
            handleLocal = false;
            // The list is walked from the end to the start, so the path runs from the outermost to
            // the innermost name.
            for (int i = subElements.size() - 1; i >= 0; i--) {
                if (elementName.length() > 0) {
                    elementName = elementName + "/";
                }
                elementName = elementName + subElements.elementAt(i);
            }
            // Drops the innermost name, which is the element that just closed.
            subElements.remove(0);
        }
        // Also called with this helper's own element name when the element itself closes;
        // subclasses here ignore that case.
        setValue(child, elementName, elementText);

        if (handleLocal) {
            parseComplete(child);
        }
    }

    public abstract Object getNewInstance();

    public abstract void setValue(Object o, String elementName, String value);

    public abstract void parseComplete(Object o);

    public void unrecognizedElement(String elementName) {
        System.out.println("ERROR: " + element + " did not recongnize element " + elementName);
        log.severe("ERROR: " + element + " did not recongnize element " + elementName);
    }

    public void unrecognizedChild(Object child) {
        System.out.println("ERROR: " + element + " did not recongnize child element '" + child.getClass().getSimpleName() + "'.");
        log.severe("ERROR: " + element + " did not recongnize child element '" + child.getClass().getSimpleName() + "'.");
    }

    public abstract void addChild(Object parent, Object child, String childLabel);

    public String toString() {
        return "[Helper for " + element + "]";
    }
}
