/*
 * Callback contract for saving a session, saving it to a chosen file, or deleting it.
 */
package com.xk72.charles;

import com.xk72.charles.model.Session;

import java.io.File;

public interface SessionListener {
    void save(Session session);

    void saveToFile(Session session, File file);

    void delete(Session session);
}
