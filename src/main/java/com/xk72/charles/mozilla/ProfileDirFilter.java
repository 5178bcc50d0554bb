/*
 * Directory listing filter that accepts only entries passing MozillaProxySettings.isProfileDir.
 */
package com.xk72.charles.mozilla;

import java.io.File;
import java.io.FileFilter;

final class ProfileDirFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return MozillaProxySettings.isProfileDir(file);
    }
}
