/*
 * A transaction recorder whose session is fixed at construction, so every getSession call returns
 * that same session.
 */
package com.xk72.charles.model;

public final class FixedSessionAccessor extends TransactionRecorder
  {
  private final Session session;

  public FixedSessionAccessor(Session session)
    {
    this.session = session;
    }

  @Override
  protected final Session getSession()
    {
    return session;
    }
  }
