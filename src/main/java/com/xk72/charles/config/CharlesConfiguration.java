/*
 * Holds the program's ten configuration sections and the listeners told when one is replaced. The
 * constructor, and init after the object is read back, create each missing section and call that
 * section's init with this object, so every section can reach the whole.
 * setThrottlingConfiguration and setSection swap one section, join it, then fire an event named
 * after that section's property, with the old and new sections as values. getSection and
 * setSection map property names to fields for eight of the sections.
 */
package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

/**
 * The whole configuration, in sections. Replacing a section tells the listeners of its name, such
 * as "throttlingConfiguration".
 */
public class CharlesConfiguration implements Configuration {
    private static final long serialVersionUID = 1L;

    /**
     * Each field may be null right after the object is read back; init fills any gap before use.
     */
    private ProxyConfiguration proxyConfiguration;
    private ThrottlingConfiguration throttlingConfiguration;
    private AccessControlConfiguration accessControlConfiguration;
    private ExternalProxyConfiguration externalProxyConfiguration;
    private DNSConfiguration DNSConfiguration;
    private ExternalDNSResolverConfiguration externalDNSResolverConfiguration;
    private StartupConfiguration startupConfiguration;
    private RecordingConfiguration recordingConfiguration;
    private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration;
    private UserInterfaceConfiguration userInterfaceConfiguration;
    /**
     * Transient, so it is null after the object is read back until init recreates it.
     */
    private transient PropertyChangeSupport propertyChangeSupport;

    public CharlesConfiguration() {
        // A fresh configuration therefore starts with every section created and joined.
        init();
    }

