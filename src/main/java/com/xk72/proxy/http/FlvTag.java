/*
 * Reads one FLV tag from a bit stream, keeping its type, size, timestamp and video codec id, and
 * keeping the data bytes only for script tags. Two static helpers deal with Basic proxy
 * authentication and do not touch the stream. One detects a Basic 'Proxy-Authenticate' challenge.
 * The other adds a 'Proxy-Authorization' header built from stored credentials.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyCredentialStore;
import com.xk72.proxy.ProxySettings;
import com.xk72.io.BitInputStream;

import java.io.IOException;
import java.util.Base64;

public final class FlvTag
{
    private int tagType;
    private int dataSize;
    private int timestamp;
    private int codecId;
    private byte[] data;

    public static boolean hasBasicChallenge(Fields fields) {
        String[] proxyAuthenticates;
        if ((proxyAuthenticates = fields.getFieldValues("Proxy-Authenticate")) == null) {
            return false;
        }

        for (String s : proxyAuthenticates) {
            // The prefix test ignores case, so "basic realm=x" also counts; with no header at all
            // the method returns false.
            if (s.toUpperCase().startsWith("Basic".toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    public static void addBasicAuthorization(ProxyCredentialStore ps, String host, Fields fields)
    {
        ProxySettings proxy = ps.getProxySettings(host);
        // Nothing is added when the host's proxy needs no authentication; otherwise the value is
        // "Basic " followed by the Base64 of "username:password".
        if (proxy.isRequiresAuthentication()) {
            String s = proxy.getUsername() + ":" + proxy.getPassword();
            fields.addField("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(s.getBytes()));
        }
    }

    public final void read(BitInputStream _in) throws IOException
    {
        tagType = _in.readUnsignedByte();
        // Size and timestamp are 24-bit fields read straight after the one-byte tag type.
        dataSize = _in.readBits(24);
        timestamp = _in.readBits(24);
        // value not used
        _in.readInt();

        // For video tags only the first data byte is read; it holds frame type and codec id in
        // four bits each, so the remaining dataSize - 1 bytes are skipped.
        if (tagType == 9) {
            // Video tag.
            // frame type
            _in.readBits(4);
            // codec id
            codecId = _in.readBits(4);

            // skip over video data, we don't care
            _in.skipBytes(dataSize - 1);
        }
        else if (tagType == 18) {
            // Script tag.

            // extract the flv metadata

            data = new byte[dataSize];
            // Only script tags store bytes; for other tag types getData still returns whatever an
            // earlier read on this instance stored, or null.
            _in.read(data, 0, dataSize);
        }
        else {
            _in.skipBytes(dataSize);
        }
    }

    public final int getTagType() {
        return tagType;
    }

    public final int getTimestamp() {
        return timestamp;
    }

    public final int getCodecId() {
        return codecId;
    }

    public final byte[] getData() {
        return data;
    }
}
