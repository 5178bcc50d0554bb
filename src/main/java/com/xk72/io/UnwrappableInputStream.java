/*
 * Filter stream base that leaves unwrap() to its subclasses.
 */
package com.xk72.io;

import java.io.FilterInputStream;
import java.io.InputStream;

public abstract class UnwrappableInputStream extends FilterInputStream implements Unwrappable {

	public UnwrappableInputStream(InputStream in) {
		super(in);
	}

}
