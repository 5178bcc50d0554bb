/*
 * Makes clone public and marks implementers as Cloneable.
 */
package com.xk72.common.util;

public interface Copyable extends Cloneable {
    public Object clone();
}
