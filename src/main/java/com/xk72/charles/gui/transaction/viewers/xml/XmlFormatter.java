/*
 * SAX handler that rebuilds a parsed document as indented XML text in output. Each element starts
 * on a new line with one tab per open ancestor, text is trimmed and re-indented, and comments,
 * CDATA, processing instructions and the DOCTYPE are echoed. A start tag stays unclosed until
 * content arrives, so an empty element ends as ' />'. Comment, CDATA and DTD events arrive only if
 * it is also set as the parser's lexical handler. Output and flags are never reset, so each
 * document needs a new instance.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlFormatter extends DefaultHandler implements LexicalHandler {

	StringBuffer output = new StringBuffer();

	/**
	 * Its size is the indent depth; the false pushed for each element is what endElement puts back
	 * into tagOpen.
	 */
	private final Stack<Boolean> openElements = new Stack<Boolean>();
	/**
	 * True while the last start tag still lacks its closing '>'.
	 */
	private boolean tagOpen;
	/**
	 * Set when the last text ended in whitespace, so the next text chunk gets one leading space.
	 */
	private boolean trailingSpace;
	/**
	 * Set when the current element has non-blank text, which keeps its end tag on the same line.
	 */
	private boolean hasText;
	private boolean inDtd = false;
	private boolean inCdata = false;

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The parent's '>' must be written before the child starts on a new line.
		closeStartTag();

		if (output.length() > 0)
			output.append('\n');
		writeIndent();

		openElements.push(false);

		output.append("<");
		output.append(qName);
		for (int ai = 0; ai < attributes.getLength(); ai++) {
			output.append(" ");
			output.append(attributes.getQName(ai));
			output.append("=\"");
			output.append(attributes.getValue(ai));
			output.append("\"");
		}
		tagOpen = true;
		trailingSpace = false;
		hasText = false;
	}

	private void writeIndent() {
		int size = openElements.size();
		for (int x = 0; x < size; x++)
			output.append('\t');
	}

	private void writeIndentedText(String text) {
		int offset = 0;
		int next = text.indexOf('\n');
		while (next != -1) {
			output.append(text.substring(offset, next));
			output.append('\n');
			writeIndent();

			offset = next + 1;
			// After each newline, the next line's leading whitespace is dropped and replaced by
			// the current indent; for example, 'a\n   b' at depth 2 becomes 'a', a newline, two
			// tabs, then 'b'.
			while (offset < text.length() && Character.isWhitespace(text.charAt(offset)))
				offset++;
			next = text.indexOf('\n', offset);
		}
		output.append(text.substring(offset));
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		// Example: <x></x> with no text gives '<x />'; <x><y/></x> gives the y line, then '</x>'
		// on its own line, indented at x's depth after the pop.
		boolean closeTagOpen = tagOpen;
		if (!openElements.isEmpty())
			tagOpen = openElements.pop();
		if (!closeTagOpen) {
			if (!hasText) {
				output.append('\n');
				writeIndent();
			}
			output.append("</");
			output.append(qName);
			output.append(">");
		} else
			output.append(" />");
		trailingSpace = false;
		hasText = false;
	}

	@Override
	public final void processingInstruction(String target, String data) {
		if (output.length() > 0)
			output.append('\n');
		output.append("<?" + target + " " + (data != null ? data : "") + "?>");
	}

	private void closeStartTag() {
		if (tagOpen) {
			output.append(">");
			tagOpen = false;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		String data = new String(ch, start, length);
		if (data.length() != 0) {
			closeStartTag();

			// Characters up to ' ' count as whitespace, so text split across chunks or trimmed
			// keeps one separating space.
			if (trailingSpace || data.charAt(0) <= ' ')
				output.append(' ');
			
			if (!inCdata) {
				String trimmed = data.trim();
				writeIndentedText(trimmed);
				trailingSpace = data.length() > 0 && data.charAt(data.length() - 1) <= ' ';
				// Whitespace-only runs between elements leave hasText false, so the end tag still
				// moves to its own line.
				hasText |= trimmed.length() > 0;
			} else {
				// CDATA content is written untrimmed.
				writeIndentedText(data);
				trailingSpace = false;
			}
		}
	}

	@Override
	public final void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public final void comment(char[] ch, int start, int length) {
		// Comments inside the DTD are dropped, because only the DOCTYPE line from startDTD is
		// echoed.
		if (!inDtd) {
			closeStartTag();
			if (output.length() > 0)
				output.append('\n');
			writeIndent();
			output.append("<!--");
			writeIndentedText(new String(ch, start, length));
			output.append("-->");
		}
	}

	@Override
	public final void endCDATA() {
		output.append("]]>");
		inCdata = false;
		hasText = false;
	}

	@Override
	public final void endDTD() {
		inDtd = false;
		hasText = false;
	}

	@Override
	public final void endEntity(String name) {
	}

	@Override
	public final void startCDATA() {
		closeStartTag();
		if (output.length() > 0)
			output.append('\n');
		writeIndent();
		output.append("<![CDATA[");
		inCdata = true;
	}

	@Override
	public final void startDTD(String name, String publicId, String systemId) {
		// Example: name html, public id P and system id S give <!DOCTYPE html PUBLIC "P" "S">;
		// with only S it gives <!DOCTYPE html SYSTEM "S">.
		output.append("<!DOCTYPE ");
		output.append(name);
		if (publicId != null) {
			output.append(" PUBLIC \"");
			output.append(publicId);
			output.append("\"");
		} else if (systemId != null)
			output.append(" SYSTEM");
		if (systemId != null) {
			output.append(" \"");
			output.append(systemId);
			output.append("\"");
		}
		output.append(">");
		inDtd = true;
	}

	@Override
	public final void startEntity(String name) {
	}

}
