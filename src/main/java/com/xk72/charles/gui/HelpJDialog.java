/*
 * Scrolling, always-on-top help dialog that shows an HTML body in a read-only text pane. Every
 * constructor builds the same UI; setBody stores the HTML fragment and refreshBody wraps it in a
 * page with the bundle's help CSS and a text colour chosen from the current theme, then repacks
 * and recentres. Theme changes rerun refreshBody so the colour follows the theme, and packed
 * limits the height after each pack.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.TableStyler;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class HelpJDialog extends PackAwareJDialog {

  private String body;
  private JTextPane textPane;

  public HelpJDialog() {
    super();
    buildUi();
  }

  public HelpJDialog(Dialog owner, String title) {
    super(owner, title);
    buildUi();
  }

  public HelpJDialog(Frame owner, String title) {
    super(owner, title);
    buildUi();
  }

  private void buildUi() {
    getContentPane().setLayout(new BorderLayout());

    JPanel panel = new JPanel(FormUtils.createLayout());
    UIUtils.initDefaults();

    final JTextPane helpTextPane = new JTextPane();
    helpTextPane.setContentType("text/html");
    helpTextPane.setEditable(false);
    helpTextPane.setPreferredSize(new Dimension(400, 300));
    helpTextPane.setFocusable(false);
    UIUtils.styleComponent(helpTextPane);
    textPane = helpTextPane;
    panel.add(helpTextPane);

    // Horizontal scrolling is off, so content is laid out to the viewport width and scrolls only
    // vertically.
    JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    UIUtils.styleComponent(scrollPane);
    getContentPane().add(scrollPane, BorderLayout.CENTER);

    // The ancestor-of-focused condition lets Escape fire while focus is anywhere inside the
    // dialog; the text pane is not focusable, so the focusable root pane can take that focus.
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
    getRootPane().getActionMap().put("escape", new HelpJDialogClosure(this));
    setAlwaysOnTop(true);
    setResizable(true);
    getRootPane().setFocusable(true);
    getRootPane().putClientProperty("Aqua.windowStyle", "transparentTitleBar");
    getRootPane().setBackground(Color.white);
    // re-render the body when the theme changes so the text colour follows it
    TableStyler.addThemeListener(textPane, event -> refreshBody());
  }

  @Override
  protected void packed() {
    // Limits the packed height to 450 pixels: a 600-pixel pack becomes 450 tall at the same width,
    // and the vertical scroll bar covers the rest; centring follows the resize so it uses the
    // final size.
    if (getHeight() > 450) {
      this.setSize(getWidth(), 450);
    }
    setLocationRelativeTo(getParent());
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
    refreshBody();
  }

  private void refreshBody() {
    CharlesContext ctx = CharlesContext.getInstance();
    String css = ctx.getBundle().getString("help.css");
    String textHex = textColorHex();
    // The colour rule comes after the bundle CSS, so at equal specificity its body colour
    // overrides any body colour in that CSS.
    String html = "<html><head><style type='text/css'>" + css + "body { color: " + textHex + "; }</style></head><body>" + body + "</body></html>";
    textPane.setText(html);
    pack();
    setLocationRelativeTo(getParent());
    // Deferred to the event queue so the scroll back to the top-left corner runs after the new
    // text has been laid out.
    SwingUtilities.invokeLater(() -> textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1)));
  }

  /**
   * White text for a dark theme and black otherwise, judged from the text pane itself.
   */
  private String textColorHex() {
    if (TableStyler.isDarkTheme(textPane)) {
      return "#ffffff";
    }
    else {
      return "#000000";
    }
  }

}
