/*
 * Contract for model objects that can report when they started.
 */
package com.xk72.charles.model;

import java.util.Date;

public interface HasStartTime
  {
  public Date getStartTime();
  }
