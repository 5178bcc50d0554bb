/*
 * Draws small status-bar labels whose colours depend on three flags (prominent, lozenge or etched,
 * alt), on dark or light appearance and on whether the window is active. Each setter records a
 * flag and recomputes colours, and some also recompute the border; paint then picks the active or
 * inactive colour pair at draw time. On macOS the etched setting becomes a lozenge outline instead
 * of an etched border.
 */
package com.xk72.charles.gui;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
class StatusPanelLabel extends JLabel {
	private final static Color prominentColor = Color.red;

	/**
	 * When true, the label acts as a validate root, so revalidation from inside it stops here.
	 */
	private final boolean validateRoot;
	private boolean etched, alt, prominent, lozenge;
	private Color backgroundColor, inactiveBackgroundColor, textColor, inactiveTextColor;

	StatusPanelLabel(final String text) {
		this(text, false);
	}

	/**
	 * Shrinks the inherited font to 83% of its size in plain style; no colours are computed here,
	 * so until a setter or an appearance change runs, paint passes null to setForeground.
	 */
	StatusPanelLabel(final String text, final boolean valDateRoot) {
		super(text);
		validateRoot = valDateRoot;
		final Font f = getFont();
		setFont(f.deriveFont(Font.PLAIN, f.getSize2D() * 0.83f));
		setOpaque(false);

		setText(text);

		// recompute colours when the appearance changes
		com.xk72.charles.gui.utils.TableStyler.addAppearanceListener(this, event -> updateColors());
	}

	public void setEtched(final boolean etched) {
		if (AMFRPC.isMacOS()) {
			lozenge = etched;
			Boolean.valueOf(lozenge);
			UIUtils.refreshAppearance();
		} else {
			this.etched = etched;
		}
		updateColors();
		updateBorder();
	}

	public void setAlt(final boolean alt) {
		this.alt = alt;
		updateColors();
	}

	public void setProminent(final boolean prominent) {
		this.prominent = prominent;
		updateColors();
		updateBorder();
	}

	private void updateBorder() {
		// Etched wins over lozenge; etched adds a lowered etched line plus 4 px of padding on the
		// left and right.
		if (etched) {
			setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED),
					new EmptyBorder(0, 4, 0, 4)));
		} else if (lozenge) {
			setBorder(new EmptyBorder(2, 5, 2, 5));
		} else {
			setBorder(null);
		}

	}

	private void updateColors() {
		// Prominent overrides every other style: red text and background, both becoming (255, 128,
		// 128) when the window is inactive.
		if (prominent) {
			textColor = prominentColor;
			backgroundColor = prominentColor;
			inactiveTextColor = inactiveBackgroundColor = new Color(255, 128, 128);
		} else if (lozenge) {
			if (com.xk72.charles.gui.utils.TableStyler.isDarkAppearance(this)) {
				textColor = Color.WHITE;
			} else {
				textColor = new Color(108, 108, 108);
			}
			// For example, with a light appearance and alt set, the lozenge outline is grey 144
			// when active and 204 when inactive.
			inactiveTextColor = new Color(132, 132, 132);
			if (com.xk72.charles.gui.utils.TableStyler.isDarkAppearance(this)) {
				if (alt) {
					backgroundColor = new Color(144, 144, 144);
					inactiveBackgroundColor = new Color(182, 182, 182);
				} else {
					backgroundColor = new Color(128, 128, 128);
					inactiveBackgroundColor = new Color(144, 144, 144);
				}
			} else {
				if (alt) {
					backgroundColor = new Color(144, 144, 144);
					inactiveBackgroundColor = new Color(204, 204, 204);
				} else {
					backgroundColor = new Color(144, 144, 144);
					inactiveBackgroundColor = new Color(182, 182, 182);
				}
			}
		} else {
			if (com.xk72.charles.gui.utils.TableStyler.isDarkAppearance(this)) {
				textColor = Color.WHITE;
			} else {
				textColor = new Color(108, 108, 108);
			}
			inactiveTextColor = new Color(132, 132, 132);
			backgroundColor = null;
			inactiveBackgroundColor = null;
		}
	}

	@Override
	public void paint(final Graphics g) {
		// The lozenge is an outline only: a half-pixel anti-aliased rounded rectangle with 8 px
		// arcs, drawn in the current background colour.
		if (lozenge) {
			final Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(currentBackground());
			g2d.setStroke(new BasicStroke(.5f));
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
		} else if (etched && prominent) {
			// Fills inside the etched line: with 2 px etched insets and 4 px padding, the left and
			// right insets are 6, so a 100 px wide label is filled from x = 2 for 100 + 8 - 12 =
			// 96 px.
			final Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(currentBackground());
			final Insets bi = getBorder().getBorderInsets(this);
			g2d.fillRect(bi.left - 4, bi.top, getWidth() + 8 - (bi.left + bi.right), getHeight() - (bi.top + bi.bottom));
		}

		// The foreground is reset on every paint so it follows the window's active state.
		setForeground(UIUtils.isWindowActive(this) ? textColor : inactiveTextColor);
		super.paint(g);
	}

	private Color currentBackground() {
		return UIUtils.isWindowActive(this) ? backgroundColor : inactiveBackgroundColor;
	}

	@Override
	public boolean isValidateRoot() {
		if (validateRoot) {
			return true;
		}

		return super.isValidateRoot();
	}
}
