/*
 * Declares the callbacks a protocol buffers node receives as its fields are loaded, added, cleared
 * or set in a oneof.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors;

public interface FieldNodeVisitor extends ProtocolBuffersNode {
  void onFieldsLoaded();

  void onFieldAdded(final Descriptors.FieldDescriptor field);
  void onFieldsCleared();
  void onOneofFieldSet(final Descriptors.OneofDescriptor oneof, final Descriptors.FieldDescriptor field);
}
