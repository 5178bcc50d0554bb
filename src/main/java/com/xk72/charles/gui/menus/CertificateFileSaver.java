/*
 * Copies the SSL manager's root certificate file to the path the user picked in a save dialog. It
 * chooses the PEM or CER source by which of two filter objects was selected. Only processFile does
 * work; the other FileSelection methods return null, return the given file unchanged, or do
 * nothing.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.utils.FileSelection;
import com.xk72.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

final class CertificateFileSaver implements FileSelection {

    /**
     * processFile compares this by identity, so it must be the same instance the file chooser was
     * given.
     */
    private com.xk72.charles.lib.ExtensionFileFilter pemFilter;

    private com.xk72.charles.lib.ExtensionFileFilter cerFilter;

    CertificateFileSaver(com.xk72.charles.lib.ExtensionFileFilter pemFilter, com.xk72.charles.lib.ExtensionFileFilter cerFilter) {
        this.pemFilter = pemFilter;
        this.cerFilter = cerFilter;
    }

    public final File getSelectedFile() {
        return null;
    }

    public final FileFilter getFilter() {
        return null;
    }

    public final File findFile(File file, FileFilter fileFilter) {
        return file;
    }

    public final void handleFile(File file) {
    }

    public final void processFile(File file, FileFilter fileFilter) throws IOException {
        // A filter matching neither field falls through, writes nothing and raises no error.
        if (fileFilter == pemFilter) {
            File file1 = CharlesContext.getInstance().getSSLManager().getRootCertificatePemFile();
            if (file1.exists()) {
                FileUtils.copyFile(file1, file);
            } else {
                // The copy needs an existing source, so a missing certificate reaches the caller
                // as an IOException.
                throw new FileNotFoundException("Couldn't find certifiate file.");
            }
        } else if (fileFilter == cerFilter) {
            File file1 = CharlesContext.getInstance().getSSLManager().getRootCertificateCerFile();
            if (file1.exists()) {
                FileUtils.copyFile(file1, file);
            } else {
                throw new FileNotFoundException("Couldn't find certifiate file.");
            }
        }
    }
}
