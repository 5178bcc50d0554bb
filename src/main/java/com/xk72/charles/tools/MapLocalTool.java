/*
 * Tool whose configuration maps source locations to local paths. It names itself from the bundle,
 * offers a MapLocalSettingsPanel and MapLocalConfiguration, and builds a MapLocalToolFilter.
 * useLocation opens a form on the mapping matching a location, editing it in place or adding a new
 * one. isUsingLocation reports whether any mapping matches.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

    public MapLocalTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.MapLocal.name"));
    }

    @Override
    public KeyStroke getAccelerator() {
        // Menu shortcut plus Alt plus L: Ctrl+Alt+L on most platforms, Cmd+Alt+L on macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.ALT_DOWN_MASK);
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new MapLocalSettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    public Class<? extends Configuration> getConfigurationClass() {
        return MapLocalConfiguration.class;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        return new MapLocalToolFilter(getName());
    }

    @Override
    public void useLocation(Location location) {
        MapLocalConfiguration configuration = (MapLocalConfiguration)getConfiguration();
        List<MapLocalMapping> mappings = configuration.getMappings();
        // A null result from findMatch means no mapping covers the location, so a new one is
        // offered instead.
        MapLocalMapping existing = (MapLocalMapping)LocationMatcher.findMatch(location, mappings, false);

        SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.create(() -> new MapLocalFormPanel(null));

        MapLocalMapping mapping;
        if (existing != null) {
            // The index is taken before editing so SetMappingListener knows which list slot the
            // existing mapping occupies.
            int mappingIndex = mappings.indexOf(existing);
            editor.edit(existing, new SetMappingListener(this, mappings, mappingIndex, configuration));
        } else {
            // A new mapping starts with the chosen location as its source; it is handed to
            // AddMappingListener along with the live mappings list and configuration.
            mapping = new MapLocalMapping();
            mapping.setSourceLocation(location);
            editor.edit(mapping, new AddMappingListener(this, mappings, configuration));
        }

    }

    @Override
    public boolean isUsingLocation(Location location) {
        MapLocalConfiguration configuration = (MapLocalConfiguration)getConfiguration();
        return LocationMatcher.matches(location, configuration.getMappings());
    }

}
