/*
 * Reads a session file as UTF-8 XML, passing the parse events to a SessionXmlHandler that fills
 * the given session, or a new one when null is passed. The same session is returned, so a caller
 * can merge a file into an existing session. SAX parse errors are rethrown wrapped in an
 * IOException.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class TraceFileImporter extends SessionImporter {
    @Override
    public final Session readSessionInto(File file, Session session) throws IOException {
        if (session == null) {
            session = new Session();
        }
        SessionXmlHandler sessionXmlHandler;
        com.xk72.lib.XmlParser parser = new com.xk72.lib.XmlParser(sessionXmlHandler = new SessionXmlHandler(session));
        // The parser is initialized before parse is called.
        parser.initialize();
        try {
            parser.parse(new InputSource(new InputStreamReader(new BufferedInputStream(new FileInputStream(file)), "UTF-8")));
        } catch(SAXException e) {
            throw new IOException(e);
        }

        return session;
    }
}
