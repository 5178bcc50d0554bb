package com.xk72.charles;

import com.xk72.charles.lib.ExtensionFileFilter;
import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Makes, reads and saves sessions in the file formats it knows by their extensions.
 */
public interface FileManager {
    void addListener(SessionListener listener);

    Session createSession();

    Collection<Session> importFiles(List<File> files) throws IOException;

    Session importFile(File file) throws IOException;

    /**
     * @return false when no format writes files with that extension
     */
    boolean saveSession(Session session, File file) throws IOException;

    ExtensionFileFilter getDefaultFormat();

    Collection<ExtensionFileFilter> getFormats();
}
