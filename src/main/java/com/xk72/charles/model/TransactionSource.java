/*
 * Exposes a single Transaction through getSource().
 */
package com.xk72.charles.model;

public interface TransactionSource
{
    public Transaction getSource();
}
