/*
 * Parses an HTTP status line into version, numeric status code and optional reason phrase. A null
 * line, a first token not starting with "HTTP/", or a missing or non-numeric code throws
 * HttpFieldsException.
 */
package com.xk72.proxy.http;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class StatusLine
{
    private int statusCode;
    private String version;
    private String reason;

    public StatusLine(String line) throws HttpFieldsException
    {
        if (line == null) {
            throw new HttpFieldsException("Invalid first line in response");
        }

        StringTokenizer tokenizer = new StringTokenizer(line);

        try {
            this.version = tokenizer.nextToken();
            if (!this.version.startsWith("HTTP/")) {
                throw new HttpFieldsException("Invalid first line in response: " + line);
            }

            String statusToken = tokenizer.nextToken();
            try {
                // Any integer is accepted, negative or out-of-range codes included; only
                // non-numeric text is rejected.
                this.statusCode = Integer.parseInt(statusToken);
            }
            catch (NumberFormatException ex) {
                throw new HttpFieldsException("Invalid first line in response: " + line);
            }

            if (tokenizer.hasMoreTokens()) {
                // An empty delimiter set makes nextToken return the rest of the line, spaces
                // included, so "HTTP/1.1 404 Not Found" gives reason "Not Found"; when nothing
                // follows the code, reason stays null.
                this.reason = tokenizer.nextToken("").trim();
            }
        }
        catch (NoSuchElementException ex) {
            throw new HttpFieldsException("Invalid first line in response: " + line);
        }
    }

    public final int getStatusCode()
    {
        return this.statusCode;
    }

    public final String getVersion()
    {
        return this.version;
    }

    public final String getReason()
    {
        return this.reason;
    }

    @Override
    public final String toString()
    {
        return this.version + " " + this.statusCode + " " + this.reason;
    }
}
