/*
 * Bridges a SAX parse to a SaxContentHandler. Each start tag pushes a fresh text buffer, character
 * data goes into the innermost buffer, and each end pops that buffer and hands over its text, so a
 * parent's text leaves out its children's. initialize must run before parse.
 */
package com.xk72.lib;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses a document with SAX and hands each element to a {@link SaxContentHandler}: the start tag
 * with its attributes, then, when the element ends, the text it directly holds.
 */
public final class XmlParser extends DefaultHandler {

    private final SaxContentHandler handler;
    private final Deque<StringBuilder> texts = new ArrayDeque<>();
    private SAXParser parser;

    public XmlParser(final SaxContentHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            // Stops a non-validating parse from loading the external DTD that a DOCTYPE names; a
            // factory that does not know this feature throws, and that becomes
            // IllegalStateException.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void parse(final InputSource source) throws SAXException, IOException {
        // Drops buffers left behind by a parse that failed partway.
        texts.clear();
        parser.parse(source, this);
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        texts.push(new StringBuilder());
        handler.startElement(qName, attributes);
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        // Characters reported while no element is open are dropped.
        if (!texts.isEmpty()) {
            texts.peek().append(ch, start, length);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        handler.setElementText(qName, texts.pop().toString());
    }

}
