package com.xk72.amf;

/**
 * Holds an AMF value.
 */
public interface ValueHolder
{
    /**
     * Returns the AMF value being held.
     *
     * @return the AMF value being held.
     */
    public AMFValue getValue();
}
