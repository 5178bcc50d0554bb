/*
 * Wraps a recorded transaction for editing: the constructor keeps the original as the source and
 * installs a clone as the editable transaction, parented to this node. Start time, end time and
 * location are read from the source. Sizes, duration, earliest and latest times and the text forms
 * come from the clone, so edits to the clone change those figures but not the timing or location.
 * The model visitor reaches this node through accept.
 */
package com.xk72.charles.model;

import com.xk72.common.net.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;

public class EditableTransaction extends ModelNode implements HasStartTime, TransactionSource
  {
  private static final long serialVersionUID = 1L;

  private Transaction source;
  private Transaction transaction;

  /**
   * The no-argument constructor leaves both fields null, so the delegating getters below need
   * source and transaction set before they are called.
   */
  public EditableTransaction()
    {
    }

  public EditableTransaction(Transaction source)
    {
    this.source = source;
    setTransaction((Transaction)source.clone());
    }

  @Override
  public void accept(ModelVisitor visitor)
    {
    visitor.visitEditableTransaction(this);
    }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    in.defaultReadObject();
    // Re-links the deserialized clone so its parent points back at this node after reading.
    if( transaction != null )
      transaction.parent = this;
    }

  @Override
  public Transaction getSource()
    {
    return source;
    }

  public void setSource(Transaction source)
    {
    this.source = source;
    }

  public Transaction getTransaction()
    {
    return transaction;
    }

  public void setTransaction(Transaction transaction)
    {
    // Detaches the previous clone so it no longer points at this node.
    if( this.transaction != null )
      this.transaction.setParent(null);
    this.transaction = transaction;
    if( transaction != null )
      {
      // Clears any parent the new transaction already has before attaching it here.
      transaction.setParent(null);
      transaction.setParent(this);
      }
    }

  public Date getEndTime()
    {
    return source.getEndTime();
    }

  @Override
  public Date getStartTime()
    {
    return source.getStartTime();
    }

  @Override
  public String toString()
    {
    // With no clone set, null is returned rather than a description of the source.
    if( transaction != null )
      return transaction.toString();
    return null;
    }

  public String toUrlString()
    {
    if( transaction != null )
      return transaction.toUrlString();
    return null;
    }

  @Override
  public Location toLocation()
    {
    return getSource().toLocation();
    }

  @Override
  public Date getEarliestStartTime()
    {
    return getTransaction().getEarliestStartTime();
    }

  @Override
  public Date getLatestTime()
    {
    return getTransaction().getLatestTime();
    }

  @Override
  public long getTotalRequestSize()
    {
    return getTransaction().getTotalRequestSize();
    }

  @Override
  public long getTotalResponseSize()
    {
    return getTransaction().getTotalResponseSize();
    }

  @Override
  public long getTotalSize()
    {
    return getTransaction().getTotalSize();
    }

  @Override
  public long getHandshakeSize()
    {
    return getTransaction().getHandshakeSize();
    }

  @Override
  public long getDuration()
    {
    return getTransaction().getDuration();
    }
  }
