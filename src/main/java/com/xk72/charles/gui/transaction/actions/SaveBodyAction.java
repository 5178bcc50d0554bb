/*
 * Abstract save action that writes the bytes from a subclass's getBody() to a file the user picks.
 * actionPerformed reads the body, opens a save chooser that suggests a name from fileNameFor, and
 * asks before replacing a file that already exists. Any IOException is shown in an error dialog.
 * SaveTransactionsAction also uses the public static fileNameFor to name its files.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.lib.UrlCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.util.NameUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class SaveBodyAction extends AbstractAction {
    
    protected Transaction transaction;
    
    public SaveBodyAction(String name, Transaction transaction) {
        super(name);
        this.transaction = transaction;
    }
    
    /**
     * Called before the chooser opens, so if reading the body fails, the error dialog appears and
     * no chooser is shown.
     */
    protected abstract byte[] getBody() throws IOException;
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (transaction != null) {
            try {
                JFileChooser fileChooser = FileChooserUtils.createChooser();
                byte[] bodyBytes = getBody();
                File dir = fileChooser.getCurrentDirectory();
                fileChooser.setSelectedFile(new File(dir, fileNameFor(transaction)));
                int status = fileChooser.showSaveDialog((Component) actionEvent.getSource());
                if (status == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // The file is written only when it is new or when the prompt returns 0, the
                    // index of Replace. Any other result leaves the existing file untouched.
                    if (!file.exists() || 
                            ExtendedJOptionPane.showOptionDialog((Component) actionEvent.getSource(), "A file named \"" + file.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace", "Cancel" }, "Replace") == 0) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(bodyBytes);
                            out.flush();
                        }
                    }
                }
            } catch (IOException ex) {
                ExtendedJOptionPane.showErrorDialog((Component) actionEvent.getSource(), ex, "Save Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Takes the text after the last '/' of the path. It falls back to the host when the path is
     * null, and to an empty string when both are null. The result is URL-decoded and turned into a
     * file name. Example: /img/a%20b.png gives a%20b.png, which decodes to a b.png. A path ending
     * in '/' gives an empty name.
     */
    public static final String fileNameFor(Transaction transaction) {
        String path = transaction.getPath() != null ? transaction.getPath() : transaction.getHost() != null ? transaction.getHost() : "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        return NameUtils.toFileName(UrlCodec.decode(name), false);
    }
    
}
