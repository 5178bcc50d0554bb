/*
 * Menu action that opens a save dialog for the root certificate, offering PEM and CER formats, and
 * hands the choice to CertificateFileSaver, which copies the matching certificate file.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.utils.FileChooserUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class SaveSSLCACertificateAction  extends AbstractAction {

    public SaveSSLCACertificateAction() {
        super("Save Charles Root Certificate…");
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        JFileChooser fileChooser = FileChooserUtils.createFileChooser();

        // The saver receives the same filter objects the chooser holds, since it tells them apart
        // by identity.
        final com.xk72.charles.lib.ExtensionFileFilter pemFilter = new com.xk72.charles.lib.ExtensionFileFilter("pem", "Base 64 encoded certificate");
        final com.xk72.charles.lib.ExtensionFileFilter cerFilter = new com.xk72.charles.lib.ExtensionFileFilter("cer", "Binary certificate");
        fileChooser.addChoosableFileFilter(pemFilter);
        fileChooser.addChoosableFileFilter(cerFilter);
        fileChooser.setFileFilter(pemFilter);
        // Without the all-files filter, the selected filter can only be one of the two certificate
        // formats.
        fileChooser.setAcceptAllFileFilterUsed(false);

        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Suggests a default name in the chooser's current directory.
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), "charles-ssl-proxying-certificate"));

        FileChooserUtils.showSaveDialog(fileChooser, new CertificateFileSaver(pemFilter, cerFilter));
    }
}
