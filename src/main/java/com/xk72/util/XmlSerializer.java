package com.xk72.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.xk72.common.net.DefaultLocationMatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes objects as XML through XStream. Only this program's own classes, and the
 * plain types of the JDK that XStream allows by default, are read back.
 */
public final class XmlSerializer {

    private static final XStream XSTREAM = createXStream();

    private XmlSerializer() {
    }

    private static XStream createXStream() {
        final XStream xstream = new XStream(new DomDriver("UTF-8"));
        xstream.allowTypesByWildcard(new String[] {"com.xk72.**"});
        xstream.autodetectAnnotations(true);
        // Aliases are known on reading only once their classes are processed.
        xstream.processAnnotations(DefaultLocationMatch.class);
        return xstream;
    }

    public static Object readXml(final File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return XSTREAM.fromXML(in);
        }
    }

    public static void writeXml(final File file, final Object value) throws IOException {
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            writeXml(out, value);
        }
    }

    public static void writeXml(final OutputStream out, final Object value) throws IOException {
        final Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        XSTREAM.toXML(value, writer);
        writer.flush();
    }

}
