/*
 * Wraps a table built by the subclass in a scroll pane, places it in the centre of a savable panel
 * with the given title, and gives that table the initial focus; saving to a file does nothing.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class JTableFrame extends SavableJPanel {

  protected JTable table;

  public JTableFrame(final String name) {
    super(name);
    // makeTable is called from this constructor, so a subclass override runs before the subclass's
    // own field initialisers and must not rely on them.
    this.table = makeTable();
    final JScrollPane scrollPane;
    UIUtils.installScrollPane(scrollPane = new JScrollPane(this.table));
    add(scrollPane, BorderLayout.CENTER);

    setCloseAction(new JTableFrameClosure(this, "Close " + name));
  }

  protected abstract JTable makeTable();

  @Override
  protected void saveToFile(final File file) {
  }

  @Override
  public Component getInitialFocusComponent() {
    return this.table;
  }

}
