package com.xk72.lib;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the elements of a document from {@link XmlParser}: each start tag with its attributes,
 * and the text of each element when it ends.
 */
public interface SaxContentHandler {

    void startElement(String name, Attributes attributes) throws SAXException;

    void setElementText(String name, String text) throws SAXException;

}
