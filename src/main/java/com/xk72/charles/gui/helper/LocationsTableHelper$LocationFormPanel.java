/*
 * Settings form for editing one LocationPattern, wrapping a LocationPanel set up for the given
 * mode. setValue loads the pattern's location into the fields. preSave rejects protocol, host or
 * port text that contains listed punctuation. save replaces the held pattern with a new
 * DefaultLocationMatch built from the fields, keeping the old enabled flag, and getValue returns
 * whichever pattern is held.
 */
package com.xk72.charles.gui.helper;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

import java.awt.Component;

public class LocationsTableHelper$LocationFormPanel extends AbstractSettingsFormPanel<LocationPattern>
{    private final LocationPanel locationPanel;
    private LocationPattern location;

    public LocationsTableHelper$LocationFormPanel(final Component component, final LocationsTableHelper$Mode locationsTableHelper$Mode) {
        super("Edit Location", component);
        this.setHelp(CharlesContext.getInstance().getBundle().getString("lib.LocationsTableHelper.editor.help"));
        this.locationPanel = new LocationPanel(null, locationsTableHelper$Mode);
        this.add(this.locationPanel.getPanel());
        final String string = CharlesContext.getInstance().getBundle().getString("lib.LocationsTableHelper.editor.blurb");
        // The blurb is optional; a null or empty string adds no text area.
        if (string != null && string.length() > 0) {
            this.add(FormUtils.narrowTextArea(string), "span,left,growx");
        }
    }

    public void setValue(final LocationPattern location) {
        this.location = location;
        this.locationPanel.setLocation(location.getLocation());
    }

    public LocationPattern getValue() {
        return this.location;
    }

    public boolean preSave() throws SettingsException {
        final Location location = this.locationPanel.getLocation();
        if (location.getProtocol() != null && location.getProtocol().matches(".*[:;,!@#$%^&()+=|{}<>/\\\\'\"].*")) {
            throw new SettingsException("The protocol contains invalid characters.");
        }
        // A host that isAddressLiteral accepts skips this check, so such a literal can contain
        // characters like ':'.
        if (location.getHost() != null && !AMFRPC.isAddressLiteral(location.getHost()) && location.getHost().matches(".*[:;,!@#$%^&()+=|{}<>/\\\\'\"].*")) {
            throw new SettingsException("The hostname contains invalid characters.");
        }
        // The port pattern also rejects letters, so "8o80" fails while "8080" passes.
        if (location.getPort() != null && location.getPort().matches(".*[a-zA-Z:;,!@#$%^&()+=|{}<>/\\\\'\"].*")) {
            throw new SettingsException("The port contains invalid characters.");
        }
        return super.preSave();
    }

    public boolean save() {
        // setValue must have run first, because the enabled flag is read from the held pattern.
        this.location = new DefaultLocationMatch(this.locationPanel.getLocation(), this.location.isEnabled());
        return true;
    }
}
