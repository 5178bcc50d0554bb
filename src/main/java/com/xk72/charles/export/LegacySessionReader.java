/*
 * Loads a session stored as a Java-serialized object, using SerializedSessionInputStream over a
 * buffered file stream. It only creates a new session: a non-null target session is rejected with
 * IllegalArgumentException. A class missing during deserialization is reported as an IOException
 * whose message carries the cause.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public final class LegacySessionReader implements ExportConverters {
    @Override
    public final Session readSessionInto(File file, Session session) throws IOException {
        if (session != null) {
            throw new IllegalArgumentException("SerializedSessionImporter doesn't support import into an existing session");
        }

        // try-with-resources closes the file stream whether readObject succeeds or throws.
        try (ObjectInputStream in = new SerializedSessionInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (Session) in.readObject();
        } catch (ClassNotFoundException ee) {
            throw new IOException("Failed to load session file: " + ee);
        }
    }
}
