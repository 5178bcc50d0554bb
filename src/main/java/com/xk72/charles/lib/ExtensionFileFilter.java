/*
 * Decides which files a Swing file chooser lists. Folders are always accepted; other files only
 * when the text after their last dot is one of the stored extensions.
 */
package com.xk72.charles.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts files by their extensions, compared without regard to case, and folders.
 */
public class ExtensionFileFilter extends FileFilter {
    private final List<String> extensions = new ArrayList<>();
    private String description;

    public ExtensionFileFilter() {
    }

    public ExtensionFileFilter(String extension, String description) {
        addExtension(extension);
        setDescription(description);
    }

    public void addExtension(String extension) {
        // Stored in lower case because accept lowers the file name before comparing, which makes
        // matching ignore case.
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        final String name = file.getName().toLowerCase();
        // "archive.tar.gz" yields "gz". A name without a dot is refused, and "file." yields an
        // empty extension.
        final int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }
}
