/*
 * Writes the same XML session as CharlesXmlExporter but with every body element left out.
 */
package com.xk72.charles.export;

public class NoBodyXmlExporter extends CharlesXmlExporter {

	@Override
	protected final void writeBody(final byte[] body, final String charset, final boolean isEncoded) {
	}

}
