/*
 * Connects the throttling settings to the generic import/export option mechanism, reading and
 * writing the ThrottlingConfiguration on either the live CharlesConfiguration or a CharlesExport.
 */
package com.xk72.charles.config;

final class ThrottlingOption extends ConfigurationImportExport.AbstractOption {
    ThrottlingOption(String name, Class t) {
        super(name, t);
    }

    @Override
    public final void set(CharlesConfiguration config, Configuration bean) {
        // The cast throws ClassCastException if this option is handed any other Configuration
        // type.
        config.setThrottlingConfiguration((ThrottlingConfiguration)bean);
    }

    @Override
    public final Configuration get(CharlesConfiguration config) {
        return config.getThrottlingConfiguration();
    }

    @Override
    public final void set(ConfigurationImportExport.CharlesExport register, Configuration bean) {
        register.setThrottlingConfiguration((ThrottlingConfiguration)bean);
    }

    @Override
    public final Configuration get(ConfigurationImportExport.CharlesExport register) {
        return register.getThrottlingConfiguration();
    }
}
