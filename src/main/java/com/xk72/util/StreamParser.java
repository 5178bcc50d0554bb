package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the whole of a stream into an object.
 */
public interface StreamParser {

    Object parse(InputStream inputStream) throws IOException;

}
