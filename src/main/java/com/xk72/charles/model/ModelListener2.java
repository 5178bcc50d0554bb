/*
 * Listener callbacks for a model node gaining a child, losing a child, or changing.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelListener2 extends EventListener
{
    public void modelChildAdded(ModelEvent e);

    public void modelChildRemoved(ModelEvent e);

    public void modelChanged(ModelEvent e);
}
