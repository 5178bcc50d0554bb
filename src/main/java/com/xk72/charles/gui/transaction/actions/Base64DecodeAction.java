/*
 * Decodes text supplied by a subclass as Base 64 and shows the resulting bytes in a read-only hex
 * and ASCII view, in a dialog placed at the source component.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.utils.ResultListDialogs;
import com.xk72.charles.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Base64;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public abstract class Base64DecodeAction extends AbstractAction {

  private final Component source;

  protected Base64DecodeAction(Component source) {
    super("Base 64 Decode");
    this.source = source;
  }

  protected abstract String getBody();

  @Override
  public void actionPerformed(ActionEvent event) {
    final byte[] decoded;
    try {
      // The basic decoder throws on characters outside the Base 64 alphabet, line breaks included,
      // and on bad padding. A null body also throws, so every failure reports one error and
      // returns.
      decoded = Base64.getDecoder().decode(getBody());
    } catch (Exception ignored) {
      CharlesContext.getInstance().error("Failed to decode Base 64. Probably not valid Base 64 input.");
      return;
    }

    final HexAsciiTextPane pane = new HexAsciiTextPane();
    pane.setEditable(false);
    pane.setBytes(decoded);

    UIUtils.configurePane(pane, true);

    final JScrollPane scrollPane = new JScrollPane(pane);
    UIUtils.configureScrollPane(scrollPane);
    scrollPane.setPreferredSize(new Dimension(700, 200));

    ResultListDialogs.showDialogAt(null, scrollPane, source, null);
  }
}
