package com.xk72.lib;

import org.xml.sax.Attributes;

/**
 * Receives the elements of a document from {@link XmlParser}: each start tag with its attributes,
 * and the text of each element when it ends.
 */
public interface SaxContentHandler {

    void startElement(String name, Attributes attributes);

    void setElementText(String name, String text);

}
