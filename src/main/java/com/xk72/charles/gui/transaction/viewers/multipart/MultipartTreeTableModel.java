/*
 * Adapts a parsed MultipartBody to a four-column tree table: Part, Content-Type, File name and
 * Value. The body is the root, and getChild and getChildCount give children only to MultipartBody
 * nodes, so a part has rows beneath it only when it is itself a MultipartBody. getValueAt returns
 * the node itself for the tree column and fills the other columns only for MultipartNameValue
 * parts, decoding short values with a charset picked by charsetForContentType. hasNestedParts lets
 * the viewer decide whether to show expand handles.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModelBase;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.charles.lib.UnitAwareFormatter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MultipartTreeTableModel extends TreeTableModelBase {
  public MultipartTreeTableModel(final MultipartBody multipartBody) {
    super(multipartBody);
  }

  @Override
  public final int getColumnCount() {
    return 4;
  }

  @Override
  public final Class<?> getColumnClass(final int column) {
    switch (column) {
      case 0:
        // Column 0 reports TreeTableModel.class, which marks it as the tree column.
        return TreeTableModel.class;
      default:
        return String.class;
    }
  }

  @Override
  public final String getColumnName(final int column) {
    switch (column) {
      case 0:
        return "Part";
      case 1:
        return "Content-Type";
      case 2:
        return "File name";
      case 3:
        return "Value";
      default:
        return null;
    }
  }

  @Override
  public final Object getValueAt(final Object node, final int column) {
    // The tree column renders the node itself; the other columns stay empty for nodes that are not
    // MultipartNameValue parts.
    if (column == 0) {
      return node;
    }
    if (!(node instanceof MultipartNameValue)) {
      return null;
    }
    MultipartNameValue multipartNameValue = (MultipartNameValue) node;
    switch (column) {
      case 1:
        return multipartNameValue.getContentType();
      case 2:
        return multipartNameValue.getFilename();
      case 3:
        String contentType = multipartNameValue.getContentType();
        // Values under 1024 bytes are decoded as text and larger ones show only their size; for
        // example, a 500-byte part shows its text, while a 2048-byte part shows a formatted size.
        byte[] bytes = (byte[]) multipartNameValue.getValue();
        if (bytes == null) {
          return null;
        }
        if (bytes.length < 1024) {
          return new String(bytes, charsetForContentType(contentType));
        }
        else {
          return new UnitAwareFormatter().formatBytesDetailed(bytes.length);
        }
      default:
        return null;
    }
  }

  /**
   * Uses the charset parameter when one is present; otherwise text/plain means UTF-8 and any other
   * type means ISO-8859-1, which maps each byte to one character. Charset.forName throws for an
   * unsupported or illegal name.
   */
  protected static Charset charsetForContentType(final String contentType) {
    // without a declared content type, assume UTF-8
    if (contentType == null) {
      return StandardCharsets.UTF_8;
    }

    String charsetName = BodyUtils.charsetName(contentType);
    if (charsetName == null) {
      if (contentType.startsWith("text/plain")) {
        return StandardCharsets.UTF_8;
      }
      return StandardCharsets.ISO_8859_1;
    }
    return Charset.forName(charsetName);
  }

  /**
   * Only a MultipartBody has children; parts that are not bodies are leaves.
   */
  @Override
  public Object getChild(final Object parent, final int index) {
    if (parent instanceof MultipartBody) {
      return ((MultipartBody) parent).getParts().get(index);
    }
    return null;
  }

  @Override
  public int getChildCount(final Object parent) {
    if (parent instanceof MultipartBody) {
      return ((MultipartBody) parent).getPartCount();
    }
    return 0;
  }

  /**
   * Checks only the root's direct parts: returns true as soon as one of them has children, and
   * false for a body with no parts.
   */
  public final boolean hasNestedParts() {
    Object root = getRoot();
    int childCount = getChildCount(root);
    for (int i = 0; i < childCount; i++) {
      Object child = getChild(root, i);
      if (getChildCount(child) > 0) {
        return true;
      }
    }
    return false;
  }
}
