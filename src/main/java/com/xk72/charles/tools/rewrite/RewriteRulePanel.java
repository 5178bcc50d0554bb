/*
 * Edits one rewrite rule in a settings form. setRule copies a rule's fields into the widgets, and
 * save writes them back into that same rule object, so setRule must run before save. Text edits in
 * the Match fields lead to validateHeaderRegex or validateValueRegex, which compile the pattern
 * and show or hide a red error area; preSave repeats the checks and throws, so an invalid pattern
 * cannot be saved. setEnabledRecursive switches whole sections on or off, and save stores any
 * disabled field as null or false.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

class RewriteRulePanel extends SettingsPanel {
    private final JCheckBox whereRequest;
    private final JCheckBox whereResponse;

    private final JRadioButton replaceFirst;
    private final JRadioButton replaceAll;

    final JCheckBox regexHeader;
    private final JCheckBox regexValue;
    private final JCheckBox matchWholeValue;
    private final JCheckBox caseSensitive;

    final JTextField matchHeader;
    private final JTextField matchValue;

    final JTextField newHeader;
    private final JTextField newValue;

    private final JComboBox<String> ruleType;

    /**
     * Rule being edited; null until setRule is called, and save changes it in place rather than
     * building a new one.
     */
    private RewriteRule rule;

    /**
     * Red area that shows the latest regex syntax error and stays hidden while there is none.
     */
    private final JTextArea matchHelp;

    RewriteRulePanel() {
        super("Rewrite Action");
        setHelp(ctx.getBundle().getString("tools.Rewrite.editor.help"));

        // components
        ruleType = new JComboBox<String>();
        // The combo's items come from getRuleTypeNames; setRule and save convert between these
        // names and type codes with ruleTypeToName and ruleNameToType.
        for (String string : RewriteRule.getRuleTypeNames()) {
            ruleType.addItem(string);
        }

        whereRequest = new JCheckBox("Request");
        whereResponse = new JCheckBox("Response");

        final JLabel lblMatchHeader = new JLabel("Name:");
        matchHeader = new JTextField();
        matchValue = new JTextField();
        regexHeader = new JCheckBox("Regex");
        regexValue = new JCheckBox("Regex");
        matchWholeValue = new JCheckBox("Match whole value");
        caseSensitive = new JCheckBox("Case sensitive");
        matchHelp = FormUtils.createTextArea("");
        matchHelp.setForeground(Color.red);
        matchHelp.setVisible(false);

        final JLabel replaceHeaderTag = new JLabel("Name:");
        newHeader = new JTextField();
        newValue = new JTextField();

        final ButtonGroup buttonGroup = new ButtonGroup();
        replaceFirst = new JRadioButton("Replace first");
        replaceAll = new JRadioButton("Replace all");
        buttonGroup.add(replaceFirst);
        buttonGroup.add(replaceAll);
        // Replace all is the default until setRule applies the rule's own replace type.
        replaceAll.setSelected(true);

        matchHeader.getDocument().addDocumentListener(new HeaderMatchListener(this));
        matchValue.getDocument().addDocumentListener(new MatchValueListener(this));

        regexHeader.addItemListener(new RulePanelRefreshListener(this));
        regexValue.addItemListener(new RulePanelItemListener(this));

        // layout
        JPanel panel = new JPanel(FormUtils.createFormLayout());
        panel.add(new JLabel("Type:"), "label");
        panel.add(ruleType);

        final JPanel where = new JPanel(new MigLayout("fill, ins "+UIUtils.getMargin()));
        UIUtils.setGroupTitle(where, "Where");
        where.add(whereRequest);
        where.add(whereResponse);
        panel.add(where, "span,grow");

        // Columns are label, growing field and a preferred-width column for the Regex boxes;
        // hidemode 3 lets the hidden matchHelp take no space, so it leaves no gap.
        final JPanel match = new JPanel(new MigLayout("wrap,fill,ins "+UIUtils.getMargin()+", hidemode 3", "[label][fill,grow][pref:pref]"));
        UIUtils.setGroupTitle(match, "Match");
        match.add(FormUtils.createNoteLabel("Enter text to match or leave blank to match all."), "left,span,grow");
        match.add(lblMatchHeader);
        match.add(matchHeader);
        match.add(regexHeader);
        match.add(new JLabel("Value:"));
        match.add(matchValue);
        match.add(regexValue);
        // skip 1 leaves the label column empty so both checkboxes line up under the fields, and
        // split 2 puts them in one cell.
        match.add(matchWholeValue, "skip 1,split 2,span");
        match.add(caseSensitive);
        match.add(matchHelp, "left,span,grow");
        panel.add(match, "span,grow");

        final JPanel replace = new JPanel(FormUtils.createFormLayout("ins "+UIUtils.getMargin()));
        UIUtils.setGroupTitle(replace, "Replace");
        replace.add(replaceHeaderTag);
        replace.add(newHeader);
        replace.add(new JLabel("Value:"));
        replace.add(newValue);
        replace.add(replaceFirst, "skip 1,split 2,span");
        replace.add(replaceAll);
        replace.add(FormUtils.createNoteLabel("Enter new values or leave blank for no change. If using regex matches you may enter references to groups, eg. $1"), "left,span,grow");
        panel.add(replace, "span,grow");

        add(panel);

        // Added after the items were filled in, so selecting the first item while filling did not
        // reach it; it gets the sections and labels it needs.
        ruleType.addItemListener(new RuleTypeItemListener(this, where, match, replace, lblMatchHeader, replaceHeaderTag));
    }

    /**
     * Compiles the header text only while its Regex box is ticked. Success or an unticked box
     * clears the message, and a syntax error shows the exception text. Header and value checks
     * share one message area, so whichever ran last decides what is shown.
     */
    final void validateHeaderRegex() {
        if (regexHeader.isSelected()) {
            try {
                Pattern.compile(matchHeader.getText());
                showMatchError(null);
            } catch (PatternSyntaxException ex) {
                showMatchError(ex.getMessage());
            }
        } else {
            showMatchError(null);
        }
    }

    /**
     * Same as validateHeaderRegex but for the value field and its Regex box.
     */
    final void validateValueRegex() {
        if (regexValue.isSelected()) {
            try {
                Pattern.compile(matchValue.getText());
                showMatchError(null);
            } catch (PatternSyntaxException ex) {
                showMatchError(ex.getMessage());
            }
        } else {
            showMatchError(null);
        }
    }

    /**
     * A null text hides the area; any other text shows it.
     */
    private void showMatchError(String text) {
        // Visibility is read before it changes, so the dialog is refitted when a message appears,
        // changes or disappears, and left alone when none was shown and none is shown now.
        final boolean visible = matchHelp.isVisible();
        final boolean error = text != null;
        matchHelp.setText(text);
        matchHelp.setVisible(error);

        // refit the dialog to the message without making it narrower
        if (visible || error) {
            // Null while the panel is not inside a dialog, in which case only the text area
            // changes.
            final Dialog dialog = (Dialog)SwingUtilities.getAncestorOfClass(java.awt.Dialog.class, matchHelp);
            if (null != dialog) {
                // Keeps the width at least the current width. For example, a preferred width of
                // 380 and a current width of 500 pack to 500 with the new height. The preferred
                // size is then reset so later packs size themselves.
                Dimension d = dialog.getPreferredSize();
                d.width = Math.max(d.width, dialog.getWidth());
                dialog.setPreferredSize(d);
                dialog.pack();
                dialog.setPreferredSize(null);
            }
        }
    }

    @Override
    public boolean preSave() throws SettingsException {
        // -1 means the selected name maps to no rule type, for example when nothing is selected.
        if (RewriteRule.ruleNameToType((String)ruleType.getSelectedItem()) == -1) {
            throw new SettingsException("Type", "Please choose the rule type");
        }

        if (regexHeader.isSelected()) {
            try {
                Pattern.compile(matchHeader.getText());
            } catch (PatternSyntaxException ex) {
                throw new SettingsException("Match Header", "Invalid regular expression");
            }
        }

        if (regexValue.isSelected()) {
            try {
                Pattern.compile(matchValue.getText());
            } catch (PatternSyntaxException ex) {
                throw new SettingsException("Match Value", "Invalid regular expression");
            }
        }

        // Runs only after every regex check has passed; each failure names the field it belongs
        // to.
        return super.preSave();
    }

    @Override
    public boolean save() {
        rule.setRuleType(RewriteRule.ruleNameToType((String)ruleType.getSelectedItem()));
        // A disabled checkbox saves false even if it was left ticked.
        rule.setMatchRequest(whereRequest.isEnabled() && whereRequest.isSelected());
        rule.setMatchResponse(whereResponse.isEnabled() && whereResponse.isSelected());
        // A disabled text field saves null instead of its text.
        rule.setMatchHeader(matchHeader.isEnabled() ? matchHeader.getText() : null);
        rule.setMatchValue(matchValue.isEnabled() ? matchValue.getText() : null);
        rule.setNewHeader(newHeader.isEnabled() ? newHeader.getText() : null);
        rule.setNewValue(newValue.isEnabled() ? newValue.getText() : null);
        rule.setMatchHeaderRegex(regexHeader.isEnabled() && regexHeader.isSelected());
        rule.setMatchValueRegex(regexValue.isEnabled() && regexValue.isSelected());
        rule.setMatchWholeValue(matchWholeValue.isEnabled() && matchWholeValue.isSelected());
        rule.setCaseSensitive(caseSensitive.isEnabled() && caseSensitive.isSelected());
        // 1 = replace first, 2 = replace all
        rule.setReplaceType(replaceFirst.isEnabled() && replaceFirst.isSelected()? 1: 2);
        return true;
    }

    public void setRule(RewriteRule rule) {
        this.rule = rule;
        // Changing the combo's selection can fire the type listener added in the constructor.
        ruleType.setSelectedItem(RewriteRule.ruleTypeToName(rule.getRuleType()));
        whereRequest.setSelected(rule.isMatchRequest());
        whereResponse.setSelected(rule.isMatchResponse());
        matchHeader.setText(rule.getMatchHeader());
        matchValue.setText(rule.getMatchValue());
        newHeader.setText(rule.getNewHeader());
        newValue.setText(rule.getNewValue());
        regexHeader.setSelected(rule.isMatchHeaderRegex());
        regexValue.setSelected(rule.isMatchValueRegex());
        matchWholeValue.setSelected(rule.isMatchWholeValue());
        caseSensitive.setSelected(rule.isCaseSensitive());
        // In a ButtonGroup a false setSelected does not deselect, so the true call decides. Type 1
        // selects Replace first; any code other than 1 or 2 keeps the current choice, which is
        // Replace all on a new panel.
        replaceAll.setSelected(rule.getReplaceType() == 2);
        replaceFirst.setSelected(rule.getReplaceType() == 1);
    }

    public RewriteRule getRule() {
        return rule;
    }

    /**
     * Recurses only into nested JPanels; children of other containers are not visited.
     */
    final void setEnabledRecursive(JPanel target, boolean enabled) {
        target.setEnabled(enabled);
        for (Component component : target.getComponents()) {
            component.setEnabled(enabled);
            if (component instanceof JPanel) {
                setEnabledRecursive((JPanel)component, enabled);
            }
        }
    }
}
