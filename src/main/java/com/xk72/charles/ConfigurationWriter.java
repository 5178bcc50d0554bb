/*
 * Writes the configuration given at construction as XML for FileUtils' atomic writing, which
 * supplies the stream that write fills; the writer itself holds no other state.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.util.FileUtils;
import com.xk72.util.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the whole configuration as XML.
 */
final class ConfigurationWriter implements FileUtils.AtomicWriter {
    private final CharlesConfiguration configuration;

    ConfigurationWriter(CharlesConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        XmlSerializer.writeXml(out, configuration);
    }
}
