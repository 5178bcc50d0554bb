/*
 * Form panel for a Location. It always shows the host, and shows protocol, port, and path with
 * query, only as the mode asks. The constructor creates only the fields the mode enables and
 * leaves the rest null, and every later method checks for null before using an optional field.
 * setLocation copies a Location into the fields. getLocation builds a new Location in which empty
 * text becomes null.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.common.net.Location;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LocationPanel
{    private final JPanel panel;
    /**
     * Null unless the mode shows the protocol; the port, path and query fields are likewise null
     * when hidden.
     */
    JComboBox<String> protocolBox;
    JTextField hostField;
    JTextField portField;
    JTextField pathField;
    JTextField queryField;

    public LocationPanel() {
        this(null);
    }

    public LocationPanel(final String s) {
        this(s, LocationsTableHelper.defaultMode);
    }

    /**
     * The optional title s labels the panel, and the host field's focus listener receives the
     * three mode flags.
     */
    public LocationPanel(final String s, LocationsTableHelper$Mode locationsTableHelper$Mode) {
        final boolean isShowProtocol = locationsTableHelper$Mode.isShowProtocol();
        final boolean isShowPort = locationsTableHelper$Mode.isShowPort();
        final boolean isShowPath = locationsTableHelper$Mode.isShowPath();
        this.panel = new JPanel(FormUtils.labelLayoutWith("ins " + UIUtils.getInsetsConstraint()));
        // Called from the constructor before any field is added, so an override must not rely on
        // this panel's fields or on its own subclass fields.
        this.customizePanel(this.panel);
        if (isShowProtocol) {
            this.protocolBox = new JComboBox<String>();
        }
        this.hostField = new JTextField(20);
        if (isShowPort) {
            this.portField = new JTextField(6);
        }
        if (isShowPath) {
            this.pathField = new JTextField(20);
            this.queryField = new JTextField(20);
        }
        if (isShowProtocol) {
            this.protocolBox.setEditable(true);
            // A null first item lets the protocol stay unset, and the editable box accepts other
            // protocols.
            this.protocolBox.addItem(null);
            this.protocolBox.addItem("http");
            this.protocolBox.addItem("https");
            this.panel.add(new JLabel("Protocol:"), "label");
            this.panel.add(this.protocolBox, "grow 0");
        }
        this.panel.add(new JLabel("Host:"), "label");
        this.panel.add(this.hostField);
        if (isShowPort) {
            this.panel.add(new JLabel("Port:"), "label");
            this.panel.add(this.portField, "grow 0");
        }
        if (isShowPath) {
            this.panel.add(new JLabel("Path:"), "label");
            this.panel.add(this.pathField);
            this.panel.add(new JLabel("Query:"), "label");
            this.panel.add(this.queryField);
        }
        if (s != null) {
            UIUtils.setPanelTitle(this.panel, s);
        }
        this.hostField.addFocusListener(new UrlFieldFocusListener(this, isShowProtocol, isShowPort, isShowPath));
    }

    protected void customizePanel(final JPanel panel) {
    }

    public final JPanel getPanel() {
        return this.panel;
    }

    public final void setLocation(Location location) {
        // A null location is replaced by a newly constructed Location, so the fields are reset
        // from its values.
        if (location == null) {
            location = new Location();
        }
        if (this.protocolBox != null) {
            this.protocolBox.setSelectedItem(location.getProtocol());
        }
        this.hostField.setText(location.getHost());
        if (this.portField != null) {
            this.portField.setText(location.getPort());
        }
        if (this.pathField != null) {
            this.pathField.setText(location.getPath());
        }
        if (this.queryField != null) {
            this.queryField.setText(location.getQuery());
        }
    }

    /**
     * Empty text becomes null, and hidden fields are always null. For example, host "h" with a
     * blank port gives host "h" and port null.
     */
    public final Location getLocation() {
        return new Location((this.protocolBox != null) ? (String)this.protocolBox.getSelectedItem() : null, (this.hostField.getText().length() > 0) ? this.hostField.getText() : null, (this.portField != null && this.portField.getText().length() > 0) ? this.portField.getText() : null, (this.pathField != null && this.pathField.getText().length() > 0) ? this.pathField.getText() : null, (this.queryField != null && this.queryField.getText().length() > 0) ? this.queryField.getText() : null);
    }
}
