/*
 * Dialog form for editing one MapMapping. setValue copies the mapping's source, destination and
 * preserve-host flag into two location panels and a checkbox. save writes the widgets back into
 * that same mapping object, so setValue must run before save or getValue.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.helper.LocationPanel;
import com.xk72.charles.gui.settings.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.utils.FormUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

@SuppressWarnings("Duplicates")
class MapFormPanel extends AbstractSettingsFormPanel<MapMapping> {

    private final LocationPanel source;
    private final LocationPanel dest;
    private final JCheckBox preserveHostHeader;

    /**
     * The mapping being edited; save changes this object in place rather than building a new one.
     */
    private MapMapping value;

    MapFormPanel(Component associatedComponent) {
        super("Edit Mapping", associatedComponent);
        setHelp(ctx.getBundle().getString("tools.Map.editor.help"));
        this.source = new LocationPanel("Map From");
        add(source.getPanel());

        this.dest = new LocationPanel("Map To");
        add(dest.getPanel());

        JPanel optionsPanel = new JPanel(FormUtils.createDefaultLayout());
        preserveHostHeader = new JCheckBox("Preserve host in header fields");
        optionsPanel.add(preserveHostHeader);
        String blurb = ctx.getBundle().getString("tools.Map.editor.blurb");
        // The optional blurb is added only when the bundle string is non-null and non-empty.
        if (blurb!=null && blurb.length()>0) {
            optionsPanel.add(FormUtils.createBlurb(blurb), "left");
        }
        add(optionsPanel);
    }

    @Override
    public void setValue(MapMapping value) {
        this.value = value;
        source.setLocation(value.getSourceLocation());
        dest.setLocation(value.getDestLocation());
        preserveHostHeader.setSelected(value.isPreserveHostHeader());
    }

    @Override
    public MapMapping getValue() {
        return value;
    }

    /**
     * Adds no checks beyond the base class, unlike the local-mapping form, which rejects a blank
     * path.
     */
    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    @Override
    public boolean save() {
        // Source and destination are taken from the location panels as they stand, replacing the
        // mapping's previous values.
        value.setSourceLocation(source.getLocation());
        value.setDestLocation(dest.getLocation());
        value.setPreserveHostHeader(preserveHostHeader.isSelected());
        return true;
    }

}
