/*
 * Parses XML validator output with a SAX handler that is given this results object. The URL
 * becomes the document's system ID for resolving relative references. SAX errors are rethrown as
 * ValidatorException, while I/O errors pass through unchanged.
 */
package com.xk72.charles.validator;

import com.xk72.lib.XmlParser;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlValidatorParser
        extends ValidatorResults {
    @Override
    public final void parse(URL url, String xml)
            throws ValidatorException, IOException {
        XmlParser parser = new XmlParser(new ValidatorXmlHandler(this));
        parser.initialize();

        InputSource source = new InputSource(new StringReader(xml));
        source.setSystemId(url.toString());
        try {
            parser.parse(source);
        } catch (SAXException e) {
            throw new ValidatorException(e);
        }
    }
}
