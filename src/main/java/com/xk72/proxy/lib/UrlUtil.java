/*
 * Builds java.net.URL objects through a stream handler that refuses to open connections, so URLs
 * of any scheme can be parsed without a registered protocol handler and never used to connect.
 * Parse failures surface unchecked from newUrl and toUrl, and checked from parseUrl.
 */
package com.xk72.proxy.lib;

import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class UrlUtil
{
    /**
     * Passing an explicit handler to the URL constructors bypasses the JDK's protocol lookup, so
     * unknown schemes do not fail as unknown protocols.
     */
    private final static URLStreamHandler dummyHandler = new DummyHandler();

    /**
     * Rethrows the MalformedURLException itself, unchanged and undeclared, instead of wrapping it.
     */
    public static URL newUrl(String spec)
    {
        try {
            return new URL(null, spec, dummyHandler);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses a URL of any scheme, failing with the checked exception.
     */
    public static URL parseUrl(String spec) throws MalformedURLException
    {
        return new URL(null, spec, dummyHandler);
    }

    private static class DummyHandler extends URLStreamHandler
    {
        @Override
        protected URLConnection openConnection(URL u) throws IOException
        {
            throw new IOException("Don't write code like this; you're not supposed to get a connection from my factory :-D");
        }
    }

    /**
     * Unlike newUrl(String), failures here are wrapped in a RuntimeException.
     */
    public static URL newUrl(String protocol, String host, int port, String file)
    {
            try {
        return new URL(protocol, host, port, file, dummyHandler);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
    }

    /**
     * Relative URIs are rejected up front, because their string form could not be parsed as a URL.
     */
    public static URL toUrl(URI uri)
    {
        if (!uri.isAbsolute())
            throw new IllegalArgumentException("URI is not absolute");
        
        return newUrl(uri.toString());
    }

    /**
     * Ignores any explicit port in the URL and returns the scheme's default: HttpUtils' table
     * first, then the URL's own default, else -1. URLs built with this class's handler report -1
     * from getDefaultPort, since the handler does not override it.
     */
    public static int getPort(URL url)
    {
        try {
            return HttpUtils.getDefaultPort(url.getProtocol());
        } catch (UnsupportedProtocolException e) {
            try {
                return url.getDefaultPort();
            } catch (UnsupportedOperationException e1) {
            }
            return -1;
        }
    }

    /**
     * The unchecked cast to T is erased, so the original throwable propagates unchanged while
     * callers infer T as an unchecked type and need no throws clause; the RuntimeException return
     * type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

}
