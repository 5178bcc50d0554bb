/*
 * Tool whose configuration maps source locations to destination locations. It names itself from
 * the bundle, offers a MapSettingsPanel and MapConfiguration, and builds a MapToolFilter.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapTool extends AbstractFilterTool implements LocationUsingTool {

    static final Logger logger = LoggerFactory.getLogger(MapTool.class.getName());

    public MapTool() {
        super(CharlesContext.getInstance().getBundle().getString("tools.Map.name"));
    }

    @Override
    public KeyStroke getAccelerator() {
        // Menu shortcut plus Alt plus M: Ctrl+Alt+M on most platforms, Cmd+Alt+M on macOS.
        return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.ALT_DOWN_MASK);
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new MapSettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    public Class<? extends Configuration> getConfigurationClass() {
        return MapConfiguration.class;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        return new MapToolFilter(getName());
    }

    @Override
    public void useLocation(Location location) {
        MapConfiguration configuration = (MapConfiguration)getConfiguration();
        List<MapMapping> mappings = configuration.getMappings();
        // A null result means no existing mapping covers the location, so a new one is offered.
        MapMapping existing = (MapMapping)LocationMatcher.findMatch(location, mappings, false);

        SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.create(() -> new MapFormPanel(null));

        MapMapping mapping;
        if (existing != null) {
            // indexOf locates the matched object in the list so MapToolEditMappingListener can
            // refer to its slot.
            int mappingIndex = mappings.indexOf(existing);
            editor.edit(existing, new MapToolEditMappingListener(this, mappings, mappingIndex, configuration));
        } else {
            // The new mapping starts with the location as its source, no destination and
            // preserve-host off; AddMapMappingListener receives the live list and configuration.
            mapping = new MapMapping();
            mapping.setSourceLocation(location);
            editor.edit(mapping, new AddMapMappingListener(this, mappings, configuration));
        }
    }

    @Override
    public boolean isUsingLocation(Location location) {
        MapConfiguration configuration = (MapConfiguration)getConfiguration();
        return LocationMatcher.matches(location, configuration.getMappings());
    }

}
