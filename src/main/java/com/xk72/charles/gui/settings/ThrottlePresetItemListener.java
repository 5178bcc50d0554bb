/*
 * Applies a chosen throttle preset to the throttle settings form, and refreshes the form's
 * controls on every item event.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlePresetItemListener implements ItemListener {
  private ThrottleSettingsForm owner;

  ThrottlePresetItemListener(ThrottleSettingsForm owner) { this.owner = owner;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    // State change 1 is ItemEvent.SELECTED, so deselection events never apply a preset, and no
    // preset is applied while owner.updatingFields is true.
    if (e.getStateChange() == 1 && !owner.updatingFields) {
      Object item = e.getItem();
      if ((item instanceof ThrottlingConfiguration.ThrottlePreset)) {
        owner.applySetting((ThrottlingConfiguration.ThrottleSetting) (ThrottlingConfiguration.ThrottlePreset) item);
      }
    }
    // Runs for every event, including deselections and items that are not presets.
    owner.updateControls();
  }
}
