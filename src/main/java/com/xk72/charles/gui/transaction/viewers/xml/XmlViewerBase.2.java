/*
 * Parses a transaction's XML body into a DOM document and then tidies it. Whitespace-only text
 * nodes are removed, entity text left in text and CDATA nodes is turned back into characters, and
 * adjacent text nodes are merged. parseDocument runs these steps in that order and returns null
 * for a body that fails isXml.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.util.NameUtils;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public abstract class XmlViewerBase<@NonNull V extends ViewerContent> extends AbstractXmlViewer<V> {
  public XmlViewerBase(final @NonNull Class<V> viewerClass) {
    super(viewerClass);
  }

  protected void normalizeDocument(final Document document) {
    unescapeNodes(document);
    // normalize runs after the walk and merges adjacent text nodes into single nodes.
    document.normalize();
  }

  protected void unescapeNodes(final Node node) {
    Node child;
    NodeList children;
    String data;

    // Walk backwards so that removing whitespace-only text nodes keeps the remaining indices valid
    for (int i = (children = node.getChildNodes()).getLength() - 1; i >= 0; i--) {
      child = children.item(i);

      // Comments, processing instructions and other non-text nodes are left untouched; only
      // elements are descended into.
      if (!(child instanceof Text)) {
        if (child instanceof Element)
          unescapeNodes(child);
      } else if ((data = ((Text)child).getData()).trim().length() == 0) {
        node.removeChild(child);
      } else if (child instanceof CDATASection) {
        // CDATA content only has "&amp;" turned back into "&"; any other entity text is left as
        // written.
        data = NameUtils.replace(data, "&amp;", "&");
        
        ((CDATASection)child).setData(data);
      } else {
        // "&amp;" is replaced first, so "&amp;lt;" becomes "&lt;" and then "<".
        data = NameUtils.replace(data, "&amp;", "&");
        data = NameUtils.replace(data, "&lt;", "<");
        data = NameUtils.replace(data, "&gt;", ">");
        data = NameUtils.replace(data, "&quot;", "\"");
        data = NameUtils.replace(data, "&apos;", "\'");
        
        ((Text)child).setData(data);
      }
    }
  }
  
  protected final Document parseDocument(final Transaction transaction, final int headerLength) throws IOException, ParserConfigurationException, SAXException {
    if (!isXml(transaction, headerLength))
      return null;

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Coalescing is off so that CDATA sections stay as their own nodes, which unescapeNodes
      // handles differently from plain text.
      dbf.setCoalescing(false);
      dbf.setValidating(false);

      DocumentBuilder db;
      Document document;

      db = dbf.newDocumentBuilder();
      // External entities go to EmptyEntityResolver rather than through the builder's default
      // resolution.
      db.setEntityResolver(new EmptyEntityResolver());
      document = db.parse(createInputSource(transaction, headerLength));
      
      normalizeDocument(document);

      return document;
  }
}
