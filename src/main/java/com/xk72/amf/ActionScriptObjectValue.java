package com.xk72.amf;

/**
 * An ActionScript object value.
 */
public final class ActionScriptObjectValue implements AMFValue
{
    /**
     * Default constructor
     */
    public ActionScriptObjectValue()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getType()
    {
        // Holds no data; only the type name sets it apart.
        return "Actionscript Object";
    }
}
