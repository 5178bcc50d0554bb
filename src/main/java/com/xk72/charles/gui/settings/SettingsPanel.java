/*
 * Base class for one page of settings shown by SettingsDialog. The dialog calls init each time it
 * is shown, then preSave on every panel and save on each in turn when the user confirms;
 * subclasses implement save and may override init and preSave. The prefTo helpers convert text
 * fields to numbers and report bad input as SettingsException, which the dialog shows as an error
 * titled after the field.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.utils.FormUtils;

import java.awt.Frame;

import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel {

    /**
     * Captured once, at construction, from the CharlesContext singleton.
     */
    protected CharlesContext ctx;
    private final String title;
    private String help;

    public SettingsPanel(String title) {
        this.title = title;
        this.ctx = CharlesContext.getInstance();
        setLayout(FormUtils.createPanelLayout());
    }

    /**
     * Called on each hidden-to-visible transition of the dialog, so overrides can reload current
     * values every time it opens.
     */
    protected void init() {
    }

    /**
     * Opens this panel alone in an ownerless dialog with an empty title, then attaches an
     * ExitOnCloseListener.
     */
    protected final void test() {
        SettingsDialog sd = new SettingsDialog((Frame) null, "", this);
        sd.setVisible(true);
        sd.addWindowListener(new ExitOnCloseListener());
    }

    /**
     * Returning false, or throwing SettingsException, stops the whole save before any panel's save
     * runs.
     */
    public boolean preSave() throws SettingsException {
        return true;
    }

    public abstract boolean save();

    protected int prefToInt(String fieldName, String text) throws SettingsException {
        return prefToInt(fieldName, text, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * An empty string is reported as "Please enter a number." and unparsable text as not a valid
     * whole number. Range limits are inclusive, e.g. "70000" with maxValue 65535 fails with
     * "smaller than or equal to 65535" while "65535" passes.
     */
    protected int prefToInt(String fieldName, String text, int minValue, int maxValue) throws SettingsException {
        try {
            int value = prefToIntSafe(text);
            if (value == -1) {
                throw new SettingsException(fieldName, "Please enter a number.");
            } else if (value < minValue) {
                throw new SettingsException(fieldName, "Please enter a number larger than or equal to " + minValue);
            } else if (value > maxValue) {
                throw new SettingsException(fieldName, "Please enter a number smaller than or equal to " + maxValue);
            } else {
                return value;
            }
        } catch (NumberFormatException e) {
            throw new SettingsException(fieldName, "Please enter a valid whole number.");
        }
    }

    protected double prefToDouble(String fieldName, String text) throws SettingsException {
        return prefToDouble(fieldName, text, false);
    }

    /**
     * Empty text gives "Please enter a number." and unparsable text gives "Please enter a valid
     * number."; otherwise the parsed value is returned without any range check.
     */
    protected double prefToDouble(String fieldName, String text, boolean allowNegatives) throws SettingsException {
        try {
            double value = prefToDoubleSafe(text);
            if (value == -1) {
                throw new SettingsException(fieldName, "Please enter a number.");
            }
            return value;
        } catch (NumberFormatException e) {
            throw new SettingsException(fieldName, "Please enter a valid number.");
        }
    }

    /**
     * Empty text yields -1 rather than throwing; unparsable text throws NumberFormatException, and
     * null text throws NullPointerException.
     */
    protected int prefToIntSafe(String text) {
        if (text.length() > 0) {
            return Integer.parseInt(text);
        } else {
            return -1;
        }
    }

    /**
     * Same convention as prefToIntSafe: empty text maps to -1.0 and unparsable text throws
     * NumberFormatException.
     */
    protected double prefToDoubleSafe(String text) {
        if (text.length() > 0) {
            return Double.parseDouble(text);
        } else {
            return -1.0;
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * The dialog enables its Help button only when the current panel returns non-null here.
     */
    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

}
