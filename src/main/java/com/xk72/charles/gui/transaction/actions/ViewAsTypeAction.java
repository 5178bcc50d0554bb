/*
 * Menu action that forces how a transaction's request or response body is viewed, with protobuf
 * settings chosen in a dialog. The chosen type is kept as a config object in a transaction
 * property, one for the request and one for the response, picked by the mode bit. Picking the type
 * already stored removes the override instead. Otherwise the stored config is copied, the copy
 * takes the new type, and ApplyViewerSettingsListener writes the dialog's values into the copy and
 * stores it through storeViewerConfig.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.viewers.ContentTypeSelector;
import com.xk72.charles.gui.transaction.viewers.ProtobufOptionsPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer$ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.gui.utils.ResultListDialogs;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class ViewAsTypeAction extends AbstractAction {
  private final TransactionSource holder;
  /**
   * Bit flags; only MODE_REQUEST is tested, and any mode without it means the response side.
   */
  private final int mode;
  private final TransactionViewer$ViewerContentType contentType;

  public ViewAsTypeAction(final TransactionSource holder, final int mode, final TransactionViewer$ViewerContentType contentType) {
    // The label is the type's display name followed by an ellipsis, since a dialog follows.
    super(contentType.getDisplayName() + "\u2026");
    this.holder = holder;
    this.mode = mode;
    this.contentType = contentType;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    final Transaction transaction = holder.getTransaction();
    if (transaction == null)
      return;

    final TransactionViewerContentTypeManager$ViewerContentTypeConfig config;
    if ((mode & ViewAsTypeMenu.MODE_REQUEST) != 0) {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig)transaction.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
    }
    else {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig)transaction.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
    }
    // Choosing the type that is already active clears the override
    if (config != null && config.getType() == contentType) {
      storeViewerConfig(transaction, null);
      return;
    }

    final TransactionViewerContentTypeManager$ViewerContentTypeConfig newConfig;
    // With no stored config a default one is used; otherwise the copy keeps the old message type,
    // JSON and delimited flags, so the dialog opens with the previous values.
    if (config == null)
      newConfig = new TransactionViewerContentTypeManager$ViewerContentTypeConfig();
    else
      newConfig = new TransactionViewerContentTypeManager$ViewerContentTypeConfig(config.getType(), config.getProtobufMessageType(), config.isJson(), config.isProtobufDelimited());

    newConfig.setType(contentType);

    final ProtobufOptionsPanel panel = new ProtobufOptionsPanel();
    panel.setMessageType(newConfig.getProtobufMessageType());
    panel.setControlsVisible(newConfig.isProtobufDelimited());
    panel.setJsonSelected(newConfig.isJson());

    JPanel dialogPanel = new JPanel(ContentTypeSelector.createLayout());

    panel.addControlsTo(dialogPanel);

    ResultListDialogs.showDialog("Details", dialogPanel, new ApplyViewerSettingsListener(this, newConfig, panel, transaction), CharlesFrame.getMainFrame());
  }

  /**
   * Writes config, or null to clear the override, to the request or response property chosen by
   * mode.
   */
  final void storeViewerConfig(final Transaction transaction, final TransactionViewerContentTypeManager$ViewerContentTypeConfig config) {
    if ((mode & ViewAsTypeMenu.MODE_REQUEST) != 0) {
      transaction.putProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY", config, true);
    }
    else {
      transaction.putProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY", config, true);
    }
  }
}
