package com.xk72.util;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers: atomic replacement of a file's contents, copies and directory checks.
 */
public final class FileUtils {

    /**
     * Writes the contents of a file for {@link #writeAtomically(File, AtomicWriter)}.
     */
    public interface AtomicWriter {
        void write(OutputStream out) throws IOException;
    }

    private FileUtils() {
    }

    /**
     * True when the directory exists, or can be created, and a file can be written in it.
     */
    public static boolean isWritableDirectory(final File dir) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        return Files.isWritable(dir.toPath());
    }

    /**
     * Writes to a temporary file beside the target and then moves it into place, so a failure part
     * way leaves the previous file as it was. Failures are thrown unchecked.
     */
    @SneakyThrows
    public static void writeAtomically(final File file, final AtomicWriter writer) {
        final File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        final File tmp = File.createTempFile(file.getName(), ".tmp", dir);
        try {
            try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
                writer.write(out);
            }
            try {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (java.nio.file.AtomicMoveNotSupportedException e) {
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp.toPath());
        }
    }

    public static void copyFile(final File from, final File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

}
