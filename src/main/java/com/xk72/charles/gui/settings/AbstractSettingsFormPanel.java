/*
 * The base for titled settings forms that edit one value of type T through getValue and setValue,
 * using a narrow form layout and keeping an owner component.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.utils.FormUtils;

import java.awt.Component;

public abstract class AbstractSettingsFormPanel<T> extends SettingsPanel {
   private final Component parent;
   
   public AbstractSettingsFormPanel(String title, Component owner) {
      super(title);
      this.parent = owner;
      setLayout(FormUtils.narrowLayout());
   }

   public abstract T getValue();
   public abstract void setValue(T value);
   
   /**
    * Returns the owner component given to the constructor, which may be null if the caller passed
    * none.
    */
   Component getSettingsFormPanelParent() {
      return parent;
   }
}
