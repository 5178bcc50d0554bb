/*
 * Event fired by a model node, carrying that node as the event source, an optional subject node
 * the change concerns, and a peripheral-change flag. The shorter constructors default the subject
 * to null and the flag to false.
 */
package com.xk72.charles.model;

import java.util.EventObject;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ModelEvent extends EventObject
  {
  private static final long serialVersionUID = 1L;

  private final @Nullable ModelNode subject;
  private final boolean peripheralChange;

  public ModelEvent(@NonNull ModelNode source)
    {
    this(source, null);
    }

  public ModelEvent(@NonNull ModelNode source, @Nullable ModelNode subject)
    {
    this(source, subject, false);
    }

  public ModelEvent(@NonNull ModelNode source, @Nullable ModelNode subject, boolean peripheralChange)
    {
    super(source);
    this.subject = subject;
    this.peripheralChange = peripheralChange;
    }

  public @Nullable ModelNode getSubject()
    {
    return subject;
    }

  public boolean isPeripheralChange()
    {
    return peripheralChange;
    }
  }
