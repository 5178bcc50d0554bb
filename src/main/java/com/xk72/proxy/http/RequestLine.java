/*
 * Splits an HTTP request line on whitespace into method, path and version. A null line, or one
 * with fewer than two tokens, throws HttpFieldsException.
 */
package com.xk72.proxy.http;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class RequestLine
{
    private String method;
    private String path;
    private String version;

    public RequestLine(String line) throws HttpFieldsException
    {
        if (line == null) {
            throw new HttpFieldsException("Invalid first line in request");
        }

        StringTokenizer tokenizer = new StringTokenizer(line);

        try {
            this.method = tokenizer.nextToken();
            this.path = tokenizer.nextToken();

            // With exactly two tokens the second becomes the version, so "GET HTTP/1.0" gives an
            // empty path; tokens after the third are ignored.
            if (tokenizer.hasMoreTokens()) {
                this.version = tokenizer.nextToken();
            }
            else {
                // if there is no third part to the request line, then
                // assume it is the version
                this.version = this.path;
                this.path = "";
            }
        }
        catch (NoSuchElementException ex) {
            throw new HttpFieldsException("Invalid first line in request: " + line);
        }
    }

    public final String getMethod()
    {
        return this.method;
    }

    public final String getPath()
    {
        return this.path;
    }

    public final String getVersion()
    {
        return this.version;
    }

    @Override
    public final String toString()
    {
        // The space before the version is left out when the path is empty, so the two-token
        // example prints back as "GET HTTP/1.0".
        return this.method + " " + this.path + (this.path.length() > 0 ? " " : "") + this.version;
    }
}
