package com.telsavan.common.parse;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Callbacks that Parser drives for each element. startElement returns the object pushed for that
 * element.
 */
public interface ElementHelper {

    /**
     * Lets a helper add name-to-helper entries for nested elements. The keys are upper-cased when
     * registered.
     */
    public void buildDependencies(Map<String, ElementHelper> target);
    
    public String getElement();
    public Object startElement(Parser p, Object parent, String uri, String localName, String qName, Attributes attributes) throws SAXException;
    /**
     * Receives the object that startElement returned, the enclosing object and the text collected
     * for the element.
     */
    public void endElement(Parser p, Object parent, Object child, String elementText, String uri, String localName, String qName) throws SAXException;
    
    /**
     * This method is called every time an object is done parsing and is ready to be added to its parent.
     *   For example:
     *     <root>
     *       <A>
     *         <B>
     *           <C>Hello</C>
     *         </B>
     *       </A>
     *     </root>
     *   
     *     When C is done parsing, the very next method called will be 
     *       addChild(B, C, B)
     *     When B is done parsing, the very next method called will be
     *       addChild(A, B, A)
     *     Etc.  
     * 
     * @param parent
     * @param o
     * @param childLabel name of the enclosing element
     */
    public void addChild(Object parent, Object o, String childLabel);
    
}
