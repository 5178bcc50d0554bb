/*
 * Callbacks for descendants of a model node being added, removed or changed, each given a
 * ModelEvent.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelListener extends EventListener
  {
  public void modelDescendantAdded(ModelEvent e);
  
  public void modelDescendantRemoved(ModelEvent e);
  
  public void modelDescendantChanged(ModelEvent e);
  }
