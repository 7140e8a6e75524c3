/*
 * Acts as the SAX handler for a single parse. It keeps three stacks in step: open element names,
 * current objects and the helpers in use. On each start tag it picks a helper and pushes the
 * object that helper returns. On each end tag it pops, lets the helper finish the object with the
 * collected text, and passes a new object to the enclosing helper's addChild. The first object
 * pushed becomes the root that ParseManager returns.
 */
package com.telsavan.common.parse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Parser extends DefaultHandler {

    private final HashMap<String, ElementHelper> helpers;
    /**
     * The three stacks are pushed and popped together; elementNames is used only to label the
     * enclosing element.
     */
    private final Stack<String> elementNames = new Stack<String>();
    private final Stack<Object> stack = new Stack<Object>();
    private final Stack<ElementHelper> helperStack = new Stack<ElementHelper>();
    private Object rootObject = null;

    public Parser(HashMap<String, ElementHelper> helpers) {
        this.helpers = helpers;
    }

    public Object getRootObject() {
        return this.rootObject;
    }

    /**
     * Lookup ignores case because ParseManager stores keys upper-cased.
     */
    private final ElementHelper getHelper(String elementName, Object parent) {
        ElementHelper helper = helpers.get(elementName != null ? elementName.toUpperCase() : null);
        if (helper != null) {
            return helper;
        }

        //there is no ElementHelper registered for this name, so check
        //  if the existing ElementHelper knows how to handle this
        if (helperStack.size() > 0) {
            // With no registered helper, the enclosing element's helper takes the element, which
            // is how BasicHelper sees nested fields.
            return helperStack.peek();
        }

        System.out.println("ERROR:  Unable to find helper for element '" + elementName + "'  Register the helper in ParseManager.");
        return null;
    }

    /**
     * Text collected since the last start or end tag. Because it is reset at both, text that comes
     * before a child element is lost.
     */
    private String currentText = "";

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        //save the name
        elementNames.add(qName);

        //stack handling
        Object parent = stack.isEmpty() ? null : stack.peek();
        ElementHelper helper = getHelper(qName, parent);
        if (helper == null) {
            throw new RuntimeException("Unable to find helper for element '" + qName + "'.  Register the helper in ParseManager.");
        }
        Object o = helper.startElement(this, parent, uri, localName, qName, attributes);
        // The stack is empty only at the document element, so rootObject is set once per parse.
        if (stack.isEmpty()) {
            rootObject = o;
        }
        // The pushed object can be the parent itself when a helper folds the element into it.
        stack.add(o);
        helperStack.add(helper);
        this.currentText = "";
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        //pop the element name
        elementNames.pop();

        //stack handling - pop the top item (will be this 'child')
        Object child = this.stack.pop();
        //handle the current helper on the stack
        Object parent = stack.isEmpty() ? null : stack.peek();
        ElementHelper helper = helperStack.pop();
        helper.endElement(this, parent, child, this.currentText, uri, localName, qName);

        //execute callbacks, if necessary
        if ((parent != child) && (helperStack.size() > 0)) {
            String label = "";
            if (elementNames.size() > 0) {
                // the child's name was already popped, so this is the enclosing element's name
                label = elementNames.peek();
            }
            helperStack.peek().addChild(parent, child, label);
        }
        this.currentText = "";
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text run in several calls, so the pieces are appended.
        this.currentText += new String(ch, start, length);
    }

    /**
     * Recoverable errors and warnings are ignored; fatal errors still end the parse through the
     * default handler.
     */
    public void error(SAXParseException e) throws SAXParseException {
    }

    public void warning(SAXParseException e) throws SAXParseException {
    }

    /**
     * Stops external fetches. A ".dtd" system ID resolves to a bare XML declaration, and any other
     * system ID resolves to empty content.
     */
    public InputSource resolveEntity(String publicId, String systemId) {
        if ((systemId != null) && (systemId.endsWith(".dtd"))) {
            return new InputSource(new ByteArrayInputStream(DTD_REPLACEMENT));
        }
        // never fetch other external entities
        if (systemId != null) {
            return new InputSource(new ByteArrayInputStream(new byte[0]));
        }
        // With no system ID, returning null leaves resolution to the parser.
        return null;
    }

    private final static byte[] DTD_REPLACEMENT = "<?xml version='1.0' encoding='UTF-8'?>".getBytes();
    private final static String DTD_LABEL = ".dtd";
}
