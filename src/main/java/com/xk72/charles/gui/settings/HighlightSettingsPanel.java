/*
 * Settings page that lists highlight categories in an add/remove/up/down table, opens each row in
 * a HighlightSettingsPanel$CategoryPanel editor and draws colour cells with
 * HighlightSettingsPanelClosure. Rows are loaded from the category configuration and written back
 * through the import/export base class hooks. The class also supplies the colour palette and
 * swatch icons used by the category editor's colour picker.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CategoryConfiguration;
import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.util.ObjectUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class HighlightSettingsPanel extends AbstractImportExportSettingsPanel<CategoryConfiguration> {
	/**
	 * Palette offered in the category colour picker; the leading null means no colour and is drawn
	 * as a white swatch.
	 */
	static final Color colors[] = new Color[]{
			null,
			new Color(0xb3e2cd),
			new Color(0xfdcdac),
			new Color(0xcbd5e8),
			new Color(0xf4cae4),
			new Color(0xe6f5c9),
			new Color(0xfff2ae),
			new Color(0xf1e2cc),
			new Color(0xCCCCCC)
	};

	/**
	 * Builds a 200 by 16 pixel swatch filled with the colour, or with white for null, and outlined
	 * in black.
	 */
	public static ImageIcon createColorSwatch(Color color) {
		BufferedImage bi = new BufferedImage(200, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setPaint(color == null ? Color.WHITE : color);
		g.fillRect(0, 0, 200, 16);
		g.setPaint(Color.BLACK);
		// drawRect covers its width and height plus one pixel, so 199 by 15 keeps the outline
		// inside the 200 by 16 image.
		g.drawRect(0, 0, 199, 15);
		return new ImageIcon(bi);
	}

	private final HighlightSettingsPanel$CategoryTableModel tableModel;

	public HighlightSettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.highlight.name"));
		setHelp(ctx.getBundle().getString("settings.highlight.help"));
		add(FormUtils.createBlurb(ctx.getBundle().getString("settings.highlight.blurb")));

		tableModel = new HighlightSettingsPanel$CategoryTableModel();
		// The category rows are wrapped in an ObjectTableModel before they reach the table helper.
		AddRemoveUpDownTableHelper helper = new AddRemoveUpDownTableHelper<>(new ObjectTableModel<>(tableModel));
		helper.setRowEditor(SettingsFormPanelTableRowEditor.create(() -> new HighlightSettingsPanel$CategoryPanel(this)));
		helper.addTo(this);
		helper.getTable().setDefaultRenderer(Color.class, new HighlightSettingsPanelClosure(this));
	}

	@Override
	protected CategoryConfiguration getConfiguration() {
		return ctx.getConfiguration().getCategoryConfiguration();
	}

	@Override
	protected CategoryConfiguration newConfiguration() {
		return new CategoryConfiguration();
	}

	@Override
	protected void getPanelConfiguration(CategoryConfiguration configuration) {
		configuration.setCategories(tableModel.getRows());
	}

	@Override
	protected void setPanelConfiguration(CategoryConfiguration configuration) {
		// The table gets what ObjectUtils.copy returns; the configuration's categories are
		// replaced only when getPanelConfiguration sets them from the rows.
		tableModel.setRows(ObjectUtils.copy(configuration.getCategories()));
	}

	@Override
	protected void configurationUpdated() {
		// Passes the current category configuration back into its own setter, so whatever
		// setCategoryConfiguration does on assignment runs again for the same object.
		ctx.getConfiguration().setCategoryConfiguration(ctx.getConfiguration().getCategoryConfiguration());
	}
}
