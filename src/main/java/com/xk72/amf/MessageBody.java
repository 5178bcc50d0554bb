/*
 * Keeps one AMF body's target and response strings and its data object. These are set only in the
 * constructor, because there are no setters.
 */
package com.xk72.amf;

/**
 * Stores the target, response and data for an AMF message body.
 */
public final class MessageBody
{
    private String target;
    private String response;
    private Object data;

    public MessageBody(final String target, final String response, final Object data)
    {
        this.target = target;
        this.response = response;
        this.data = data;
    }

    public final Object getData()
    {
        return this.data;
    }

    public final String getResponse()
    {
        return this.response;
    }

    public final String getTarget()
    {
        return this.target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString()
    {
        // The data is printed through its own toString, and any null field appears as "null".
        return "TARGET: " + this.target + "\nRESPONSE: " + this.response + "\nDATA:\n" + this.data;
    }
}
