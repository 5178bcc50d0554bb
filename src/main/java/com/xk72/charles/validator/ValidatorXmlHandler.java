/*
 * Fills an XmlResultParser's error and warning lists from SAX callbacks. An error or warning start
 * tag creates a ValidatorMessage and appends it to the matching list at once. The text of the
 * child elements that follow, such as line, column, message or source, is then written into that
 * current message. When the error or warning element's own text arrives, the current message is
 * cleared.
 */
package com.xk72.charles.validator;

import com.xk72.lib.SaxContentHandler;

import org.xml.sax.Attributes;

final class ValidatorXmlHandler implements SaxContentHandler {
    private XmlResultParser viewer;
    private ValidatorMessage currentMessage;

    ValidatorXmlHandler(final XmlResultParser viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void startElement(String name, Attributes atts) {
        if (name.equals("error")) {
            currentMessage = new ValidatorMessage(ValidatorMessage.Type.ERROR);
            viewer.errors.add(currentMessage);
        }
        else if (name.equals("warning")) {
            currentMessage = new ValidatorMessage(ValidatorMessage.Type.WARNING);
            viewer.warnings.add(currentMessage);
        }
    }

    @Override
    public final void setElementText(String name, String text) {
        if (name.equals("error")) {
            currentMessage = null;
        }
        else if (name.equals("warning")) {
            currentMessage = null;
        }
        else if (name.equals("line")) {
            // A non-numeric line or column is ignored, leaving that field unset.
            try {
                currentMessage.setLine(Integer.valueOf(text));
            }
            catch (NumberFormatException e) {
            }
        }
        else if (name.equals("col") || name.equals("column")) {
            try {
                currentMessage.setCol(Integer.valueOf(text));
            }
            catch (NumberFormatException e) {
            }
        }
        else if (name.equals("message") || name.equals("text")) {
            currentMessage.setMessage(text);
        }
        else if (name.equals("messageId")) {
            currentMessage.setMessageId(text);
        }
        else if (name.equals("explanation")) {
            currentMessage.setExplanation(text);
        }
        else if (name.equals("source")) {
            currentMessage.setSource(text);
        }
        else if (name.equals("context")) {
            currentMessage.setContext(text);
        }
    }

}
