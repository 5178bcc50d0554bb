/*
 * Shows one child at a time by putting every child in a single filling MigLayout cell, where
 * hidemode 3 gives hidden children no space. Only the first child added starts visible. names
 * holds one title per child in the order they were added. setSelectedIndex swaps which child is
 * visible, moves focus to it and notifies change listeners.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A panel that allows for only one of its components to be visible at once.
 */
public class SwitchablePanel extends JPanel {

  /**
   * Starts at 0, which matches the first child added being the visible one.
   */
  private int selectedIndex;
  private final EventListenerList listenerList = new EventListenerList();

  /** Titles of each panel; null for panels added without a name. */
  private List<String> names = new ArrayList<>();

  public SwitchablePanel() {
    setLayout(new MigLayout("fill, ins 0, hidemode 3", "[fill, grow]", "[fill, grow]"));
  }

  @Override
  public Component add(final Component component) {
    super.add(component);
    // This runs after super.add, so the count already includes the new child: the first child
    // (count 1) is shown and later ones are hidden.
    updateVisibility(component);
    // names stays aligned with child positions only for children added through these two
    // overrides, since getTitleAt looks titles up by child index.
    this.names.add(null);
    return component;
  }

  @Override
  public Component add(final String name, final Component component) {
    super.add(component);
    updateVisibility(component);
    this.names.add(name);
    return component;
  }

  private void updateVisibility(final Component component) {
    component.setVisible(getComponentCount() == 1);
  }

  public String getTitleAt(final int index) {
    return this.names.get(index);
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public void setSelectedIndex(final int newIndex) {
    // Selecting the index that is already selected does nothing and fires no event.
    if (newIndex != this.selectedIndex) {
      this.getComponent(this.selectedIndex).setVisible(false);
      this.getComponent(newIndex).setVisible(true);
      this.getComponent(newIndex).requestFocus(); // focus the newly selected component
      this.selectedIndex = newIndex;
      {
        // One event object is shared by all listeners, and it is fired after selectedIndex is
        // updated so listeners read the new value.
        final ChangeEvent event = new ChangeEvent(this);
        for (final ChangeListener l : this.listenerList.getListeners(ChangeListener.class)) {
          l.stateChanged(event);
        }
      }
    }
  }

  public void addChangeListener(@NonNull final ChangeListener listener) {
    this.listenerList.add(ChangeListener.class, listener);
  }

  public void removeChangeListener(@NonNull final ChangeListener listener) {
    this.listenerList.remove(ChangeListener.class, listener);
  }

}
