/*
 * Base settings panel for a tool whose configuration carries an on/off flag. It shows an optional
 * blurb and a single enable checkbox, and copies that checkbox to and from the configuration.
 * Every other field is left to subclasses through populate and importConfiguration, each called
 * after the flag is handled.
 */
package com.xk72.charles.gui.tools;

import com.xk72.charles.gui.settings.AbstractImportExportSettingsPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.tools.spi.lib.EnabledToolConfiguration;

public abstract class EnabledToolSettingsPanel<_T extends EnabledToolConfiguration> extends AbstractImportExportSettingsPanel<_T> {
    protected final ToolEnablePanel pMode;
    private final String blurb;

    public EnabledToolSettingsPanel(String title) {
        this(title, null);
    }

    public EnabledToolSettingsPanel(String title, String blurb) {
        super(title);

        this.blurb = blurb;
        pMode = new ToolEnablePanel(getTitle(), ToolEnablePanel.ENABLE_ONLY);

        // The blurb, when given, is added before the checkbox panel; with the one-argument
        // constructor it is null and only the checkbox is added.
        if (this.blurb != null) add(FormUtils.createBlurb(this.blurb));
        add(pMode.getPanel());
    }

    @Override
    protected void getPanelConfiguration(_T configuration) {
        configuration.setToolEnabled(pMode.isEnableChecked());

        populate(configuration);
    }

    protected abstract void populate(_T configuration);

    @Override
    protected void setPanelConfiguration(_T configuration) {
        pMode.setEnableChecked(configuration.isToolEnabled());

        importConfiguration(configuration);
    }

    protected abstract void importConfiguration(_T configuration);
}
