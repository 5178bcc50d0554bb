/*
 * Form for one highlight condition: type, name, match or not-match, value text, and the regex,
 * whole-value and case-sensitivity flags. While the regex box is ticked, validatePattern compiles
 * the value with java.util.regex and shows any syntax message in a red help area under the fields,
 * repacking the enclosing dialog so the message fits. setValue loads a condition into the
 * controls, and save writes them back into that same object, which getValue returns.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CategoryConfiguration$CategoryCondition;
import com.xk72.charles.config.CategoryConfiguration$ConditionType;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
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

class HighlightSettingsPanel$ConditionPanel extends AbstractSettingsFormPanel<CategoryConfiguration$CategoryCondition> {
	private CategoryConfiguration$CategoryCondition condition;

	private final JComboBox<CategoryConfiguration$ConditionType> type = new JComboBox<>(CategoryConfiguration$ConditionType.values());
	final JTextField name = new JTextField();
	private final JTextField value = new JTextField();
	private final JCheckBox regex = new JCheckBox("Regex");
	private final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
	private final JCheckBox matchWholeValue = new JCheckBox("Match whole value");
	private final JRadioButton matches = new JRadioButton("Matches");
	private final JRadioButton doesNotMatch = new JRadioButton("Does not match");
	/**
	 * Red, initially hidden area that showError fills with a pattern syntax message; whether it is
	 * visible decides if the dialog must be resized.
	 */
	private final JTextArea matchHelp;

	HighlightSettingsPanel$ConditionPanel(Component parent) {
		super("Edit Condition", parent);

		setPreferredSize(new Dimension(400, 0));
		// hidemode 3 lets the hidden matchHelp area take no room, so the form closes up when no
		// error is shown.
		setLayout(FormUtils.createLayout("ins " + UIUtils.getInsetsValue() + ",hidemode 3"));

		setHelp(ctx.getBundle().getString("settings.highlight.editor.help"));

		matchHelp = FormUtils.createHelpArea("");
		matchHelp.setForeground(Color.red);
		matchHelp.setVisible(false);

		value.getDocument().addDocumentListener(new ConditionDocumentListener(this));
		regex.addItemListener(new RegexToggleListener(this));

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(matches);
		buttonGroup.add(doesNotMatch);
		// Matches is the default choice; save reads back only doesNotMatch, as the negate flag.
		matches.setSelected(true);

		add(new JLabel("Type:"), "label");
		add(type);
		add(new EnableAwareJLabel("Name:", name), "label");
		add(name);
		add(matches, "skip 1,split 2,span");
		add(doesNotMatch);
		add(new JLabel("Value:"), "label");
		add(value);
		add(regex, "skip 1,split 3,span");
		add(matchWholeValue);
		add(caseSensitive);
		add(matchHelp, "left,span,grow");

		String editorBlurb = ctx.getBundle().getString("settings.highlight.editor.blurb");
		if (editorBlurb != null && editorBlurb.length() > 0) {
			JPanel blurbPanel = new JPanel(FormUtils.createLayout());
			blurbPanel.add(FormUtils.createWrappedLabel(editorBlurb), "width 400lp!, left");
			add(blurbPanel);
		}

		// Added after the controls exist and before the initial selection, so setting the default
		// type, and later types in setValue, reaches ConditionTypeListener whenever the selected
		// item changes.
		type.addItemListener(new ConditionTypeListener(this));
		type.setSelectedItem(CategoryConfiguration$ConditionType.RESPONSE_CODE);
	}

	/**
	 * Package-visible, so it can be called from outside this class. With regex ticked, a value
	 * such as "a(" fails to compile and its exception message is shown; a valid pattern clears the
	 * error, and so does any text when regex is unticked.
	 */
	final void validatePattern() {
		if (regex.isSelected()) {
			try {
				Pattern.compile(value.getText());
				showError(null);
			} catch (PatternSyntaxException e) {
				showError(e.getMessage());
			}
		} else {
			showError(null);
		}
	}

	private void showError(String error) {
		// A null error hides the area; any other string, even an empty one, shows it.
		boolean oldVisible = matchHelp.isVisible(), newVisible = error != null;
		matchHelp.setText(error);
		matchHelp.setVisible(newVisible);

		// If the area was hidden and stays hidden, the layout did not change and the dialog is
		// left alone; otherwise the dialog is resized to show or drop the message.
		if ((oldVisible || newVisible)) {
			// Some egregious jiggery-pokery to force the dialog to resize itself so that
			// the help text is fully displayed:
			Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, matchHelp);
			// Without a Dialog ancestor, only the area's text and visibility change.
			if (dialog != null) {
				Dimension d = dialog.getPreferredSize();
				// The packed dialog is never narrower than it is now: a preferred width of 380
				// with a shown width of 450 packs to 450 wide at the new preferred height.
				d.width = Math.max(d.width, dialog.getWidth());
				dialog.setPreferredSize(d);
				dialog.pack();
				// Clearing the pinned size lets the dialog compute its preferred size again on
				// later packs.
				dialog.setPreferredSize(null);
			}
		}
	}

	@Override
	public void setValue(CategoryConfiguration$CategoryCondition condition) {
		this.condition = condition;
		// A condition with no type shows RESPONSE_CODE, and save then stores that type.
		type.setSelectedItem(condition.getType() == null ? CategoryConfiguration$ConditionType.RESPONSE_CODE : condition.getType());
		name.setText(condition.getName());
		value.setText(condition.getValue());
		regex.setSelected(condition.isRegex());
		caseSensitive.setSelected(condition.isCaseSensitive());
		matchWholeValue.setSelected(condition.isMatchWholeValue());
		doesNotMatch.setSelected(condition.isNegate());
	}

	@Override
	public CategoryConfiguration$CategoryCondition getValue() {
		return this.condition;
	}

	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	@Override
	public boolean save() {
		// Writes every control into the object last passed to setValue; calling save before any
		// setValue throws NullPointerException, because condition is still null.
		condition.setType((CategoryConfiguration$ConditionType) type.getSelectedItem());
		condition.setName(name.getText());
		condition.setValue(this.value.getText());
		condition.setRegex(regex.isSelected());
		condition.setCaseSensitive(caseSensitive.isSelected());
		condition.setMatchWholeValue(matchWholeValue.isSelected());
		condition.setNegate(doesNotMatch.isSelected());
		return true;
	}
}
