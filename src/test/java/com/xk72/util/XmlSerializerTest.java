/*
 * Checks that XmlSerializer writes and reads files so that a bean with nested lists survives a
 * round trip, and that reading rejects a document naming a JDK class outside the program's
 * packages or a file that does not exist.
 */
package com.xk72.util;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class XmlSerializerTest {

    /**
     * Fields are compared directly after reading; the second group is an empty inner list, which
     * must come back empty rather than be lost.
     */
    static class Bean {
        String name;
        List<List<DefaultLocationMatch>> groups = new ArrayList<>();
    }

    @Test
    void roundTripsABeanWithNestedLists(@TempDir File dir) throws Exception {
        // A file another run wrote is read by its aliases before anything here writes one.
        final File saved = new File(dir, "saved.xml");
        Files.writeString(saved.toPath(), "<list><locationMatch><location><host>h</host></location><enabled>true</enabled></locationMatch></list>");
        assertEquals(List.of(new DefaultLocationMatch(new Location("h"))), XmlSerializer.readXml(saved));

        final Bean bean = new Bean();
        // Ampersand and angle brackets must be escaped on write and restored on read.
        bean.name = "a & <b>";
        // A location with scheme, port, path and query, inside a match created with false, so both
        // values must survive the round trip.
        bean.groups.add(new ArrayList<>(List.of(new DefaultLocationMatch(new Location("https://h:1/p?q"), false))));
        bean.groups.add(new ArrayList<>());

        final File file = new File(dir, "bean.xml");
        XmlSerializer.writeXml(file, bean);
        assertTrue(Files.readString(file.toPath()).contains("<locationMatch>"), "alias from the annotation");

        final Bean read = (Bean) XmlSerializer.readXml(file);
        assertEquals(bean.name, read.name);
        assertEquals(bean.groups, read.groups);
    }

    @Test
    void refusesClassesOutsideTheProgram(@TempDir File dir) throws Exception {
        final File file = new File(dir, "evil.xml");
        Files.writeString(file.toPath(), "<java.beans.EventHandler><target class=\"java.lang.ProcessBuilder\"/></java.beans.EventHandler>");
        // Reading this document is expected to throw ForbiddenClassException rather than build the
        // object.
        assertThrows(com.thoughtworks.xstream.security.ForbiddenClassException.class, () -> XmlSerializer.readXml(file));
        // A missing file throws instead of yielding null or an empty result.
        assertThrows(java.io.FileNotFoundException.class, () -> XmlSerializer.readXml(new File(dir, "missing.xml")));
    }
}
