/*
 * Re-runs the rewrite rule panel's header regex validation whenever text is inserted into or
 * removed from the watched document.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class HeaderMatchListener implements DocumentListener {

  private RewriteRulePanel panel;

  HeaderMatchListener(final RewriteRulePanel panel) {
    this.panel = panel;
  }

  /**
   * Attribute-only changes leave the text as it was, so validation is skipped.
   */
  @Override
  public final void changedUpdate(final DocumentEvent e) {

  }

  @Override
  public final void insertUpdate(final DocumentEvent e) {
    this.panel.validateHeaderRegex();
  }

  @Override
  public final void removeUpdate(final DocumentEvent e) {
    this.panel.validateHeaderRegex();
  }

}
