/*
 * Form for editing one highlight category: a location, a table of conditions and a highlight
 * colour, plus an optional wrapped blurb from the resource bundle. setValue must run before save,
 * because save writes the location, colour and conditions back into the very object setValue
 * received, and getValue returns that same object. Conditions are edited through an
 * add/remove/up/down table whose rows open a HighlightSettingsPanel$ConditionPanel in a row
 * editor.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CategoryConfiguration$Category;
import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.helper.LocationPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.util.ObjectUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class HighlightSettingsPanel$CategoryPanel extends AbstractSettingsFormPanel<CategoryConfiguration$Category> {
	/**
	 * Set by setValue and null until then; save dereferences it, so calling save first throws
	 * NullPointerException.
	 */
	private CategoryConfiguration$Category value;
	private final LocationPanel source = new LocationPanel("Location");
	private final JComboBox<Color> colorPicker = new JComboBox<Color>(HighlightSettingsPanel.colors);
	private final HighlightSettingsPanel$ConditionTableModel tableModel;

	HighlightSettingsPanel$CategoryPanel(Component parent) {
		super("Edit Category", parent);
		setHelp(ctx.getBundle().getString("settings.highlight.editor.help"));

		add(this.source.getPanel());
		JPanel conditionsPanel = new JPanel(FormUtils.createLayout("ins " + UIUtils.getInsetsValue(), null, false, true));
		UIUtils.addSectionTitle(conditionsPanel, "Conditions");
		tableModel = new HighlightSettingsPanel$ConditionTableModel();
		AddRemoveUpDownTableHelper helper = new AddRemoveUpDownTableHelper<>(tableModel);
		// Each row edit builds a fresh condition panel through this supplier, with this panel as
		// its parent component.
		helper.setRowEditor(SettingsFormPanelTableRowEditor.create(() -> new HighlightSettingsPanel$ConditionPanel(this)));
		helper.addTo(conditionsPanel);
		add(conditionsPanel);

		colorPicker.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Cells show only a swatch icon with no text; the null entry at the start of
				// HighlightSettingsPanel.colors renders as a white swatch.
				setText("");
				setIcon(HighlightSettingsPanel.createColorSwatch((Color) value));
				setHorizontalAlignment(SwingConstants.CENTER);
				return this;
			}
		});
		JPanel panel = new JPanel(FormUtils.createLayout("ins " + UIUtils.getInsetsValue()));
		panel.add(colorPicker, "span, growx, pushx");
		UIUtils.addSectionTitle(panel, "Highlight Color");
		add(panel);

		String editorBlurb = ctx.getBundle().getString("settings.highlight.editor.blurb");
		// The bundle may hold an empty blurb; in that case no blurb panel is added.
		if (editorBlurb != null && editorBlurb.length() > 0) {
			JPanel blurbPanel = new JPanel(FormUtils.createLayout());
			blurbPanel.add(FormUtils.createWrappedLabel(editorBlurb), "width 400lp!, left");
			add(blurbPanel);
		}
	}

	@Override
	public void setValue(CategoryConfiguration$Category category) {
		this.value = category;
		this.source.setValue(category.getLocation());
		colorPicker.setSelectedItem(category.getColor());
		// The table gets what ObjectUtils.copy returns, and the category's conditions are replaced
		// with the table's current rows only in save.
		tableModel.setRows(ObjectUtils.copy(category.getConditions()));
	}

	@Override
	public CategoryConfiguration$Category getValue() {
		return this.value;
	}

	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	@Override
	public boolean save() {
		value.setLocation(source.getValue());
		value.setColor((Color) colorPicker.getSelectedItem());
		value.setConditions(tableModel.getRows());
		return true;
	}
}
