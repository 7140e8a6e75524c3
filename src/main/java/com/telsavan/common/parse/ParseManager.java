package com.telsavan.common.parse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ParseManager {

    private static final SAXParserFactory PARSER_FACTORY = SAXParserFactory.newInstance();
    private static final Logger log = Logger.getLogger(ParseManager.class);

    private final SAXParser saxParser;
    private final HashMap<String, ElementHelper> elementHelpers = new HashMap<String, ElementHelper>();

    public ParseManager(ElementAssignment[] assignments) {
        SAXParser p = null;
        try {
            p = PARSER_FACTORY.newSAXParser();
        } catch (SAXException se) {
            log.error("Error initializing parser.", se);
        } catch (ParserConfigurationException pce) {
            log.error("Error initializing parser.", pce);
        }
        this.saxParser = p;
        for (int i = 0; i < assignments.length; i++) {
            registerHelper(assignments[i]);
        }
    }

    public ParseManager(ElementHelper[] helpers) {
        SAXParser p = null;
        try {
            p = PARSER_FACTORY.newSAXParser();
        } catch (SAXException se) {
            log.error("Error initializing parser.", se);
        } catch (ParserConfigurationException pce) {
            log.error("Error initializing parser.", pce);
        }
        this.saxParser = p;
        for (int i = 0; i < helpers.length; i++) {
            registerHelper(helpers[i]);
        }
    }

    private final void registerHelper(ElementAssignment ea) {
        registerHelper(ea.getElement(), ea.getHelper());
    }

    private final void registerHelper(ElementHelper eh) {
        registerHelper(eh.getElement(), eh);
    }

    private final void registerHelper(String elementName, ElementHelper eh) {
        this.elementHelpers.put(elementName != null ? elementName.toUpperCase() : null, eh);

        // make sure we add any 'child' ElementHelpers that might not be
        //  bound to an element directly
        if (eh != null) {
            Map<String, ElementHelper> dependencies = new HashMap<String, ElementHelper>();
            eh.buildDependencies(dependencies);
            if (dependencies.size() > 0) {
                Object[] keys = dependencies.keySet().toArray();
                for (int i = 0; i < keys.length; i++) {
                    ElementHelper dependency = dependencies.get(keys[i]);
                    if (dependency != null) {
                        this.elementHelpers.put(keys[i] != null ? keys[i].toString().toUpperCase() : null, dependency);
                    }
                }
            }
        }
    }

    public Object parse(String xml) throws InvalidXmlException {
        Parser parser = this.parseInternal(xml);
        if (parser == null) {
            return null;
        }
        Object o = parser.getRootObject();
        if (o instanceof XmlContainer) {
            String start = ((XmlContainer)o).getStartElement();
            String end = ((XmlContainer)o).getEndElement();
            int startIdx = xml.indexOf(start);
            int endIdx = xml.indexOf(end);
            if ((startIdx >= 0) && (endIdx >= 0)) {
                String body = xml.substring(startIdx + start.length(), endIdx);
                ((XmlContainer)o).setXml(body);
            }
        }
        return o;
    }

    public synchronized Parser parseInternal(String xml) throws InvalidXmlException {
        if ((saxParser == null) || (xml == null)) {
            return null;
        }
        Parser parser = new Parser(elementHelpers);
        InputStream is = null;
        try {
            if ((xml != null) && (xml.indexOf(0x00) >= 0)) {
                log.warn("XML file contains at least one NULL character, which is invalid.  Will replace them with spaces.");
                xml = xml.replaceAll("\u0000", "");
            }
            is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            this.saxParser.parse(is, parser);
            return parser;
        } catch (SAXParseException e) {
            log.warn("\n** Parsing error, line " + e.getLineNumber()
                    + ", uri " + e.getSystemId());
            log.warn("   " + e.getMessage());
            log.warn("XML: " + xml);
            throw new InvalidXmlException("Problem occurred parsing xml document.", e);
        } catch (SAXException se) {
            log.warn("\n** Parsing error: " + se.getMessage());
            throw new InvalidXmlException("Problem occurred parsing xml document.", se);
        } catch (IOException ioe) {
            throw new InvalidXmlException("Problem occurred parsing xml document.", ioe);
        } catch (Throwable t) {
            throw new InvalidXmlException("Problem occurred parsing xml document.", t);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable t) {
                    //ignore
                }
            }
        }
    }

}
