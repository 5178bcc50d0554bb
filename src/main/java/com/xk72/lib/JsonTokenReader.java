/*
 * Adds readers for string, int and long values that also accept a JSON null and return Java null
 * for it. Each one checks the next token through skipNull before it reads.
 */
package com.xk72.lib;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

/**
 * A JSON reader that also reads values that may be null.
 */
public final class JsonTokenReader extends JsonReader {

    public JsonTokenReader(final Reader in) {
        super(in);
    }

    /**
     * A null token is consumed so the reader moves past it; any other token is left for the caller
     * to read.
     */
    private boolean skipNull() throws IOException {
        if (peek() == JsonToken.NULL) {
            nextNull();
            return true;
        }
        return false;
    }

    public String nextStringOrNull() throws IOException {
        return skipNull() ? null : nextString();
    }

    public Integer nextIntegerOrNull() throws IOException {
        return skipNull() ? null : nextInt();
    }

    public Long nextLongOrNull() throws IOException {
        return skipNull() ? null : nextLong();
    }

}
