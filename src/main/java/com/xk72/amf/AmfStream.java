/*
 * Holds one AMF message: a version number plus ordered lists of headers and bodies, which callers
 * append to one at a time.
 */
package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the contents of an AMF byte stream 
 */
public class AmfStream
{
    private int amfVersion;
    /**
     * The getters return these live lists rather than copies, so a caller that edits them changes
     * this stream's contents.
     */
    private final List<MessageBody> bodies = new ArrayList<MessageBody>();
    private final List<AMFHeader> headers = new ArrayList<AMFHeader>();

    public final int getAmfVersion()
    {
        return amfVersion;
    }

    /**
     * The version is stored as given, with no range check.
     */
    public final void setAmfVersion(final int amfVersion)
    {
        this.amfVersion = amfVersion;
    }

    public final List<MessageBody> getBodies()
    {
        return bodies;
    }

    public final List<AMFHeader> getHeaders()
    {
        return headers;
    }

    public final void addHeader(final AMFHeader header)
    {
        headers.add(header);
    }

    public final void addBody(final MessageBody body)
    {
        bodies.add(body);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Returns a fixed label whatever the contents.
        return "AMF Message";
    }
}
