/*
 * A named header that can be renamed and has a must-understand flag.
 */
package com.xk72.amf;

public interface Header
{
    public abstract String getName();

    public abstract void setName(String name);

    public abstract boolean isMustUnderstand();
}
