/*
 * Accepts profile file names ending in .cfg.xml, except default.cfg.xml, when listing profiles.
 */
package com.xk72.charles;

import java.io.File;
import java.io.FilenameFilter;

final class ConfigFileFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.endsWith(".cfg.xml") && !name.equals("default.cfg.xml");
    }
}
