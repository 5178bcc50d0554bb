/*
 * Turns a transaction's XML body into reformatted text by running it through a SAX parser whose
 * events feed an XmlFormatter, then returns the text the formatter collected; a body that fails
 * isXml gives null instead.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

abstract class XmlTextViewer<@NonNull T extends ViewerContent> extends AbstractXmlViewer<T> {

  XmlTextViewer(final @NonNull Class<T> viewerClass) {
    super(viewerClass);
  }

  @Override public String getName() {
    return "XML Text";
  }

  protected final String parseText(final Transaction transaction, final int headerLength) throws IOException, ParserConfigurationException, SAXException {
    if (!isXml(transaction, headerLength))
      return null;

    SAXParserFactory spf;
    SAXParser sp;

    spf = SAXParserFactory.newInstance();
    // The parser neither validates nor tracks namespaces, so prefixed names reach the formatter
    // exactly as written.
    spf.setValidating(false);
    spf.setNamespaceAware(false);

    sp = spf.newSAXParser();
    XmlFormatter xmlFormatter = new XmlFormatter();
    // Registering the formatter as the lexical handler as well as the content handler lets it
    // receive comments and CDATA boundaries, which content events alone do not carry.
    sp.setProperty("http://xml.org/sax/properties/lexical-handler", xmlFormatter);

    XMLReader reader = sp.getXMLReader();
    // External entities go to EmptyEntityResolver rather than through the parser's default
    // resolution.
    reader.setEntityResolver(new EmptyEntityResolver());
    reader.setContentHandler(xmlFormatter);

    reader.parse(createInputSource(transaction, headerLength));

    return xmlFormatter.output.toString();
  }
}
