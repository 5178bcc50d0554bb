/*
 * Holds an immutable pairing of a Swing component with a boolean flag, both fixed at construction.
 */
package com.xk72.charles.gui.utils;

import javax.swing.JComponent;

public final class ComponentFlag {

  private final JComponent component;
  private final boolean flag;

  public ComponentFlag(final JComponent component, final boolean flag) {
    this.component = component;
    this.flag = flag;
  }

  public final JComponent getComponent() {
    return component;
  }

  public final boolean isFlag() {
    return flag;
  }

}
