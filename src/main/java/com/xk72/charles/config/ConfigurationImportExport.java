/*
 * Keeps a singleton registry of section options, keyed by name and held in the order they are
 * registered. Export copies each chosen section from the configuration into an export, and import
 * copies it back the other way. In both directions the object that one side's get returns is
 * passed straight to the other side's set. getIds reports which registered sections an export
 * actually holds. readExport loads an export from an XML file.
 */
package com.xk72.charles.config;

import com.xk72.util.XmlSerializer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Copies chosen sections between the configuration and an export, which is saved as a profile or
 * a settings file. Each section has an id, its option's name.
 */
public class ConfigurationImportExport {
    /**
     * Created eagerly when the class loads, so the registry is filled once and is then only read.
     */
    private static final ConfigurationImportExport INSTANCE = new ConfigurationImportExport();

    /**
     * LinkedHashMap keeps insertion order, so getAllIds and getIds list the sections in the order
     * the constructor adds them.
     */
    private final Map<String, AbstractOption> options = new LinkedHashMap<>();

    private ConfigurationImportExport() {
        add(new SectionOption("proxyConfiguration", ProxyConfiguration.class));
        add(new ThrottlingOption("throttlingConfiguration", ThrottlingConfiguration.class));
        add(new SectionOption("accessControlConfiguration", AccessControlConfiguration.class));
        add(new SectionOption("externalProxyConfiguration", ExternalProxyConfiguration.class));
        add(new SectionOption("DNSConfiguration", DNSConfiguration.class));
        add(new SectionOption("externalDNSResolverConfiguration", ExternalDNSResolverConfiguration.class));
        add(new SectionOption("recordingConfiguration", RecordingConfiguration.class));
    }

    private void add(AbstractOption option) {
        // A second option under the same name replaces the first, but it keeps the first one's
        // position in the order.
        options.put(option.name, option);
    }

    public static ConfigurationImportExport getInstance() {
        return INSTANCE;
    }

    public String[] getAllIds() {
        // Builds a new array on each call, so a caller who changes it cannot change the registry.
        return options.keySet().toArray(new String[0]);
    }

    /**
     * The ids of the sections that the export holds.
     */
    public List<String> getIds(CharlesExport export) {
        // Walks the registry rather than the export, so a section the export holds under an
        // unregistered name, such as "startupConfiguration", is never listed. A section stored as
        // null is not listed either.
        final List<String> ids = new ArrayList<>();
        for (AbstractOption option : options.values()) {
            if (option.get(export) != null) {
                ids.add(option.name);
            }
        }
        return ids;
    }

    @SneakyThrows
    public CharlesExport readExport(File file) {
        // @SneakyThrows rethrows the reader's checked exceptions without declaring them. If the
        // file's root object is not a CharlesExport, the cast throws ClassCastException.
        return (CharlesExport) XmlSerializer.readXml(file);
    }

    public static void exportConfiguration(CharlesConfiguration config, CharlesExport export, List<String> ids) {
        for (String id : ids) {
            // An id that is not registered gives null here, and the next line then throws
            // NullPointerException, so ids must come from getAllIds or getIds.
            final AbstractOption option = INSTANCE.options.get(id);
            // If the configuration has no such section, null is stored in the export, and getIds
            // then leaves that id out.
            option.set(export, option.get(config));
        }
    }

    public static void importConfiguration(CharlesExport export, CharlesConfiguration config, List<String> ids) {
        for (String id : ids) {
            final AbstractOption option = INSTANCE.options.get(id);
            option.set(config, option.get(export));
        }
    }

    /**
     * One section, read from and put into a configuration or an export.
     */
    public abstract static class AbstractOption {
        private final String name;
        private final Class type;

        protected AbstractOption(String name, Class type) {
            this.name = name;
            this.type = type;
        }

        /**
         * set and get are each overloaded for a configuration and an export. The compiler picks
         * the overload from the declared type of the first argument.
         */
        public abstract void set(CharlesConfiguration config, Configuration bean);

        public abstract Configuration get(CharlesConfiguration config);

        public abstract void set(CharlesExport export, Configuration bean);

        public abstract Configuration get(CharlesExport export);
    }

    /**
     * A section that the configuration and the export both hold under the option's name.
     */
    private static final class SectionOption extends AbstractOption {
        SectionOption(String name, Class type) {
            super(name, type);
        }

        @Override
        public void set(CharlesConfiguration config, Configuration bean) {
            // A Configuration that is not an AbstractConfiguration, such as a
            // LocationPatternConfiguration, fails this cast with ClassCastException.
            config.setSection(super.name, (AbstractConfiguration) bean);
        }

        @Override
        public Configuration get(CharlesConfiguration config) {
            return config.getSection(super.name);
        }

        @Override
        public void set(CharlesExport export, Configuration bean) {
            // Replaces any section already stored under this name.
            export.sections.put(super.name, (AbstractConfiguration) bean);
        }

        @Override
        public Configuration get(CharlesExport export) {
            // Returns null when the export lacks this section.
            return export.sections.get(super.name);
        }
    }

    /**
     * The sections chosen for a profile or a settings file.
     */
    public static class CharlesExport implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Each key is a section's name. The typed accessors use the same literal names as the
         * registry, for example "throttlingConfiguration".
         */
        private final Map<String, AbstractConfiguration> sections = new LinkedHashMap<>();

        public ThrottlingConfiguration getThrottlingConfiguration() {
            // Returns null when no throttling section was stored.
            return (ThrottlingConfiguration) sections.get("throttlingConfiguration");
        }

        public void setThrottlingConfiguration(ThrottlingConfiguration configuration) {
            sections.put("throttlingConfiguration", configuration);
        }

        public void setStartupConfiguration(StartupConfiguration configuration) {
            sections.put("startupConfiguration", configuration);
        }

        public void setUserInterfaceConfiguration(UserInterfaceConfiguration configuration) {
            sections.put("userInterfaceConfiguration", configuration);
        }

        public void setGistIntegrationConfiguration(GistIntegrationConfiguration configuration) {
            sections.put("gistIntegrationConfiguration", configuration);
        }
    }
}
