/*
 * Maps file extensions to session readers and writers, and notifies registered listeners when
 * sessions are created or loaded. Each ExtensionFileFilter field describes one format. The import
 * methods test a file against these filters in a fixed order and hand it to the matching importer,
 * while AMF dumps, JSON dumps and unmatched files become single synthetic transactions built from
 * their raw bytes. importFiles yields one session per structured file plus one shared session for
 * all raw files, whereas importFilesToSession merges everything into one session. Notification
 * copies the listener list under the object lock, then calls out without holding it.
 */
package com.xk72.charles;

import com.xk72.charles.export.BinarySessionExporter;
import com.xk72.charles.export.CharlesSessionExporter;
import com.xk72.charles.export.CharlesXmlExporter;
import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.HarImporter;
import com.xk72.charles.export.JsonSessionExporter;
import com.xk72.charles.export.JsonSessionImporter;
import com.xk72.charles.export.LegacySessionReader;
import com.xk72.charles.export.SessionExporter;
import com.xk72.charles.export.SessionSazImporter;
import com.xk72.charles.export.SessionTraceImporter;
import com.xk72.charles.export.SessionZipImporter;
import com.xk72.charles.export.TraceExporter;
import com.xk72.charles.export.TraceFileImporter;
import com.xk72.charles.export.pcap.PcapSessionImporter;
import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SessionLoader implements FileManager {

    /**
     * Created lazily by addListener; it is null until the first listener is added, which the fire
     * methods treat as having no listeners.
     */
    private List<SessionListener> listeners;

    // file formats
    public final ExtensionFileFilter charlesSessionFormat;
    public final ExtensionFileFilter legacySessionFormat;
    public final ExtensionFileFilter amfFormat;
    public final ExtensionFileFilter jsonFormat;
    public final ExtensionFileFilter traceFormat;
    public final ExtensionFileFilter xmlFormat;
    public final ExtensionFileFilter harFormat;
    public final ExtensionFileFilter sazFormat;
    public final ExtensionFileFilter pcapFormat;

    /**
     * Used only when saving; importing a .csv file falls through to the raw-file case.
     */
    private ExtensionFileFilter csvFormat;
    public final ExtensionFileFilter jsonSessionFormat;

    public SessionLoader() {
        this.charlesSessionFormat = new ExtensionFileFilter();
        this.charlesSessionFormat.addExtension("chlz");
        this.charlesSessionFormat.setDescription("Charles Session");
        this.legacySessionFormat = new ExtensionFileFilter();
        this.legacySessionFormat.addExtension("chls");
        this.legacySessionFormat.setDescription("Legacy Charles Session File");
        this.amfFormat = new ExtensionFileFilter();
        this.amfFormat.addExtension("amf");
        this.amfFormat.addExtension("amf0");
        this.amfFormat.addExtension("amf3");
        this.amfFormat.setDescription("AMF Dumps");
        this.jsonFormat = new ExtensionFileFilter();
        this.jsonFormat.addExtension("json");
        this.jsonFormat.setDescription("JSON Dumps");
        this.traceFormat = new ExtensionFileFilter();
        this.traceFormat.addExtension("trace");
        this.traceFormat.setDescription("HTTP Trace Files");
        this.xmlFormat = new ExtensionFileFilter();
        // chlsx and plain xml both select the XML session reader and writer.
        this.xmlFormat.addExtension("chlsx");
        this.xmlFormat.addExtension("xml");
        this.xmlFormat.setDescription("XML Session File");
        this.jsonSessionFormat = new ExtensionFileFilter();
        this.jsonSessionFormat.addExtension("chlsj");
        this.jsonSessionFormat.setDescription("JSON Session File");
        this.harFormat = new ExtensionFileFilter();
        this.harFormat.addExtension("har");
        this.harFormat.setDescription("HTTP Archive");
        this.sazFormat = new ExtensionFileFilter();
        this.sazFormat.addExtension("saz");
        this.sazFormat.setDescription("Fiddler session");
        this.pcapFormat = new ExtensionFileFilter();
        this.pcapFormat.addExtension("pcap");
        this.pcapFormat.setDescription("Libpcap Files");
        this.csvFormat = new ExtensionFileFilter("csv", "Comma Separated File");
    }


    @Override
    public final synchronized void addListener(SessionListener listener) {
        // Synchronized with the snapshot blocks in the fire methods, so adding a listener during
        // dispatch does not disturb a running loop.
        if (this.listeners == null) {
            this.listeners = new ArrayList<SessionListener>();
        }
        this.listeners.add(listener);
    }

    private Session fireSessionLoaded(Session session) {
        List<SessionListener> _listeners = null;
        // Listeners are copied under the lock and called outside it, so a listener may add
        // listeners without affecting this loop; each one is invoked with save(session).
        synchronized (this) {
            if (this.listeners != null) {
                _listeners = new ArrayList<SessionListener>(this.listeners);
            }
        }
        if (_listeners != null) {
            for (SessionListener listener : _listeners) {
                listener.save(session);
            }
        }
        return session;
    }

    /**
     * Same snapshot pattern as fireSessionLoaded, but calls saveToFile with the source file; it is
     * used for formats read from a named session file.
     */
    private Session fireSessionFileLoaded(Session session, File file) {
        List<SessionListener> _listeners = null;
        synchronized (this) {
            if (this.listeners != null) {
                _listeners = new ArrayList<SessionListener>(this.listeners);
            }
        }
        if (_listeners != null) {
            for (SessionListener listener : _listeners) {
                listener.saveToFile(session, file);
            }
        }
        return session;
    }

    @Override
    public final Session createSession() {
        // The new empty session is passed to each listener's delete method before it is returned.
        Session session = new Session();
        List<SessionListener> _listeners = null;
        synchronized (this) {
            if (this.listeners != null) {
                _listeners = new ArrayList<SessionListener>(this.listeners);
            }
        }
        if (_listeners != null) {
            for (SessionListener listener : _listeners) {
                listener.delete(session);
            }
        }
        return session;
    }

    public final Collection<Session> importFiles(File[] files) throws IOException {
        List<Session> sessions = new ArrayList<Session>();
        Session plainSession = null;
        // Filters are tested in this order and the first match wins; anything no filter accepts
        // takes the raw fallback.
        for (File file : files) {
            if (this.charlesSessionFormat.accept(file)) {
                sessions.add(this.fireSessionFileLoaded(SessionLoader.readCharlesSession(file), file));
            } else if (this.legacySessionFormat.accept(file)) {
                sessions.add(this.fireSessionFileLoaded(SessionLoader.readLegacySession(file), file));
            } else if (this.amfFormat.accept(file)) {
                // AMF, JSON dump and unrecognised files accumulate into one plainSession, which is
                // created on first use.
                plainSession = this.importAmfFile(file, plainSession);
            } else if (this.traceFormat.accept(file)) {
                // Trace and pcap results are announced through fireSessionLoaded without the
                // source file, unlike the other structured formats.
                sessions.add(this.fireSessionLoaded(SessionLoader.importTraceFile(file, null)));
            } else if (this.jsonFormat.accept(file)) {
                plainSession = this.importJsonDump(file, plainSession);
            } else if (this.xmlFormat.accept(file)) {
                sessions.add(this.fireSessionFileLoaded(SessionLoader.importXmlSessionFile(file, null), file));
            } else if (this.jsonSessionFormat.accept(file)) {
                sessions.add(this.fireSessionFileLoaded(SessionLoader.importJsonSessionFile(file, null), file));
            } else if (this.harFormat.accept(file)) {
                sessions.add(this.fireSessionFileLoaded(SessionLoader.importHarFile(file, null), file));
            } else if (this.sazFormat.accept(file)) {
                sessions.add(this.fireSessionFileLoaded(SessionLoader.importSazFile(file, null), file));
            } else if (this.pcapFormat.accept(file)) {
                sessions.add(this.fireSessionLoaded(SessionLoader.importPcapFile(file, null)));
            } else {
                plainSession = this.importRawFile(file, plainSession);
            }
        }
        // The shared raw session is announced and appended after all others, e.g. [a.chlz, b.amf,
        // c.bin] returns a's session followed by one session holding two imported transactions.
        if (plainSession != null) {
            this.fireSessionLoaded(plainSession);
            sessions.add(plainSession);
        }
        return sessions;
    }

    @Override
    public final Collection<Session> importFiles(List<File> files) throws IOException {
        return this.importFiles(files.toArray(new File[files.size()]));
    }

    public final Session importFilesToSession(File[] files) throws IOException {
        // All files go into this one session; listeners hear about it once, after the loop, via
        // fireSessionLoaded.
        Session session = new Session();
        for (File file : files) {
            if (this.charlesSessionFormat.accept(file)) {
                session.addSession(SessionLoader.readCharlesSession(file));
            } else if (this.legacySessionFormat.accept(file)) {
                session.addSession(SessionLoader.readLegacySession(file));
            } else if (this.amfFormat.accept(file)) {
                this.importAmfFile(file, session);
            } else if (this.traceFormat.accept(file)) {
                // Trace and pcap importers receive the target session, and their result is also
                // added to it with addSession.
                session.addSession(SessionLoader.importTraceFile(file, session));
            } else if (this.jsonFormat.accept(file)) {
                this.importJsonDump(file, session);
            } else if (this.xmlFormat.accept(file)) {
                SessionLoader.importXmlSessionFile(file, session);
            } else if (this.jsonSessionFormat.accept(file)) {
                SessionLoader.importJsonSessionFile(file, session);
            } else if (this.harFormat.accept(file)) {
                SessionLoader.importHarFile(file, session);
            } else if (this.sazFormat.accept(file)) {
                SessionLoader.importSazFile(file, session);
            } else if (this.pcapFormat.accept(file)) {
                session.addSession(SessionLoader.importPcapFile(file, session));
            } else {
                this.importRawFile(file, session);
            }
        }
        this.fireSessionLoaded(session);
        return session;
    }

    @Override
    public final Session importFile(File file) throws IOException {
        Collection<Session> sessions;
        // Returns the first session of a one-file import, or null if the import produced none.
        return (sessions = this.importFiles(new File[]{file})).isEmpty() ? null : sessions.iterator().next();
    }

    @Override
    public final boolean saveSession(Session session, File file) throws IOException {
        SessionExporter exporter;
        // The export format is chosen by extension in this order; amf, json, saz, pcap and unknown
        // extensions return false without writing anything.
        if (this.charlesSessionFormat.accept(file))
            exporter = new CharlesSessionExporter();
        else if (this.legacySessionFormat.accept(file))
            exporter = new BinarySessionExporter();
        else if (this.csvFormat.accept(file))
            exporter = new CsvExporter();
        else if (this.traceFormat.accept(file))
            exporter = new TraceExporter();
        else if (this.xmlFormat.accept(file))
            exporter = new CharlesXmlExporter();
        else if (this.jsonSessionFormat.accept(file))
            exporter = new JsonSessionExporter();
        else if (this.harFormat.accept(file))
            exporter = new HarExporter();
        else {
            return false;
        }
        exporter.writeToFile(session, file);
        return true;
    }

    private static Session readCharlesSession(File file) throws IOException {
        return new SessionZipImporter().readSession(file);
    }

    private static Session readLegacySession(File file) throws IOException {
        return new LegacySessionReader().readSession(file);
    }

    private Session importAmfFile(File file, Session baseSession) throws IOException {
        // A null base session is replaced by a new one, which is returned so importFiles can keep
        // it as plainSession across calls.
        if (baseSession == null) baseSession = new Session();
        // The three raw importers differ only in the Content-Type they pass: application/x-amf
        // here, text/json for JSON dumps, and none for raw files.
        addFileTransaction(file, "application/x-amf", baseSession);
        return baseSession;
    }

    private Session importJsonDump(File file, Session baseSession) throws IOException {
        if (baseSession == null) baseSession = new Session();
        addFileTransaction(file, "text/json", baseSession);
        return baseSession;
    }

    private Session importRawFile(File file, Session baseSession) throws IOException {
        if (baseSession == null) baseSession = new Session();
        addFileTransaction(file, null, baseSession);
        return baseSession;
    }

    private static void addFileTransaction(File file, String contentType, Session session) throws IOException {
        byte[] bytes = readFileBytes(file);
        Transaction t = new Transaction();
        t.setHost("Imported");
        t.setPath("/" + file.getName());
        t.setStatus(ProxyEventStatus.COMPLETE);
        t.setStartTime(new Date(file.lastModified()));
        t.setRequestBeginTime(new Date(file.lastModified()));
        t.setRequestCompleteTime(new Date(file.lastModified()));
        t.setResponseBeginTime(new Date(file.lastModified()));
        t.setEndTime(new Date(file.lastModified()));
        HttpFields fields = new HttpFields();
        // Raw files get an empty response header rather than a guessed Content-Type.
        if (contentType != null)
            fields.addField("Content-Type", contentType);
        t.setResponseHeader(fields);
        t.setResponseBody(bytes);
        session.addTransaction(t);
    }

    private static byte[] readFileBytes(File file) throws IOException {
        // The buffer is presized to the file length to avoid regrowth; try-with-resources closes
        // the input stream even if copying fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
        try (InputStream fis = new BufferedInputStream(new FileInputStream(file))) {
            StreamUtils.copy(fis, baos);
        }
        return baos.toByteArray();
    }

    private static Session importTraceFile(File file, Session baseSession) {
        SessionTraceImporter importer = new SessionTraceImporter();
        // readSessionInto receives the base session, which is null when called from importFiles.
        return importer.readSessionInto(file, baseSession);
    }

    private static Session importXmlSessionFile(File file, Session baseSession) throws IOException {
        TraceFileImporter importer = new TraceFileImporter();
        return importer.readSessionInto(file, baseSession);
    }

    private static Session importJsonSessionFile(File file, Session baseSession) {
        JsonSessionImporter importer = new JsonSessionImporter();
        return importer.readSessionInto(file, baseSession);
    }

    private static Session importHarFile(File file, Session baseSession) {
        return new HarImporter().readSessionInto(file, baseSession);
    }

    private static Session importSazFile(File file, Session baseSession) {
        return new SessionSazImporter().readSessionInto(file, baseSession);
    }

    private static Session importPcapFile(File file, Session baseSession) throws IOException {
        PcapSessionImporter importer = new PcapSessionImporter();
        return importer.readSessionInto(file, baseSession);
    }

    @Override
    public final ExtensionFileFilter getDefaultFormat() {
        return this.charlesSessionFormat;
    }

    @Override
    public final Collection<ExtensionFileFilter> getFormats() {
        // Only the Charles and legacy session formats are offered here, although more formats can
        // be imported or exported.
        return Arrays.asList(charlesSessionFormat, legacySessionFormat);
    }

}
