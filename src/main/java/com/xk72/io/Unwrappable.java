/*
 * Exposes a wrapped stream so findCounting can walk wrapper chains.
 */
package com.xk72.io;

import java.io.InputStream;

public interface Unwrappable {

	InputStream unwrap();

}
