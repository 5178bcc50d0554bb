/*
 * Pairs a name with a serializable value; with no setters, the values given to the constructor
 * never change, and the empty constructor leaves both null.
 */
package com.xk72.charles.model;

import java.io.Serializable;

public final class NameValuePair
  {
  private String name;
  private Serializable value;

  public NameValuePair()
    {
    }

  public NameValuePair(String name, Serializable value)
    {
    this.name = name;
    this.value = value;
    }

  public final String getName()
    {
    return name;
    }

  public final Serializable getValue()
    {
    return value;
    }
  }
