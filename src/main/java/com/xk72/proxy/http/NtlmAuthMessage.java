package com.xk72.proxy.http;

import jcifs.ntlmssp.NtlmMessage;

import java.util.Base64;

/**
 * An NTLM message for an upstream proxy, under the scheme the proxy asked for (NTLM or
 * Negotiate).
 */
public final class NtlmAuthMessage
{
    private final NtlmMessage message;
    private final String scheme;

    public NtlmAuthMessage(NtlmMessage message, String scheme)
    {
        this.message = message;
        this.scheme = scheme;
    }

    /**
     * The value of the Proxy-Authorization field that carries the message.
     */
    public String toHeaderValue()
    {
        return scheme + " " + Base64.getEncoder().encodeToString(message.toByteArray());
    }
}
