/*
 * Split pane whose first divider location is read from the user interface configuration under the
 * given key, with the given default as fallback; divider moves are passed to a
 * DividerLocationSaver for that key.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import javax.swing.JSplitPane;

public class MemoryJSplitPane extends JSplitPane {

  public MemoryJSplitPane(final int orientation, final String key, final int defaultDividerLocation) {
    super(orientation);
    setDividerLocation(
      CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().
      getIntProperty(key, defaultDividerLocation)
    );
    addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new DividerLocationSaver(key));
  }

}
