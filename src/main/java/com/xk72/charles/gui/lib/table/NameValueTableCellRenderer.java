/*
 * Renders column 0 as a bold, right-aligned, emphasised name and every other column as a plain,
 * left-aligned value, choosing light or dark colours from TableStyler.
 */
package com.xk72.charles.gui.lib.table;

import com.xk72.charles.gui.utils.TableStyler;
import com.xk72.charles.gui.utils.TransactionLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class NameValueTableCellRenderer extends CharlesDefaultTableCellRenderer {

	/**
	 * Built lazily from the renderer's font, or the UI "Table" font if none, and kept once built,
	 * so later font changes don't reach them.
	 */
	private Font normalFont;
	private Font emphasisedFont;

	/**
	 * The dark-mode variants are returned by the getters when TableStyler reports dark mode.
	 */
	private Color normalColor = Color.BLACK;
	private Color normalColorDark = Color.WHITE;
	private Color emphasisedColor = Color.DARK_GRAY;
	private Color emphasisedColorDark = Color.LIGHT_GRAY;
	private Color selectedColor = Color.WHITE;

	/**
	 * Names get 2 pixels of inset on the right and values 2 on the left, so columns 0 and 1 are
	 * spaced evenly at their shared edge.
	 */
	protected Border normalBorder = new EmptyBorder(0, 2, 0, 1);
	protected Border emphasisedBorder = new EmptyBorder(0, 1, 0, 2);

	private void initFonts() {
		final Font base = getFont() != null ? getFont() : TransactionLabel.getUIFont("Table");

		normalFont = new Font(base.getFamily(), base.getStyle(), base.getSize());
		emphasisedFont = new Font(base.getFamily(), Font.BOLD, base.getSize());
	}

	protected Font normalFont() {
		if(normalFont == null) {
			initFonts();
		}
		return normalFont;
	}

	protected Font emphasisedFont() {
		if(emphasisedFont == null) {
			initFonts();
		}
		return emphasisedFont;
	}

	public Color getEmphasisedColor() {
		if(TableStyler.isDarkMode(this)) {
			return emphasisedColorDark;
		}
		else {
			return emphasisedColor;
		}
	}

	public Color getNormalColor() {
		if(TableStyler.isDarkMode(this)) {
			return normalColorDark;
		}
		else {
			return normalColor;
		}
	}

	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(column == 0) {
			setFont(emphasisedFont());
			// Selected cells turn white only when the label is opaque or the table has focus;
			// otherwise the emphasised colour stays.
			setForeground(isSelected && (isOpaque() || table.isFocusOwner()) ? selectedColor : getEmphasisedColor());
			setHorizontalAlignment(SwingConstants.RIGHT);
			setBorder(emphasisedBorder);
		}
		else {
			setFont(normalFont());
			setForeground(isSelected && (isOpaque() || table.isFocusOwner()) ? selectedColor : getNormalColor());
	        setHorizontalAlignment(SwingConstants.LEFT);
			setBorder(normalBorder);
		}

		return this;
	}

}
