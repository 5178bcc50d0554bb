/*
 * Abstract viewer titled Protobuf Text that renders a list of protobuf messages one after another
 * in the library's text format.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;

import java.io.IOException;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public abstract class ProtobufTextViewer2<@NonNull V extends ViewerContent> extends AbstractProtocolBuffersViewer<V> {

  public ProtobufTextViewer2(@NonNull final Class<V> viewerClass) {
    super(viewerClass);
  }

  @Override
  public final String getTitle() {
    return "Protobuf Text";
  }

  @Override
  public final int getSelectedRow() {
    return 110;
  }

  /**
   * Messages print in list order with a separator line before each one but the first, so three
   * messages give two separators. An empty list gives an empty string. A message whose printing
   * throws IOException is left out, and the loop goes on.
   */
  protected static @NonNull String toText(final List<Message> messageList) {
    final StringBuffer sb = new StringBuffer();
    boolean first = true;
    for (final Message message : messageList) {
      try {
        if (!first)
          sb.append(">--------------------------------next message--------------------------------<\n");
        else
          first = false;

        TextFormat.printer().print(message, sb);
      } catch (IOException xo) {
        // Skip messages that fail to print and continue with the rest
      }
    }
    return sb.toString();
  }
}
