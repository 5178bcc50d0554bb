/*
 * Dialog form for editing one MapLocalMapping, with a location panel for the source, a local path
 * field with a Choose button, and a case-sensitivity checkbox. setValue fills the widgets from a
 * mapping and preSave refuses a blank path. save writes the widgets back into that same mapping
 * object, so setValue has to come first.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.helper.LocationPanel;
import com.xk72.charles.gui.settings.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("Duplicates")
class MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalMapping> {

    private final LocationPanel source;
    /**
     * Not private; the panel itself is handed to LocalPathChooserListener when the Choose button
     * is wired up.
     */
    final JTextField localPath;
    private final JCheckBox caseSensitive;

    private MapLocalMapping value;

    MapLocalFormPanel(Component associatedComponent) {
        super("Edit Mapping", associatedComponent);
        setHelp(ctx.getBundle().getString("tools.MapLocal.editor.help"));
        this.source = new LocationPanel("Map From");
        add(source.getPanel());

        localPath = new JTextField(10);
        final JButton localPathButton = new JButton("Choose");
        caseSensitive = new JCheckBox("Case-sensitive");
        { // target stuff
            String titleTo = "Map To";
            JPanel toPanel = new JPanel(FormUtils.createLayout("ins "+UIUtils.getDialogInsets()));
            toPanel.add(new JLabel("Local path:"));
            toPanel.add(localPath,"split 2");
            toPanel.add(localPathButton,"growx 0, wmin button");
            toPanel.add(caseSensitive,"skip, span");
            UIUtils.setTitledBorder(toPanel, titleTo);
            add(toPanel);
        }

        String blurb = ctx.getBundle().getString("tools.MapLocal.editor.blurb");
        // The blurb panel is added only when the bundle has non-empty text, and its width is fixed
        // at 400lp.
        if (blurb!=null && blurb.length()>0) {
            JPanel blurbPanel = new JPanel(FormUtils.createDefaultLayout());
            blurbPanel.add(FormUtils.createBlurb(blurb), "width 400lp!, left");
            add(blurbPanel);
        }

        localPathButton.addActionListener(new LocalPathChooserListener(this));
    }

    @Override
    public void setValue(MapLocalMapping value) {
        this.value = value;
        source.setLocation(value.getSourceLocation());
        localPath.setText(value.getDest());
        caseSensitive.setSelected(value.isCaseSensitive());
    }

    @Override
    public MapLocalMapping getValue() {
        return value;
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Whitespace-only input counts as blank: "   " trims to length 0 and throws a
        // SettingsException naming the Local Path field.
        if (localPath.getText() == null || localPath.getText().trim().length() == 0) {
            throw new SettingsException("Local Path", "You must choose a valid local path to map to.");
        }
        return super.preSave();
    }

    @Override
    public boolean save() {
        value.setSourceLocation(source.getLocation());
        // The path is stored as typed, without the trim used in preSave.
        value.setDest(localPath.getText());
        value.setCaseSensitive(caseSensitive.isSelected());
        return true;
    }

}
