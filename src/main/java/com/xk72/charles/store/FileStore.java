package com.xk72.charles.store;

import java.io.File;

/**
 * Files kept in a directory of the data directory under an alias, such as client certificates.
 */
public final class FileStore {
    private final File directory;

    public FileStore(File directory) {
        this.directory = directory;
    }

    /**
     * The file of the alias, which may not exist.
     */
    public File getFile(String alias) {
        return new File(directory, alias);
    }

    /**
     * Deletes the file of the alias, if there is one.
     */
    public void remove(String alias) {
        getFile(alias).delete();
    }
}
