/*
 * When the state becomes selected, turns off prompt-to-save on the owner's savable; deselecting
 * leaves that setting unchanged.
 */
package com.xk72.charles.gui.lib;

final class PromptToSaveListener implements StateListener {

  private SavableVetoListener owner;

  PromptToSaveListener(SavableVetoListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onStateChanged(boolean selected) {
    if (selected) {
      owner.savable.setPromptToSave(false);
    }
  }

}
