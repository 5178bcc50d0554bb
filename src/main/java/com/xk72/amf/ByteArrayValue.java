package com.xk72.amf;

/**
 * An AMF byte array value.
 */
public final class ByteArrayValue implements AMFValue
{
    private byte[] bytes;

    /**
     * Constructor
     */
    public ByteArrayValue()
    {
    }

    /**
     * Constructor
     *
     * @param bytes an array of bytes contained in the AMF value object.
     */
    public ByteArrayValue(final byte[] bytes)
    {
        this.bytes = bytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getType()
    {
        return "Byte Array";
    }

    /**
     * Gets this type's internal representation.
     *
     * @return this type's internal representation.
     */
    public final byte[] getBytes()
    {
        // Returns the held array itself, so changes to it show in this value.
        return this.bytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString()
    {
        if (bytes != null)
        {
            StringBuffer string = new StringBuffer();
            for (byte b : bytes)
            {
                int byteVal = (int) b;
                // Maps negative bytes into 0..255, e.g. -1 becomes 255.
                if (b < 0)
                {
                    byteVal += 256;
                }
                // Pads to two hex digits so each byte reads unambiguously, e.g. 10 prints "0a".
                string.append((byteVal < 16) ? "0" + Integer.toHexString(byteVal) : Integer.toHexString(byteVal));
            }
            return string.toString();
        }

        // A value with no bytes prints as null rather than an empty string.
        return null;
    }
}
