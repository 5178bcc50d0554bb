/*
 * Table cell renderer that paints a CellInfo value as a segmented rounded bar scaled to the cell
 * width, followed by its duration label. getTableCellRendererComponent must run before painting,
 * because it stores the CellInfo and selection state that paintComponent reads. Active values use
 * the red palette and get an ellipsis after the label; other values use the blue palette.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.xk72.charles.gui.utils.TransactionLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTable;

public class DefaultChartTableCellRenderer extends CharlesDefaultTableCellRenderer {
	
	/**
	 * Colours come in pairs for each segment: segment i uses entry 2i when unselected and 2i+1
	 * when selected, so eight entries cover four segments.
	 */
	private final static Color[] blueColors = new Color[] { 
		new Color(61, 50, 216),
		new Color(123, 126, 241),
		new Color(57, 124, 203),
		new Color(128, 182, 228),
		new Color(52, 178, 226),
		new Color(128, 227, 251),
		new Color(50, 214, 216),
		new Color(123, 241, 232)	
	};

	
	private final static Color[] redColors = new Color[] { 
		new Color(215, 58, 50),
		new Color(240, 127, 123),
		new Color(202, 57, 176),
		new Color(227, 128, 217),
		new Color(195, 52, 225),
		new Color(224, 128, 250),
		new Color(141, 50, 215),
		new Color(183, 123, 240)
	};
	
	private static final Color unselectedTextColor = Color.gray;
	private static final Color selectedTextColor = Color.white;

	private CellInfo info;
	private boolean selected;
	
	/**
	 * Pixels kept free at the right for the label; the default constructor uses 35.
	 */
	private final int rightMargin;
	
	private final StringBuffer buf = new StringBuffer();
	
	public DefaultChartTableCellRenderer() {
		this(35);
	}
	
	public DefaultChartTableCellRenderer(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (info != null) {
			Color[] colors = info.active ? redColors : blueColors;
			
			final int hPadding = 3;
			final int width = getWidth() - 2 * hPadding - rightMargin;
			final int height = getHeight();
			
			// Time units per pixel. For example, a 10000 ms range over 500 px gives 20, so a start
			// 2000 ms into the range lands at 100 px.
			double factor = (double)(info.rangeEnd - info.rangeStart) / (double)width;
			long offset = info.start - info.rangeStart;
			// pixel offsets of the start and of each mark; -1 where a mark is absent
			int[] marks = new int[1 + (info.marks != null ? info.marks.length : 0)];
			marks[0] = (int)(offset / factor);
			int lastMark = 0;
			if (info.marks != null) {
				for (int i = 0; i < info.marks.length; i++) {
					// A mark of -1 is absent. lastMark ends as the array index of the last present
					// mark, or 0 if there is none.
					if (info.marks[i] != -1L) {
						long v = info.marks[i];
						offset = v - info.rangeStart;
						marks[i + 1] = (int)(offset / factor);
						lastMark = i + 1;
					} else {
						marks[i + 1] = -1;
					}
				}
			}
			
			int barWidth = (int)((info.end - info.start) / factor);
			int barEnd = barWidth + 1;
			
			// Bar height, which also serves as the corner arc size.
			int gap = height - 2 * hPadding + 1;
			
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			int lastVisible = -1;
			
			for (int i = 0; i < marks.length; i++) {
				if (marks[i] == -1)
					continue;
				
				// For each present mark, find the next present mark; only marks before lastMark
				// have one.
				lastVisible = -1;
				if (i < lastMark) {
					for (int j = i + 1; j < marks.length; j++) {
						if (marks[j] != -1L) {
							lastVisible = j;
							break;
						}
					}
				}
				
				g.setColor(selected ? colors[1 + (i << 1)] : colors[0 + (i << 1)]);
				
				// Pixels of the bar left from this mark to barEnd, never negative; this is the
				// width of the last segment.
				int extra = Math.max(barEnd - (marks[i] - marks[0]), 0);

				int cWidth = extra;
				if (lastVisible != -1) {
					cWidth = marks[lastVisible] - marks[i];
				}
				
				int offsetWidth = marks[i] - marks[0];
				// A segment's rect starts up to half a bar height left of its mark, so the clip
				// hides its left rounding. The first segment has offset 0 and keeps its rounded
				// start.
				int adjust = Math.min(offsetWidth, gap / 2);
				
				g.setClip(marks[i] + hPadding, 2, cWidth, gap);
				// Each segment before the last is widened by half a bar height past the clip to
				// hide its right rounding. Every width is capped at extra + 1 so no segment runs
				// past the bar end.
				g.fillRoundRect(marks[i] - adjust + hPadding, 2, Math.min(cWidth + (i < lastMark ? gap / 2 : 0), extra + 1) + adjust, gap, gap, gap);
			}
			
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(selected ? selectedTextColor : unselectedTextColor);
			String text = info.getDurationLabel();
			if (text != null) {
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				buf.setLength(0);
				buf.append(text);
				if (info.active)
					buf.append("\u2026");
				// The label starts just right of the bar end.
				g.drawString(buf.toString(),
						hPadding + marks[0] + barWidth + hPadding,
						height - 2 - g.getFont().getSize() / 2);
			}
		}
	}
	
	public void setFont(Font font) {
		super.setFont(TransactionLabel.scaleFont(font, 0.8f));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		this.selected = isSelected;
		
		// A CellInfo value clears the superclass text so only the bar and label show; any other
		// value keeps the default rendering.
		if (value instanceof CellInfo) {
			setText(null);
			
			info = (CellInfo)value;
		} else {
			info = null;
		}
		
		return this;
	}
}