    /**
     * Makes the sections that a saved configuration lacks, and joins each to this configuration.
     */
    public void init() {
        // addPropertyChangeListener and firePropertyChange use this without a null check, so init
        // must run on a configuration read back before either is called.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        if (proxyConfiguration == null) {
            proxyConfiguration = new ProxyConfiguration();
        }
        if (throttlingConfiguration == null) {
            throttlingConfiguration = new ThrottlingConfiguration();
        }
        if (accessControlConfiguration == null) {
            accessControlConfiguration = new AccessControlConfiguration();
        }
        if (externalProxyConfiguration == null) {
            externalProxyConfiguration = new ExternalProxyConfiguration();
        }
        if (DNSConfiguration == null) {
            DNSConfiguration = new DNSConfiguration();
        }
        if (externalDNSResolverConfiguration == null) {
            externalDNSResolverConfiguration = new ExternalDNSResolverConfiguration();
        }
        if (startupConfiguration == null) {
            startupConfiguration = new StartupConfiguration();
        }
        if (recordingConfiguration == null) {
            recordingConfiguration = new RecordingConfiguration();
        }
        if (clientSSLCertificatesConfiguration == null) {
            clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
        }
        if (userInterfaceConfiguration == null) {
            userInterfaceConfiguration = new UserInterfaceConfiguration();
        }
        // Running init again is harmless: each section keeps its listener support and only has its
        // back-link reset to this object.
        for (AbstractConfiguration section : new AbstractConfiguration[] {proxyConfiguration, throttlingConfiguration, accessControlConfiguration,
                externalProxyConfiguration, DNSConfiguration, externalDNSResolverConfiguration, startupConfiguration, recordingConfiguration,
                clientSSLCertificatesConfiguration, userInterfaceConfiguration}) {
            section.init(this);
        }
    }

    /**
     * Takes the ports from a properties file of the older format: "port" and "socksPort".
     */
    public void loadLegacyProperties(Properties properties) {
        // Absent keys leave the port alone; a value such as " 8888 " is trimmed to 8888, and a
        // non-numeric value throws NumberFormatException.
        if (properties.getProperty("port") != null) {
            proxyConfiguration.setPort(Integer.parseInt(properties.getProperty("port").trim()));
        }
        if (properties.getProperty("socksPort") != null) {
            proxyConfiguration.setSOCKSPort(Integer.parseInt(properties.getProperty("socksPort").trim()));
        }
    }

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        // PropertyChangeSupport sends nothing when old and new are equal and non-null, so setting
        // the same section again notifies no one.
        propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    public ThrottlingConfiguration getThrottlingConfiguration() {
        return throttlingConfiguration;
    }

    public void setThrottlingConfiguration(ThrottlingConfiguration throttlingConfiguration) {
        final ThrottlingConfiguration old = this.throttlingConfiguration;
        this.throttlingConfiguration = throttlingConfiguration;
        // The new section is joined before the event, so listeners can read its properties
        // straight away. Listeners registered on the old section's own properties stay on the old
        // object.
        throttlingConfiguration.init(this);
        firePropertyChange("throttlingConfiguration", old, throttlingConfiguration);
    }

    public AccessControlConfiguration getAccessControlConfiguration() {
        return accessControlConfiguration;
    }

    public ExternalProxyConfiguration getExternalProxyConfiguration() {
        return externalProxyConfiguration;
    }

    public DNSConfiguration getDNSConfiguration() {
        return DNSConfiguration;
    }

    public ExternalDNSResolverConfiguration getExternalDNSResolverConfiguration() {
        return externalDNSResolverConfiguration;
    }

    public StartupConfiguration getStartupConfiguration() {
        return startupConfiguration;
    }

    public RecordingConfiguration getRecordingConfiguration() {
        return recordingConfiguration;
    }

    public ClientSSLCertificatesConfiguration getClientSSLCertificatesConfiguration() {
        return clientSSLCertificatesConfiguration;
    }

    public UserInterfaceConfiguration getUserInterfaceConfiguration() {
        return userInterfaceConfiguration;
    }

    /**
     * The section of that property name, such as "proxyConfiguration".
     */
    AbstractConfiguration getSection(String name) {
        // Only these eight names are known; "clientSSLCertificatesConfiguration",
        // "userInterfaceConfiguration" and any other name throw IllegalArgumentException.
        switch (name) {
            case "proxyConfiguration": return proxyConfiguration;
            case "throttlingConfiguration": return throttlingConfiguration;
            case "accessControlConfiguration": return accessControlConfiguration;
            case "externalProxyConfiguration": return externalProxyConfiguration;
            case "DNSConfiguration": return DNSConfiguration;
            case "externalDNSResolverConfiguration": return externalDNSResolverConfiguration;
            case "startupConfiguration": return startupConfiguration;
            case "recordingConfiguration": return recordingConfiguration;
            default: throw new IllegalArgumentException(name);
        }
    }

    /**
     * Replaces the section of that property name and tells its listeners.
     */
    void setSection(String name, AbstractConfiguration section) {
        // Looking up the old section first also rejects an unknown name before any field is
        // changed.
        final AbstractConfiguration old = getSection(name);
        switch (name) {
            // A section of the wrong type throws ClassCastException here, before the field is
            // assigned, so the configuration stays as it was.
            case "proxyConfiguration": proxyConfiguration = (ProxyConfiguration) section; break;
            case "throttlingConfiguration": throttlingConfiguration = (ThrottlingConfiguration) section; break;
            case "accessControlConfiguration": accessControlConfiguration = (AccessControlConfiguration) section; break;
            case "externalProxyConfiguration": externalProxyConfiguration = (ExternalProxyConfiguration) section; break;
            case "DNSConfiguration": DNSConfiguration = (DNSConfiguration) section; break;
            case "externalDNSResolverConfiguration": externalDNSResolverConfiguration = (ExternalDNSResolverConfiguration) section; break;
            case "startupConfiguration": startupConfiguration = (StartupConfiguration) section; break;
            // Only "recordingConfiguration" reaches the default, since getSection has already
            // thrown for every name it lacks.
            default: recordingConfiguration = (RecordingConfiguration) section;
        }
        // As in setThrottlingConfiguration, joining comes before notifying so listeners see a
        // ready section.
        section.init(this);
        firePropertyChange(name, old, section);
    }
}
