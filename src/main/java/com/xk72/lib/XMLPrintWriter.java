/*
 * Streams XML to a PrintWriter in the order of the calls. startElement leaves the start tag open
 * so attributes can follow, and the next child, text or end closes it. A stack of open names lets
 * endElement write the matching end tag, or self-close an empty element, and gives the indent
 * depth. Calls must nest; endDocument closes whatever is still open and flushes.
 */
package com.xk72.lib;

import com.xk72.amf.rpc.AMFRPC;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;

/**
 * Writes an XML document element by element, escaping text and attribute values, with optional
 * line breaks and indentation.
 */
public final class XMLPrintWriter {

    private final PrintWriter out;
    /**
     * Names of the open elements, innermost on top; its size is the indent depth.
     */
    private final Deque<String> elements = new ArrayDeque<>();
    private boolean indent;
    private boolean lineBreaks;
    /** The current start tag is still open for attributes. */
    private boolean tagOpen;
    /** The current element holds text, so its end tag follows on the same line. */
    private boolean inText;

    public XMLPrintWriter(final PrintWriter out) {
        this.out = out;
    }

    public void enableIndent() {
        indent = true;
    }

    public void enableLineBreaks() {
        lineBreaks = true;
    }

    public void writeXmlDeclaration(final String version, final String encoding) {
        out.print("<?xml version=\"" + (version != null ? version : "1.0") + "\"");
        if (encoding != null) {
            out.print(" encoding=\"" + encoding + "\"");
        }
        out.print("?>");
        newLine();
    }

    public void writeDocType(final String root, final String publicId, final String systemId, final String internalSubset) {
        out.print("<!DOCTYPE " + root);
        if (publicId != null) {
            out.print(" PUBLIC \"" + publicId + "\" \"" + systemId + "\"");
        } else if (systemId != null) {
            out.print(" SYSTEM \"" + systemId + "\"");
        }
        if (internalSubset != null) {
            out.print(" [" + internalSubset + "]");
        }
        out.print(">");
        newLine();
    }

    public void startElement(final String name) {
        // A child closes its parent's start tag and breaks the line, so the child begins on a line
        // of its own.
        closeTag(true);
        // The indent is taken before the push, so a child of two open elements gets four spaces.
        writeIndent();
        out.print("<" + name);
        elements.push(name);
        tagOpen = true;
        inText = false;
    }

    /**
     * Adds an attribute to the open start tag; a null value writes nothing.
     */
    public void writeAttribute(final String name, final String value) {
        if (value != null) {
            out.print(" " + name + "=\"" + AMFRPC.escapeHtml(value) + "\"");
        }
    }

    public void writeText(final String text) {
        // Text closes the start tag without a line break, keeping <a>text together on one line.
        closeTag(false);
        inText = true;
        out.print(AMFRPC.escapeHtml(text));
    }

    public void writeCData(final String text) {
        closeTag(false);
        inText = true;
        // An inner ]]> would end the section early, so it is split across two sections: a]]>b
        // becomes <![CDATA[a]]]]><![CDATA[>b]]>.
        out.print("<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>");
    }

    public void writeBase64(final byte[] data) {
        writeText(Base64.getEncoder().encodeToString(data));
    }

    public void endElement() {
        final String name = elements.pop();
        // Nothing was written since the start tag, so the element closes as <name/>.
        if (tagOpen) {
            out.print("/>");
            tagOpen = false;
        } else {
            // After child elements the end tag goes on its own line, indented like its start tag
            // because the name was already popped; after text it follows directly.
            if (!inText) {
                writeIndent();
            }
            out.print("</" + name + ">");
        }
        inText = false;
        newLine();
    }

    public void endDocument() {
        while (!elements.isEmpty()) {
            endElement();
        }
        out.flush();
    }

    private void closeTag(final boolean lineBreak) {
        if (tagOpen) {
            out.print(">");
            tagOpen = false;
            if (lineBreak) {
                newLine();
            }
        }
    }

    private void newLine() {
        if (lineBreaks) {
            out.print("\n");
        }
    }

    private void writeIndent() {
        if (indent) {
            for (int i = 0; i < elements.size(); i++) {
                out.print("  ");
            }
        }
    }

}
