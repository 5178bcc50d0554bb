/*
 * Immutable holder of a viewer's settings: a config location, an enabled flag, a label, a hint and
 * a hidden flag.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

public class ViewerConfig {
  private final AbstractProtocolBuffersViewer.ConfigLocation location;
  private final boolean enabled;
  private final String label;
  private final String hint;
  /**
   * Boxed, unlike enabled, so getHidden can return null as well as true or false.
   */
  private final Boolean hidden;

  public ViewerConfig(final AbstractProtocolBuffersViewer.ConfigLocation location, final boolean enabled, final String label, final String hint, final Boolean hidden) {
    this.location = location;
    this.enabled = enabled;
    this.label = label;
    this.hint = hint;
    this.hidden = hidden;
  }

  public final AbstractProtocolBuffersViewer.ConfigLocation getLocation() {
    return location;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final String getLabel() {
    return label;
  }

  public final String getHint() {
    return hint;
  }

  public final Boolean getHidden() {
    return hidden;
  }
}
