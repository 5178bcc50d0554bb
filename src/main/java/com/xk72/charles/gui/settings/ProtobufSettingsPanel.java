/*
 * Creates one registry panel and one caching panel with each instance, then hands them out as
 * arrays. getAllPanels returns both panels, and getRegistryPanels returns the registry panel
 * alone; every call builds a new array holding the same two panel instances.
 */
package com.xk72.charles.gui.settings;

public final class ProtobufSettingsPanel {
    private final ProtobufSettingsPanel$RegistryPanel registryPanel = new ProtobufSettingsPanel$RegistryPanel();
    private final ProtobufSettingsPanel$CachingPanel cachingPanel = new ProtobufSettingsPanel$CachingPanel();

    public final SettingsPanel[] getAllPanels() {
        return new SettingsPanel[]{registryPanel, cachingPanel};
    }

    public final SettingsPanel[] getRegistryPanels() {
        return new SettingsPanel[]{registryPanel};
    }
}
