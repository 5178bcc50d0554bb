/*
 * A childless leaf node that holds a message type name and a JSON name; refresh does nothing.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

public final class NamedMessageNode extends AbstractProtocolBuffersNode {
  private final String typeName;
  private final String jsonName;

  public NamedMessageNode(final ProtocolBuffersViewerContent owner, final ProtocolBuffersNode parent, final String displayName, final String typeName, final String jsonName) {
    super(owner, parent, displayName);
    this.typeName = typeName;
    this.jsonName = jsonName;
  }

  @Override
  public final String getTypeName() {
    return typeName;
  }

  @Override
  public final String getJsonName() {
    return jsonName;
  }

  /**
   * Returns the JSON name, not the display name given to the constructor, which goes only to the
   * superclass.
   */
  @Override
  public final String getDisplayName() {
    return jsonName;
  }

  @Override
  public final boolean isLeaf() {
    return true;
  }

  @Override
  public final int getChildCount() {
    return 0;
  }

  /**
   * Returns the shared empty array rather than allocating one.
   */
  @Override
  protected final ProtocolBuffersNode[] getChildren() {
    return ProtocolBuffersViewerContent.EMPTY_NODES;
  }

  @Override
  public final void refresh() {}
}
