/*
 * Declares a single-method contract that maps one boolean value to another.
 */
package com.xk72.charles;

public interface BooleanFilter {
    boolean apply(boolean value);
}
