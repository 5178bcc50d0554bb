/*
 * Applies the choices from a protobuf options panel to a viewer content-type config once its
 * dialog is confirmed, then hands the config back to the owning action to store on the
 * transaction. The config is the edited copy made by the action, so the transaction's property is
 * unchanged until this listener runs.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.ProtobufOptionsPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyViewerSettingsListener implements ActionListener {
  private TransactionViewerContentTypeManager$ViewerContentTypeConfig config;
  private ProtobufOptionsPanel panel;
  private Transaction transaction;
  private ViewAsTypeAction action;

  ApplyViewerSettingsListener(final ViewAsTypeAction action, final TransactionViewerContentTypeManager$ViewerContentTypeConfig config, final ProtobufOptionsPanel panel, final Transaction transaction) {
    this.action = action;
    this.config = config;
    this.panel = panel;
    this.transaction = transaction;
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    config.setProtobufMessageType(panel.getMessageType());
    config.setJson(panel.isJsonSelected());
    config.setProtobufDelimited(panel.getListMode());

    // The action picks the request or response property from its own mode.
    action.storeViewerConfig(transaction, config);
  }
}
